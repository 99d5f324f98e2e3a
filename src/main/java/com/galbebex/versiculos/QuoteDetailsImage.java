/*
 * Shows the passed quotes one image per page and lets the user like or save the page on screen.
 * onCreate drops ad rows, finds the start page by id, then wires the pager, the page listener and
 * both buttons, in that order. currentIndex is the shared state: the listener writes it, and the
 * like button, the save button and updateLikeButton read it. Replies from QuotesFetchTask and
 * StatusTask change the Quote objects in place and pass them to favorites.updateQuote. The pager
 * adapter holds the same list object, so a page position is also an index into quotes.
 */
package com.galbebex.versiculos;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.callback.LikeCallback;
import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuotesFetchTask;
import app.quotes.task.StatusTask;

import com.galbebex.utils.CustomViewPager;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Full-screen pager over image quotes. It expects the extras "id" (the quote to start on) and
 * "arr" (the list it was opened from; ad rows in it are dropped).
 */
public class QuoteDetailsImage extends AppCompatActivity {
    Toolbar toolbar;
    CustomViewPager viewPager;
    ImagePagerAdapter pagerAdapter;
    FloatingActionButton likeButton, saveButton;
    /**
     * Non-ad quotes in their passed order; pages, currentIndex and the positions captured by
     * callbacks all index into this one list.
     */
    ArrayList<Quote> quotes;
    /**
     * Local store that receives each quote whose view or like count changed, through updateQuote.
     */
    QuoteCache favorites;
    LinearLayout adContainer;
    NetworkHelper appHelper;
    /**
     * Position of the page on screen. It starts at the found index, changes in onPageSelected, and
     * decides which quote a like or save tap acts on.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);
        toolbar = findViewById(R.id.toolbar_imageDetails);
        toolbar.setTitle(getResources().getString(R.string.quotes));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favorites = new QuoteCache(this);
        appHelper = new NetworkHelper(this);
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());

        quotes = new ArrayList<Quote>();
        // The "arr" extra is required: the filter loop below reads it without a null check.
        ArrayList<Quote> mData = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        // Removing ad rows shifts positions, so an index into mData is not an index into quotes;
        // that is why the start page is looked up by id instead.
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isAd()) {
                quotes.add(mData.get(i));
            }
        }

        // If the id is not found the pager starts on the first quote.
        String oId = getIntent().getExtras().getString("id", "0");
        currentIndex = 0;
        for (int i = 0; i < quotes.size(); i++) {
            // Ids are compared as strings and the first match wins; for example, ids ["a", "b",
            // "c"] with "b" passed give currentIndex 1.
            if (oId.equals(quotes.get(i).getId())) {
                currentIndex = i;
                break;
            }
        }

        adContainer = findViewById(R.id.ll_adView);
        likeButton = findViewById(R.id.button_like_image);
        saveButton = findViewById(R.id.button_save_image);

        appHelper.loadBanner(adContainer);
        // The first page gets its like state and view count here, without an onPageSelected call.
        updateLikeButton(quotes.get(currentIndex).getLikes());
        refreshQuote(currentIndex);

        pagerAdapter = new ImagePagerAdapter(this, quotes);
        viewPager = findViewById(R.id.view_pager_image);
        viewPager.setup();
        viewPager.setAdapter(pagerAdapter);
        // The listener is added only after this jump, so the jump does not reach onPageSelected;
        // the two calls above stand in for it on the first page.
        viewPager.setCurrentItem(currentIndex, true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex is set first because updateLikeButton picks its icon from the quote
                // at currentIndex.
                currentIndex = position;
                refreshQuote(position);
                updateLikeButton(quotes.get(position).getLikes());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read at tap time; the request's callback keeps that position even
                // if the user swipes on before the reply.
                toggleLike(currentIndex);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Quote quote = quotes.get(currentIndex);
                // SaveImageTask reads the URL as strings[0] and the id as strings[1]; the file
                // name comes from the id, so saving the same quote again overwrites the same file.
                new SaveImageTask().execute(quote.getImageUrl(), quote.getId());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Counts one view of the quote at position; offline it does nothing.
     */
    private void refreshQuote(final int position) {
        if (appHelper.isNetworkAvailable()) {
            new QuotesFetchTask(new QuotesCallback() {
                @Override
                public void onLoading() {
                }

                @Override
                public void onResponse(String status, String statusCode, String message, ArrayList<Quote> data) {
                    // Nothing changes unless status is "1". Within that, statusCode "-1" shows the
                    // unauthorised-access error and any other code counts the view. The returned
                    // data list is not used.
                    if (status.equals("1")) {
                        if (statusCode.equals("-1")) {
                            appHelper.showError(getString(R.string.error_unauth_access), message);
                        } else {
                            // The count is bumped locally from the stored string, for example
                            // views "41" becomes "42"; a non-numeric views value makes parseInt
                            // throw.
                            int views = Integer.parseInt(quotes.get(position).getViews()) + 1;
                            quotes.get(position).setViews(String.valueOf(views));
                            favorites.updateQuote(quotes.get(position));
                        }
                    }
                }
            }, appHelper.buildRequest("get_text_single_quotes_id", 0, appHelper.getDeviceId(), quotes.get(position).getId(),
                    "", "", "", "", "", "", "", "", "", "", null)).execute();
        }
    }

