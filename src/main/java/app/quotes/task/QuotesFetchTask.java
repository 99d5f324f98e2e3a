/*
 * Posts a request body to the API and turns the reply's "QUOTES_DIARY" array into quotes plus a
 * status. onPreExecute calls onLoading. doInBackground sorts each array element into either a
 * quote or a success/msg entry, and onPostExecute passes both to onResponse. The static parseQuote
 * and parseQuotes are shared with HomeTask.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.QuotesCallback;
import app.quotes.model.Quote;

import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask to fetch a list of quotes from remote server
 */
public class QuotesFetchTask extends AsyncTask<String, String, String> {

    private QuotesCallback callback;
    private ArrayList<Quote> quotes;
    private RequestBody requestBody;

    /**
     * These defaults, "0" and an empty message, reach the callback when the reply has no entry
     * with "success".
     */
    private String status = "0", message = "";

    public QuotesFetchTask(QuotesCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
        quotes = new ArrayList<Quote>();
    }

    @Override
    protected void onPreExecute() {
        callback.onLoading();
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
                // An element with "success" is a status entry, not a quote. If there are several,
                // the last one sets status and message.
                if (!obj.has("success")) {
                    quotes.add(parseQuote(obj));
                } else {
                    status = obj.getString("success");
                    message = obj.getString("msg");
                }
            }
            // "1" means the reply parsed, even if the server reported failure. That failure shows
            // in status instead.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Quotes parsed before the failure stay in the list handed to onResponse.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onResponse(result, status, message, quotes);
        super.onPostExecute(result);
    }

    /**
     * Every key is required, and a missing one throws JSONException. Boolean.parseBoolean gives
     * true only for "true", ignoring case, so "1" becomes false.
     */
    static Quote parseQuote(JSONObject obj) throws JSONException {
        return new Quote(obj.getString("id"), obj.getString("quote"), obj.getString("quote_image"),
                obj.getString("quote_type"), obj.getString("cid"), obj.getString("category_name"),
                obj.getString("total_likes"), obj.getString("total_views"), obj.getString("total_downloads"),
                Boolean.parseBoolean(obj.getString("already_liked")), Boolean.parseBoolean(obj.getString("premium")));
    }

    /**
     * Stops at the first bad element, so one malformed quote fails the whole array.
     */
    static ArrayList<Quote> parseQuotes(JSONArray array) throws JSONException {
        ArrayList<Quote> list = new ArrayList<Quote>();
        for (int i = 0; i < array.length(); i++) {
            list.add(parseQuote(array.getJSONObject(i)));
        }
        return list;
    }
}
