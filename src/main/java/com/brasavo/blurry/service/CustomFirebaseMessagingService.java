/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. Data payloads are
 * only logged. A notification payload's title and body go to showNotification, which posts a
 * notification that opens MainActivity when tapped.
 */
package com.brasavo.blurry.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brasavo.blurry.MainActivity;
import com.brasavo.blurry.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {

    // Handles an incoming message.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.i("BlurryI", "From: " + remoteMessage.getFrom());
        Log.i("BlurryI", "Notification Message Body: "
                + (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null));

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("BlurryD", "Message data payload: " + remoteMessage.getData());
            // No code acts on data payloads, so their contents appear only in the log.
            Log.e("BlurryE", "Data notification received and not handled!");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("BlurryD", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // A message carrying both payloads is logged by the block above and is also shown
            // here.
            showNotification(notification.getTitle(), notification.getBody());
        }
    }

    private void showNotification(String title, String body) {

        // A null or empty title falls back to the app name; for example, a title of "" shows
        // R.string.app_name.
        String contentTitle = title != null && !title.isEmpty() ? title : getString(R.string.app_name);

        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top of the task instead of stacking a
        // second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.blurry_launcher)
                .setColor(this.getColor(R.color.colorPrimary))
                .setContentTitle(contentTitle)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses ID 0, so each new message replaces the one already shown instead
        // of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
