/*
 * Tests the text and image detail screens and the search screen. Each is entered the way a user
 * reaches it: a home row, a featured page or the toolbar search. The intent therefore carries the
 * id, position and list the app itself builds. The tests follow a quote through view counting,
 * copy, share, favourite, like and report. They compare shown labels and icons with the quote
 * object and, for views, with the server's count. The helpers at the end turn a home row into its
 * start intent, read view counts from that intent or the server, and run a like then unlike round
 * trip.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuotesFetchTask;

import com.galbebex.utils.NetworkHelper;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class DetailsTest extends AppTest {

    @Test
    public void textDetailsFromHomeCopyShareLikeFavouriteAndView() {
        Intent open = tapText(0);
        // The count in the list home passed on, taken before the detail screen counts its own
        // view.
        int views = views(open, 0);
        QuoteDetailsText d = launch(QuoteDetailsText.class, open);
        Quote q = d.quotes.get(0);
        assertEquals(open.getStringExtra("id"), q.getId());
        // Opening the screen adds one view in the background; the object changes once the answer
        // arrives.
        waitUntil(() -> q.getViews().equals(String.valueOf(views + 1)));
        // serverViews itself adds a view when it asks, hence two above the start.
        assertEquals(views + 2, serverViews(q.getId()));

        d.copyButton.performClick();
        // Copy puts the quote's text on the clipboard and also shows it as a toast.
        assertEquals(q.getText(), ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(q.getText(), ShadowToast.getTextOfLatestToast());
        d.shareButton.performClick();
        // Share starts a chooser. The text to send sits in its wrapped intent, with the app name
        // and store address after a blank line.
        Intent send = nextStarted(d).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(q.getText() + "\n\n" + d.getString(R.string.app_name)
                + " - https://play.google.com/store/apps/details?id=com.galbebex.versiculos", send.getStringExtra(Intent.EXTRA_TEXT));

        // Selecting the favourite item stores the quote and swaps the icon; a second selection
        // undoes both.
        d.onOptionsItemSelected(d.favMenuItem);
        assertTrue(d.favorites.isFav(q.getId()));
        assertEquals(R.mipmap.ic_fav_hover, shadowOf(d.favMenuItem.getIcon()).getCreatedFromResId());
        // While the quote is a favourite, the like count stored with it follows the button too.
        likeUpAndDown(d.likeButton, q, () -> d.favorites.getFavourites().get(0).getLikes());
        d.onOptionsItemSelected(d.favMenuItem);
        assertFalse(d.favorites.isFav(q.getId()));
        assertEquals(R.mipmap.ic_fav, shadowOf(d.favMenuItem.getIcon()).getCreatedFromResId());
    }

    @Test
    public void textPagesStartAtIdWithAdPageAfterFourthOnlineOnly() {
        Intent open = tapText(6); // home's rows: five quotes, the list's ad row, the sixth quote
        QuoteDetailsText d = launch(QuoteDetailsText.class, open);
        // Six quotes plus an ad page at index 4. Quotes one to four take pages 0 to 3, and the
        // fifth and sixth shift to pages 5 and 6.
        assertEquals(7, d.viewPager.getAdapter().getCount());
        assertTrue(d.quotes.get(4).isAd());
        assertEquals(6, d.viewPager.getCurrentItem());
        assertEquals(open.getStringExtra("id"), d.quotes.get(6).getId());

        d.viewPager.setCurrentItem(4);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // On the ad page the pager neither takes nor intercepts touches, so swiping is off while
        // the ad runs.
        assertFalse(d.viewPager.onTouchEvent(down));
        assertFalse(d.viewPager.onInterceptTouchEvent(down));
        idle(); // the ad ends (no ad service here), swiping comes back
        assertTrue(d.viewPager.onTouchEvent(down));
        // The floating menu hides on the ad page and returns on a quote page.
        assertEquals(View.GONE, d.findViewById(R.id.floating_menu).getVisibility());
        Quote fifth = d.quotes.get(5);
        int views = Integer.parseInt(fifth.getViews());
        d.viewPager.setCurrentItem(5);
        assertEquals(View.VISIBLE, d.findViewById(R.id.floating_menu).getVisibility());
        // each page shown counts a view
        waitUntil(() -> fifth.getViews().equals(String.valueOf(views + 1)));

        goOffline();
        // Offline no ad page is inserted, so the same six quotes give six pages.
        assertEquals(6, launch(QuoteDetailsText.class, open).viewPager.getAdapter().getCount());
    }

    @Test
    public void reportRefusesBlankAsksLoginThenSends() {
        QuoteDetailsText d = launch(QuoteDetailsText.class, tapText(0));
        d.reportButton.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.et_report);
        View submit = sheet.findViewById(R.id.button_report_submit);
        // Text of only spaces counts as blank and is refused with a toast, before any login check.
        input.setText("   ");
        submit.performClick();
        assertEquals(d.getString(R.string.enter_report), ShadowToast.getTextOfLatestToast());

        input.setText("Texto equivocado");
        submit.performClick();
        // When not logged in, sending starts the login screen instead, and the sheet stays open
        // with its text.
        Intent login = nextStarted(d);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(sheet.isShowing());

        LoginActivity l = launch(LoginActivity.class, login);
        submit(l, "demo@example.com", "demo123");
        // Login finishes once the server accepts; the same submit button then sends the report and
        // closes the sheet.
        waitUntil(l::isFinishing);
        submit.performClick();
        waitUntil(() -> !sheet.isShowing());
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageDetailsFromFeaturedStartAtItCountLikeAndSave() {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.vp_home);
        // Lays out the pager so it creates its page views.
        layout(pager.getRootView());
        // the page shown first: the second featured
        pager.getChildAt(0).findViewById(R.id.iv_vp_home).performClick();
        Intent open = nextStarted(main);
        // Index 1 because the tapped page is the list's second item.
        int views = views(open, 1);
        QuoteDetailsImage d = launch(QuoteDetailsImage.class, open);
        // The image screen opens at the tapped position and counts views the way the text screen
        // does.
        assertEquals(1, d.viewPager.getCurrentItem());
        Quote q = d.quotes.get(1);
        assertEquals(open.getStringExtra("id"), q.getId());
        waitUntil(() -> q.getViews().equals(String.valueOf(views + 1)));
        assertEquals(views + 2, serverViews(q.getId()));

        likeUpAndDown(d.likeButton, q, null);

        // Saving writes <id>.png into the collection folder; the file's length shows content was
        // written.
        d.saveButton.performClick();
        waitUntil(() -> d.getString(R.string.image_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(new NetworkHelper(app).getCollectionDir(), q.getId() + ".png").length() > 0);
    }

    @Test
    public void searchFromHomePagesImageAndTextResultsOrNoQuotes() {
        MainActivity main = startMain();
        // The search box is the action view of the toolbar's search item; submitting starts the
        // search screen.
        SearchView box = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        box.setQuery("es", true);
        Intent open = nextStarted(main);
        // Search from home starts on the image tab.
        assertEquals(0, open.getIntExtra("pos", -1));
        RecyclerView images = search(open);
        assertEquals(7, images.getAdapter().getItemCount()); // 6 of the 9 image quotes, the loading row
        scrollEnd(images);
        waitUntil(() -> images.getAdapter().getItemCount() == 10);
        // The same intent, reused with a new query and pos 1, opens the text tab.
        RecyclerView texts = search(open.putExtra("search", "el").putExtra("pos", 1));
        assertEquals(7, texts.getAdapter().getItemCount()); // 6 of the 8 text quotes, an ad row
        scrollEnd(texts);
        // All 8 text quotes plus the ad row after the second page.
        waitUntil(() -> texts.getAdapter().getItemCount() == 9);
        SearchQuotes none = launch(SearchQuotes.class, open.putExtra("search", "zzz"));
        TextView empty = none.findViewById(R.id.tv_empty);
        // The empty message is filled once an answer with no match arrives.
        waitUntil(() -> empty.getText().length() > 0);
        assertEquals(none.getString(R.string.err_no_quotes_found), empty.getText().toString());
        assertTrue(empty.isShown());
    }

    private Intent tapText(int row) {
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rv_home_text);
        // Scrolling first, so the row exists when the list is laid out.
        list.scrollToPosition(row);
        row(list, row).findViewById(R.id.ll_text).performClick();
        return nextStarted(main);
    }

    private static int views(Intent open, int i) {
        // Reads the serialised "arr" list; i is the quote's place in that list, not a row number.
        return Integer.parseInt(((ArrayList<Quote>) open.getSerializableExtra("arr")).get(i).getViews());
    }

    private static RecyclerView search(Intent open) {
        RecyclerView list = launch(SearchQuotes.class, open).findViewById(R.id.rv_latest);
        // A set adapter is taken to mean the first page has arrived.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Like then unlike: label and icon follow, and the cached favourite (when given) too.
     */
    private static void likeUpAndDown(FloatingActionButton button, Quote q, java.util.function.Supplier<String> cached) {
        // The count before clicking; each click waits for the liked flag to flip when the server
        // answers.
        int likes = Integer.parseInt(q.getLikes());
        button.performClick();
        waitUntil(q::isLiked);
        assertEquals(String.valueOf(likes + 1), button.getLabelText());
        assertEquals(R.mipmap.ic_like_hover, icon(button));
        if (cached != null) assertEquals(String.valueOf(likes + 1), cached.get());
        button.performClick();
        waitUntil(() -> !q.isLiked());
        assertEquals(String.valueOf(likes), button.getLabelText());
        assertEquals(R.mipmap.ic_like, icon(button));
    }

    private static int icon(FloatingActionButton button) {
        // The library keeps its icon behind a non-public getter, so reflection reaches it to read
        // which resource made it.
        return shadowOf((android.graphics.drawable.Drawable) ReflectionHelpers.callInstanceMethod(button, "getIconDrawable")).getCreatedFromResId();
    }

    /**
     * The server's view count, read by asking for the quote (which counts one more view).
     */
    private int serverViews(String id) {
        ArrayList<Quote> got = new ArrayList<>();
        new QuotesFetchTask(new QuotesCallback() {
            public void onLoading() {}
            // Adds the results and then a null marker, so the list is non-empty whatever the
            // answer, which ends the wait.
            public void onResponse(String s, String c, String m, ArrayList<Quote> r) { got.addAll(r); got.add(null); }
        }, new NetworkHelper(app).buildRequest("get_text_single_quotes_id", 0, "x", id, "", "", "", "", "", "", "", "", "", "", null)).execute();
        waitUntil(() -> !got.isEmpty());
        // The view count of the first returned quote.
        return Integer.parseInt(got.get(0).getViews());
    }
}
