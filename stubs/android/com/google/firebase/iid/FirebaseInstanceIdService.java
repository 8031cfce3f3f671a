/*
 * Stand-in for Firebase's FirebaseInstanceIdService (see FirebaseInstanceId): a plain Service
 * whose onTokenRefresh() subclasses override; nothing here calls it but the host.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
