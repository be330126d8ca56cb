// Stand-in for Firebase's instance id (Firebase is not served): it gives this install its push
// token, made once and kept for the life of the install (here: the process).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Firebase's getToken can return null until its token is ready, but this one never does.
     */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = "fcm-" + UUID.randomUUID();
        }
        return mToken;
    }
}
