package strangers.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.ThreadUtil.CustomThreadPoolExecutor;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.notification.MyFirebaseMessagingService;
import strangers.chat.stub.StandInServer;

/** J1 cold start, J2 session state, J38 intro animation. */
public class StartTest extends AppTestBase {

    @Test
    public void coldStartWithoutTokenOpensTheHomeScreen() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        MainActivity home = next(MainActivity.class);
        waitFor("home buttons", () -> texts(home).contains("Start Dating") && texts(home).contains("Chat with Strangers"));

        // J38: the intro rings turn.
        View ring = home.findViewById(R.id.rl_c1Outer);
        float before = ring.getRotation();
        // the rings' frames are timed on the app's clock, which runs only when the test lets it
        waitFor("the rings to turn", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            return ring.getRotation() != before;
        });
    }

    @Test
    public void coldStartWithStoredTokenOpensTheDeck() {
        signIn(newUser("Nina", "Woman", "Men"));
        Robolectric.buildActivity(SplashScreen.class).setup();
        next(SwipeActivity.class);
    }

    @Test
    public void forcedUpdateShowsItsDialog() {
        server.setMinimumVersions(100, 100);
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            waitFor("the update dialog", () -> dialogTexts().contains("A new version of the app is available."));
        } finally {
            server.setMinimumVersions(60, 82);
        }
    }

    @Test
    public void unreachableServerShowsNetworkCheckAndRetryGoesOn() {
        int port = server.getPort();
        server.stop();
        try {
            Robolectric.buildActivity(SplashScreen.class).setup();
            waitFor("the network check", () -> dialogTexts().contains("Unable to connect. Please check internet connection and retry!"));
        } finally {
            server = StandInServer.start(port);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cvRetry).performClick();
        next(MainActivity.class);
    }

    @Test
    public void leavingTheAppReportsTheSession() {
        String token = newUser("Omar", "Man", "Women");
        signIn(token);
        ActivityController<SwipeActivity> swipe = Robolectric.buildActivity(SwipeActivity.class).setup();
        swipe.pause();
        waitFor("the session on the server", () -> call("GET", "/stranger/user/", token, null)
                .getAsJsonObject("userProfileDTO").has("lastSessionTime"));

        // left and back at once while the app's pool is busy: its late session report leaves the app visible
        swipe.resume();
        call("POST", "/stranger/user/", token, Map.of("lastSessionTime", -1));
        CountDownLatch busy = new CountDownLatch(1);
        CustomThreadPoolExecutor pool = CustomThreadPoolInstance.threadPoolExecutor;
        for (int i = 0; i < pool.getCorePoolSize(); i++) pool.submitTaskAndLeave(() -> {
            try {
                busy.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        swipe.pause().resume();
        busy.countDown();
        waitFor("the second session on the server", () -> call("GET", "/stranger/user/", token, null)
                .getAsJsonObject("userProfileDTO").get("lastSessionTime").getAsLong() != -1);
        assertTrue(MyFirebaseMessagingService.isAppVisible);
    }
}
