/*
 * Robolectric tests of MainActivity's shell: the start-up work (notification channel, topic
 * subscription, app details loaded into AppConfig, ExitHelper's confirmation dialog), drawer
 * navigation with back, the exit dialog's rate, share and exit buttons, and the key-store helper.
 * Each test starts MainActivity through the base class, drives it by calling its handlers or
 * clicking views, and runs pending work with idle() before checking titles, selection, back-stack
 * counts, started intents and finishing state. Dialogs are found through ShadowDialog, so a test
 * that shows more than one dialog must reset it or take the latest.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.keystore.KeyStoreHelper;
import app.keystore.standin.AndroidKeyStoreProvider;

import com.galbebex.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;

import javax.crypto.SecretKey;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ShellTest extends AppTest {

    /**
     * Returns the first AlertDialog shown so far; ShadowDialog still lists it after it is
     * cancelled, which is how the cancelled dialog can be checked as not showing.
     */
    private static AlertDialog startDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                return (AlertDialog) d;
            }
        }
        // Reached when no AlertDialog was shown, failing the calling test.
        throw new AssertionError("no ExitHelper dialog");
    }

    /**
     * The exit dialog (dialog_exit) that back shows.
     */
    private static View exitDialog() {
        // Takes the latest dialog rather than the first AlertDialog; the exit dialog is recognised
        // by its rate_us view, and that view's root is returned so callers can reach the other
        // buttons.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View rate = d.findViewById(R.id.rate_us);
        assertNotNull(rate);
        return rate.getRootView();
    }

    /**
     * Gives the drawer's own menu item, so a test can hand it to onNavigationItemSelected as a
     * drawer tap would.
     */
    private static MenuItem drawer(MainActivity main, int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    @Test
    public void startRunsAppSetupFetchesDetailsAndShowsHome() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Checked before MainActivity is started, so the channel comes from application start-up.
        assertNotNull(nm.getNotificationChannel("com.developerdesing.frasesmillonarias"));
        MainActivity main = startMain();
        assertTrue(ShadowLog.getLogsForTag("FBMSG_TOPIC").stream().anyMatch(l -> l.msg.equals("SUBSCRIBE SUCCESS")));
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        assertTrue(main.findViewById(R.id.nav_home).isSelected());
        // AppConfig is read only once the progress dialog has closed, after the details have
        // loaded.
        waitUntil(() -> !main.progressDialog.isShowing());
        assertEquals("Versiculos", AppConfig.appInfo.getName());
        assertTrue(AppConfig.interstitialAdEnabled);
        assertEquals(3, AppConfig.interstitialAdClickLimit);
        // ExitHelper's dialog: cancel keeps MainActivity, exit finishes it
        startDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(main.isFinishing());
        assertFalse(startDialog().isShowing());
        // Without this reset, startDialog would find the first activity's cancelled dialog again
        // instead of the new one.
        ShadowDialog.reset();
        MainActivity other = startMain();
        startDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void backRestoresTitleAndTabThenAsksToExit() {
        MainActivity main = startMain();
        // Calls the handler directly with the Latest item; that screen hides the home bottom bar.
        main.onNavigationItemSelected(drawer(main, R.id.nav_latest));
        idle();
        assertEquals("Latest", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, main.findViewById(R.id.home_bottom_bar).getVisibility());
        main.onBackPressed();
        idle();
        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_bottom_bar).getVisibility());
        assertTrue(main.findViewById(R.id.nav_home).isSelected());
        // Back from Latest leaves one entry on the back stack, with Home restored.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // From Home, the Category tab is chosen; back from there shows the exit dialog instead of
        // going back, leaving two back-stack entries and the activity open.
        main.findViewById(R.id.nav_category).performClick();
        idle();
        assertTrue(main.findViewById(R.id.nav_category).isSelected());
        main.onBackPressed();
        idle();
        exitDialog();
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitDialogAtRootRatesSharesAndExits() {
        MainActivity main = startMain();
        // At the root, with nothing chosen, back shows the exit dialog at once.
        main.onBackPressed();
        View dialog = exitDialog();
        dialog.findViewById(R.id.rate_us).performClick();
        Intent rate = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.galbebex.versiculos", rate.getDataString());
        dialog.findViewById(R.id.share_app).performClick();
        Intent share = nextStarted(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.galbebex.versiculos"));
        // Rate and share each start an activity but leave MainActivity open; only exit finishes
        // it.
        assertFalse(main.isFinishing());
        dialog.findViewById(R.id.exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void keyStoreGeneratesAndReturnsTheKey() {
        // KeyStoreHelper needs the AndroidKeyStore provider, which Robolectric does not install.
        AndroidKeyStoreProvider.install();
        KeyStoreHelper helper = new KeyStoreHelper(app);
        // A fresh alias per run, since the provider keeps keys for the whole process and a key
        // left by an earlier test would make hasKey true at the start.
        String alias = "shell-" + System.nanoTime();
        char[] password = "pw".toCharArray();
        assertFalse(helper.hasKey(alias));
        SecretKey key = helper.generateKey(alias, password);
        assertNotNull(key);
        assertTrue(helper.hasKey(alias));
        // A second helper finds the key too, because keys live in the provider's shared map, not
        // in the helper.
        assertTrue(new KeyStoreHelper(app).hasKey(alias));
        assertArrayEquals(key.getEncoded(), helper.getKey(alias, password).getEncoded());
        // asking again for the alias gives the stored key, not a new one
        assertArrayEquals(key.getEncoded(), helper.generateKey(alias, password).getEncoded());
    }
}
