/*
 * Defines the key names looked up in the remote config map and the fallback texts used when a key
 * has no value. RemoteConfigService imports these statically and passes each key to its lookup.
 * For dialog texts it also passes the matching default constant as the fallback. Several values
 * are comma-separated lists that the service splits into arrays, so a comma inside a piece changes
 * how many elements come back.
 */
package strangers.chat.Services;

public class RemoteConfigConstant {

    /**
     * Read as a boolean: only a stored value equal to true, ignoring case, enables it, and an
     * absent key falls back to true.
     */
    public static final String KEY_SHOW_RANDOM_CHAT_WITHOUT_LOGIN = "showRandomChatWithoutLogin";

    /**
     * Values under these keys arrive as strings. The service converts the versions, qualities,
     * counts and sizes with Integer.parseInt, so those values must be plain integers without
     * spaces, or a NumberFormatException reaches the caller.
     */
    public static final String KEY_ELIGIBLE_VERSION_MATCH_REQUEST = "eligibleVersionMatchRequest";
    public static final String KEY_FLAG_MATCH_ACCEPTED_TEXT = "flagMatchAcceptedTextMsg";
    public static final String KEY_COMPRESS_QUALITY_PROFILE_IMAGE = "qualityProfileImage";
    public static final String KEY_COMPRESS_QUALITY_MESSAGE_IMAGE = "qualityMessageImage";
    public static final String KEY_ELIGIBLE_VERSION_IMAGE_RANDOM_CHAT = "eligibleVersionImageRandomChat";
    public static final String KEY_NATIVE_AD_PLACEMENT_POSITION_ACTIVE_USER = "nativeAdPlacementPositionActiveUser";
    public static final String KEY_PROFILES_SWIPED_FOR_NATIVE_AD = "profileSwipedNativeAd";
    public static final String KEY_RANDOM_CHAT_CLICKS_INTERSTITIAL_AD = "clicksRandomChatInterstitialAd";
    public static final String KEY_SHOW_ONLINE_FLAG = "showOnlineFlag";
    public static final String KEY_WEB_SERVER_CLIENT_ID = "webServerClientID";
    /**
     * The value is a comma-separated list; with the key absent the service uses three product ids,
     * giving an array of length 3.
     */
    public static final String KEY_IN_APP_PRODUCT_IDS = "inAppProductId";
    /**
     * Comma-separated list; when this key is absent the service supplies its own four-item list
     * rather than a constant from this class.
     */
    public static final String KEY_SUBSCRIPTION_BENEFITS = "subsBenefits";
    public static final String KEY_SUBSCRIPTION_TNC_MESSAGE ="subsTnCMessage";
    public static final String KEY_SUBSCRIPTION_PRODUCT_ID = "subsProductId";
    public static final String KEY_ADD_COINS_BENEFITS = "coinsBenefits";
    public static final String KEY_ADD_COIN_DIALOG_TITLE = "addCoinDialogTitle";
    public static final String KEY_SUBSCRIPTION_DIALOG_TITLE = "subsDialogTitle";
    public static final String KEY_MATCH_SUCCESS_DIALOG_TEXT = "matchSuccessDialogText";
    public static final String KEY_MAX_CHAR_DIRECT_MSG = "maxCharDirectMsg";
    public static final String KEY_HEADING_ACTIVE_OR_ONLINE_USER = "headingFragmentActiveOrOnlineUser";
    public static final String KEY_DIALOG_BOX_LOCATION_ACCESS_RATIONAL= "locationAccessRational";
    public static final String KEY_DIALOG_BOX_NOTIFICATIONS= "notificationRational";
    public static final String KEY_DIALOG_BOX_IMAGE_ACCESS_RATIONAL_SIGN_IN = "imageAccessRationalSignIn";
    public static final String KEY_DIALOG_BOX_IMAGE_ACCESS_RATIONAL_SIGN_UP = "imageAccessRationalSignUp";
    public static final String KEY_DIALOG_BOX_GO_TO_SETTINGS = "goToSettings";
    public static final String KEY_BLUR_IMAGE_RADIUS = "blurImageRadius";
    public static final String KEY_BLUR_IMAGE_SAMPLE = "blurImageSample";
    public static final String KEY_BLURRED_IMAGE_URL = "blurredImageUrl";
    public static final String KEY_PRIVACY_POLICY_URL = "privacyPolicyUrl";
    public static final String KEY_TNC_URL = "tncUrl";
    public static final String KEY_DEFAULT_STRANGER_NAME = "defaultStrangerName";
    public static final String KEY_DEFAULT_STRANGER_IMAGE = "defaultStrangerImage";
    public static final String KEY_MATCH_REQUEST_ACCEPT_MESSAGE = "strangerMatchAcceptMessage";
    /**
     * The removed and disabled flags default to false in the service, so each needs an explicit
     * true to take effect.
     */
    public static final String KEY_IS_OTPLESS_REMOVED = "otplessRemoved";
    public static final String KEY_IS_OTPLESS_DISABLED = "otplessDisabled";
    public static final String KEY_OTPLESS_DISABLED_DIALOG_TEXT = "otplessDisabledDialogText";

    public static final String KEY_IS_TRUECALLER_REMOVED = "truecallerRemoved";

    public static final String ADD_COIN_DIALOG_DEFAULT_TITLE = "!!Insufficient coin balance, Add now";
    /**
     * Returned whole by getSubsTnCMessage without splitting, so the commas and newline in it stay
     * part of one string.
     */
    public static final String SUBSCRIPTION_TNC_TEXT_DEFAULT = "This is an auto-renewable subscription. Payment is charged to Google Play account at "+
            "confirmation. Subscription is renewed unless turned off at least 24 hours before the period ends. "+
            "Account will be charged for renewal as well.\nYou can manage or cancel the subscription in Google Play. "+
            "After Cancellation, you will not receive the refund for the current billing period and you will continue to "+
            "receive subscription content. The cancellation goes into effect after the period has passed.";
    public static final String SUBSCRIPTION_DIALOG_DEFAULT_TITLE = "Subscribe to avails unlimited benefits!!";
    /**
     * Comma splitting turns this default into two elements: "Allow app to send notifications" and
     * "Notification permission is required to send latest matches and messages".
     */
    public static final String NOTIFICATION_RATIONAL_DEFAULT_TEXT = "Allow app to send notifications,Notification permission is required to send latest matches and messages";
    public static final String LOCATION_ACCESS_RATIONAL_DEFAULT_TEXT = "Allow app to access location,App needs your device location to show nearby matches";
    public static final String GO_TO_SETTINGS_DEFAULT_TEXT = "Allow app to access external storage,Go to App's permissions and allow";
    public static final String IMAGE_ACCESS_RATIONAL_DEFAULT_TEXT_SIGN_UP = "Allow app to access images,App needs at least 1 photo of your";
    public static final String IMAGE_ACCESS_RATIONAL_DEFAULT_TEXT_SIGN_IN = "Allow app to access images,App needs permission for sending/setting images here";
    public static final String OTPLESS_DISABLED_DEFAULT_TEXT = "!! Whatsapp login has been disabled, continue with Truecaller instead";
}