    /**
     * Asks to like the quote at position, or to unlike it when it is already liked. The reply's
     * status "1" means it is now liked.
     */
    private void toggleLike(final int position) {
        if (appHelper.isNetworkAvailable()) {
            // "1" asks to like and "0" asks to unlike, chosen from the current liked flag, so one
            // tap flips the state.
            String like = quotes.get(position).isLiked() ? "0" : "1";
            new StatusTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String status, String message) {
                    // A result other than "1" is dropped with no toast and no change.
                    if (result.equals("1")) {
                        Quote quote = quotes.get(position);
                        // The new count is derived from the local value, not from the reply: likes
                        // "10" becomes "11" when now liked and "9" when now unliked.
                        int likes = Integer.parseInt(quote.getLikes());
                        if (status.equals("1")) {
                            quote.setLikes(String.valueOf(likes + 1));
                            quote.setLiked(true);
                        } else {
                            quote.setLikes(String.valueOf(likes - 1));
                            quote.setLiked(false);
                        }
                        favorites.updateQuote(quote);
                        // The user may have swiped away before the reply.
                        if (currentIndex == position) {
                            updateLikeButton(quote.getLikes());
                        }
                        appHelper.showToast(message);
                    }
                }
            }, appHelper.buildRequest("get_image_like", 0, appHelper.getDeviceId(), quotes.get(position).getId(),
                    "", like, "", "", "", "", "", "", "", "", null)).execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label and icon follow the quote at currentIndex.
     */
    public void updateLikeButton(String count) {
        // count is shown exactly as given, while the icon follows the liked flag at currentIndex;
        // callers must pass the count of that same quote.
        likeButton.setLabelText(count);
        if (quotes.get(currentIndex).isLiked()) {
            likeButton.setImageResource(R.mipmap.ic_like_hover);
        } else {
            likeButton.setImageResource(R.mipmap.ic_like);
        }
    }

    /**
     * Downloads an image (url, quote id) into My collection as "quote id.png"; "1" on success.
     */
    class SaveImageTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // Picasso's blocking get() must run off the main thread, which is why the download
                // sits in doInBackground.
                Bitmap bitmap = Picasso.get().load(strings[0]).get();
                File file = new File(appHelper.getCollectionDir(), strings[1] + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                // Any exception in download, file creation or write returns "0" instead of "1".
                return "1";
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Both outcomes end in a toast; failures of any kind share the server error text.
            if (result.equals("1")) {
                Toast.makeText(QuoteDetailsImage.this, getString(R.string.image_saved), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(QuoteDetailsImage.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each page's key is the inflated view itself, so isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        ArrayList<Quote> quotes;

        ImagePagerAdapter(Context context, ArrayList<Quote> quotes) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.quotes = quotes;
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is not attached by inflate and is added explicitly, so the object returned
            // is the page view itself, which isViewFromObject matches.
            View view = inflater.inflate(R.layout.layout_viewpager, container, false);
            ImageView image = view.findViewById(R.id.image);
            // The placeholder shows until Picasso finishes loading that page's image.
            Picasso.get().load(quotes.get(position).getImageUrl()).placeholder(R.drawable.placeholder).into(image);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
