/*
 * Walks each login path from the launcher through SplashScreen and MainActivity's dating login,
 * ending on onboarding for an account with no profile name or on SwipeActivity for one that has a
 * name. The phone path types a number, reads the server's code through otpFor and fills the four
 * boxes. The other paths set a static token on a sign-in SDK class before the tap, and the test
 * answers the sign-in's result intent through Robolectric's shadows. knownUser creates an account
 * and name through the REST API beforehand, and loggedIn checks the common end: next screen
 * started, login screen finishing, token in Constants and in stored preferences.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.gson.JsonObject;
import com.otpless.views.WhatsappLoginButton;
import com.truecaller.android.sdk.oAuth.TcSdk;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import strangers.chat.Activities.LoginActivity;
import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.OTP_Verification_Activity;
import strangers.chat.Activities.OnBoard_Questions_Activity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.Fragment_Login_Dating;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.SignIn.Google_Login;

/** Issue #5: the five ways to log in, from the dating login screen to onboarding (new user) or SwipeActivity (known). */
public class LoginTest extends AppTestBase {
    /**
     * Wall-clock millis cut to eight digits, so numbers differ from earlier runs against the same
     * server.
     */
    private static final String UNIQUE = Long.toString(System.currentTimeMillis() % 100_000_000L);
    /**
     * Starts numbers at suffix 10, keeping the suffix two digits until 90 calls.
     */
    private static int counter;

    /**
     * Cleared before each test so a tap on a button the test did not prepare yields no account, as
     * cancelledSignInsStayOnTheLoginScreen relies on.
     */
    @Before
    public void noAccountGiven() {
        WhatsappLoginButton.standInWaId = null;
        Identity.standInIdToken = null;
        TcSdk.standInAuthorizationCode = null;
        LoginManager.standInAccessToken = null;
    }

    @Test
    public void phoneNumberAndOtpLogANewUserIntoOnboarding() {
        String mobile = mobile();
        OTP_Verification_Activity otp = otpScreenFor(mobile);
        ViewGroup boxes = otp.findViewById(R.id.ll_otpBoxes);
        assertEquals(4, boxes.getChildCount());
        TextView timeLeft = otp.findViewById(R.id.tv_timeLeft);
        // Waits for the countdown to show digits, then checks the value is positive and no more
        // than 30000.
        waitFor("countdown", () -> timeLeft.getText().toString().matches("\\d+"));
        int shown = Integer.parseInt(timeLeft.getText().toString());
        assertTrue(shown > 0 && shown <= 30000);
        TextView resend = otp.findViewById(R.id.tv_resendOTP);
        // While counting down, resend is disabled and drawn in the sub-heading color.
        assertFalse(resend.isEnabled());
        assertEquals(otp.getColor(R.color.sub_heading), resend.getCurrentTextColor());
        waitFor("countdown ticking", () -> Integer.parseInt(timeLeft.getText().toString()) < shown);

        enterOtp(otp, server.otpFor(mobile));
        String token = loggedIn(otp, OnBoard_Questions_Activity.class);
        assertFalse(profile(token).has("name"));
        // Logging the same number in again through the REST API reaches the same userId.
        assertEquals(profile(login(mobile)).get("userId"), profile(token).get("userId"));
    }

    @Test
    public void phoneLoginRefusesAnEmptyNumberAndAWrongOtp() {
        LoginActivity login = loginActivity();
        login.findViewById(R.id.cv_btnPhoneLogin).performClick();
        // An empty number only gives a toast; no screen may start.
        assertEquals("Please enter mobile number", ShadowToast.getTextOfLatestToast());
        assertNoScreenStarted();

        String mobile = mobile();
        OTP_Verification_Activity otp = otpScreenFor(mobile);
        // The wrong code is the right one plus one, wrapped and padded to four digits: 9999
        // becomes "0000", 0042 becomes "0043".
        enterOtp(otp, String.format("%04d", (Integer.parseInt(server.otpFor(mobile)) + 1) % 10000));
        waitFor("error toast", () -> "Error getting OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());
        // A refused code must leave no token and keep the OTP screen open.
        assertNull(Constants.LOGIN_TOKEN);
        assertNoScreenStarted();
    }

    @Test
    public void whatsAppLogsAKnownUserIntoSwipe() {
        // The waId carries the "91" country prefix before the number.
        String waId = "91" + mobile();
        String name = knownUser("loginWithOtpLess", "waId", waId);
        WhatsappLoginButton.standInWaId = waId;
        MainActivity main = datingLogin();
        main.findViewById(R.id.whatsapp_login).performClick();
        assertEquals(name, profile(loggedIn(main, SwipeActivity.class)).get("name").getAsString());
    }

    @Test
    public void googleOneTapLogsANewUserIntoOnboarding() {
        Identity.standInIdToken = "google-" + mobile();
        MainActivity main = datingLogin();
        main.findViewById(R.id.cv_btnLoginGoogle).performClick();
        waitFor("one-tap", () -> shadowOf(main).getLastIntentSenderRequest() != null);
        // One-tap goes through an IntentSender with request code 1; the test answers that code.
        assertEquals(1, shadowOf(main).getLastIntentSenderRequest().requestCode);
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_OK, Identity.standInResultData());
        assertFalse(profile(loggedIn(main, OnBoard_Questions_Activity.class)).has("name"));
    }

