package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for Firebase's messaging service base class (the SDK is not served here): nothing delivers messages, so it only offers the token hook. */
public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
