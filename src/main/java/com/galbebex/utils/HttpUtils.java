package com.galbebex.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests. Every call is a POST of the body that NetworkHelper.buildRequest made.
 */
public class HttpUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the reply's text, or "" when the call fails.
     */
    public static String request(String url, RequestBody body) {
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
