/*
 * Landing screen. It forces light mode, starts the OTPless and Truecaller SDKs, puts
 * Fragment_LoginButton_Home in the login-button container and loads a banner ad and an
 * interstitial ad. After the first layout, setViews places nine icons on two concentric circles
 * and rotates the rings for 50 seconds on a background HandlerThread. A Truecaller success is
 * accepted only if its state matches the random stateRequested, and its code goes to the fragment
 * in flLoginButtons if that fragment is Fragment_Login_Dating. toggleLoading shows a progress
 * card, disables the screen's views and makes back presses do nothing.
 */
package strangers.chat.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.otpless.views.OtplessManager;
import com.truecaller.android.sdk.oAuth.TcOAuthCallback;
import com.truecaller.android.sdk.oAuth.TcOAuthData;
import com.truecaller.android.sdk.oAuth.TcOAuthError;
import com.truecaller.android.sdk.oAuth.TcSdk;
import com.truecaller.android.sdk.oAuth.TcSdkOptions;

import java.math.BigInteger;
import java.security.SecureRandom;

import strangers.chat.Fragments.Fragment_LoginButton_Home;
import strangers.chat.Fragments.Fragment_Login_Dating;
import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.monetisation.impl.AdServiceImpl;
import strangers.chat.monetisation.model.AdConstant;

public class MainActivity extends AppCompatActivity {

    private ImageView iv_c1Outer;
    private CardView cv_c2Outer;
    private RelativeLayout rl_c1Outer;
    private RelativeLayout rl_c2Outer;
    /**
     * Static random OAuth state made in initializeTrueCaller and checked against the state
     * returned in onSuccess.
     */
    public static String stateRequested;
    /**
     * Indices 0 to 6 are placed on the iv_c1Outer circle, and 7 and 8 on the cv_c2Outer circle.
     */
    private ImageView[] imageViewsIntro = new ImageView[9];
    /**
     * Started in setViews. A Thread can be started only once, so setViews must run once per
     * instance.
     */
    private HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
    private Activity activity;
    private RelativeLayout rlParentLayoutAct;
    /**
     * Extras of the launching intent, captured in onCreate and returned by getNotificationExtras.
     */
    private Bundle notificationExtras;
    private CardView cvLoading;
    private RelativeLayout rlAdViewBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        setContentView(R.layout.activity_main);
        activity = this;
        OtplessManager.getInstance().init(this);
        notificationExtras = getIntent().getExtras();
        getSupportActionBar().hide();
        InMemoryCache.context = this;
        imageViewsIntro[0] = findViewById(R.id.iv_g1_intro);
        imageViewsIntro[1] = findViewById(R.id.iv_g2_intro);
        imageViewsIntro[2] = findViewById(R.id.iv_msg_intro);
        imageViewsIntro[3] = findViewById(R.id.iv_b1_intro);
        imageViewsIntro[4] = findViewById(R.id.iv_g3_intro);
        imageViewsIntro[5] = findViewById(R.id.iv_g4_intro);
        imageViewsIntro[6] = findViewById(R.id.iv_location_intro);
        imageViewsIntro[7] = findViewById(R.id.iv_b2_intro);
        imageViewsIntro[8] = findViewById(R.id.iv_g5_intro);

        iv_c1Outer = findViewById(R.id.iv_c1_outer);
        cv_c2Outer = findViewById(R.id.cv_c2_outer);
        rl_c1Outer = findViewById(R.id.rl_c1Outer);
        rl_c2Outer = findViewById(R.id.rl_c2Outer);
        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        rlAdViewBottom = findViewById(R.id.adViewBottom);
        cvLoading = findViewById(R.id.cvProgressBar);
        // Posted so that setViews runs after layout. Before layout, getX and getWidth return 0 and
        // every icon would land in one spot.
        rlParentLayoutAct.post(new Runnable() {
            @Override
            public void run() {
                setViews();
            }
        });
        initializeTrueCaller();

        // below code replaces fragment in the login buttons container
        Fragment_LoginButton_Home fragment_loginButton_home = new Fragment_LoginButton_Home();
        ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction().replace(R.id.flLoginButtons, fragment_loginButton_home).commit();

