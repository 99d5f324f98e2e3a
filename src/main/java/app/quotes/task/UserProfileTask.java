/*
 * Posts a profile or login request and reads status and message from each element of the reply's
 * "QUOTES_DIARY" array. An element whose success is "1" also replaces the global
 * AppConfig.currentUser. onPreExecute calls onStart, and onPostExecute hands the parse result,
 * status and message to onResult.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.LikeCallback;
import app.quotes.model.User;

import com.galbebex.utils.AppConfig;
import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to fetch a user (user_profile, or user_login) from remote server. A reply whose
 * success is "1" becomes AppConfig.currentUser.
 */
public class UserProfileTask extends AsyncTask<String, String, String> {

    private LikeCallback callback;
    private RequestBody requestBody;

    /**
     * These defaults, "0" and an empty message, reach onResult when the array is empty.
     */
    private String status = "0", message = "";

    public UserProfileTask(LikeCallback callback, RequestBody requestBody) {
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

        result = HttpUtils.request(url, requestBody);

        try {
            JSONArray info = new JSONObject(result).getJSONArray("QUOTES_DIARY");
            for (int i = 0; i < info.length(); i++) {
                JSONObject obj = info.getJSONObject(i);
                // Each element overwrites status and message, so the last element decides what
                // onResult sees.
                status = obj.getString("success");
                message = obj.getString("msg");
                // Only a success of "1" sets the user. Other statuses leave any previous
                // currentUser in place.
                if (status.equals("1")) {
                    // The reply's user_id becomes the User's token.
                    AppConfig.currentUser = new User(obj.getString("user_id"), obj.getString("name"),
                            obj.getString("email"), obj.getString("phone"));
                }
            }
            // "1" means the reply parsed. A login refused by the server still returns "1", with
            // status not "1".
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after currentUser has been updated.
        callback.onResult(result, status, message);
        super.onPostExecute(result);
    }
}
