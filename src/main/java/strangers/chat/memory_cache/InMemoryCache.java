/*
 * Process-wide static store of the signed-in user's session data (conversations, blocked users,
 * swipe candidates, matches, own profile, likers and config values), shared by reference across
 * the app. updateMyCoinBalanceNNotify writes into myself and signals observers, and logout empties
 * or nulls the user-specific parts.
 */
package strangers.chat.memory_cache;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import strangers.chat.Activities.Subscription;
import strangers.chat.Message_Objects.LocalMatchDTO;
import strangers.chat.Message_Objects.StConversation;
import strangers.chat.Model.SwipeUserProfileResponse;
import strangers.chat.Model.common.CoinBalance;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.Observers.UserCoinBalanceObserver;

public class InMemoryCache {
    public static List<StConversation> friendsConversationList = new ArrayList<>();//Our friends list
    public static List<StConversation> blockedConversationList = new ArrayList<>();//Our blocked list
    public static SwipeUserProfileResponse swipeUserProfileResponse = new SwipeUserProfileResponse();// User profiles to send likes & super likes
    public static LocalMatchDTO localMatchDTO = new LocalMatchDTO();// Recent matches
    public static UserProfileDTO myself;// Ourself
    public static List<UserProfileDTO> likedByProfiles = new ArrayList<>();// Users who liked us
    public static boolean personalRoomAllotted = false;
    public static Context context = null;// Current Context
    public static int VERSION_CODE = 0;// App Version Code
    public static Map<String, String> ADV_PROPERTIES;// Advance properties
    public static boolean notifyRecentMatchesAdapter = false;

    /**
     * Requires myself to be non-null and context to be an Activity, since both are dereferenced
     * and context is cast. The random int is posted only as a change signal, and if the current
     * screen is the Subscription activity it is closed once the new balance arrives.
     */
    public static void updateMyCoinBalanceNNotify(CoinBalance newCoinBalance) {
        myself.setCoinBalance(newCoinBalance);
        UserCoinBalanceObserver.getInstance().getObserver().postValue(new Random().nextInt());
        if (((Activity) context).getClass() == Subscription.class) {
            ((Subscription) context).finish();
        }
    }


    public static void logout() {
        // Lists are cleared in place rather than replaced, so references held elsewhere also see
        // them empty; myself becomes null and must be set again before any balance update.
        friendsConversationList.clear();
        blockedConversationList.clear();
        localMatchDTO.getOldMatchesList().clear();
        localMatchDTO.getNewMatchesList().clear();
        swipeUserProfileResponse = null;
        myself = null;
    }
}