        AdServiceImpl.getInstance().loadBannerAd(activity, rlAdViewBottom, AdConstant.MAIN_ACTIVITY_BOTTOM_BANNER);
        AdServiceImpl.getInstance().loadInterstitialAd(this);
    }

    private void initializeTrueCaller() {
        TcOAuthCallback tcOAuthCallback = new TcOAuthCallback() {
            @Override
            public void onSuccess(TcOAuthData tcOAuthData) {
                String authorizationCode = tcOAuthData.getAuthorizationCode();
                String stateReceived = tcOAuthData.getState();

                // A state different from the one generated locally means the response does not
                // belong to this request, so it is rejected.
                if (!stateRequested.equals(stateReceived)) {
                    Toast.makeText(activity, "Error Occurred while login with Truecaller", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If another fragment occupies the container, the authorization code is dropped
                // without a message.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flLoginButtons);
                if (fragment instanceof Fragment_Login_Dating) {
                    ((Fragment_Login_Dating) fragment).loginTrueCaller(authorizationCode);
                }
            }

            @Override
            public void onFailure(TcOAuthError tcOAuthError) {
                Toast.makeText(activity, "Error Occurred", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onVerificationRequired(TcOAuthError tcOAuthError) {

            }

        };
        TcSdkOptions tcSdkOptions = new TcSdkOptions.Builder(activity, tcOAuthCallback).build();
        TcSdk.init(tcSdkOptions);
        // 130 random bits written in base 32 give at most 26 characters (130 / 5).
        stateRequested = new BigInteger(130, new SecureRandom()).toString(32);

        // State and scopes are set only when the Truecaller app is installed. Any exception here
        // is swallowed.
        if (DataUtil.isPackageInstalled("com.truecaller", activity.getPackageManager())) {
            try {
                TcSdk.getInstance().setOAuthState(stateRequested);
                TcSdk.getInstance().setOAuthScopes(new String[]{"phone"});
            } catch (Exception exception) {
            }
        }
    }

    public void toggleLoading(Boolean show) {
        if (show) {
            cvLoading.setVisibility(View.VISIBLE);
            // Views under rlParentLayoutAct are disabled while loading, and onBackPressed also
            // ignores back while the card is visible.
            ViewUtil.enableViews(rlParentLayoutAct, false);
        } else {
            cvLoading.setVisibility(View.GONE);
            ViewUtil.enableViews(rlParentLayoutAct, true);
        }
    }

    public void setViews() {
        // Centre of iv_c1Outer in parent coordinates. Both circles use this same centre.
        int centerX = (int) (iv_c1Outer.getX() + iv_c1Outer.getWidth() / 2);
        int centerY = (int) (iv_c1Outer.getY() + iv_c1Outer.getHeight() / 2);
        // Angle in degrees for each icon, in the same order as imageViewsIntro.
        int[] relativePositionArray = new int[]{225, 280, 325, 0, 55, 100, 155, 185, 23};

        for (int i = 0; i < imageViewsIntro.length; i++) {
            int radius = iv_c1Outer.getWidth() / 2;
            // Icons 7 and 8 sit on the cv_c2Outer radius around the same centre.
            if (i > 6) radius = cv_c2Outer.getWidth() / 2;
            // Sine drives x and cosine drives y, so 0 degrees points down and 90 degrees points
            // right. For example, with centre (500,500), radius 200, a 40 px icon and 90 degrees,
            // x = 500+200-20 = 680 and y = 500+0-20 = 480.
            int newX = (int) (centerX + radius * Math.sin(Math.toRadians(relativePositionArray[i]))) - (imageViewsIntro[i].getWidth() / 2);
            int newY = (int) (centerY + radius * Math.cos(Math.toRadians(relativePositionArray[i]))) - (imageViewsIntro[i].getHeight() / 2);
            imageViewsIntro[i].setX(newX);
            imageViewsIntro[i].setY(newY);
        }

        // Start the HandlerThread
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());

        // Set 2000 ms ahead to match the delay passed to scheduleTaskAndLeave, so the elapsed time
        // starts near zero on the first run.
        long startTime = System.currentTimeMillis() + 2000;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                long elapsedMillis = System.currentTimeMillis() - startTime;
                // 360 degrees per 50000 ms, so 12500 ms gives 90 degrees. The animation ends after
                // one full turn.
                float rotationAngle = ((float) elapsedMillis / 50000) * 360;
                if (elapsedMillis < 50000) {
                    // The angle is computed off the UI thread, but views may only be rotated on
                    // the UI thread.
                    activity.runOnUiThread(() -> {
                        rl_c1Outer.setRotation(rotationAngle);
                        rl_c2Outer.setRotation(-rotationAngle);
                        for (int i = 0; i < imageViewsIntro.length; i++) {
                            // Each icon turns opposite to its ring's rotation (icons 0 to 6
                            // against rl_c1Outer, 7 and 8 against rl_c2Outer), matching the radius
                            // split used when placing them.
                            if (i > 6) {
                                imageViewsIntro[i].setRotation(rotationAngle);
                            } else {
                                imageViewsIntro[i].setRotation(-rotationAngle);
                            }

                        }
                    });
                    // The first run comes from the pool, and later runs are re-posted every 25 ms
                    // onto handlerThread, about 40 updates a second.
                    handler.postDelayed(this, 25);
                } else {
                    // quitSafely lets queued messages finish, then stops the looper.
                    handlerThread.quitSafely();
                }
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.scheduleTaskAndLeave(r, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the loading card is shown.
        if (cvLoading.getVisibility() == View.VISIBLE) return;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AdServiceImpl.getInstance().destroyAds();
        // Also stops the animation thread if the screen closes mid-turn. If the thread never
        // started, quitSafely just returns false.
        handlerThread.quitSafely();
        TcSdk.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.flLoginButtons);
        // Results go to whichever fragment currently sits in flLoginButtons.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public Bundle getNotificationExtras() {
        return notificationExtras;
    }
}
