/*
 * Robolectric tests that drive account screens the way a user would. A drawer item is picked, the
 * Intent it starts is captured and launched, fields are filled and buttons clicked. waitUntil then
 * polls until the asynchronous reply shows as a finished screen, a dismissed dialog or a toast.
 * Results are also checked through the shared static AppConfig state (loggedIn, currentUser,
 * profileChanged). The helpers launch, submit, nextStarted, waitUntil, startMain, shows and text
 * are inherited from AppTest.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galbebex.utils.AppConfig;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login / logout, profile, profile edit and upload. Only user 2 is changed.
 */
public class AccountsTest extends AppTest {
    /**
     * Field order used everywhere below: name, email, password, confirm password; save and field
     * index into it, so values passed to save follow this order.
     */
    private static final int[] EDIT = {R.id.editText_profedit_name, R.id.editText_profedit_email,
            R.id.editText_profedit_password, R.id.editText_profedit_cpassword};
    /**
     * Each test assigns this first; item and drawer read it.
     */
    private MainActivity main;

    private MenuItem item(int id) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /**
     * Picks the drawer item; gives the activity it starts, if any.
     */
    private Intent drawer(int id) {
        // The listener is called directly instead of tapping the drawer view.
        main.onNavigationItemSelected(item(id));
        return nextStarted(main);
    }

    private void logIn(String email, String password) {
        // Works only while logged out: once logged in, the same drawer item logs out and starts no
        // activity.
        LoginActivity login = launch(LoginActivity.class, drawer(R.id.nav_login));
        submit(login, email, password);
        // LoginActivity finishing is taken as a successful login.
        waitUntil(login::isFinishing);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private ProfileEditActivity edit(ProfileActivity profile) {
        // The edit menu is used only after the profile has loaded, so the edit form opens with the
        // loaded values that the tests compare.
        waitUntil(() -> !profile.progressDialog.isShowing());
        shadowOf(profile).clickMenuItem(R.id.item_profile_edit);
        return launch(ProfileEditActivity.class, nextStarted(profile));
    }

    private static EditText field(Activity a, int i) {
        return a.findViewById(EDIT[i]);
    }

    private static void save(ProfileEditActivity e, String... values) {
        // Exactly four values are expected; fewer make values[i] throw.
        for (int i = 0; i < 4; i++) {
            field(e, i).setText(values[i]);
        }
        e.findViewById(R.id.button_prof_update).performClick();
    }

    @Test
    public void loginFromDrawerThenLogoutClearsUser() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        waitUntil(() -> main.findViewById(R.id.ll_home).getVisibility() == View.VISIBLE);
        Intent i = drawer(R.id.nav_login);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, i);
        // A blank email and empty password give the login_empty toast with no request sent, so the
        // progress dialog never shows.
        submit(login, " ", "");
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(login.progressDialog.isShowing());
        submit(login, "demo@example.com", "wrong");
        // A wrong password keeps the screen open and leaves the user logged out.
        waitUntil(() -> "Email or password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConfig.loggedIn || login.isFinishing());
        assertNull(AppConfig.currentUser);

        submit(login, "demo@example.com", "demo123");
        waitUntil(login::isFinishing);
        assertTrue(AppConfig.loggedIn);
        assertEquals("Usuario Demo", AppConfig.currentUser.getName());
        // The pause and resume give MainActivity its chance to rebuild the drawer menu for the
        // logged-in state.
        c.pause().resume();
        assertEquals(app.getString(R.string.logout), item(R.id.nav_login).getTitle().toString());
        assertTrue(item(R.id.nav_profile).isVisible());

        // While logged in, the same item logs out at once and shows logout_done instead of
        // starting LoginActivity.
        main.onNavigationItemSelected(item(R.id.nav_login));
        assertEquals(app.getString(R.string.logout_done), ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfig.loggedIn);
        assertNull(AppConfig.currentUser);
        assertEquals(app.getString(R.string.login), item(R.id.nav_login).getTitle().toString());
        assertFalse(item(R.id.nav_profile).isVisible());
    }

    @Test
    public void profileFromDrawerLoggedOutThenLoggedIn() {
        main = startMain();
        ProfileActivity out = launch(ProfileActivity.class, drawer(R.id.nav_profile));
        assertTrue(shows(root(out), app.getString(R.string.not_log)));

        logIn("demo@example.com", "demo123");
        ProfileActivity p = launch(ProfileActivity.class, drawer(R.id.nav_profile));
        waitUntil(() -> !p.progressDialog.isShowing());
        assertEquals("Usuario Demo", text(root(p), R.id.tv_prof_fname));
        assertEquals("demo@example.com", text(root(p), R.id.tv_prof_email));
        assertEquals("600111222", text(root(p), R.id.tv_prof_mobile));
        assertFalse(shows(root(p), app.getString(R.string.not_log)));
    }

