package strangers.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.slider.RangeSlider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import strangers.chat.Observers.ActiveUser_NativeAdLoadedObserver;
import strangers.chat.Observers.AllMatchesFragObserver;
import strangers.chat.Observers.MessagesFragObserver;
import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.Observers.UnseenMsgObserver;
import strangers.chat.Observers.UserCoinBalanceObserver;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.stub.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, started once in the test JVM. Helpers follow the app from
 * screen to screen as Android would, and play other people through the server's REST API as their phones would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
    protected static StandInServer server;
    private static final OkHttpClient http = new OkHttpClient.Builder().readTimeout(20, TimeUnit.SECONDS).build();
    protected static final Gson gson = new Gson();

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StandInServer.start(Integer.getInteger("port", 0));
            System.setProperty("strangers.chat.host", server.hostUrl());
        }
    }

    private final List<Activity> activities = new ArrayList<>();
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    };

    /** Each test starts signed out: the app's stored token outlives a test in this JVM. */
    @Before
    public void signedOut() throws Exception {
        signIn(null);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
        deliverDroppedPosts();
    }

    /**
     * Robolectric empties the main looper between tests. A postValue of the app's shared LiveData that was still queued
     * then stays pending, and LiveData drops every later post: deliver it now.
     */
    private static void deliverDroppedPosts() throws Exception {
        Field pending = LiveData.class.getDeclaredField("mPendingData"), notSet = LiveData.class.getDeclaredField("NOT_SET"),
                post = LiveData.class.getDeclaredField("mPostValueRunnable");
        for (Field f : new Field[]{pending, notSet, post}) f.setAccessible(true);
        List<LiveData<?>> observers = List.of(AllMatchesFragObserver.getInstance().getObserver(),
                MessagesFragObserver.getInstance().getObserver(), UnseenMsgObserver.getInstance().getObserver(),
                UserCoinBalanceObserver.getInstance().getObserver(), OnBoardQuesFragObserver.getInstance().getObserver(),
                ActiveUser_NativeAdLoadedObserver.getInstance().getObserver());
        shadowOf(Looper.getMainLooper()).idle();
        for (LiveData<?> data : observers)
            if (pending.get(data) != notSet.get(null)) ((Runnable) post.get(data)).run();
    }

    /** Destroys the screens a test left open, so their observers of the app's shared state go with them. */
    @After
    public void closeScreens() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            AppCompatActivity activity = (AppCompatActivity) activities.get(i);
            Lifecycle.State state = activity.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) continue;
            Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
            if (state == Lifecycle.State.RESUMED) instrumentation.callActivityOnPause(activity);
            if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(activity);
            instrumentation.callActivityOnDestroy(activity);
        }
        // replies still on their way would land in the next test's app state
        long end = System.currentTimeMillis() + 10000;
        while (CustomThreadPoolInstance.threadPoolExecutor.getActiveCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a token as the app does after a login. */
    protected static void signIn(String token) {
        Constants.LOGIN_TOKEN = token;
        SecuredSharedPref.getInstance(RuntimeEnvironment.getApplication(), "SharedPreference").putString("login-token", token);
    }

    private static long phone = 7000000000L + System.nanoTime() % 1000000000L;

    /** A new user whose profile is complete, as onboarding leaves it; returns the token. */
    protected static String newUser(String name, String iam, String showMe) {
        String token = login(String.valueOf(phone++));
        call("POST", "/stranger/user/", token, java.util.Map.of("name", name, "dob", "1996-05-20", "iam", iam, "showMe", showMe,
                "ageRangeFilter", java.util.Map.of("lower", 18, "upper", 50),
                "distanceRangeFilter", java.util.Map.of("lower", 0, "upper", 80)));
        return token;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the app started, created and resumed; waits for it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] intent = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName()))
                intent[0] = i;
            return intent[0] != null;
        });
        return Robolectric.buildActivity(expected, intent[0]).setup().get();
    }

    /** Drags an age slider's thumb (18..100) from one age to another, as a finger would. */
    protected static void dragAge(RangeSlider age, int from, int to) {
        float x0 = age.getTrackSidePadding() + age.getTrackWidth() * (from - 18) / 82f;
        float x1 = age.getTrackSidePadding() + age.getTrackWidth() * (to - 18) / 82f;
        float y = age.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        age.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        age.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        age.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x1, y, 0));
        age.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /** The texts shown in a view tree. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog on top, if one shows. */
    protected static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
    }

    // ---- other people, through the server's REST API ----

    protected static JsonObject call(String method, String path, String token, Object body) {
        Request.Builder request = new Request.Builder().url(server.hostUrl() + path);
        if (token != null) request.header("login-token", token);
        RequestBody json = body == null ? null
                : RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(body));
        request.method(method, json == null && !method.equals("GET") && !method.equals("DELETE")
                ? RequestBody.create(MediaType.parse("application/json"), "null") : json);
        try (okhttp3.Response response = http.newCall(request.build()).execute()) {
            return gson.fromJson(response.body().string(), JsonObject.class);
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }

    /** Logs a phone number in through the OTP flow and returns its token. */
    protected static String login(String mobileNo) {
        JsonObject sent = call("POST", "/stranger/user/otp/send", null, java.util.Map.of("mobileNo", mobileNo));
        JsonObject verified = call("POST", "/stranger/user/otp/verify", null, java.util.Map.of(
                "otpId", sent.get("otpId").getAsString(), "otpValue", Integer.parseInt(server.otpFor(mobileNo))));
        return verified.get("loginToken").getAsString();
    }
}
