/*
 * Takes the typed text, rejects it when it is empty after trimming, draws it onto a bitmap and
 * writes the bitmap to a new PNG file. A successful save shows a toast and closes the screen; a
 * failed write shows an error toast and keeps the screen open.
 */
package com.galbebex.versiculos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galbebex.utils.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Turns a typed quote into a square image (white centred text on the primary colour) and saves it
 * as a PNG in the collection folder, where My collection lists it.
 */
public class MakeQuotesActivity extends AppCompatActivity {
    /**
     * The image is SIZE by SIZE pixels; PADDING is kept on the left and right, leaving 1080 - 2 ×
     * 80 = 920 pixels for each line of text.
     */
    private static final int SIZE = 1080;
    private static final int PADDING = 80;

    Toolbar toolbar;
    EditText quoteEdit;
    Button saveButton;
    NetworkHelper activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);
        toolbar = (Toolbar) findViewById(R.id.toolbar_maker);
        toolbar.setTitle(getResources().getString(R.string.quote_maker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityHelper = new NetworkHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());

        quoteEdit = (EditText) findViewById(R.id.et_maker_quote);
        saveButton = (Button) findViewById(R.id.button_maker_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quote = quoteEdit.getText().toString().trim();
                // Trimming first means text of only spaces or line breaks is rejected as empty.
                if (quote.isEmpty()) {
                    Toast.makeText(MakeQuotesActivity.this, getResources().getString(R.string.quote_empty), Toast.LENGTH_SHORT).show();
                } else {
                    saveQuote(quote);
                }
            }
        });
    }

    private void saveQuote(String quote) {
        Bitmap bitmap = drawQuote(quote);
        // The name carries the current time in milliseconds, so each save adds a new file rather
        // than replacing an earlier quote.
        File file = new File(activityHelper.getCollectionDir(), "quote_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.quote_save_error), Toast.LENGTH_SHORT).show();
            // Returning here skips the success toast and finish, so the typed text stays on screen
            // for another try.
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.quote_saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * The text is wrapped to the image width less the padding and centred both ways.
     */
    @SuppressWarnings("deprecation")
    private Bitmap drawQuote(String quote) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled first, so the text is drawn over the primary colour with no
        // transparent areas.
        canvas.drawColor(ContextCompat.getColor(this, R.color.colorPrimary));

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The size is in bitmap pixels, not scaled by screen density, so the saved image looks the
        // same on every device.
        paint.setTextSize(64);

        // StaticLayout breaks the text into lines no wider than 920 pixels and centres each line;
        // the spacing arguments 1.0 and 0 keep the font's normal line height.
        StaticLayout layout = new StaticLayout(quote, paint, SIZE - 2 * PADDING, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        // Moves the origin to the left padding and to half the unused height; for example a layout
        // 300 pixels tall starts (1080 - 300) / 2 = 390 pixels down, while text taller than 1080
        // pixels gets a negative offset and is cut off at top and bottom.
        canvas.translate(PADDING, (SIZE - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts like back and closes the screen without saving.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
