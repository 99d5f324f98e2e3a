/*
 * QuotesFetchTask calls onLoading before its request, then onResponse with parse result, success
 * value, message and quotes.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface QuotesCallback {
    void onLoading();

    void onResponse(String status, String statusCode, String message, ArrayList<Quote> quotes);
}
