package app.quotes.callback;

/**
 * Callback of StatusTask and UserProfileTask: onResult gets "1" when the reply parsed, then the
 * reply's success value and message.
 */
public interface LikeCallback {
    void onStart();

    void onResult(String result, String status, String message);
}
