/*
 * HomeTask calls onStart before its request, then onLoaded with "1" or "0" and the five home
 * lists.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Quote;

public interface HomeCallback {
    void onStart();

    void onLoaded(String status, ArrayList<Quote> featured, ArrayList<Quote> latest, ArrayList<Quote> popular,
                  ArrayList<Quote> top, ArrayList<Quote> text);
}
