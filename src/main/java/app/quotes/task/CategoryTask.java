/*
 * Posts the request body to the API endpoint in the background and turns each entry of the
 * QUOTES_DIARY array into a Category. The list goes to the callback on the UI thread. Entries with
 * a success key carry the status and message instead of category data.
 */
package app.quotes.task;

import android.os.AsyncTask;

import app.quotes.callback.CategoryCallback;
import app.quotes.model.Category;

import com.galbebex.utils.HttpUtils;

import okhttp3.RequestBody;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AsyncTask to fetch categories from remote server
 */
public class CategoryTask extends AsyncTask<String, String, String> {

    private CategoryCallback callback;
    private ArrayList<Category> categories;
    private RequestBody requestBody;

    /**
     * These defaults reach the callback when no entry has a success key.
     */
    private String status = "0", message = "0";

    public CategoryTask(CategoryCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;

        categories = new ArrayList<Category>();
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
                JSONObject data = new JSONObject(result);

                // Unlike AppInfoTask, a missing QUOTES_DIARY array throws here and the task
                // reports "0".
                JSONArray info = data.getJSONArray("QUOTES_DIARY");
                for (int i = 0; i < info.length(); i++) {
                    JSONObject obj = info.getJSONObject(i);
                    if (!obj.has("success")) {
                        String cid = obj.getString("cid");
                        String category_name = obj.getString("category_name");
                        // Spaces in image URLs become %20, so "a b.png" is loaded as "a%20b.png".
                        String furl = obj.getString("category_image").replace(" ", "%20");
                        String thurl = obj.getString("category_image_thumb").replace(" ", "%20");

                        categories.add(new Category(cid, category_name, furl, thurl));
                    } else {
                        status = obj.getString("success");
                        message = obj.getString("msg");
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
        // The list reaches the callback even on "0" and then holds whatever categories were added
        // before the error.
        callback.onResult(result, status, message, categories);
        super.onPostExecute(result);
    }
}
