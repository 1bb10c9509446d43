// Stand-in for Firebase Messaging's FirebaseMessagingService: no push service here, so nothing
// calls it by itself. A start or test hands a message to the app's service directly, e.g.
//     MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
//     service.onMessageReceived(new RemoteMessage(data));
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
