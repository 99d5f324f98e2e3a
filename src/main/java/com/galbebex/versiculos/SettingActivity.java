/*
 * Fills a read-only page with app details. onCreate binds eight text views and copies one AppInfo
 * field into each. AppConfig.appInfo is read once at creation, so later changes to it show only
 * when the screen is created again.
 */
package com.galbebex.versiculos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.quotes.model.AppInfo;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;

/**
 * Shows the app details in AppConfig.appInfo (filled by MainActivity online, or from QuoteCache
 * offline). Without them the values stay empty.
 */
public class SettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    NetworkHelper activityHelper;

    TextView nameText;
    TextView versionText;
    TextView authorText;
    TextView contactText;
    TextView emailText;
    TextView websiteText;
    TextView descriptionText;
    TextView privacyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar_setting);
        toolbar.setTitle(getResources().getString(R.string.settings));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activityHelper = new NetworkHelper(this);
        activityHelper.setupWindow(getWindow());
        activityHelper.styleWindow(getWindow());

        nameText = (TextView) findViewById(R.id.tv_setting_name);
        versionText = (TextView) findViewById(R.id.tv_setting_version);
        authorText = (TextView) findViewById(R.id.tv_setting_author);
        contactText = (TextView) findViewById(R.id.tv_setting_contact);
        emailText = (TextView) findViewById(R.id.tv_setting_email);
        websiteText = (TextView) findViewById(R.id.tv_setting_website);
        descriptionText = (TextView) findViewById(R.id.tv_setting_description);
        privacyText = (TextView) findViewById(R.id.tv_setting_privacy);

        // The shared static is read into a local once, and every field below comes from this same
        // object.
        AppInfo info = AppConfig.appInfo;
        // Either all eight views are filled or none is; there is no per-field fallback.
        if (info != null) {
            nameText.setText(info.getName());
            versionText.setText(info.getVersion());
            authorText.setText(info.getAuthor());
            contactText.setText(info.getContact());
            emailText.setText(info.getEmail());
            websiteText.setText(info.getWebsite());
            descriptionText.setText(info.getDescription());
            privacyText.setText(info.getPrivacyPolicy());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes back like the system back key; the item is still passed to super
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
