/*
 * Receives the start and the outcome (result, status and message) of a request that returns no
 * data objects.
 */
package app.quotes.callback;

public interface AppInfoCallback {
    void onStart();

    void onResult(String result, String status, String message);
}
