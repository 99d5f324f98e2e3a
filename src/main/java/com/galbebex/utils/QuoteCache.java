/*
 * Keeps two SQLite tables in one database: favourites, one row per quote id, and app_details, a
 * name/value list. addToFav, removeFav, isFav, updateQuote and getFavourites read and write
 * favourite rows by quote id. refresh writes AppConfig's app details and ad settings into
 * app_details under the names in APP_FIELDS, and loadFromCache reads them back by the same names.
 * Both methods depend on APP_FIELDS and their value arrays sharing one order, index by index.
 */
package com.galbebex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.quotes.model.AppInfo;
import app.quotes.model.Quote;

import java.util.ArrayList;

/**
 * Local store: the favourite quotes, and a copy of the app details and ad settings that
 * AppInfoTask put into AppConfig, so an offline start can put them back.
 */
public class QuoteCache extends SQLiteOpenHelper {
    /**
     * The order here is the index order used by refresh's values array and loadFromCache's v
     * array; for example slot 16, "interstitial_ad_click", holds the click limit as text. A new
     * field needs a name here and a value at the same index in both methods.
     */
    private static final String[] APP_FIELDS = {"app_name", "app_logo", "app_description", "app_version",
            "app_author", "app_contact", "app_email", "app_website", "app_privacy_policy", "app_developed_by",
            "banner_ad_id", "interstitial_ad_id", "native_ad_id", "banner_ad", "interstitial_ad", "publisher_id",
            "interstitial_ad_click", "package_name"};

    public QuoteCache(Context context) {
        // onUpgrade runs only when this version number rises above the one stored on the device.
        super(context, "quotes.db", null, 1);
    }

    /**
     * MyApplication calls this on every start, so each table is made only when missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the primary key, so each quote has at most one row; liked and premium are
        // stored as 0 or 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS favourites (id TEXT PRIMARY KEY, type TEXT, quote TEXT, image TEXT, "
                + "cid TEXT, category_name TEXT, likes TEXT, views TEXT, downloads TEXT, liked INTEGER, premium INTEGER)");
        // With name as the primary key, refresh's INSERT OR REPLACE overwrites each setting rather
        // than adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS app_details (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so an upgrade creates only the tables that are
        // missing; tables already there keep their columns and rows.
        onCreate(db);
    }

    public void addToFav(Quote quote, String type) {
        ContentValues values = new ContentValues();
        values.put("id", quote.getId());
        values.put("type", type);
        values.put("quote", quote.getText());
        values.put("image", quote.getImage());
        values.put("cid", quote.getCategoryId());
        values.put("category_name", quote.getCategoryName());
        values.put("likes", quote.getLikes());
        values.put("views", quote.getViews());
        values.put("downloads", quote.getDownloads());
        values.put("liked", quote.isLiked() ? 1 : 0);
        values.put("premium", quote.isPremium() ? 1 : 0);
        // CONFLICT_REPLACE deletes a row with the same id and inserts the new one, so adding a
        // quote twice leaves one row. That row gets a new rowid, so it moves to the end of
        // getFavourites' order.
        getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeFav(String id) {
        // Deleting an id that is not stored changes nothing.
        getWritableDatabase().delete("favourites", "id = ?", new String[]{id});
    }

    public boolean isFav(String id) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT id FROM favourites WHERE id = ?", new String[]{id})) {
            // moveToFirst is true only when a row matched; the try block closes the cursor either
            // way.
            return cursor.moveToFirst();
        }
    }

    /**
     * Keeps a stored copy's counts and liked flag in step; a quote that is not stored is left out.
     */
    public void updateQuote(Quote quote) {
        ContentValues values = new ContentValues();
        values.put("likes", quote.getLikes());
        values.put("views", quote.getViews());
        values.put("liked", quote.isLiked() ? 1 : 0);
        getWritableDatabase().update("favourites", values, "id = ?", new String[]{quote.getId()});
    }

    public ArrayList<Quote> getFavourites() {
        ArrayList<Quote> quotes = new ArrayList<>();
        // rowid follows insertion order, so the oldest favourite comes first.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT id, quote, image, type, cid, category_name, likes, views, "
                + "downloads, liked, premium FROM favourites ORDER BY rowid", null)) {
            while (c.moveToNext()) {
                // The SELECT lists columns in the constructor's argument order, not the table's,
                // so indices 0 to 10 line up with it; liked and premium are true only when stored
                // as 1.
                quotes.add(new Quote(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getInt(9) == 1, c.getInt(10) == 1));
            }
        }
        return quotes;
    }

    /**
     * Stores the app details and ad settings that are now in AppConfig.
     */
    public void refresh() {
        if (AppConfig.appInfo == null) {
            // With no app details in AppConfig nothing is written, and any copy stored on an
            // earlier run stays.
            return;
        }
        AppInfo info = AppConfig.appInfo;
        // The flags and the click limit are stored as text, for example true as "true" and 5 as
        // "5", which loadFromCache parses back.
        String[] values = {info.getName(), info.getLogo(), info.getDescription(), info.getVersion(), info.getAuthor(),
                info.getContact(), info.getEmail(), info.getWebsite(), info.getPrivacyPolicy(), info.getDevelopedBy(),
                AppConfig.bannerAdId, AppConfig.interstitialAdId, AppConfig.nativeAdId,
                String.valueOf(AppConfig.bannerAdEnabled), String.valueOf(AppConfig.interstitialAdEnabled),
                AppConfig.publisherId, String.valueOf(AppConfig.interstitialAdClickLimit), AppConfig.packageName};
        SQLiteDatabase db = getWritableDatabase();
        for (int i = 0; i < APP_FIELDS.length; i++) {
            // One row per field, replaced by name, so a later refresh overwrites every stored
            // value.
            db.execSQL("INSERT OR REPLACE INTO app_details (name, value) VALUES (?, ?)", new Object[]{APP_FIELDS[i], values[i]});
        }
    }

    /**
     * Puts the stored app details back into AppConfig; with nothing stored, AppConfig is left as it
     * is.
     */
    public void loadFromCache() {
        // A field with no stored row keeps null in its slot.
        String[] v = new String[APP_FIELDS.length];
        try (Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM app_details", null)) {
            while (c.moveToNext()) {
                // Each row's name is matched against every field to find its slot; rows with names
                // not in APP_FIELDS are ignored.
                for (int i = 0; i < APP_FIELDS.length; i++) {
                    if (APP_FIELDS[i].equals(c.getString(0))) {
                        v[i] = c.getString(1);
                    }
                }
            }
        }
        // The app_name row is the sign that a copy was stored at all.
        if (v[0] == null) {
            return;
        }
        AppConfig.appInfo = new AppInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]);
        AppConfig.bannerAdId = v[10];
        AppConfig.interstitialAdId = v[11];
        AppConfig.nativeAdId = v[12];
        // parseBoolean gives true only for "true" in any case; any other text, or null, gives
        // false.
        AppConfig.bannerAdEnabled = Boolean.parseBoolean(v[13]);
        AppConfig.interstitialAdEnabled = Boolean.parseBoolean(v[14]);
        AppConfig.publisherId = v[15];
        AppConfig.interstitialAdClickLimit = Integer.parseInt(v[16]);
        AppConfig.packageName = v[17];
    }
}
