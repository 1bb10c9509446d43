package strangers.chat.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.net.URISyntaxException;

import strangers.chat.Fragments.AllMatchesFragment;
import strangers.chat.Fragments.Fragment_OnlineUsers;
import strangers.chat.Fragments.Swipe_Fragment;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.Observers.UnseenMsgObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.billing.BillingServiceImpl;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.monetisation.impl.AdServiceImpl;
import strangers.chat.monetisation.model.AdConstant;
import strangers.chat.notification.AppVisibility;
import strangers.chat.notification.HandleNotifications;
import strangers.chat.notification.NotificationConstants;
import strangers.chat.socket.AllSocketEvents;
import strangers.chat.socket.SocketUtil;

/**
 * Logged-in home: hosts Swipe_Fragment in fl_fragment_swipe, with the matches, chat, details,
 * premium and online-users fragments added over it. Also starts billing, the friend-chat socket
 * and the ads, and opens a tapped notification once the matches are loaded.
 */
public class SwipeActivity extends AppCompatActivity {

    private Swipe_Fragment swipeFragment;
    private RelativeLayout rlParentLayoutAct, rlAdViewTop, rlAdViewBottom;
    private CardView cvLoading;
    private TextView tvCoinsUsed;
    private Bundle notificationExtras;
    private boolean notificationChecked;
    private volatile boolean matchesRequested = false;
    private boolean isListChanged = false;
    /**
     * Profiles swiped since the last native ad.
     */
    private int profilesSwiped = 0;

    /**
     * Waits on the pool for Swipe_Fragment's profile load: a failed load logs out, a loaded profile
     * joins the personal room and fetches the matches (getMatchesForUser needs myself).
     */
    private final Runnable profileLoadCheck = new Runnable() {
        @Override
        public void run() {
            if (isDestroyed())
                return;
            if (swipeFragment.getLogOut().get()) {
                runOnUiThread(() -> ViewUtil.logout(SwipeActivity.this));
            } else if (InMemoryCache.myself != null) {
                AllSocketEvents.joinPersonalRoom(InMemoryCache.myself.getUserId());
                matchesRequested = true;
                SwipeActivityNetworkCalls.getMatchesForUser(SwipeActivity.this);
            } else {
                CustomThreadPoolInstance.threadPoolExecutor.scheduleTaskAndLeave(this, 200);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe);
        getSupportActionBar().hide();
        InMemoryCache.context = this;

        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        rlAdViewTop = findViewById(R.id.adViewTop);
        rlAdViewBottom = findViewById(R.id.adViewBottom);
        cvLoading = findViewById(R.id.cvProgressBar);
        tvCoinsUsed = findViewById(R.id.tvCoinsUsed);

        if (MeasureUtils.screenWidth <= 0) {
            new MeasureUtils(getApplicationContext());
        }

        // Extras of a tapped notification (notificationType, matchId), handed on by the splash or
        // the login screen.
        notificationExtras = getIntent().getExtras();
        notificationChecked = notificationExtras == null || notificationExtras.getString(NotificationConstants.KEY_NOTIFICATION_TYPE) == null;

        swipeFragment = new Swipe_Fragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_swipe, swipeFragment).commit();

        // InAppProducts and Subscription use the no-argument getInstance, which needs this first.
        BillingServiceImpl.getInstance(this);

        // initializing socket and setting up listeners
        if (SocketUtil.socket == null) {
            try {
                SocketUtil.initializeAndConnect();
            } catch (URISyntaxException ignore) {
            }
            AllSocketEvents.setUpListeners();
        }

        AdServiceImpl.getInstance().loadBannerAd(this, rlAdViewTop, AdConstant.SWIPE_ACTIVITY_TOP_BANNER);
        AdServiceImpl.getInstance().loadBannerAd(this, rlAdViewBottom, AdConstant.SWIPE_ACTIVITY_BOTTOM_BANNER);
        AdServiceImpl.getInstance().loadNativeAd(this, AdConstant.SWIPE_PROFILE_NATIVE_AD, 1);
        AdServiceImpl.getInstance().loadNativeAd(this, AdConstant.ACTIVE_USER_NATIVE_AD, RemoteConfigService.getInstance().getNativeAdPlacementPosition().size());
        AdServiceImpl.getInstance().loadInterstitialAd(this);

        UnseenMsgObserver.getInstance().getObserver().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setNumOfUnseenMsg();
                // The notification is opened once, after the matches asked for above are in.
                if (!notificationChecked && matchesRequested
                        && !(InMemoryCache.localMatchDTO.getNewMatchesList().isEmpty() && InMemoryCache.localMatchDTO.getOldMatchesList().isEmpty())) {
                    notificationChecked = true;
                    new HandleNotifications(SwipeActivity.this, notificationExtras);
                }
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // The top banner shows only while a fragment is over Swipe_Fragment.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    rlAdViewTop.setVisibility(View.VISIBLE);
                else
                    setRlAdViewTopInvisible();

                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe);
                if (isListChanged && (fragment instanceof AllMatchesFragment || fragment instanceof Fragment_OnlineUsers || fragment instanceof Swipe_Fragment)) {
                    isListChanged = false;
                    SwipeActivityNetworkCalls.getMatchesForUser(SwipeActivity.this);
                }
            }
        });

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(profileLoadCheck);
    }

    /**
     * Counts the other users' messages not yet SEEN in the old matches.
     */
    private void setNumOfUnseenMsg() {
        if (Swipe_Fragment.tvNumOfUnseenMsg == null || Swipe_Fragment.cvNumOfUnseenMsg == null || InMemoryCache.myself == null)
            return;

        int unseen = 0;
        for (MatchDTO matchDTO : InMemoryCache.localMatchDTO.getOldMatchesList()) {
            for (MessageDTO messageDTO : matchDTO.getMessages()) {
                if (!InMemoryCache.myself.getUserId().equals(messageDTO.getSenderId()) && messageDTO.getStatus() != MessageStatus.SEEN)
                    unseen++;
            }
        }
        Swipe_Fragment.tvNumOfUnseenMsg.setText(String.valueOf(unseen));
        Swipe_Fragment.cvNumOfUnseenMsg.setVisibility(unseen > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called after a report, block, unmatch, like or super like inside a details or chat view. The
     * matches are fetched again when the matches, online users or swipe screen is back on top.
     */
    public void listChanged() {
        isListChanged = true;
    }

    public void notificationAlreadyChecked() {
        notificationChecked = true;
    }

    public int getProfilesSwiped() {
        return profilesSwiped;
    }

    public void setProfilesSwiped(int profilesSwiped) {
        this.profilesSwiped = profilesSwiped;
    }

    public TextView getTvCoinsUsed() {
        return tvCoinsUsed;
    }

    public void setRlAdViewTopInvisible() {
        rlAdViewTop.setVisibility(View.GONE);
    }

    /**
     * While loading, child views are disabled and onBackPressed ignores back presses.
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

    @Override
    public void onBackPressed() {
        if (cvLoading.getVisibility() == View.VISIBLE) return;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppVisibility.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }

    @Override
    protected void onDestroy() {
        AdServiceImpl.getInstance().destroyAds();
        super.onDestroy();
    }
}
