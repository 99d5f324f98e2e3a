/*
 * Tests the list screens reached from the drawer and the home buttons: latest, top liked, popular,
 * categories, recommended, favourites and upload. Helpers find the fragment in the main frame, the
 * tab fragments its pager made and the list inside each. They then tap rows and return the list
 * the app passes to the detail screen. Paging is checked by scrolling to the end and waiting for
 * the new row count. The tests also cover what happens when a page is due after leaving a screen
 * or losing the network.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragments.*;
import app.quotes.adapter.QuotesAdapter;
import app.quotes.adapter.TextQuotesAdapter;
import app.quotes.model.Quote;
import app.quotes.model.User;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.QuoteCache;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppTest {

    private static Fragment shown(MainActivity main) {
        // A drawer choice queues its transaction; running it now puts the new fragment in the
        // frame.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    private static void drawer(MainActivity main, int id) {
        // Calls the drawer's handler directly with the menu item, as a tap would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    /**

     * The root view of the shown fragment's tab i (0 image, 1 text).

     */
    private static View tab(MainActivity main, int i) {
        Fragment host = shown(main);
        layout(main.getWindow().getDecorView());
        idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". The
        // pager must have laid out and the looper run before tab i exists under that tag.
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.rv_latest);
        // A set adapter is taken to mean the first page has been handled.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Quote> tapArr(Activity act, View v) {
        v.performClick();
        Intent i = nextStarted(act);
        // The id in the intent must be the one at the passed position in the passed list.
        assertEquals(i.getStringExtra("id"), ((ArrayList<Quote>) i.getSerializableExtra("arr")).get(i.getIntExtra("pos", -1)).getId());
        return (ArrayList<Quote>) i.getSerializableExtra("arr");
    }

    private static void touch(RecyclerView list, int pos) {
        View v = row(list, pos);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            // Down then up, 5 px inside the row's corner, so the list's own touch handling sees a
            // tap on that row.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getX() + 5, v.getY() + 5, 0));
        }
    }

    @Test
    public void latestFromDrawerLoadsPage2OnScroll() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_latest);
        RecyclerView images = list(tab(main, 0));
        assertTrue(shown(main) instanceof CategoryFragment);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        // Seven rows on the first page; scrolling to the end adds a page and gives 13.
        assertEquals(7, count(images));
        scrollEnd(images);
        waitUntil(() -> count(images) == 13);
    }

    @Test
    public void allTextOpensLatestTextTab() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_all_text).performClick();
        RecyclerView texts = list(tab(main, 1));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(texts.getAdapter() instanceof QuotesAdapter);
        // Text rows open the detail screen with the whole list and the tapped position.
        tapArr(main, row(texts, 0).findViewById(R.id.ll_text));
        scrollEnd(texts);
        waitUntil(() -> count(texts) == 14);
        // a text list has no loading footer, so there is nothing to hide
        ((QuotesAdapter) texts.getAdapter()).hideProgress();
    }

    @Test
    public void topLikedPagesUntilEmptyPage() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_topLiked);
        View root = tab(main, 0);
        RecyclerView images = list(root);
        assertTrue(shown(main) instanceof CategoryFragment2);
        // Counts after the second, third and fourth pages.
        for (int n : new int[] {13, 17, 16}) {
            scrollEnd(images);
            waitUntil(() -> count(images) == n);
        }
        // One more scroll brings nothing new: the count stays 16 and no empty message covers the
        // list.
        scrollEnd(images);
        idle();
        assertEquals(16, count(images));
        assertEquals(View.GONE, root.findViewById(R.id.ll_empty).getVisibility());
        ArrayList<Quote> arr = tapArr(main, row(images, 0));
        // Top liked comes highest likes first; equal counts may be in either order.
        for (int i = 1; i < arr.size(); i++) {
            assertTrue(Integer.parseInt(arr.get(i - 1).getLikes()) >= Integer.parseInt(arr.get(i).getLikes()));
        }
    }

    @Test
    public void topLikedShowsItsFirstPageAgainAfterBack() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_topLiked);
        RecyclerView images = list(tab(main, 0));
        scrollEnd(images);
        waitUntil(() -> count(images) == 13);
        drawer(main, R.id.nav_fav);
        // Runs the switch to favourites before the clock moves.
        shown(main);
        // the leaving animation ends, and with it Top liked's views
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back returns to top liked, whose list is rebuilt with only its first page: 7 rows, not
        // the 13 it had.
        main.onBackPressed();
        assertEquals(main.getString(R.string.topliked), main.getSupportActionBar().getTitle());
        RecyclerView again = list(tab(main, 0));
        assertEquals(7, count(again));
        // The empty panel stays hidden after the rebuild.
        assertEquals(View.GONE, ((View) again.getParent()).findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void allPopularShowsMostViewedFirst() {
        MainActivity main = startMain();
        main.findViewById(R.id.button_all_popular).performClick();
        RecyclerView images = list(tab(main, 0));
        assertTrue(shown(main) instanceof PopularFragment);
        ArrayList<Quote> arr = tapArr(main, row(images, 0));
        // Popular passes exactly 6 quotes, in falling order of views.
        assertEquals(6, arr.size());
        for (int i = 1; i < arr.size(); i++) {
            assertTrue(Integer.parseInt(arr.get(i - 1).getViews()) >= Integer.parseInt(arr.get(i).getViews()));
        }
    }

    @Test
    public void categoryTapShowsOnlyItsQuotes() {
        MainActivity main = startMain();
        main.findViewById(R.id.nav_category).performClick();
        RecyclerView cats = list(shown(main).getView());
        // Four categories; row 1 is the one with id 2.
        waitUntil(() -> count(cats) == 4);
        touch(cats, 1);
        // The touch opens that category and its name becomes the title.
        assertEquals("Proverbios", main.getSupportActionBar().getTitle());
        RecyclerView images = list(tab(main, 0));
        for (Quote q : tapArr(main, row(images, 0))) {
            // Every quote passed on belongs to that category.
            assertEquals("2", q.getCategoryId());
        }
    }

    @Test
    public void recommendedCardAcceptOpensLink() {
        MainActivity main = startMain();
        main.findViewById(R.id.nav_recommended).performClick();
        RecyclerView cards = shown(main).getView().findViewById(R.id.recyclerview_id);
        // Two cards. Tapping the second shows a dialog whose accept button opens the card's link
        // as a view intent.
        waitUntil(() -> cards.getAdapter() != null && count(cards) == 2);
        row(cards, 1).findViewById(R.id.cardview_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_accept).performClick();
        Intent view = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/libro2", view.getDataString());
    }

    /**

     * Likes row 0 of a text list: count and icon change, and the stored favourite follows.

     */
    private void likeFollows(RecyclerView list) {
        String before = text(row(list, 0), R.id.tv_like_text);
        row(list, 0).findViewById(R.id.ll_text_like).performClick();
        waitUntil(() -> !text(row(list, 0), R.id.tv_like_text).equals(before));
        // The first stored favourite must be row 0's quote, so its likes and liked flag follow the
        // row.
        Quote stored = new QuoteCache(app).getFavourites().get(0);
        assertEquals(text(row(list, 0), R.id.tv_like_text), stored.getLikes());
        ImageView icon = row(list, 0).findViewById(R.id.iv_like_text);
        // Grey icons in these lists, the hover one when liked.
        assertEquals(stored.isLiked() ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeFromTheThreeTextLists() {
        MainActivity main = startMain();
        RecyclerView home = main.findViewById(R.id.rv_home_text);
        // Stores home's first text quote as a favourite so the cache has a row to follow.
        new QuoteCache(app).addToFav(tapArr(main, row(home, 0).findViewById(R.id.ll_text)).get(0), "text");
        likeFollows(home);
        main.findViewById(R.id.button_all_text).performClick();
        likeFollows(list(tab(main, 1)));
        drawer(main, R.id.nav_fav);
        RecyclerView favs = list(shown(main).getView());
        // The stored favourite is a text quote, so the list uses the text adapter.
        assertTrue(favs.getAdapter() instanceof TextQuotesAdapter);
        likeFollows(favs);
    }

    @Test
    public void unauthorizedAnswerShowsErrorDialog() throws Exception {
        // Logged in as user 999; the upload's answer becomes the alert's message.
        AppConfig.loggedIn = true;
        AppConfig.currentUser = new User("999", "x", "x@example.com", "1");
        UploadQuotes up = launch(UploadQuotes.class, new Intent(app, UploadQuotes.class));
        // The upload reads this file, written with one byte so it exists.
        up.imageFile = new File(app.getCacheDir(), "u.png");
        Files.write(up.imageFile.toPath(), new byte[] {1});
        up.findViewById(R.id.button_upload_send).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Unauthorized access", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void offlinePageLoadAfterBackIsDropped() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_topLiked);
        RecyclerView images = list(tab(main, 0));
        waitUntil(() -> count(images) == 13);
        goOffline();
        // Scrolling to the end offline posts the delayed page load.
        layout(images.getRootView());
        images.scrollToPosition(count(images) - 1);
        layout(images.getRootView());
        main.onBackPressed();
        // the page load posted by the scroll runs after Top liked has left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The title is home's: the late load did not bring top liked back.
        assertEquals("Home", main.getSupportActionBar().getTitle());
    }

    @Test
    public void offlineListSendsNothingAndSaysSo() {
        MainActivity main = startMain();
        // Offline before opening, so the list's first load finds no connection.
        goOffline();
        drawer(main, R.id.nav_topLiked);
        View root = tab(main, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No request was made, so no adapter was ever set.
        assertNull(((RecyclerView) root.findViewById(R.id.rv_latest)).getAdapter());
        assertEquals(app.getString(R.string.err_internet_not_conn), text(root, R.id.tv_empty));
        assertTrue(root.findViewById(R.id.ll_empty).isShown());
    }
}
