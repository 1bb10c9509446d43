/*
 * Exercises the app's Firebase messaging service under Robolectric. A new device token must reach
 * the user's server profile. A push that arrives while the app is flagged not visible must post a
 * notification whose tap intent goes through the splash screen into the swipe screen's
 * conversation or matches fragment. A push while the app is visible must post nothing. The tests
 * set the static MyFirebaseMessagingService.isAppVisible flag before pushing, and notifications
 * are read back from the shadow NotificationManager.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.AllMatchesFragment;
import strangers.chat.Fragments.OldMatchConversation_Fragment;
import strangers.chat.notification.MyFirebaseMessagingService;

/** J3: the device token, pushes while the app is not visible, and opening the chat or matches from one. */
public class PushTest extends AppTestBase {

    /**
     * Builds and creates a fresh service on each call and feeds it a RemoteMessage with a fixed
     * title and text plus the given type and matchId. It returns every notification the shadow
     * manager holds, not just the new one, so a second push in the same test returns both.
     */
    private static List<Notification> push(String type, String matchId) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(Map.of("title", "Aisha", "message", "Hi there", "type", type,
                "matchId", matchId)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /** A user matched with Aisha, who likes every new user; returns the match id. */
    private static String matchedWithAisha(String token) {
        // A right swipe on seed-aisha, who likes every new user, produces a match straight away.
        call("POST", "/stranger/dating/swipe", token, Map.of("userId", "seed-aisha", "swipeType", "Right", "type", "ORGANIC"));
        // Takes the first matchList entry; a user created for this test has only the Aisha match.
        JsonObject match = call("GET", "/stranger/dating/matches/", token, null).getAsJsonArray("matchList").get(0).getAsJsonObject();
        return match.get("matchId").getAsString();
    }

    @Test
    public void newTokenReachesTheProfile() {
        String token = newUser("Lena", "Woman", "Men");
        signIn(token);
        // The token handler is called directly on a created service; the upload may land later, so
        // the server profile is polled until fcmToken appears before its value is compared.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-token-1");
        waitFor("the token on the server", () -> call("GET", "/stranger/user/", token, null)
                .getAsJsonObject("userProfileDTO").has("fcmToken"));
        assertEquals("device-token-1", call("GET", "/stranger/user/", token, null)
                .getAsJsonObject("userProfileDTO").get("fcmToken").getAsString());
    }

    @Test
    public void messagePushInBackgroundOpensTheConversation() {
        String token = newUser("Ravi", "Man", "Women");
        String matchId = matchedWithAisha(token);
        // Must be false before pushing, or no notification is posted (see
        // noNotificationWhileTheAppIsVisible).
        MyFirebaseMessagingService.isAppVisible = false;
        List<Notification> posted = push("MESSAGE", matchId);
        assertEquals(1, posted.size());
        // The shadow of the content PendingIntent yields the intent a tap would start:
        // SplashScreen, carrying the push type and matchId as extras.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("MESSAGE", tap.getStringExtra("notificationType"));
        assertEquals(matchId, tap.getStringExtra("matchId"));

        signIn(token);
        // Replays the tap's intent into a directly built splash screen, which must hand over to
        // SwipeActivity and put OldMatchConversation_Fragment in fl_fragment_swipe.
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        SwipeActivity swipe = next(SwipeActivity.class);
        waitFor("the conversation", () -> swipe.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe)
                instanceof OldMatchConversation_Fragment);
    }

    @Test
    public void aMatchPushWaitingBehindAMessagePushOpensTheMatches() throws Exception {
        String token = newUser("Tara", "Man", "Women");
        String matchId = matchedWithAisha(token);
        MyFirebaseMessagingService.isAppVisible = false;
        // Kept so the other notification can be told apart after the second push.
        Notification message = push("MESSAGE", matchId).get(0);
        List<Notification> posted = push("MATCH", matchId);
        // Two entries show that the MATCH push was posted beside the MESSAGE one rather than
        // replacing it.
        assertEquals(2, posted.size());
        signIn(token);
        // Picks the notification that is not the message one by reference comparison, so the test
        // does not rely on the order the shadow returns them in.
        posted.get(posted.get(0) == message ? 1 : 0).contentIntent.send();
        // Sending the PendingIntent under Robolectric records the started activity on the
        // application's shadow, where this reads it back.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("MATCH", tap.getStringExtra("notificationType"));
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        SwipeActivity swipe = next(SwipeActivity.class);
        waitFor("the matches", () -> swipe.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe)
                instanceof AllMatchesFragment);
    }

    @Test
    public void noNotificationWhileTheAppIsVisible() {
        // The flag is static and shared by every test in the JVM, so it is put back to false in
        // the finally block even if the assertion fails.
        MyFirebaseMessagingService.isAppVisible = true;
        try {
            assertTrue(push("MATCH", "1").isEmpty());
        } finally {
            MyFirebaseMessagingService.isAppVisible = false;
        }
    }
}
