package strangers.chat.notification;

import android.app.Activity;

import strangers.chat.Activities.InAppProducts;
import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.Activities.Subscription;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Activities.User_Account_Activity;
import strangers.chat.Activities.WebViewActivity;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Process-wide visibility state shared with MyFirebaseMessagingService. All fields are static, so
 * every activity reads and writes the same values.
 */
public class AppVisibility {

    /**
     * Starts true so the first resume records appStartTime. It is set back to true after a pause
     * is handled, so the next resume starts a new session.
     */
    private static boolean newSessionPending = true;

    public static long appStartTime;

    public static boolean isSwipeActivityVisible = false;
    public static boolean isUserAccountActivityVisible = false;
    public static boolean isWebViewActivityVisible = false;
    public static boolean isRandomChatActivityVisible = false;
    public static boolean isSubscriptionActivityVisible = false;
    public static boolean isAddCoinsActivityVisible = false;

    /**
     * Marks the app visible, which makes onMessageReceived return without posting a notification.
     */
    public static void activityResumed(Activity activity) {
        MyFirebaseMessagingService.isAppVisible = true;

        if (newSessionPending) {
            appStartTime = System.currentTimeMillis();
            newSessionPending = false;
        }

        if (activity instanceof SwipeActivity) {
            isSwipeActivityVisible = false;
        } else if (activity instanceof User_Account_Activity) {
            isUserAccountActivityVisible = false;
        } else if (activity instanceof WebViewActivity) {
            isWebViewActivityVisible = false;
        } else if (activity instanceof RandomChatActivity) {
            isRandomChatActivityVisible = false;
        } else if (activity instanceof Subscription) {
            isSubscriptionActivityVisible = false;
        } else if (activity instanceof InAppProducts) {
            isAddCoinsActivityVisible = false;
        }
    }

    /**
     * Returns early while any per-screen flag is set. Otherwise the app is marked not visible at
     * once, and the session end is reported on a pool thread rather than the caller's.
     */
    public static void activityPaused() {
        if (isSwipeActivityVisible ||
                isUserAccountActivityVisible ||
                isSubscriptionActivityVisible ||
                isAddCoinsActivityVisible ||
                isRandomChatActivityVisible ||
                isWebViewActivityVisible)
            return;

        // Set here, not on the pool, so a resume that comes before the pool task runs is not
        // undone by it. The start time is read now, before that resume can overwrite it.
        final long startTime = appStartTime;
        newSessionPending = true;
        MyFirebaseMessagingService.isAppVisible = false;
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(() -> updateUserSession(startTime));
    }

    /**
     * Does nothing when no user is cached. Example: resumed at 10 000 ms and paused at 70 000 ms
     * gives lastSessionTime 60 000. The two currentTimeMillis calls can differ by a few ms.
     */
    private static void updateUserSession(long startTime) {
        if (InMemoryCache.myself != null) {
            final UserProfileDTO userProfileDTO = new UserProfileDTO();
            userProfileDTO.setLastOnlineAt(System.currentTimeMillis());
            userProfileDTO.setLastSessionTime(System.currentTimeMillis() - startTime);
            APIService.updateUserInBackground(userProfileDTO);
        }
    }
}
