/*
 * Checks the home screen after a normal start and after a start with no network. The first test
 * reads the latest and popular sections and likes the first featured page. The second uses the
 * error panel's retry button to load once the connection is back.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    @Test
    public void homeFillsSectionsAndFeaturedLikeToggles() {
        MainActivity main = startMain();
        // The latest section's header shows how many quotes it received.
        assertEquals("6 Quotes", text(main.findViewById(R.id.ll_home_latest), R.id.tv_no_latest));
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_home_popular)).getAdapter().getItemCount());
        ViewPager pager = main.findViewById(R.id.vp_home);
        layout(pager.getRootView());
        View page = pager.getChildAt(0);
        String before = text(page, R.id.tv_home_vp_like);
        page.findViewById(R.id.ll_vp_home_like).performClick();
        // The like label changes when the server answers; a pager that has dropped its pages also
        // ends the wait. The next layout rebuilds page 0 for the final check.
        waitUntil(() -> !text(pager.getChildAt(0), R.id.tv_home_vp_like).equals(before) || pager.getChildCount() == 0);
        layout(pager.getRootView());
        assertNotEquals(before, text(pager.getChildAt(0), R.id.tv_home_vp_like));
    }

    @Test
    public void offlineHomeShowsErrorAndRetryLoadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore later, since goOffline only clears the active network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = main.findViewById(R.id.fl_empty);
        // Offline, setup shows the empty panel at once, with no wait.
        assertEquals(View.VISIBLE, empty.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Retry runs the home load again now that the network is back.
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitUntil(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(6, ((RecyclerView) main.findViewById(R.id.rv_home_popular)).getAdapter().getItemCount());
    }
}
