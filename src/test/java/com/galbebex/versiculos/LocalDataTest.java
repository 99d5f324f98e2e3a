/*
 * Tests the parts that work on data kept on the device: the favourites cache, images in the
 * collection folder, wallpaper setting, the quote maker, and app details kept for offline starts.
 * Test images are 8 by 8 PNGs written straight into the collection folder. The drawer helper also
 * runs pending transactions and the looper, so the new screen exists when it returns. Picasso
 * draws in the background, so waitDrawn compares pixels with the placeholder until the file's
 * image replaces it.
 */
package com.galbebex.versiculos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.quotes.model.Quote;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.NetworkHelper;
import com.galbebex.utils.QuoteCache;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LocalDataTest extends AppTest {

    private static void drawer(MainActivity main, int id) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id));
        // Runs the fragment switch and what it posted, so the new list exists on return.
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    private static RecyclerView list(MainActivity main) {
        // Only fragments with an rv_latest list can be read this way.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView().findViewById(R.id.rv_latest);
    }

    private File png(String name) throws Exception {
        File f = new File(new NetworkHelper(app).getCollectionDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 8 by 8 bitmap saved as PNG at quality 100.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Waits until Picasso has drawn the file in place of the placeholder (compared by content:
     * each test has its own copy of the placeholder).
     */
    private void waitDrawn(ImageView image) {
        Bitmap placeholder = ((BitmapDrawable) app.getDrawable(R.drawable.placeholder)).getBitmap();
        // Rounded image views hold a RoundedDrawable and plain ones a BitmapDrawable; the source
        // bitmap of either is compared.
        waitUntil(() -> !(image.getDrawable() instanceof RoundedDrawable
                ? ((RoundedDrawable) image.getDrawable()).getSourceBitmap()
                : ((BitmapDrawable) image.getDrawable()).getBitmap()).sameAs(placeholder));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The file a share chooser hands on.
     */
    private static Object stream(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static Quote quote(String id, String likes) {
        // A text quote with the given id and likes; its text is "Quote " plus the id, which
        // favouritesFromDrawerListStoredQuotes reads back on the row.
        return new Quote(id, "Quote " + id, "", "text", "1", "Cat", likes, "3", "0", false, false);
    }

    @Test
    public void favouritesFromDrawerListStoredQuotes() {
        MainActivity main = startMain();
        drawer(main, R.id.nav_fav);
        // With no favourites, the no-favourites text shows somewhere in the frame.
        assertTrue(shows(main.findViewById(R.id.frame_layout), main.getString(R.string.no_fav)));
        new QuoteCache(main).addToFav(quote("17", "5"), "text");
        // Choosing the drawer item again reloads the list from the cache.
        drawer(main, R.id.nav_fav);
        assertEquals("Quote 17", text(row(list(main), 0), R.id.tv_quote));
    }

    @Test
    public void myCollectionOpensSharesAndDeletes() throws Exception {
        MainActivity main = startMain();
        drawer(main, R.id.nav_myCollection);
        // Without storage permission the collection screen is not added under its tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.my_collection)));
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File older = png("a.png");
        // The older modification time puts a.png after b.png: the list is newest first.
        older.setLastModified(1000);
        File newer = png("b.png");
        drawer(main, R.id.nav_myCollection);
        RecyclerView rv = list(main);
        assertEquals(2, rv.getAdapter().getItemCount());
        waitDrawn(row(rv, 0).findViewById(R.id.iv_my));
        row(rv, 0).findViewById(R.id.iv_my).performClick();
        Intent open = nextStarted(main);
        assertEquals(MyCollectionDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("pos", -1));
        // The detail screen gets every path, newest first, and the tapped position.
        assertEquals(newer.getAbsolutePath(), open.getStringArrayListExtra("array").get(0));
        row(rv, 1).findViewById(R.id.iv_my_share).performClick();
        // Row 1 is the older file; share hands its file Uri to a chooser.
        assertEquals(Uri.fromFile(older), stream(nextStarted(main)));
        row(rv, 1).findViewById(R.id.iv_my_delete).performClick();
        confirm();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // Delete removes the file and its row, and leaves the newer file.
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    private MyCollectionDetail detail(File... files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) {
            paths.add(f.getAbsolutePath());
        }
        // Opens at position 1, the second path.
        return launch(MyCollectionDetail.class, new Intent(app, MyCollectionDetail.class).putExtra("pos", 1).putExtra("array", paths));
    }

    @Test
    public void collectionDetailSharesAndDeletesTheShownImage() throws Exception {
        File a = png("a.png"), b = png("b.png");
        MyCollectionDetail d = detail(a, b);
        // The pager tags each page with its position; page 1 shows b.png.
        waitDrawn(d.viewPager.findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").findViewById(R.id.image));
        d.findViewById(R.id.button_mycoll_share).performClick();
        assertEquals(Uri.fromFile(b), stream(nextStarted(d)));
        d.findViewById(R.id.button_mycoll_delete).performClick();
        confirm();
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(d.getString(R.string.image_deleted), ShadowToast.getTextOfLatestToast());
        // One page is left after deleting b.png, and share now points at a.png.
        assertEquals(1, d.viewPager.getAdapter().getCount());
        d.findViewById(R.id.button_mycoll_share).performClick();
        assertEquals(Uri.fromFile(a), stream(nextStarted(d)));
    }

    @Test
    public void setAsSetsTheWallpaper() throws Exception {
        File b = png("b.png");
        MyCollectionDetail d = detail(png("a.png"), b);
        d.findViewById(R.id.button_mycoll_setas).performClick();
        // Set-as stores the shown file's Uri in AppConfig, where the wallpaper screen reads it.
        assertEquals(Uri.fromFile(b), AppConfig.wallpaperUri);
        SetWallpaperActivity w = launch(SetWallpaperActivity.class, nextStarted(d));
        waitDrawn(w.findViewById(R.id.iv_wallpaper));
        w.findViewById(R.id.button_set_wallpaper).performClick();
        waitUntil(w::isFinishing);
        assertEquals(w.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
        // The system wallpaper now holds a bitmap.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void wallpaperFailureIsTold() {
        // Points at a file never written, so loading it fails.
        AppConfig.wallpaperUri = Uri.fromFile(new File(app.getFilesDir(), "gone.png"));
        SetWallpaperActivity w = launch(SetWallpaperActivity.class, new Intent());
        w.findViewById(R.id.button_set_wallpaper).performClick();
        waitUntil(() -> w.getString(R.string.wallpaper_error).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the wallpaper screen stays open.
        assertFalse(w.isFinishing());
    }

    @Test
    public void quoteMakerRefusesEmptyAndSavesIntoMyCollection() {
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = startMain();
        drawer(main, R.id.nav_quotemaker);
        // The quote maker is its own activity, started from the drawer.
        MakeQuotesActivity m = launch(MakeQuotesActivity.class, nextStarted(main));
        File dir = new NetworkHelper(app).getCollectionDir();
        m.findViewById(R.id.button_maker_save).performClick();
        // Saving with empty text is refused and writes nothing.
        assertEquals(m.getString(R.string.quote_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dir.list().length);
        ((EditText) m.findViewById(R.id.et_maker_quote)).setText("Be still");
        m.findViewById(R.id.button_maker_save).performClick();
        // One save writes one PNG, which the collection list then shows.
        assertTrue(dir.list()[0].endsWith(".png"));
        drawer(main, R.id.nav_myCollection);
        assertEquals(1, list(main).getAdapter().getItemCount());
        waitDrawn(row(list(main), 0).findViewById(R.id.iv_my));
    }

    @Test
    public void settingsShowTheAppDetails() {
        MainActivity main = startMain();
        // App details arrive with the home load, before the settings screen reads them.
        waitUntil(() -> AppConfig.appInfo != null);
        drawer(main, R.id.nav_settings);
        SettingActivity s = launch(SettingActivity.class, nextStarted(main));
        assertEquals("Versiculos", text(s.getWindow().getDecorView(), R.id.tv_setting_name));
        assertEquals("Galbebex", text(s.getWindow().getDecorView(), R.id.tv_setting_author));
        assertEquals("info@example.com", text(s.getWindow().getDecorView(), R.id.tv_setting_email));
        assertTrue(text(s.getWindow().getDecorView(), R.id.tv_setting_privacy).startsWith("Versiculos no recoge"));
    }

    @Test
    public void cacheKeepsSchemaAndUpdatesOnlyStoredRows() {
        QuoteCache cache = new QuoteCache(app);
        cache.addToFav(quote("20", "5"), "text");
        // Running onCreate again on the existing database keeps the stored row.
        cache.onCreate(cache.getWritableDatabase());
        Quote liked = quote("20", "6");
        liked.setLiked(true);
        // Updating a stored quote changes its likes and liked flag.
        cache.updateQuote(liked);
        // Updating an id that is not stored adds no row.
        cache.updateQuote(quote("21", "1"));
        assertFalse(cache.isFav("21"));
        Quote stored = cache.getFavourites().get(0);
        assertEquals(Arrays.asList(1, "6", true), Arrays.asList(cache.getFavourites().size(), stored.getLikes(), stored.isLiked()));
    }

    @Test
    public void appDetailsSurviveAnOfflineRestart() {
        startMain();
        // The home load writes app details to the app_details table; waiting for a row ensures
        // something is there to restore offline.
        waitUntil(() -> DatabaseUtils.queryNumEntries(new QuoteCache(app).getReadableDatabase(), "app_details") > 0);
        // Cleared, so any values seen after the restart must come from the cache.
        AppConfig.appInfo = null;
        AppConfig.bannerAdId = null;
        goOffline();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Galbebex", AppConfig.appInfo.getAuthor());
        assertNotNull(AppConfig.bannerAdId);
        // The offline start still shows the no-connection toast.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.err_internet_not_conn)));
    }
}
