/*
 * Lets a logged-in user pick an image through the system picker and send it as an image quote. The
 * picker result is copied into the cache folder and previewed. The send button checks, in order,
 * that a file was picked and that the network is up before upload hands the file to StatusTask.
 * imageFile is the shared state: onActivityResult sets it, the send check reads it, and a reply
 * with status "1" clears it along with the preview.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.quotes.callback.LikeCallback;
import app.quotes.task.StatusTask;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Sends an image picked from the device as a new quote. Logged out, it opens login instead.
 */
public class UploadQuotes extends AppCompatActivity {
    /**
     * Request code that ties the picker result back to this screen in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

    Toolbar toolbar;
    ImageView imageView;
    AppCompatButton pickButton, sendButton;
    NetworkHelper appHelper;
    ProgressDialog progressDialog;
    /**
     * The picked image, copied into the cache folder; null while nothing is picked.
     */
    File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appHelper = new NetworkHelper(this);
        // The check runs before setContentView, and the return stops the rest of onCreate, so a
        // logged-out user never gets a usable upload screen.
        if (!AppConfig.loggedIn) {
            appHelper.openLogin();
            finish();
            return;
        }
        setContentView(R.layout.activity_upload);

        toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getResources().getString(R.string.uploads));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        imageView = findViewById(R.id.iv_upload);
        pickButton = findViewById(R.id.button_upload_pick);
        sendButton = findViewById(R.id.button_upload_send);

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Limits the picker to content with an image MIME type.
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order, so with no file picked the user is told to pick one
                // even when offline.
                if (imageFile == null) {
                    Toast.makeText(UploadQuotes.this, getString(R.string.upload_select), Toast.LENGTH_SHORT).show();
                } else if (!appHelper.isNetworkAvailable()) {
                    Toast.makeText(UploadQuotes.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                } else {
                    upload();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a URI, leaves any earlier imageFile and preview as they
        // were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            try {
                // A fixed name means each new pick overwrites the previous copy, so only one
                // pending file exists.
                File file = new File(getCacheDir(), "upload.png");
                FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(uri), file);
                // imageFile is assigned only after the copy returns; a failed copy keeps the old
                // value and shows the pick prompt again.
                imageFile = file;
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.upload_select), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void upload() {
        new StatusTask(new LikeCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message) {
                progressDialog.dismiss();
                // result "1" means a reply was parsed. Status "-1" shows the unauthorised-access
                // error, and any other status shows the server message as a toast.
                if (result.equals("1")) {
                    if (status.equals("-1")) {
                        appHelper.showError(getString(R.string.error_unauth_access), message);
                    } else {
                        Toast.makeText(UploadQuotes.this, message, Toast.LENGTH_SHORT).show();
                        // Only status "1" clears the picked file and preview; other statuses keep
                        // them so the same image can be sent again.
                        if (status.equals("1")) {
                            imageFile = null;
                            imageView.setImageDrawable(null);
                        }
                    }
                } else {
                    Toast.makeText(UploadQuotes.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.buildRequest("upload_quote", 0, appHelper.getDeviceId(), "", "", "", "", "image",
                "", "", "", "", AppConfig.currentUser.getToken(), "", imageFile)).execute();
    }
}
