/*
 * Posts a request body to the API in the background and splits the reply into five quote lists:
 * featured, latest, popular, top liked and text. onPreExecute calls onStart on the UI thread.
 * doInBackground fetches and parses, returning "1" or "0". onPostExecute hands that code and the
 * five list fields to onLoaded.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.HomeCallback;
import app.quotes.model.Quote;

import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * AsyncTask to fetch the home sections from remote server
 */
public class HomeTask extends AsyncTask<String, String, String> {

    private HomeCallback callback;
    private RequestBody requestBody;
    /**
     * Each list starts empty, so onLoaded never receives null even when parsing fails.
     */
    private ArrayList<Quote> featured = new ArrayList<Quote>(), latest = new ArrayList<Quote>(),
            popular = new ArrayList<Quote>(), top = new ArrayList<Quote>(), text = new ArrayList<Quote>();

    public HomeTask(HomeCallback callback, RequestBody requestBody) {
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
            // Expected shape: an object whose "QUOTES_DIARY" array has the five section arrays in
            // its first element.
            JSONObject sections = new JSONObject(result).getJSONArray("QUOTES_DIARY").getJSONObject(0);
            featured = QuotesFetchTask.parseQuotes(sections.getJSONArray("featured_quotes"));
            latest = QuotesFetchTask.parseQuotes(sections.getJSONArray("latest_quotes"));
            popular = QuotesFetchTask.parseQuotes(sections.getJSONArray("popular_quotes"));
            top = QuotesFetchTask.parseQuotes(sections.getJSONArray("top_liked_quotes"));
            text = QuotesFetchTask.parseQuotes(sections.getJSONArray("text_quotes"));
            // "1" only when all five sections parsed.
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            // Sections assigned before the failure keep their data. If "popular_quotes" is
            // missing, featured and latest are filled while popular, top and text stay empty.
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with whatever the lists hold, whatever the result.
        callback.onLoaded(result, featured, latest, popular, top, text);
        super.onPostExecute(result);
    }
}
