/*
 * Shared Robolectric base for the app's screen tests. Before each test it gives the device an id
 * built from the test class name, registers Picasso's provider, and puts the listed AppConfig
 * statics back to their start values. Subclasses start activities and wait on background loads
 * with waitUntil. They lay views out at a fixed 1080 by 1920 size so RecyclerView rows exist, then
 * read back shown text. Posted work only runs when a caller drives the main looper through
 * waitUntil, idle or idleFor.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galbebex.utils.AppConfig;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: a device as the host gives it (an id, Picasso's provider), AppConfig as at a
 * fresh start, and waiting for the app's background calls to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Application context, set anew before each test.
     */
    protected Context app;

    @Before
    public void setUpDevice() {
        app = RuntimeEnvironment.getApplication();
        // With DetailsTest, for example, the id becomes "device-DetailsTest", so each test class
        // runs as a different device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + getClass().getSimpleName());
        Robolectric.setupContentProvider(PicassoProvider.class, "com.galbebex.versiculos.com.squareup.picasso");
        // Statics survive from one test to the next in the same JVM, so each one the tests change
        // is reset here; the click limit starts at 5.
        AppConfig.loggedIn = false;
        AppConfig.currentUser = null;
        AppConfig.profileChanged = false;
        AppConfig.appInfo = null;
        AppConfig.interstitialAdEnabled = false;
        AppConfig.bannerAdEnabled = false;
        AppConfig.interstitialAdClickLimit = 5;
    }

    /**
     * Runs the main looper until the condition holds, while the app's tasks talk to the server.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // At most 400 rounds of 25 ms, about 10 seconds of real and looper time. A condition
        // already true returns before any sleep.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt becomes an unchecked failure, so callers need no throws clause.
                throw new RuntimeException(e);
            }
            // the clock moves with the wait, so delayed posts (paging, Picasso's batches) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // A last check after the loop, so a condition that turns true on the final round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs only tasks already due without moving the clock; delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home panel turning visible is taken as the end of the first background load.
        waitUntil(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        return main;
    }

    protected void goOffline() {
        // With no active network the app's connectivity checks find no connection. Only the active
        // network is cleared, so a test can restore a saved value.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next queued started intent off the shadow's queue, so each one can be read
        // once; null if none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Lays the list out so its rows exist as views.
     */
    protected static void layout(View view) {
        // Without a measure and layout pass, RecyclerView binds no view holders, so rows cannot be
        // found.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Scrolls to the end and lets the list's 500 ms delayed page load start.
     */
    protected static void scrollEnd(RecyclerView list) {
        layout(list.getRootView());
        // The first layout makes positions known and the second places the last item, letting
        // scroll listeners see the end of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list.getRootView());
        // 600 ms covers the 500 ms delay; the page's answer still needs a waitUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    protected static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    protected static View row(RecyclerView list, int position) {
        // Returns null for positions not laid out within the 1920 px height, so callers scroll
        // first.
        layout(list.getRootView());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shows(View root, String text) {
        // Depth-first search. A TextView counts only if it is shown, meaning it and every ancestor
        // are visible, and its text contains the string.
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