    @Test
    public void profileEditSavesAndProfileRedrawsOnce() {
        main = startMain();
        logIn("otro@example.com", "otro123");
        ActivityController<ProfileActivity> c =
                Robolectric.buildActivity(ProfileActivity.class, drawer(R.id.nav_profile)).setup();
        ProfileActivity p = c.get();
        ProfileEditActivity e = edit(p);
        assertEquals(text(root(p), R.id.tv_prof_fname), text(root(e), R.id.editText_profedit_name));
        assertEquals(text(root(p), R.id.tv_prof_email), text(root(e), R.id.editText_profedit_email));
        assertEquals(text(root(p), R.id.tv_prof_mobile), text(root(e), R.id.editText_profedit_phone));

        // nanoTime makes the name differ on every run, so the check cannot pass on a name saved by
        // an earlier run.
        String name = "Otro " + System.nanoTime();
        save(e, name, "otro@example.com", "otro123", "otro123");
        waitUntil(e::isFinishing);
        // no error dialog over the closing screen
        assertSame(e.progressDialog, ShadowDialog.getLatestDialog());
        assertEquals(name, AppConfig.currentUser.getName());
        // The default is true, so a missing "relogin" key also fails this check.
        assertFalse(app.getSharedPreferences("session", 0).getBoolean("relogin", true));
        c.pause().resume();
        assertEquals(name, text(root(p), R.id.tv_prof_fname));
        // profileChanged being false after the resume shows the flag was consumed by that redraw.
        assertFalse(AppConfig.profileChanged);
    }

    @Test
    public void profileEditValidatesInOrderAndFlagsTakenEmail() {
        main = startMain();
        logIn("otro@example.com", "otro123");
        ProfileEditActivity e = edit(launch(ProfileActivity.class, drawer(R.id.nav_profile)));
        // each row breaks every rule from its field on; only that field is flagged, nothing is sent
        String[][] rows = {{" ", "", "ab ", "x"}, {"N", " ", "ab ", "x"}, {"N", "a@b.c", "ab ", "x"}, {"N", "a@b.c", "ab", "x"}};
        // Expected error per row: blank name, then blank email, then a password ending in a space,
        // then "ab" against confirm "x".
        int[] says = {R.string.cannot_empty, R.string.cannot_empty, R.string.pass_end_space, R.string.pass_nomatch};
        for (int r = 0; r < 4; r++) {
            save(e, rows[r]);
            // String.valueOf turns a missing error into "null", so a failure shows a readable
            // mismatch.
            assertEquals(app.getString(says[r]), String.valueOf(field(e, r).getError()));
            for (int later = r + 1; later < 4; later++) {
                assertNull(field(e, later).getError());
            }
            assertFalse(e.progressDialog.isShowing());
        }

        String email = AppConfig.currentUser.getEmail();
        // Empty password and confirm pass validation here; the email belongs to the other account,
        // so the server rejects it.
        save(e, "N", "demo@example.com", "", "");
        waitUntil(() -> !e.progressDialog.isShowing());
        assertEquals(app.getString(R.string.email_already_regis), String.valueOf(field(e, 1).getError()));
        assertFalse(e.isFinishing());
        // A rejected save leaves the logged-in user's email as it was.
        assertEquals(email, AppConfig.currentUser.getEmail());
    }

    @Test
    public void uploadNeedsLoginThenSendsPickedImage() throws Exception {
        main = startMain();
        Intent i = drawer(R.id.nav_uploads);
        UploadQuotes out = launch(UploadQuotes.class, i);
        // Launched while logged out, the screen finishes at once and starts login instead.
        assertTrue(out.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());

        logIn("otro@example.com", "otro123");
        // The same drawer Intent is reused, now with a logged-in user.
        UploadQuotes up = launch(UploadQuotes.class, i);
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            // A real 8×8 PNG, so the copy and BitmapFactory decode in onActivityResult get a valid
            // image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        up.findViewById(R.id.button_upload_pick).performClick();
        // Feeds the picker's result back as if the user chose this file.
        shadowOf(up).receiveResult(nextStarted(up), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        up.findViewById(R.id.button_upload_send).performClick();
        waitUntil(() -> "Image uploaded, waiting for approval".equals(ShadowToast.getTextOfLatestToast()));
        // A null imageFile shows the reply took the status "1" path that clears the pick.
        assertNull(up.imageFile);
    }
}
