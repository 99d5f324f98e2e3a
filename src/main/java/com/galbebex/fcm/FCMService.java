package com.galbebex.fcm;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * The app's messaging service: it only logs the device's messaging token.
 */
public class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";

    /**
     * Fetches the current messaging token and logs it.
     */
    public static void logToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching the messaging token failed", task.getException());
                    return;
                }
                Log.d(TAG, "Messaging token: " + task.getResult());
            }
        });
    }
}
