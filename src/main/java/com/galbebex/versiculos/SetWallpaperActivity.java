/*
 * Previews the image at AppConfig.wallpaperUri and makes it the device wallpaper on request.
 * onCreate loads the preview with Picasso and wires the button to setWallpaper. setWallpaper runs
 * an AsyncTask: onPreExecute shows the progress dialog, doInBackground opens the URI through the
 * content resolver and streams it to WallpaperManager, and onPostExecute dismisses the dialog and
 * reports the outcome with a toast.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.squareup.picasso.Picasso;

import java.io.InputStream;

/**
 * Shows the image in AppConfig.wallpaperUri (set by MyCollectionDetail) and sets it as the
 * wallpaper when the button is tapped.
 */
public class SetWallpaperActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView wallpaperImage;
    Button setButton;
    /**
     * Not cancelable, so the user cannot dismiss it while the wallpaper stream is being written.
     */
    ProgressDialog progressDialog;
    NetworkHelper activityHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wallpaper);
        toolbar = (Toolbar) findViewById(R.id.toolbar_wallpaper);
        toolbar.setTitle(getResources().getString(R.string.set_wallpaper));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityHelper = new NetworkHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        wallpaperImage = (ImageView) findViewById(R.id.iv_wallpaper);
        setButton = (Button) findViewById(R.id.button_set_wallpaper);

        // The preview and setWallpaper both read AppConfig.wallpaperUri, so it must be set before
        // this screen starts.
        Picasso.get().load(AppConfig.wallpaperUri).placeholder(R.drawable.placeholder).into(wallpaperImage);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
            }
        });
    }

    /**
     * Hands the image's bytes to the WallpaperManager off the main thread; on success the screen
     * closes.
     */
    private void setWallpaper() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before the background work starts, so the
                // dialog is up before any bytes move.
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // try-with-resources closes the stream on success and on failure; any exception,
                // such as an unreadable URI, returns false.
                try (InputStream stream = getContentResolver().openInputStream(AppConfig.wallpaperUri)) {
                    WallpaperManager.getInstance(SetWallpaperActivity.this).setStream(stream);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // The dialog is dismissed before any finish, so it never outlives the screen.
                progressDialog.dismiss();
                if (success) {
                    Toast.makeText(SetWallpaperActivity.this, getResources().getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // On failure the screen stays open, and the button can be tapped again.
                    Toast.makeText(SetWallpaperActivity.this, getResources().getString(R.string.wallpaper_error), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
