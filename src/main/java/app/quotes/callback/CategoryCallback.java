/*
 * Gets onStart before a category request, then the result code, status, message and parsed
 * categories.
 */
package app.quotes.callback;

import java.util.ArrayList;

import app.quotes.model.Category;

public interface CategoryCallback {
    void onStart();

    void onResult(String result, String status, String message, ArrayList<Category> categories);
}
