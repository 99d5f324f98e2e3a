/*
 * Shows the signed-in user's name, email and phone, or a message saying why they can't be shown.
 * onCreate checks for a user token and a network connection before loadProfile asks the server for
 * the profile. On success, showProfileData copies fields from AppConfig.currentUser into the
 * views. The edit menu item opens ProfileEditActivity, and onResume redraws the fields when
 * AppConfig.profileChanged has been set.
 */
package com.galbebex.versiculos;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.quotes.callback.LikeCallback;
import app.quotes.task.UserProfileTask;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;

public class ProfileActivity extends AppCompatActivity {
    Toolbar toolbar;

    TextView fullNameView;
    TextView emailView;
    TextView mobileView;
    TextView notLoggedView;

    LinearLayout phoneLayout;
    View phoneDivider;

    ProgressDialog progressDialog;
    NetworkHelper activityHelper;

    /**
     * This is only called once a user with a non-empty token exists (see onCreate). A result of "1"
     * means the server answered, and then a status of "1" means success. Any other status value
     * shows msg in the message view.
     */
    private void loadProfile() {
        // The request is built before the task starts. Apart from the action name, the current
        // user's token is its only non-empty string argument.
        new UserProfileTask(new LikeCallback() {
            @Override
            public void onStart() { progressDialog.show(); }

            @Override
            public void onResult(String result, String status, String msg) {
                progressDialog.dismiss();
                if (result.equals("1")) {
                    if (status.equals("1")) {
                        showProfileData();
                    } else {
                        setNotLoggedMessage(true, msg);
                    }
                } else {
                    Toast.makeText(ProfileActivity.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, activityHelper.buildRequest("user_profile", 0, "", "", "", "", "", "",
                "", "", "", "", AppConfig.currentUser.getToken(), "", null)).execute();
    }

    /**
     * Shows message in the notice view when value is true; false hides the view and ignores
     * message.
     */
    public void setNotLoggedMessage(Boolean value, String message) {
        if (value) {
            notLoggedView.setText(message);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar_pro);
        toolbar.setTitle(getResources().getString(R.string.profile));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityHelper = new NetworkHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        fullNameView = (TextView) findViewById(R.id.tv_prof_fname);
        emailView = (TextView) findViewById(R.id.tv_prof_email);
        mobileView = (TextView) findViewById(R.id.tv_prof_mobile);
        notLoggedView = (TextView) findViewById(R.id.textView_notlog);

        phoneLayout = (LinearLayout) findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);
        // The banner is requested before the login and network checks, so it loads even when no
        // profile is shown.
        LinearLayout adlayout = (LinearLayout) findViewById(R.id.ll_adView);
        activityHelper.loadBanner(adlayout);

        // A missing user or empty token is reported before connectivity is checked. Either failure
        // returns early, so the profile fields stay empty and loadProfile is never called.
        if (AppConfig.currentUser == null || AppConfig.currentUser.getToken().equals("")) {
            setNotLoggedMessage(true, getString(R.string.not_log));
            return;
        } else if (!activityHelper.isNetworkAvailable()) {
            setNotLoggedMessage(true, getString(R.string.err_internet_not_conn));
            return;
        }

        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // The edit item is visible only for a user with a non-empty token, the same test onCreate
        // uses.
        if (AppConfig.currentUser == null || AppConfig.currentUser.getToken().equals("")) {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        } else {
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.item_profile_edit) {
            // Checks the login state again at tap time and opens the editor only for a user with a
            // token.
            if(AppConfig.currentUser == null || AppConfig.currentUser.getToken().equals("")) {
                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.not_log), Toast.LENGTH_SHORT).show();
            } else {
                Intent profileEditIntent = new Intent(this, ProfileEditActivity.class);
                startActivity(profileEditIntent);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // The flag is cleared before redrawing, so the fields are refreshed once per change.
        if(AppConfig.profileChanged) {
            AppConfig.profileChanged = false;
            showProfileData();
        }
        super.onResume();
    }

    /**
     * Requires AppConfig.currentUser to be set. The phone row is shown only when the mobile number
     * is not blank after trimming, and this method never hides it again.
     */
    public void showProfileData() {
        fullNameView.setText(AppConfig.currentUser.getName());
        mobileView.setText(AppConfig.currentUser.getMobile());
        emailView.setText(AppConfig.currentUser.getEmail());

        if (!AppConfig.currentUser.getMobile().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);
    }
}
