/*
 * Swipe UI callbacks: clear the shown profiles, or apply a profile response or its limit, each
 * with a Runnable.
 */
package strangers.chat.Interface;

import strangers.chat.Model.SwipeUserProfileResponse;

public interface IUIChangeSwipeFrag {

    void clearCurrentProfilesFromUI();

    void setSwipeProfileDetails(SwipeUserProfileResponse response, Runnable runnable);

    void handleProfilesLimit(SwipeUserProfileResponse response, Runnable runnable);
}
