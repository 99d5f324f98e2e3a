/*
 * Posts a request body to the API endpoint in the background and reports to a LikeCallback on the
 * UI thread whether the response parsed, along with its success and message values.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.LikeCallback;

import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to fetch a status and message from remote server
 */
public class StatusTask extends AsyncTask<String, String, String> {

    private LikeCallback callback;
    private RequestBody requestBody;

    /**
     * These stay "0" and empty when the array is empty or the task fails before reading any entry.
     */
    private String status = "0", message = "";

    public StatusTask(LikeCallback callback, RequestBody requestBody) {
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

        // The request is inside the try, so any exception it throws is also reported as "0".
        try {
            result = HttpUtils.request(url, requestBody);
            JSONObject data = new JSONObject(result);

            JSONArray info = data.getJSONArray("QUOTES_DIARY");
            // Every entry overwrites status and message, so the values reported are those of the
            // last entry.
            for (int i = 0; i < info.length(); i++) {
                JSONObject obj = info.getJSONObject(i);

                status = obj.getString("success");
                message = obj.getString("msg");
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
