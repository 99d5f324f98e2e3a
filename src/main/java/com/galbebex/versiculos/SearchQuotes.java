package com.galbebex.versiculos;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.fragments.TopLikesFragment;

import com.galbebex.utils.NetworkHelper;

/**
 * Search results for the extra "search": image quotes in a grid when "pos" is 0, text quotes in a
 * list when it is 1, paged by TopLikesFragment asking for "search".
 */
public class SearchQuotes extends AppCompatActivity {
    Toolbar toolbar;
    NetworkHelper appHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(getIntent().getStringExtra("search"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appHelper = new NetworkHelper(this);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        TopLikesFragment results = new TopLikesFragment().newInstance(getIntent().getIntExtra("pos", 0));
        results.getArguments().putString("search", getIntent().getStringExtra("search"));
        // The list's own search box stays off this screen.
        results.setMenuVisibility(false);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_search, results).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
