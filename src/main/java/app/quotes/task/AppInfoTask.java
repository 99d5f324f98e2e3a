/*
 * Posts the given request body to the API endpoint on a background thread and copies the returned
 * app settings into static AppConfig fields, including ad ids, ad switches and the AppInfo record.
 * callback.onStart runs on the UI thread before the request. onResult runs on the UI thread
 * afterwards with "1" if the response parsed and "0" otherwise, plus the status and message from
 * any entry that has a success key.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.AppInfoCallback;
import app.quotes.model.AppInfo;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to fetch app info details from remote server
 */
public class AppInfoTask extends AsyncTask<String, String, String> {

    private AppInfoCallback callback;
    private RequestBody requestBody;

    /**
     * These stay "0" and empty unless an entry in the response has a success key.
     */
    private String status = "0", message = "";

    public AppInfoTask(AppInfoCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String result, url = "https://api.example/Salmos_Proverbios/Salmos_Proverbios/api.php";
        String nativeAdId = "";

        result = HttpUtils.request(url, requestBody);

        try {
            JSONObject data = new JSONObject(result);
            // A response without QUOTES_DIARY still returns "1" and leaves AppConfig untouched.
            // Any JSON or parse error returns "0", but fields assigned before the error keep their
            // new values.
            if (data.has("QUOTES_DIARY")) {
                JSONArray info = data.getJSONArray("QUOTES_DIARY");
                for (int i = 0; i < info.length(); i++) {
                    JSONObject obj = info.getJSONObject(i);
                    if (!obj.has("success")) {
                        String appName = obj.getString("app_name");
                        String appLogo = obj.getString("app_logo");
                        String appDesc = obj.getString("app_description");
                        String appVersion = obj.getString("app_version");
                        String appAuthor = obj.getString("app_author");
                        String appContact = obj.getString("app_contact");
                        String appEmail = obj.getString("app_email");
                        String appWebsite = obj.getString("app_website");
                        String appPrivacyPolicy = obj.getString("app_privacy_policy");
                        String appDevelopedBy = obj.getString("app_developed_by");

                        AppConfig.bannerAdId = obj.getString("banner_ad_id");
                        AppConfig.interstitialAdId = obj.getString("interstital_ad_id");

                        // The native ad id is replaced only when the response has one that is
                        // non-empty, so otherwise the value already in AppConfig stays.
                        if (obj.has("native_ad_id")) {
                            nativeAdId = obj.getString("native_ad_id");
                            if (nativeAdId != null && !nativeAdId.isEmpty()) {
                                AppConfig.nativeAdId = nativeAdId;
                            }
                        }

                        // The flags arrive as strings, and Boolean.parseBoolean gives true only
                        // for "true", ignoring case. The click limit must parse as an int, or the
                        // whole task returns "0".
                        AppConfig.bannerAdEnabled = Boolean.parseBoolean(obj.getString("banner_ad"));
                        AppConfig.interstitialAdEnabled = Boolean.parseBoolean(obj.getString("interstital_ad"));
                        AppConfig.publisherId = obj.getString("publisher_id");
                        AppConfig.interstitialAdClickLimit = Integer.parseInt(obj.getString("interstital_ad_click"));

                        AppConfig.packageName = obj.getString("package_name");

                        AppConfig.appInfo = new AppInfo(appName, appLogo, appDesc, appVersion, appAuthor, appContact, appEmail, appWebsite, appPrivacyPolicy, appDevelopedBy);

                    } else {
                        status = obj.getString("success");
                        message = obj.getString("msg");
                    }
                }
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }

    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResult(result, status, message);
        super.onPostExecute(result);
    }
}
