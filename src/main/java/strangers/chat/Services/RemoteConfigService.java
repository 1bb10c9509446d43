/*
 * Serves app settings from a string map that setRemoteConfig fills, returning a built-in default
 * whenever a key is missing. Each getter looks the key up through getConfig and then converts the
 * string. Numbers go through Integer.parseInt, flags through a case-insensitive comparison with
 * true, and lists and dialog texts through a split on commas. Until a map has been merged, every
 * getter returns its default, and the two URL getters without one return null. All callers share
 * the single instance, so a merge is seen by every later read.
 */
package strangers.chat.Services;

import static strangers.chat.Services.RemoteConfigConstant.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class RemoteConfigService {
    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the
     * lock.
     */
    private static volatile RemoteConfigService INSTANCE;
    private Map<String,String> remoteConfigMap;

    public static RemoteConfigService getInstance() {
        if (INSTANCE == null) {
            synchronized (RemoteConfigService.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RemoteConfigService();
                }
            }
        }
        return INSTANCE;
    }

    private RemoteConfigService(){
        remoteConfigMap = new HashMap<>();
    }

    /**
     * Merges rather than replaces: after {a=1,b=2} and then {b=3} the map holds a=1,b=3, and keys
     * are never removed. A null argument leaves the map unchanged.
     */
    public void setRemoteConfig(Map<String,String> map){
        if(map!=null) {
            remoteConfigMap.putAll(map);
        }

    }

    /**
     * True until a merge has added at least one entry.
     */
    public boolean isRemoteConfigEmpty(){
        return remoteConfigMap==null || remoteConfigMap.isEmpty();
    }

    private String getConfig(String key){
        return remoteConfigMap.get(key);
    }

    /**
     * Only a missing key or a stored null selects the default. An empty string is returned as is,
     * and for the numeric getters Integer.parseInt on it throws.
     */
    private String getConfig(String key , String defaultRet){
        String ret = getConfig(key);
        return ret ==null?defaultRet:ret;
    }

    /**
     * No fallback here, so this getter and getTncUrl return null until their keys are merged.
     */
    public String getPrivacyPolicyUrl(){return getConfig(KEY_PRIVACY_POLICY_URL);}

    public String getTncUrl(){return getConfig(KEY_TNC_URL);}

    public String getDefaultStrangerName(){return getConfig(KEY_DEFAULT_STRANGER_NAME,"Stranger");}

    public String getDefaultStrangerImage(){return getConfig(KEY_DEFAULT_STRANGER_IMAGE,"https://api.strangers-app.example/api/image/images/default_profile.jpg");}



    public String getMatchRequestAcceptMessage(){return getConfig(KEY_MATCH_REQUEST_ACCEPT_MESSAGE,"HURRAY.. MATCH ACCEPTED!!");}

    /**
     * A stored "47" gives 47, no entry gives the default 46, and a value such as "4 7" throws
     * NumberFormatException.
     */
    public int getEligibleVersion(){return Integer.parseInt(getConfig(KEY_ELIGIBLE_VERSION_MATCH_REQUEST,"46"));}

    /**
     * Any stored text other than true, in any letter case, yields false; an absent key yields true
     * through the default.
     */
    public boolean getShowOnlineFlag(){return "true".equalsIgnoreCase(getConfig(KEY_SHOW_ONLINE_FLAG,"true"));}

    public boolean getFlagMatchAcceptedText(){return "true".equalsIgnoreCase(getConfig(KEY_FLAG_MATCH_ACCEPTED_TEXT,"true"));}

    public int getCompressQualityProfileImage(){return Integer.parseInt(getConfig(KEY_COMPRESS_QUALITY_PROFILE_IMAGE,"75"));}

    public int getCompressQualityMessageImage(){return Integer.parseInt(getConfig(KEY_COMPRESS_QUALITY_MESSAGE_IMAGE,"50"));}

    public int getEligibleVersionImgRandomChat(){return Integer.parseInt(getConfig(KEY_ELIGIBLE_VERSION_IMAGE_RANDOM_CHAT,"56"));}

    public String getBlurredImageUrl(){return getConfig(KEY_BLURRED_IMAGE_URL,"https://api.strangers-app.example/api/image/strangers/images/blurred.jpg");}

    public int getProfilesSwipedNativeAds(){return Integer.parseInt(getConfig(KEY_PROFILES_SWIPED_FOR_NATIVE_AD,"4"));}

    public int clicksRandomChatInterstitialAds(){return Integer.parseInt(getConfig(KEY_RANDOM_CHAT_CLICKS_INTERSTITIAL_AD,"4"));}

    public String getWebServerClientID(){return getConfig(KEY_WEB_SERVER_CLIENT_ID,"YOUR_WEB_CLIENT_ID.apps.googleusercontent.com");}

    /**
     * A remote value such as "a,b" becomes [a, b] without trimming. It is held in a fixed-size
     * list from Arrays.asList, on which add or remove throws. The absent case instead returns a
     * new modifiable list.
     */
    public List<String> getSubscriptionBenefits(){
        String val = getConfig(KEY_SUBSCRIPTION_BENEFITS,null);
        if(val==null){
            return getSubsBenefitStrings();
        }
        else{
            return Arrays.asList(val.split(","));
        }
    }

    public List<String> getCoinsBenefits(){
        String val = getConfig(KEY_ADD_COINS_BENEFITS,null);
        if(val==null){
            return getCoinsBenefitStrings();
        }
        else{
            return Arrays.asList(val.split(","));
        }
    }

    public String getSubsTnCMessage(){return getConfig(KEY_SUBSCRIPTION_TNC_MESSAGE,SUBSCRIPTION_TNC_TEXT_DEFAULT);}

    public String getSubsProductId(){return getConfig(KEY_SUBSCRIPTION_PRODUCT_ID,"premium_access");}

    /**
     * With the default, split gives an array of three product ids. Split drops trailing empty
     * strings, so "x,y," yields two.
     */
    public String[] getInAppProductIds(){
        String val = getConfig(KEY_IN_APP_PRODUCT_IDS,"five_coins,ten_coins,twenty_coins");
        return val.split(",");
    }

    /**
     * Built fresh on each call, so a caller's changes to the returned list do not carry over to
     * the next call.
     */
    private List<String> getSubsBenefitStrings(){
        List<String> l = new ArrayList<>();
        l.add("Unlimited swipes");
        l.add("Get to know who liked your profile");
        l.add("Get 5 bonus coins");
        l.add("No Ads");
        return l;
    }

    private List<String> getCoinsBenefitStrings(){
        List<String> l = new ArrayList<>();
        l.add("Superlike someone");
        l.add("Send match request");
        l.add("More chances of getting matches");
        return l;
    }

    //Coin Dialog
    public String getAddCoinDialogTitle(){
        return getConfig(KEY_ADD_COIN_DIALOG_TITLE,ADD_COIN_DIALOG_DEFAULT_TITLE);
    }

    public String getSubscriptionDialogTitle(){
        return getConfig(KEY_SUBSCRIPTION_DIALOG_TITLE,SUBSCRIPTION_DIALOG_DEFAULT_TITLE);
    }

    public String getMatchSuccessDialogText() {return getConfig(KEY_MATCH_SUCCESS_DIALOG_TEXT,"Start chat?");}

    public int getMaxCharDirectMsg(){
        return Integer.parseInt(getConfig(KEY_MAX_CHAR_DIRECT_MSG,"200"));
    }

    public String getHeadingFragActiveUsers(){
        return getConfig(KEY_HEADING_ACTIVE_OR_ONLINE_USER,"Active Users");
    }

    /**
     * The default splits into "Allow app to access location" and "App needs your device location
     * to show nearby matches"; a comma inside either piece adds a third element.
     */
    public String[] getLocationRationalDialogBoxTexts(){
        String val = getConfig(KEY_DIALOG_BOX_LOCATION_ACCESS_RATIONAL,LOCATION_ACCESS_RATIONAL_DEFAULT_TEXT);
        return val.split(",");
    }

    public String[] getNotificationRationalDialogBoxTexts(){
        String val = getConfig(KEY_DIALOG_BOX_NOTIFICATIONS,NOTIFICATION_RATIONAL_DEFAULT_TEXT);
        return val.split(",");
    }

    public String[] getImageRationalDialogBoxSignInTexts(){
        String val = getConfig(KEY_DIALOG_BOX_IMAGE_ACCESS_RATIONAL_SIGN_IN,IMAGE_ACCESS_RATIONAL_DEFAULT_TEXT_SIGN_IN);
        return val.split(",");
    }
    public String[] getImageRationalDialogBoxSignUpTexts(){
        String val = getConfig(KEY_DIALOG_BOX_IMAGE_ACCESS_RATIONAL_SIGN_UP,IMAGE_ACCESS_RATIONAL_DEFAULT_TEXT_SIGN_UP);
        return val.split(",");
    }

    public String[] getGoToSettingsDialogBoxTexts(){
        String val = getConfig(KEY_DIALOG_BOX_GO_TO_SETTINGS,GO_TO_SETTINGS_DEFAULT_TEXT);
        return val.split(",");
    }

    /**
     * The defaults give a radius of 20 here and, in the getter below, a sample of 2.
     */
    public int getBlurTransformRadiusParam(){
        return Integer.parseInt(getConfig(KEY_BLUR_IMAGE_RADIUS,"20"));
    }

    public int getBlurTransformSampleParam(){
        return Integer.parseInt(getConfig(KEY_BLUR_IMAGE_SAMPLE,"2"));
    }

    /**
     * The default "2,5" yields [2, 5]. Tokens are parsed untrimmed, so "2, 5" or an inner empty
     * token as in "2,,5" throws NumberFormatException, while a trailing comma is dropped by split.
     */
    public List<Integer> getNativeAdPlacementPosition(){
        List<Integer> ret = new LinkedList<>();
        String val = getConfig(KEY_NATIVE_AD_PLACEMENT_POSITION_ACTIVE_USER,"2,5");
        String[] tokens = val.split(",");
        for(int i=0;i<tokens.length;i++){
            ret.add(Integer.parseInt(tokens[i]));
        }
        return ret;
    }

    public boolean getShowRandomChatWithoutLogin(){
        return "true".equalsIgnoreCase(getConfig(KEY_SHOW_RANDOM_CHAT_WITHOUT_LOGIN,"true"));
    }

    /**
     * This flag and the two below default to false, so only a stored true, in any case, turns them
     * on.
     */
    public boolean getIsOTPLessRemoved(){return "true".equalsIgnoreCase(getConfig(KEY_IS_OTPLESS_REMOVED,"false"));}

    public boolean getIsOTPLessDisabled(){return "true".equalsIgnoreCase(getConfig(KEY_IS_OTPLESS_DISABLED,"false"));}

    public String getHeadingOTPLessDisabled(){return getConfig(KEY_OTPLESS_DISABLED_DIALOG_TEXT,OTPLESS_DISABLED_DEFAULT_TEXT);}

    public boolean getIsTruecallerRemoved(){return "true".equalsIgnoreCase(getConfig(KEY_IS_TRUECALLER_REMOVED,"false"));

    }

}
