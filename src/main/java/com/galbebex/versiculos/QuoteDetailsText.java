/*
 * Shows a swipeable pager of text quotes with ad pages mixed in, and lets the user copy, share,
 * like, report and favorite the quote on screen. onCreate turns the quote list from the intent
 * extra "arr" into the pager list, opens on the quote whose id came in the "id" extra, then wires
 * the buttons and the page listener. The activity and QuotePagerAdapter share one quotes list, and
 * currentIndex follows the selected page so that every button acts on the quote on screen. Likes,
 * view counts and reports go through StatusTask or QuotesFetchTask, and the updated quote is
 * written back to the QuoteCache.
 */
package com.galbebex.versiculos;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.quotes.callback.LikeCallback;
import app.quotes.callback.QuoteClickCallback;
import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuotesFetchTask;
import app.quotes.task.StatusTask;

import com.galbebex.ad.AdManager;
import com.galbebex.utils.AppConfig;
import com.galbebex.utils.CustomViewPager;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class QuoteDetailsText extends AppCompatActivity {
    Toolbar toolbar;
    CustomViewPager viewPager;
    QuotePagerAdapter pagerAdapter;
    FloatingActionButton copyButton, shareButton, likeButton, reportButton;
    ArrayList<Quote> quotes;
    ProgressDialog progressDialog;
    BottomSheetDialog reportSheet;
    QuoteCache favorites;
    LinearLayout adContainer;
    MenuItem favMenuItem;
    NetworkHelper appHelper;
    /**
     * Index into quotes of the page being shown; onPageSelected sets it, and the buttons, menu and
     * report read it.
     */
    private int currentIndex;
    Boolean adPending;
    /**
     * Native ad load result per pager position: true means loaded, false means failed, and no
     * entry means not tried yet or the page was destroyed.
     */
    private HashMap<Integer, Boolean> adStates;


    /**
     * Sends a like or unlike for postId, then updates the like count of the quote at position from
     * the server's answer. The status sent comes from the liked flag of the quote at currentIndex:
     * "0" if it is liked, else "1".
     */
    private void toggleLike(String deviceId, String postId, final int position) {
        if (appHelper.isNetworkAvailable()) {
            String status = "1";
            if (quotes.get(currentIndex).isLiked()) {
                status = "0";
            }
            new StatusTask(new LikeCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String success, String responce, String errorMsg) {
                    // Nothing changes unless success is "1". A response of "1" counts as liked and
                    // adds one, any other value counts as unliked and subtracts one; for example
                    // likes "5" with response "1" becomes "6".
                    if (success.equals("1")) {
                        String newLikeCount;
                        if (responce.equals("1")) {
                            int current = Integer.parseInt(quotes.get(position).getLikes()) + 1;
                            newLikeCount = String.valueOf(current);
                            quotes.get(position).setLiked(true);
                        } else {
                            int current = Integer.parseInt(quotes.get(position).getLikes()) - 1;
                            newLikeCount = String.valueOf(current);
                            quotes.get(position).setLiked(false);
                        }
                        quotes.get(position).setLikes(newLikeCount);
                        // Writes the updated quote back to the cache so stored copies keep the new
                        // count and liked flag.
                        favorites.updateQuote(quotes.get(position));
                        // The request is async and the user may have swiped on, so the button
                        // changes only if the page is still selected.
                        if (viewPager.getCurrentItem() == position) {
                            updateLikeButton(newLikeCount);
                        }
                        appHelper.showToast(errorMsg);
                    }
                }
            }, appHelper.buildRequest("get_text_like", 0, deviceId, postId, "", status, "", "", "", "", "", "", "", "", null)).execute();
        } else {
            appHelper.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Fills the native ad view of an ad page. It returns at once only when an earlier load at this
     * position succeeded, so a failed load is tried again the next time the page is selected.
     */
    private void loadNativeAd(final int position) {
        if (adStates.containsKey(position)) {
            if (adStates.get(position) != null) {
                if (adStates.get(position)) {
                    return;
                }
            }
        }
        // Finds the page by the tag that instantiateItem sets, so it only works once the adapter
        // has inflated the page at this position.
        final View pageView = viewPager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION" + position);
        // Swiping stays locked while the ad loads, and both listener callbacks unlock it and hide
        // the loader.
        viewPager.setLockedSlide(true);
        pageView.findViewById(R.id.loader).setVisibility(View.VISIBLE);
        AdManager.loadNativeAd(this, AppConfig.nativeAdId, pageView.findViewById(R.id.native_ad), new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                viewPager.setLockedSlide(false);
                adStates.put(position, false);
                pageView.findViewById(R.id.loader).setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                viewPager.setLockedSlide(false);
                adStates.put(position, true);
                pageView.findViewById(R.id.loader).setVisibility(View.GONE);
            }
        }).loadAd(new AdRequest.Builder().build());
    }

    /**
     * Asks the server about the quote at position and, on success, adds one to its local view
     * count. The quote data in the response is not used here; only the status fields are checked.
     */
    private void refreshQuote(final int position) {
        if (appHelper.isNetworkAvailable()) {
            QuotesFetchTask task = new QuotesFetchTask(new QuotesCallback() {
                @Override
                public void onResponse(String responce, String responce_msg, String msg, ArrayList<Quote> responce_data) {

                    if (responce.equals("1")) {
                        // A response_msg of "-1" with a response of "1" is treated as unauthorized
                        // access and shown as an error, with the count left unchanged.
                        if (responce_msg.equals("-1")) {
                            appHelper.showError(getString(R.string.error_unauth_access), msg);
                        } else {

                            Log.e("AAAAAAAAA", new Gson().toJson(quotes.get(position)));

                            // Views are kept as a string, so the count is parsed, incremented and
                            // stored back; for example "12" becomes "13".
                            int currentViews = Integer.parseInt(quotes.get(position).getViews());
                            currentViews++;
                            quotes.get(position).setViews(String.valueOf(currentViews));
                            favorites.updateQuote(quotes.get(position));
                        }
                    }
                }

                @Override
                public void onLoading() {

                }
            }, appHelper.buildRequest("get_text_single_quotes_id", 0, appHelper.getDeviceId(), quotes.get(position).getId(), "", "", "", "", "", "", "", "", "", "", null));
            task.execute();
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has set favMenuItem. After that it picks the filled
     * or plain icon from whether the current quote's id is in the favorites cache.
     */
    private void updateFavIcon() {
        if (favMenuItem != null) {
            if (favorites.isFav(quotes.get(currentIndex).getId())) {
                favMenuItem.setIcon(R.mipmap.ic_fav_hover);
            } else {
                favMenuItem.setIcon(R.mipmap.ic_fav);
            }
        }
    }


    /**
     * Adds the current quote to favorites or removes it, based on its id. It needs the menu item
     * to exist, the same as updateFavIcon, and refreshes the icon afterwards.
     */
    private void toggleFavorite() {
        if (favMenuItem != null) {
            int msgRes;
            if (favorites.isFav(quotes.get(currentIndex).getId())) {
                favorites.removeFav(quotes.get(currentIndex).getId());
                msgRes = R.string.fav_removed;
            } else {
                favorites.addToFav(quotes.get(currentIndex), getString(R.string.text));
                msgRes = R.string.fav_added;
            }
            Toast.makeText(QuoteDetailsText.this, getString(msgRes), Toast.LENGTH_SHORT).show();
            updateFavIcon();
        }
    }

    private void hideAd() {
        // INVISIBLE hides the banner but keeps its layout space, so the pager does not resize when
        // moving onto an ad page.
        adContainer.setVisibility(View.INVISIBLE);
    }

    private void showAd() {
        adContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new report bottom sheet on each call and keeps it in reportSheet so that
     * reportQuote can close it after a successful report.
     */
    private void showReportDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_report, null);
        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(view);
        View bottomSheet = reportSheet.getWindow().findViewById(R.id.design_bottom_sheet);
        // The sheet's own container is made transparent so that only the inflated layout's
        // background shows.
        bottomSheet.setBackgroundResource(android.R.color.transparent);
        reportSheet.show();
        final Button submitButton = reportSheet.findViewById(R.id.button_report_submit);
        final EditText reportInput = reportSheet.findViewById(R.id.et_report);
        final TextView titleView = reportSheet.findViewById(R.id.tv_report);
        titleView.setText(getString(R.string.report_quote_));
        submitButton.setBackground(appHelper.getRoundDrawable(getResources().getColor(R.color.colorPrimary)));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input only shows a hint. If the user is not logged in,
                // the login screen opens and nothing is sent, and the sheet stays open.
                if (reportInput.getText().toString().trim().isEmpty()) {
                    Toast.makeText(QuoteDetailsText.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else {
                    if (AppConfig.loggedIn) {
                        reportQuote(reportInput.getText().toString());
                    } else {
                        appHelper.openLogin();
                    }
                }
            }
        });
    }

    /**
     * Callers must ensure the user is logged in, since AppConfig.currentUser supplies the reporter
     * id. The report targets the page showing when submit is pressed.
     */
    public void reportQuote(String report) {
        if (appHelper.isNetworkAvailable()) {
            StatusTask task = new StatusTask(new LikeCallback() {
                @Override
                public void onStart() {
                    // The progress dialog covers the whole request; onResult dismisses it in every
                    // case.
                    progressDialog.show();
                }

                @Override
                public void onResult(String Success, String Status, String Message) {
                    progressDialog.dismiss();
                    // The sheet closes and the server message shows only when both flags are "1".
                    // A Success of "1" with any other Status just dismisses the progress dialog
                    // and leaves the sheet open.
                    if (Success.equals("1")) {
                        if (Status.equals("1")) {
                            reportSheet.dismiss();
                            Toast.makeText(QuoteDetailsText.this, Message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(QuoteDetailsText.this, getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    }
                }
            }, appHelper.buildRequest("quotes_report", 0, "", quotes.get(currentIndex).getId(), "", "", "", "text", "", "", "", "", AppConfig.currentUser.getToken(), report, null));
            task.execute();
        } else {
            Toast.makeText(QuoteDetailsText.this, getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The label comes from the count passed in, but the icon comes from the liked flag of the
     * quote at currentIndex. Callers must therefore pass the current quote's count.
     */
    public void updateLikeButton(String count) {
        likeButton.setLabelText(count + "");
        if (quotes.get(currentIndex).isLiked()) {
            likeButton.setImageResource(R.mipmap.ic_like_hover);
        } else {
            likeButton.setImageResource(R.mipmap.ic_like);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_details);
        toolbar = findViewById(R.id.toolbar_textDetails);

        toolbar.setTitle(getResources().getString(R.string.quotes));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favorites = new QuoteCache(this);
        appHelper = new NetworkHelper(this, new QuoteClickCallback() {
            @Override
            public void onClick(int pos, String from) {

            }
        });
        appHelper.styleWindow(getWindow());
        appHelper.setupWindow(getWindow());
        requestStoragePermission();


        adStates = new HashMap<>();


        quotes = new ArrayList<Quote>();
        // The incoming list can already contain ad entries. They are dropped and counted in numAds
        // so that i - numAds + 1 gives the number of real quotes seen so far.
        ArrayList<Quote> mData = (ArrayList<Quote>) getIntent().getSerializableExtra("arr");
        int numAds = 0;
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isAd() == true) {
                numAds++;
            } else {
                quotes.add(mData.get(i));
                // when online, an ad page follows every fourth quote
                if ((appHelper.isNetworkAvailable() && (i - numAds + 1) % 4 == 0)) {
                    // For example, with input [q, q, ad, q, q] the fourth real quote is at i = 4
                    // and numAds = 1, so 4 - 1 + 1 = 4 and an ad page is appended after it. When
                    // offline, no ad pages are added.
                    quotes.add(new Quote(true));

                }
            }
        }

        // Looks up the requested quote by id in the rebuilt list, where ad pages have shifted the
        // indices. If the id is not found, currentIndex keeps its default of 0.
        String oId = getIntent().getExtras().getString("id", "0");
        if (!oId.equals("0")) {
            for (int i = 0; i < quotes.size(); i++) {
                if (oId.equals(quotes.get(i).getId())) {
                    currentIndex = i;
                    break;
                }
            }
        } else {
            currentIndex = 0;
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        adContainer = findViewById(R.id.ll_adView);
        shareButton = findViewById(R.id.button_share_text);
        copyButton = findViewById(R.id.button_copy_text);
        likeButton = findViewById(R.id.button_likeDislike_text);
        reportButton = findViewById(R.id.button_report_text);

        appHelper.loadBanner(adContainer);
        // Setting currentIndex before the listener is added does not fire onPageSelected, so the
        // like button and view count for the first page are set up here directly.
        updateLikeButton(quotes.get(currentIndex).getLikes());
        refreshQuote(currentIndex);
        pagerAdapter = new QuotePagerAdapter(this, quotes);

        viewPager = findViewById(R.id.view_pager_text);
        viewPager.setup();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, true);
        pagerAdapter.notifyDataSetChanged();
        // ViewPager raises a limit below 1 to its default of 1, so neighbouring pages are still
        // inflated and destroyed as the user swipes.
        viewPager.setOffscreenPageLimit(0);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every button and menu action reads currentIndex, so it has to follow the
                // selected page before anything else in this method runs.
                currentIndex = position;
                adPending = false;
                // Ad pages hide the favorite item, the action buttons and the banner, and start
                // the native ad load. Quote pages restore those views and refresh the view count,
                // favorite icon and like button.
                if (quotes.get(position).isAd()) {
                    findViewById(R.id.item_fav).setVisibility(View.GONE);
                    findViewById(R.id.floating_menu).setVisibility(View.GONE);
                    loadNativeAd(position);
                    hideAd();
                } else {
                    showAd();
                    findViewById(R.id.item_fav).setVisibility(View.VISIBLE);
                    findViewById(R.id.floating_menu).setVisibility(View.VISIBLE);
                    refreshQuote(position);
                    updateFavIcon();
                    updateLikeButton(quotes.get(currentIndex).getLikes());

                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("scroll", "PageScrollStateChanged");
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_via));
                // The shared text is the quote followed by the app name and a link built from this
                // package name.
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, quotes.get(currentIndex).getText() + "\n\n" + getResources().getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_via)));
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("quote", quotes.get(currentIndex).getText());
                clipboard.setPrimaryClip(clip);
                // The toast shows the copied quote text itself as confirmation.
                Toast.makeText(QuoteDetailsText.this, quotes.get(currentIndex).getText(), Toast.LENGTH_SHORT).show();

            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appHelper.isNetworkAvailable()) {
                    // ANDROID_ID serves as the device identifier for the like request.
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    Log.e("device id:", android_id);
                    toggleLike(android_id, quotes.get(currentIndex).getId(), currentIndex);
                } else {
                    Toast.makeText(QuoteDetailsText.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item found here is the one the favorite icon logic needs. Until this runs,
        // favMenuItem is null and the favorite helpers do nothing.
        getMenuInflater().inflate(R.menu.menu_imagedetails, menu);
        favMenuItem = menu.findItem(R.id.item_fav);
        updateFavIcon();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts like the back button, and the favorite item toggles the current quote. Every
        // item, handled or not, then goes on to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_fav:
                toggleFavorite();
                break;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 102 is the request code used in requestStoragePermission. Only the first result is
            // checked, and a denial only shows a toast.
            case 102: {
                boolean allgranted = false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                }
                if (!allgranted) {
                    Toast.makeText(this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    /**
     * Asks for storage write permission only when it is not yet granted, and only on API 23 or
     * later, where runtime requests exist.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        102);
            }
        }
    }

    /**
     * Inflates an ad layout or a quote layout for each position. It holds the same list object as
     * the activity, so changes to a quote's fields made there are seen here.
     */
    public class QuotePagerAdapter extends PagerAdapter {


        Context context;
        LayoutInflater inflater;
        ArrayList<Quote> quotes;

        QuotePagerAdapter(Context context, ArrayList<Quote> quotes) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.quotes = quotes;
        }

        @Override
        public int getCount() {
            return quotes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated view itself as the page key, so this check is
            // an identity comparison.
            return view == object;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View viewItem;
            if (quotes.get(position).isAd()) {
                viewItem = inflater.inflate(R.layout.layout_quotes_native_ad_big, container, false);
                // The position tag is set on both kinds of page; loadNativeAd depends on it to
                // find an ad page's views.
                viewItem.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
            } else {
                viewItem = inflater.inflate(R.layout.layout_viewpager_text, container, false);
                viewItem.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);
                TextView quoteText = viewItem.findViewById(R.id.textView_quote);
                quoteText.setText(quotes.get(position).getText());
            }

            container.addView(viewItem);
            return viewItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view frees pages that move out of range; they are inflated again when
            // revisited, an ad page with an empty ad view that loadNativeAd has to fill again.
            container.removeView((View) object);
            adStates.remove(position);
        }
    }
}
