/*
 * Receives Firebase Cloud Messaging messages for this app and logs the sender and any data
 * payload. When a message carries a notification, its title and body go to native code through
 * onPushActiveAppNotification; data-only messages never reach native code.
 */
package com.jaltara.rann;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PVPush extends FirebaseMessagingService {
    
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("PV", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("PV", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            onPushActiveAppNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
            Log.d("PV", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public static native void onPushActiveAppNotification(String strTitle, String strBody);
}
