// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessagingService (not served
// here): a plain service whose message callback subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service handed incoming push messages. */
public class FirebaseMessagingService extends Service {

    /** Called with each incoming message; does nothing by default. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
