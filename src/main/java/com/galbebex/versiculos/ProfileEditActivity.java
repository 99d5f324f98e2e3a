/*
 * Lets the signed-in user edit their name, email, phone and password. onCreate fills the fields
 * from AppConfig.currentUser and wires the save button. A click runs validateInputs, then checks
 * the network, then calls updateProfile. updateProfile sends the edits through a StatusTask whose
 * LikeCallback shows the progress dialog on start and dismisses it on result. On an accepted
 * update, saveProfileLocally copies the field values back into the same AppConfig.currentUser
 * object, the shared AppConfig.profileChanged flag is set, and the activity finishes.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.quotes.callback.LikeCallback;
import app.quotes.task.StatusTask;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.SessionManager;

public class ProfileEditActivity extends AppCompatActivity {
    Toolbar toolbar;
    SessionManager sessionManager;
    NetworkHelper uiHelper;
    ProgressDialog progressDialog;

    /**
     * The two password fields start empty, and nothing pre-fills them; only name, email and phone
     * are loaded from the current user.
     */
    private EditText nameField, emailField, phoneField, passwordField, confirmPasswordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        sessionManager = new SessionManager(this);
        uiHelper = new NetworkHelper(this);
        uiHelper.setupWindow(getWindow());
        uiHelper.styleWindow(getWindow());
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the dialog stays up until onResult dismisses it.
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppCompatButton btn_save = (AppCompatButton) findViewById(R.id.button_prof_update);
        nameField = (EditText) findViewById(R.id.editText_profedit_name);
        emailField = (EditText) findViewById(R.id.editText_profedit_email);
        phoneField = (EditText) findViewById(R.id.editText_profedit_phone);
        passwordField = (EditText) findViewById(R.id.editText_profedit_password);
        confirmPasswordField = (EditText) findViewById(R.id.editText_profedit_cpassword);

        LinearLayout ll_adView = (LinearLayout) findViewById(R.id.ll_adView);
        uiHelper.loadBanner(ll_adView);

        // Must run after the findViewById assignments above, or the field references would still
        // be null.
        loadProfileFields();

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the network check, so invalid input shows its field error
                // even when offline.
                if (validateInputs()) {
                    if (uiHelper.isNetworkAvailable()) {
                        updateProfile();
                    } else {
                        Toast.makeText(ProfileEditActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts as a back press; the call still falls through to the
            // superclass.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadProfileFields() {
        nameField.setText(AppConfig.currentUser.getName());
        phoneField.setText(AppConfig.currentUser.getMobile());
        emailField.setText(AppConfig.currentUser.getEmail());
    }

    private void updateProfile() {
        LikeCallback cb = new LikeCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String response, String status, String msg) {
                // Dismissed before any branch, so the dialog closes on every outcome, including
                // the ones that keep the screen open.
                progressDialog.dismiss();
                // response "1" means the server processed the request. status "1" means the update
                // was accepted.
                if (response.equals("1")) {
                    if (status.equals("1")) {
                        saveProfileLocally();
                        AppConfig.profileChanged = true;
                        // The early returns keep the generic error dialog below from also showing
                        // for the accepted and email-taken cases.
                        finish();
                        return;
                    } else if (msg.contains("Email address already used")) {
                        // Email taken: flag the field instead of showing the message
                        emailField.setError(getString(R.string.email_already_regis));
                        emailField.requestFocus();
                        return;
                    }
                    // Runs for every outcome where response is "1", except an accepted update and
                    // the email-taken one.
                    uiHelper.showError(getString(R.string.profile_edit), msg);

                } else {
                    // Covers any response other than "1", whatever status and msg hold.
                    Toast.makeText(ProfileEditActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Sends the field text as typed, untrimmed, together with the current user's token. An
        // empty password field is sent as an empty string.
        new StatusTask(cb, uiHelper.buildRequest("user_profile_update", 0, "", "", "", "", "", "",
                emailField.getText().toString(), passwordField.getText().toString(), nameField.getText().toString(), phoneField.getText().toString(), AppConfig.currentUser.getToken(), "", null))
                .execute();

    }

    private void saveProfileLocally() {
        AppConfig.currentUser.setName(nameField.getText().toString());
        AppConfig.currentUser.setEmail(emailField.getText().toString());
        AppConfig.currentUser.setMobile(phoneField.getText().toString());
        // The password itself is never stored on currentUser. A non-empty password field only
        // clears the session's relogin flag.
        if (!passwordField.getText().toString().equals("")) {
            sessionManager.setRelogin(false);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one problem is reported
     * per click. For example, with both name and email blank, only the name field is flagged.
     */
    private Boolean validateInputs() {
        Boolean valid = true;
        // Clears errors left over from the previous click. The password field's error is not reset
        // here.
        nameField.setError(null);
        emailField.setError(null);
        confirmPasswordField.setError(null);
        // Whitespace-only input counts as empty because of the trim, for both name and email.
        if (nameField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.cannot_empty), Toast.LENGTH_SHORT).show();
            nameField.setError(getString(R.string.cannot_empty));
            nameField.requestFocus();
            valid = false;
        } else if (emailField.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.email_empty), Toast.LENGTH_SHORT).show();
            emailField.setError(getString(R.string.cannot_empty));
            emailField.requestFocus();
            valid = false;
        } else {
            // Tested on the raw text, so a trailing space is rejected, while a leading one passes.
            // For example, " abc" passes this check and then matches "abc" after trimming.
            if (passwordField.getText().toString().endsWith(" ")) {
                Toast.makeText(this, getResources().getString(R.string.pass_end_space), Toast.LENGTH_SHORT).show();
                passwordField.setError(getString(R.string.pass_end_space));
                passwordField.requestFocus();
                valid = false;

            } else if (!passwordField.getText().toString().trim().equals(confirmPasswordField.getText().toString().trim())) {
                Toast.makeText(this, getResources().getString(R.string.pass_nomatch), Toast.LENGTH_SHORT).show();
                confirmPasswordField.setError(getString(R.string.pass_nomatch));
                confirmPasswordField.requestFocus();
                valid = false;
            }

        }
        return valid;
    }
}
