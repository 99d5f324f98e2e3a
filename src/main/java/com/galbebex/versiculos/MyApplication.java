/*
 * Runs once per process start to prepare app-wide services. It sets a StrictMode VM policy, starts
 * the Mobile Ads SDK and prepares the quote cache database. It then logs the messaging token,
 * registers the notification channel and subscribes the device to a messaging topic.
 */
package com.galbebex.versiculos;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.galbebex.fcm.FCMService;
import com.galbebex.utils.QuoteCache;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyApplication extends MultiDexApplication {

    /**
     * Notification channels exist only from API 26, so older versions skip this. Once a channel
     * with this id exists, creating it again does not change its sound or importance. Edits to
     * those settings here therefore only apply where the channel does not exist yet.
     */
    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            NotificationChannel channel = new NotificationChannel("com.developerdesing.frasesmillonarias",
                    "Dailyverse Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

            channel.setSound(soundUri, audioAttributes);
            channel.setDescription("Dailyverse main notification channel");

            NotificationManager notificationManager = getApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { builder.detectFileUriExposure(); }

        // The initialization result is ignored by the empty listener.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });

        // Opens the writable database and runs the cache's onCreate on it at every app start.
        QuoteCache db = new QuoteCache(getApplicationContext());
        db.onCreate(db.getWritableDatabase());
        FCMService.logToken();

        createNotificationChannel();

        // The subscription outcome is only logged under the tag FBMSG_TOPIC; a failure is not
        // retried here.
        FirebaseMessaging.getInstance().subscribeToTopic("SALM_ES")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg;
                        if (!task.isSuccessful()) { msg = "SUBSCRIBE FAILED"; }
                        else { msg = "SUBSCRIBE SUCCESS"; }
                        Log.d("FBMSG_TOPIC", msg);
                    }
                });
    }
}
