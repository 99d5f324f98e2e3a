/*
 * Reads an email and password, checks that both are filled and that a network is there, then sends
 * a user_login request through UserProfileTask with a progress dialog shown while it runs. The
 * task answers through LikeCallback: result "1" means the server replied and status "1" means the
 * login was accepted, which sets AppConfig.loggedIn and closes the screen. Any other answer keeps
 * the screen open with a toast.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.quotes.callback.LikeCallback;
import app.quotes.task.UserProfileTask;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;

/**
 * Logs in with email and password. UserProfileTask puts the user into AppConfig.currentUser on
 * success; this screen sets the login flag and closes.
 */
public class LoginActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText emailField, passwordField;
    AppCompatButton loginButton;
    NetworkHelper appHelper;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = findViewById(R.id.toolbar_login);
        toolbar.setTitle(getResources().getString(R.string.login));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appHelper = new NetworkHelper(this);
        appHelper.styleWindow(getWindow());
        // styleWindow colours the status bar; setupWindow sets the flags that let the window draw
        // that background.
        appHelper.setupWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the request runs; only onResult
        // dismisses it.
        progressDialog.setCancelable(false);

        emailField = findViewById(R.id.et_login_email);
        passwordField = findViewById(R.id.et_login_password);
        loginButton = findViewById(R.id.button_login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed and the password is not, so an email of only spaces counts
                // as empty while spaces in a password are sent as typed.
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString();
                // Empty fields are checked before the network, so no request goes out without both
                // values.
                if (email.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.login_empty), Toast.LENGTH_SHORT).show();
                } else if (!appHelper.isNetworkAvailable()) {
                    Toast.makeText(LoginActivity.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                } else {
                    login(email, password);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void login(final String email, final String password) {
        // buildRequest fills its fixed slots: method "user_login", page 0 and the device id, then
        // email and password in their own slots, every other slot empty and no image file.
        new UserProfileTask(new LikeCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message) {
                progressDialog.dismiss();
                if (result.equals("1")) {
                    if (status.equals("1")) {
                        // Only this flag is set here; the task itself fills AppConfig.currentUser.
                        AppConfig.loggedIn = true;
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // The server says why, e.g. a wrong email or password.
                        Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A result other than "1" means the server gave no usable reply, so a generic
                    // server error is shown instead of its message.
                    Toast.makeText(LoginActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.buildRequest("user_login", 0, appHelper.getDeviceId(), "", "", "", "", "",
                email, password, "", "", "", "", null)).execute();
    }
}
