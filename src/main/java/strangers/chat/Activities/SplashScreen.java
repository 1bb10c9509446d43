/*
 * Starts the app by fetching the remote config, the ad config and the version check on a pool
 * thread, then acting on the result on the UI thread. A missing response shows the network dialog,
 * an update flag shows the forced or recommended update dialog, and otherwise startNormalStartFlow
 * runs. That method reads the stored login token into Constants, picks the next activity and
 * finishes this one. goToPlayStore opens the app's store listing, and toggleLoading shows a
 * loading card while blocking input.
 */
package strangers.chat.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import strangers.chat.Constants;
import strangers.chat.Model.VersionCheckResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.monetisation.impl.AdServiceImpl;

/**
 * Launcher: loads the remote config and the ads config, checks the app version, then goes on to
 * SwipeActivity (login token stored) or MainActivity, handing on the notification extras.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * The root whose child views toggleLoading disables while cvLoading is shown.
     */
    private RelativeLayout rlParentLayoutAct;
    private CardView cvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // getSupportActionBar returns null when the theme has no action bar, and this line then
        // throws.
        getSupportActionBar().hide();

        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        cvLoading = findViewById(R.id.cvProgressBar);

        // Screen size for the swipe animations.
        new MeasureUtils(getApplicationContext());
        // Both static values are set before syncWithServerAsync starts, so the pool task runs
        // after they are in place.
        InMemoryCache.context = this;
        InMemoryCache.VERSION_CODE = 82;

        syncWithServerAsync();
    }

    /**
     * Runs on the pool. Also called again by the network check dialog's Retry.
     */
    public void syncWithServerAsync() {
        // The network calls run here, off the main thread, where Android forbids them.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(new Runnable() {
            @Override
            public void run() {
                // The three calls run in order and block this pool thread; remote and ad config
                // are stored before the version is fetched.
                RemoteConfigService.getInstance().setRemoteConfig(APIService.getRemoteConfigs());
                // The ads request is told whether the named package is installed on the device.
                AdServiceImpl.getInstance().setAdsResponse(APIService.getAdsResponse(DataUtil.isPackageInstalled("com.facebook.katana", getPackageManager())));
                VersionCheckResponse versionCheckResponse = APIService.getVersion(SplashScreen.this);

                // The dialogs and the next activity need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response means the server could not be reached.
                        if (versionCheckResponse == null)
                            DialogBoxUtil.showDialogForNetworkCheck(SplashScreen.this);
                        else if (versionCheckResponse.isForceUpdate())
                            DialogBoxUtil.openForceUpdateDialog(SplashScreen.this, versionCheckResponse.getMessagePopUp());
                        else if (versionCheckResponse.isRecommendUpdate())
                            DialogBoxUtil.openRecommendUpdateDialog(SplashScreen.this, versionCheckResponse.getMessagePopUp());
                        else
                            startNormalStartFlow();
                    }
                });
            }
        });
    }

    /**
     * A stored login token goes to SwipeActivity, none to MainActivity. The extras this screen was
     * started with (notificationType, matchId) are handed on.
     */
    public void startNormalStartFlow() {
        // The token is read on each start, so Constants.LOGIN_TOKEN is set before the next screen
        // runs.
        Constants.LOGIN_TOKEN = SecuredSharedPref.getInstance(getApplicationContext(), "SharedPreference").getString("login-token");

        Intent intent;
        // Both null and an empty string count as logged out.
        if (Constants.LOGIN_TOKEN != null && !Constants.LOGIN_TOKEN.isEmpty())
            intent = new Intent(this, SwipeActivity.class);
        else
            intent = new Intent(this, MainActivity.class);

        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());

        startActivity(intent);
        // finish removes the splash, so back from the next screen does not return here.
        finish();
    }

    public void goToPlayStore() {
        try {
            // The market scheme opens a store app; when none can handle it,
            // ActivityNotFoundException switches to the web page of the same listing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=strangers.chat"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=strangers.chat"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * A null Boolean throws on unboxing. True shows the card and disables every child of the root,
     * so no taps get through.
     */
    public void toggleLoading(Boolean show) {
        if (show) {
            cvLoading.setVisibility(View.VISIBLE);
            ViewUtil.enableViews(rlParentLayoutAct, false);
        } else {
            cvLoading.setVisibility(View.GONE);
            ViewUtil.enableViews(rlParentLayoutAct, true);
        }
    }
}
