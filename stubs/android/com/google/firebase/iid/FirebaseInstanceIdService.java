// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService (not served here):
// a plain service whose token-refresh callback subclasses override.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told when the instance id token changes. */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token has been refreshed; does nothing by default. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
