package com.galbebex.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.quotes.callback.QuoteClickCallback;

import com.galbebex.ad.AdManager;
import com.galbebex.versiculos.LoginActivity;
import com.galbebex.versiculos.R;

import java.io.File;
import java.text.DecimalFormat;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * What the screens share: the request body every task sends, connectivity, messages, window
 * styling, the banner, login and the click hand-off to a QuoteClickCallback.
 */
public class NetworkHelper {
    private Context context;
    private QuoteClickCallback clickCallback;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public NetworkHelper(Context context, QuoteClickCallback clickCallback) {
        this.context = context;
        this.clickCallback = clickCallback;
    }

    /**
     * One body for every call: the method, the page and the twelve values in their fixed slots,
     * plus the image file when one is given.
     */
    public RequestBody buildRequest(String method, int page, String deviceId, String quoteId, String categoryId,
                                    String like, String searchText, String type, String email, String password,
                                    String name, String phone, String userId, String report, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("method_name", method)
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("device_id", deviceId)
                .addFormDataPart("quote_id", quoteId)
                .addFormDataPart("cat_id", categoryId)
                .addFormDataPart("like", like)
                .addFormDataPart("search_text", searchText)
                .addFormDataPart("type", type)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .addFormDataPart("name", name)
                .addFormDataPart("phone", phone)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("report", report);
        if (file != null) {
            builder.addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        }
        return builder.build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's id, sent with every call so the server knows what this device liked.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 950 stays "950", 1500 gives "1.5K" and 2000000 "2M".
     */
    public String formatNumber(double value) {
        String[] units = {"", "K", "M", "B"};
        int unit = 0;
        while (value >= 1000 && unit < units.length - 1) {
            value = value / 1000;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + units[unit];
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showError(String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * Hands a click on to the QuoteClickCallback given to the constructor.
     */
    public void handleClick(int position, String from) {
        clickCallback.onClick(position, from);
    }

    /**
     * The address of a quote's image as shown on the given screen.
     */
    public String getImageUrl(String image, String screen) {
        return image.replace(" ", "%20");
    }

    public GradientDrawable getRoundDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 20);
        drawable.setColor(color);
        return drawable;
    }

    public void loadBanner(LinearLayout layout) {
        AdManager.loadBanner(context, layout);
    }

    /**
     * Colours the status bar with the app's dark primary colour.
     */
    public void styleWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * Lets the window draw the system bar backgrounds that styleWindow colours.
     */
    public void setupWindow(Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Opens the login screen when logged out; logs out when logged in.
     */
    public void openLogin() {
        if (AppConfig.loggedIn) {
            AppConfig.loggedIn = false;
            AppConfig.currentUser = null;
            showToast(context.getString(R.string.logout_done));
        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * The folder of saved quote images that My collection lists.
     */
    public File getCollectionDir() {
        File dir = new File(context.getExternalFilesDir(null), "MyCollection");
        dir.mkdirs();
        return dir;
    }

    public void shareImage(String path) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via)));
    }
}
