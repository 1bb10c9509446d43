/*
 * String keys naming ad slots, shared by the monetisation code to look up ad units and pools.
 * FanAdService compares the two native slot names ignoring case to choose a layout, so a slot name
 * matching neither of them gets no card layout.
 */
package strangers.chat.monetisation.model;

public class AdConstant {

    //Slot Names

    public static final String INTERSTITIAL_AD = "interstitial_ad";
    /**
     * Used by inflateAd to select the swipe profile native layout.
     */
    public static final String SWIPE_PROFILE_NATIVE_AD = "swipe_profile_feed_native_ad";
    /**
     * Used by inflateAd to select the active users native layout.
     */
    public static final String ACTIVE_USER_NATIVE_AD = "active_user_native_ad";

    public static final String SWIPE_ACTIVITY_TOP_BANNER = "swipe_activity_top_banner";
    public static final String SWIPE_ACTIVITY_BOTTOM_BANNER = "swipe_activity_bottom_banner";
    public static final String RANDOM_CHAT_ACTIVITY_TOP_BANNER = "random_chat_activity_top_banner";
    public static final String RANDOM_CHAT_ACTIVITY_LOGGED_IN_TOP_BANNER = "random_chat_logged_in_top_banner";

    public static final String MAIN_ACTIVITY_BOTTOM_BANNER = "main_activity_bottom_banner";
    public static final String USER_DETAIL_ACTIVITY_TOP_BANNER = "user_detail_activity_top_banner";
    public static final String USER_DETAIL_ACTIVITY_BOTTOM_BANNER = "user_detail_activity_bottom_banner";


}
