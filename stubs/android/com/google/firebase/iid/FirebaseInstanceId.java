// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (not served here):
// hands out a token of its own making for this install, kept while the process runs.
package com.google.firebase.iid;

import java.util.UUID;

/** Instance id holder; one per process. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    /** Returns the process-wide instance. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** Returns this install's token, made on first call. */
    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
