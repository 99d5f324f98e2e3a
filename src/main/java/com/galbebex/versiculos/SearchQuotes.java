package com.galbebex.versiculos;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.adapter.ImageQuotesAdapter;
import app.quotes.adapter.QuotesAdapter;
import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuotesFetchTask;

import com.galbebex.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Search results for the extra "search": image quotes in a grid when "pos" is 0, text quotes in a
 * list when it is 1.
 */
public class SearchQuotes extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    View progressBar;
    LinearLayout emptyLayout;
    TextView emptyText;
    AppCompatButton retryButton;
    NetworkHelper appHelper;
    ArrayList<Quote> quotes;
    String query;
    int quoteType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        query = getIntent().getStringExtra("search");
        quoteType = getIntent().getIntExtra("pos", 0);

        toolbar = findViewById(R.id.toolbar_search);
        toolbar.setTitle(query);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        appHelper = new NetworkHelper(this);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        quotes = new ArrayList<>();
        recyclerView = findViewById(R.id.rv_latest);
        progressBar = findViewById(R.id.pb_latest);
        emptyLayout = findViewById(R.id.ll_empty);
        emptyText = findViewById(R.id.tv_empty);
        retryButton = findViewById(R.id.btn_empty_try);

        if (quoteType == 0) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadQuotes();
            }
        });

        loadQuotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadQuotes() {
        if (appHelper.isNetworkAvailable()) {
            String method = quoteType == 0 ? "image_quotes_search" : "text_quotes_search";
            new QuotesFetchTask(new QuotesCallback() {
                @Override
                public void onLoading() {
                    recyclerView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResponse(String status, String statusCode, String message, ArrayList<Quote> result) {
                    progressBar.setVisibility(View.GONE);
                    if (status.equals("1")) {
                        if (statusCode.equals("-1")) {
                            appHelper.showError(getString(R.string.error_unauth_access), message);
                        } else {
                            quotes.clear();
                            quotes.addAll(result);
                            showQuotes();
                        }
                    } else {
                        showEmpty(getString(R.string.err_server));
                    }
                }
            }, appHelper.buildRequest(method, 1, appHelper.getDeviceId(), "", "", "", query, "",
                    "", "", "", "", "", "", null)).execute();
        } else {
            showEmpty(getString(R.string.err_internet_not_conn));
        }
    }

    /** The search is a single page, so the image grid's loading row is hidden at once. */
    private void showQuotes() {
        if (quotes.size() == 0) {
            showEmpty(getString(R.string.err_no_quotes_found));
            return;
        }
        if (quoteType == 0) {
            ImageQuotesAdapter adapter = new ImageQuotesAdapter(this, quotes);
            recyclerView.setAdapter(adapter);
            adapter.hideProgress();
        } else {
            recyclerView.setAdapter(new QuotesAdapter(this, quotes));
        }
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showEmpty(String message) {
        emptyText.setText(message);
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