    @Test
    public void googleDirectSignInLogsAKnownUserIntoSwipe() {
        // The stand-in one-tap never fails, so the app's last fallback stage is started as Google_Login would start it.
        Identity.standInIdToken = "google-" + mobile();
        String name = knownUser("loginWithGoogle", "requestIdToken", Identity.standInIdToken);
        MainActivity main = datingLogin();
        // Starts the direct sign-in stage by hand; it starts an activity for result with request
        // code 2.
        new Google_Login(main, Identity.getSignInClient(main)).directGoogleSignIn();
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, signIn.requestCode);
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, Identity.standInResultData());
        assertEquals(name, profile(loggedIn(main, SwipeActivity.class)).get("name").getAsString());
    }

    @Test
    public void truecallerLogsAKnownUserIntoSwipeOnlyForItsOwnState() {
        installTruecaller();
        TcSdk.standInAuthorizationCode = "tc-" + mobile();
        String name = knownUser("loginWithTrueCaller", "authorizationCode", TcSdk.standInAuthorizationCode);
        MainActivity main = datingLogin();
        // The result is accepted only if its state matches MainActivity.stateRequested: a changed
        // value must give the error toast and no token, and the restored value the login.
        String state = MainActivity.stateRequested;
        MainActivity.stateRequested = "another request";
        deliver(main, R.id.cv_btnLoginTc, Activity.RESULT_OK, TcSdk.standInResultData());
        assertEquals("Error Occurred while login with Truecaller", ShadowToast.getTextOfLatestToast());
        assertNull(Constants.LOGIN_TOKEN);

        MainActivity.stateRequested = state;
        deliver(main, R.id.cv_btnLoginTc, Activity.RESULT_OK, TcSdk.standInResultData());
        assertEquals(name, profile(loggedIn(main, SwipeActivity.class)).get("name").getAsString());
    }

    @Test
    public void facebookLogsANewUserIntoOnboarding() {
        LoginManager.standInAccessToken = "fb-" + mobile();
        MainActivity main = datingLogin();
        deliver(main, R.id.cv_btnLoginFb, Activity.RESULT_OK, LoginManager.standInResultData());
        assertFalse(profile(loggedIn(main, OnBoard_Questions_Activity.class)).has("name"));
    }

    @Test
    public void cancelledSignInsStayOnTheLoginScreen() {
        installTruecaller();
        MainActivity main = datingLogin();
        // Each button is tapped with no account given or its result cancelled; none may log in.
        main.findViewById(R.id.whatsapp_login).performClick();
        main.findViewById(R.id.cv_btnLoginGoogle).performClick();
        waitFor("one-tap", () -> shadowOf(main).getLastIntentSenderRequest() != null);
        shadowOf(main).callOnActivityResult(1, Activity.RESULT_CANCELED, Identity.standInResultData());
        deliver(main, R.id.cv_btnLoginTc, Activity.RESULT_CANCELED, TcSdk.standInResultData());
        // Only the cancelled TcSdk result shows this toast.
        assertEquals("Error Occurred", ShadowToast.getTextOfLatestToast());
        deliver(main, R.id.cv_btnLoginFb, Activity.RESULT_CANCELED, LoginManager.standInResultData());

        // Keeps the looper running for half a second of wall clock so late callbacks can still
        // arrive before the checks.
        long end = System.currentTimeMillis() + 500;
        waitFor("a moment", () -> System.currentTimeMillis() > end);
        assertFalse(main.isFinishing());
        // The dating login buttons fragment is still the one in place.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flLoginButtons) instanceof Fragment_Login_Dating);
        assertNull(Constants.LOGIN_TOKEN);
        assertNoScreenStarted();
    }

    // ---- helpers

    private static String mobile() {
        // With UNIQUE "12345678" and counter 0 this gives "91234567810".
        return "9" + UNIQUE + (10 + counter++);
    }

    /** From the launcher: SplashScreen syncs with the server and, with no token stored, opens MainActivity. */
    private static MainActivity datingLogin() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        MainActivity main = next(MainActivity.class);
        main.findViewById(R.id.cv_btnStartDating).performClick();
        // The phone-number button appears once the dating login fragment is in place.
        waitFor("dating login", () -> main.findViewById(R.id.cv_btnEnterPhoneNumber) != null);
        return main;
    }

    private static LoginActivity loginActivity() {
        MainActivity main = datingLogin();
        main.findViewById(R.id.cv_btnEnterPhoneNumber).performClick();
        return next(LoginActivity.class);
    }

    /** Types the number digit by digit in LoginActivity, sends the OTP and returns the OTP screen. */
    private static OTP_Verification_Activity otpScreenFor(String mobile) {
        LoginActivity login = loginActivity();
        EditText phone = login.findViewById(R.id.et_phoneNumber);
        // Appended one digit at a time, as typing would.
        for (char digit : mobile.toCharArray()) phone.append(String.valueOf(digit));
        login.findViewById(R.id.cv_btnPhoneLogin).performClick();
        return next(OTP_Verification_Activity.class);
    }

    private static void enterOtp(OTP_Verification_Activity otp, String code) {
        ViewGroup boxes = otp.findViewById(R.id.ll_otpBoxes);
        // Each box is a ViewGroup whose first child is the EditText; the code must have at least
        // four characters or substring throws.
        for (int i = 0; i < 4; i++)
            ((EditText) ((ViewGroup) boxes.getChildAt(i)).getChildAt(0)).setText(code.substring(i, i + 1));
        otp.findViewById(R.id.cv_btnVerify).performClick();
    }

    /** Taps a sign-in button whose sign-in screen is an activity for result, and answers it. */
    private static void deliver(MainActivity main, int button, int resultCode, Intent data) {
        main.findViewById(button).performClick();
        IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        // Fails here if the button started no activity for result.
        assertNotNull(signIn);
        shadowOf(main).receiveResult(signIn.intent, resultCode, data);
    }

    /** Only sign-in screens (implicit intents) were started, none of the app's screens. */
    private static void assertNoScreenStarted() {
        // Drains every started intent; the app's own screens have a component, while implicit
        // sign-in intents have none.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNull(i.getComponent());
    }

    private static void installTruecaller() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.truecaller";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Logs an account in through the server as another phone did before, with a profile: a known user. */
    private static String knownUser(String loginWith, String key, String value) {
        // The account is made by the same server login endpoint and key the app's button sends,
        // and the name comes from the value so each test's name differs, e.g. "Known
        // tc-91234567810".
        String token = call("POST", "/stranger/user/" + loginWith, null, Map.of(key, value)).get("loginToken").getAsString();
        String name = "Known " + value;
        call("POST", "/stranger/user", token, Map.of("name", name));
        return name;
    }

    private static JsonObject profile(String token) {
        JsonObject response = call("GET", "/stranger/user", token, null);
        // A non-"200" code means the token was refused.
        assertEquals("200", response.get("code").getAsString());
        return response.getAsJsonObject("userProfileDTO");
    }

    /** The login's end: the next screen is started, the login screen finishes, the token is kept in both places. */
    private static String loggedIn(Activity from, Class<? extends Activity> nextScreen) {
        // Consumes started intents until one for the expected screen appears.
        waitFor(nextScreen.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(nextScreen.getName());
        });
        assertTrue(from.isFinishing());
        String token = Constants.LOGIN_TOKEN;
        assertNotNull(token);
        // The token must be stored under "login-token" as well as held in memory, and not be
        // empty.
        assertEquals(token, SecuredSharedPref.getInstance(from, "SharedPreference").getString("login-token"));
        assertNotEquals("", token);
        return token;
    }
}
