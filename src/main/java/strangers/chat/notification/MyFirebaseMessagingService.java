/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed token is sent to the backend, and a data
 * message becomes a system notification only while the app is not visible. The message data is
 * turned into NotificationData, and the sender's image is downloaded for the large icon. The type
 * and match id go into the extras of an intent for SplashScreen, under the keys
 * HandleNotifications reads. isAppVisible is shared with AppVisibility and decides whether
 * anything is posted.
 */
package strangers.chat.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import strangers.chat.Activities.SplashScreen;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private Gson gson = new Gson();
    private static final String TAG = "MyFirebaseMessagingService";

    /**
     * One channel id serves every notification. setupChannels registers it on Android 8.0 and
     * later, where notifications need a channel.
     */
    private static final String ADMIN_CHANNEL_ID = "admin_channel_id";
    private NotificationManager notificationManager;

    /**
     * Written by AppVisibility on resume and on pause.
     */
    public static boolean isAppVisible = false;

    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
        // An empty token is not sent, and the profile sent carries only the fcmToken field.
        if (!newToken.isEmpty()) {
            if (Looper.myLooper() == null) Looper.prepare();
            final UserProfileDTO userProfileDTO = new UserProfileDTO();
            userProfileDTO.setFcmToken(newToken);
            APIService.updateUserInBackground(userProfileDTO);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // While the app is in the foreground, as tracked by AppVisibility, the message is dropped
        // without a notification.
        if (isAppVisible)
            return;

        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupChannels();
        }

        // The id is drawn from 0 to 999999 and serves as both the notification id and the
        // PendingIntent request code. Later posts therefore do not replace earlier ones unless the
        // draw repeats.
        Random random = new Random();
        int notificationId = random.nextInt(1000000);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The data map is round-tripped through JSON so that Gson fills NotificationData by field
        // name. Keys title, message, profileImageUrl, type and matchId carry across, and absent
        // keys stay null.
        final String jsonString = this.gson.toJson(remoteMessage.getData());

        final NotificationData notificationData = this.gson.fromJson(jsonString, NotificationData.class);

        // This download blocks the calling thread before the notification is built. A failed
        // download gives null.
        final Bitmap bitmapfromUrl = getBitmapfromUrl(notificationData.getProfileImageUrl());

        final Intent intent = new Intent(this, SplashScreen.class);

        final Bundle b = new Bundle();

        b.putString(NotificationConstants.KEY_NOTIFICATION_TYPE, notificationData.getType());
        b.putString(NotificationConstants.KEY_MATCH_ID, notificationData.getMatchId());

        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets the intent fire once. Android 12 and later require a mutability flag.
        // The request code tells the notifications' intents apart, which their extras do not.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID)
                .setLargeIcon(bitmapfromUrl)
                .setSmallIcon(R.drawable.logo_new)
                .setContentTitle(notificationData.getTitle())
                .setContentText(notificationData.getMessage())
                .setColor(getResources().getColor(R.color.purple))
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);

        this.notificationManager.notify(notificationId, notificationBuilder.build());
    }

    private void setupChannels() {
        CharSequence adminChannelName = getString(R.string.notification_channel_name);
        String adminChannelDescription = getString(R.string.notification_channel_description);

        // IMPORTANCE_HIGH lets the notification show as a heads-up. Creating an existing channel
        // id again only updates its name and description.
        NotificationChannel adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
        adminChannel.setDescription(adminChannelDescription);
        adminChannel.enableLights(true);
        adminChannel.setLightColor(Color.RED);
        adminChannel.enableVibration(true);

        // notificationManager is set in onMessageReceived just before this call, so the check only
        // matters if getSystemService returns null.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(adminChannel);
        }
    }

    /**
     * Any exception is caught and printed, and the method returns null. That includes a null or
     * malformed URL and a failed connection.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
