/*
 * Gathers the app's calls to its chat backend as static methods. Each one builds a request (a
 * model object, a Gson JsonObject, a file or a null body) and a URL from the constants below. It
 * wraps them with CreateCallable.get, post, delete or deleteImage and hands the callable to the
 * shared CustomThreadPoolInstance.threadPoolExecutor. Most methods use executeAndWait and return
 * its result as their own, so the calling thread waits for it; updateUserInBackground uses execute
 * and returns nothing. Methods taking an Activity show a LoadingDialogBox before the request and
 * hide it on both the normal and exception paths. Every exception is swallowed and the method then
 * returns null, so callers must treat null as failure.
 */
package strangers.chat.NetworkCalls;

import android.app.Activity;
import android.app.ProgressDialog;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strangers.chat.DialogBox.LoadingDialogBox;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.ActiveUsersResponse;
import strangers.chat.Model.BlockedUserRequest;
import strangers.chat.Model.CoinBalanceResponse;
import strangers.chat.Model.GetUserProfileResponse;
import strangers.chat.Model.MatchResponse;
import strangers.chat.Model.MessageResponse;
import strangers.chat.Model.ReportUserRequest;
import strangers.chat.Model.ResendOTPRequest;
import strangers.chat.Model.SendOTPRequest;
import strangers.chat.Model.SendOTPResponse;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.SwipeRequest;
import strangers.chat.Model.SwipeResponse;
import strangers.chat.Model.SwipeUserProfileResponse;
import strangers.chat.Model.UploadProfileImageResponse;
import strangers.chat.Model.VerifyOTPRequest;
import strangers.chat.Model.VerifyOTPResponse;
import strangers.chat.Model.VersionCheckResponse;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.Model.common.RandomChatImageResponse;
import strangers.chat.Model.common.SaveMessageResponse;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.monetisation.model.AdsResponse;

/**
 * Holds no instance state: every member is static and final except dialog, so all methods share
 * one host and one thread pool.
 */
public class APIService {
    /**
     * Evaluated once when the class loads: it reads the JVM system property strangers.chat.host
     * and falls back to the built-in default when the property is unset. Every URL below is
     * concatenated from it at that moment, so setting the property later changes none of them.
     */
    public static final String HOST_URL = System.getProperty("strangers.chat.host", "https://api.chatservice.example/api");
    public static final String SEND_OTP_URL = HOST_URL + "/stranger/user/otp/send";
    /**
     * getAdsResponse appends the fbInstalled flag to this URL itself rather than passing it
     * through the query map.
     */
    public static final String ADS_CONFIG_URL = HOST_URL + "/ads-config";
    public static final String VERIFY_OTP_URL = HOST_URL + "/stranger/user/otp/verify";
    public static final String RESEND_OTP_URL = HOST_URL + "/stranger/user/otp/resend";
    public static final String PURCHASE_TOKEN_URL = HOST_URL + "/stranger/user/purchaseToken/verify";
    /**
     * acceptMatchRequest appends userId and source to it with a StringBuilder.
     */
    public static final String CREATE_MATCH_URL = HOST_URL + "/stranger/dating/createMatch";
    public static final String LOGIN_WITH_GOOGLE_URL = HOST_URL + "/stranger/user/loginWithGoogle";
	public static final String REMOTE_CONFIG_URL = HOST_URL + "/app-config";
    public static final String LOGIN_WITH_OTPLESS_URL = HOST_URL + "/stranger/user/loginWithOtpLess";
    public static final String LOGIN_WITH_TRUECALLER_URL = HOST_URL + "/stranger/user/loginWithTrueCaller";
	public static final String LOGIN_WITH_FB_URL = HOST_URL + "/stranger/user/loginWithFb";
	/**
	 * Its trailing slash lets the constants built on it append a bare segment, e.g. "profileImage"
	 * gives a URL ending in /stranger/user/profileImage. It is also used on its own:
	 * updateUserProfile and updateUserInBackground post to it, getUserProfile reads it and
	 * deleteAccount deletes it.
	 */
	public static final String USER_PROFILE_BASE_URL = HOST_URL + "/stranger/user/";
    /**
     * Shared by uploadImage, which appends ?position=N, and deleteImage, which hands the position
     * to CreateCallable.deleteImage instead.
     */
    public static final String UPLOAD_IMAGE_URL = USER_PROFILE_BASE_URL + "profileImage";
	public static final String LOGOUT_URL = USER_PROFILE_BASE_URL + "logout";
	public static final String MESSAGES_STATUS_URL = HOST_URL + "/stranger/dating/messages/status";
    public static final String VERSION_CHECK_URL = HOST_URL + "/version/check";
	public static final String REPORT_URL = USER_PROFILE_BASE_URL + "report";
	public static final String BLOCK_URL = USER_PROFILE_BASE_URL + "block";
	
	public static final String USER_ID_KEY_TO_REPLACE = "{user_id}";
	
	
	public static final String ACTIVE_USERS_URL = HOST_URL + "/stranger/dating/activeUsers";

    // User Match
    public static final String GET_USER_PROFILE_FOR_SWIPE_URL = VERIFY_OTP_URL;
    /**
     * Five methods use this URL: getUserProfilesForSwipe reads it with GET, and swipe,
     * swipeAndWait, superLike and sendDirectMsg post to it. Only the HTTP method, the request body
     * and the expected response type tell these calls apart.
     */
    public static final String SWIPE_URL = HOST_URL + "/stranger/dating/swipe";

	/**
	 * unMatch appends ?matchId= to it and sends a DELETE.
	 */
	public static final String UN_MATCH_URL = HOST_URL + "/stranger/dating/delete-match";

	// Messages
	public static final String SEND_MESSAGES_URL = HOST_URL + "/stranger/dating/messages";
	/**
	 * saveImageMessage adds matchId and receiverId as query parameters and posts the file here.
	 */
	public static final String SAVE_IMAGE_MESSAGE_URL = HOST_URL + "/stranger/dating/saveImageMessage";
	/**
	 * Same endpoint as SEND_MESSAGES_URL: getMessages reads it with GET and query parameters,
	 * while sendMessage writes to it with POST and a list body.
	 */
	public static final String GET_MESSAGES_URL = SEND_MESSAGES_URL;
    /**
     * getMatches uses it as is, with an empty query map.
     */
    public static final String GET_MATCHES_URL = HOST_URL + "/stranger/dating/matches/";

    /**
     * Its trailing slash stays in front of the query string that debitCoin adds.
     * For example, purpose "chat" gives ".../coins/debit/?purpose=chat".
     */
    public static final String DEBIT_COIN_URL = USER_PROFILE_BASE_URL + "coins/debit/";

	/**
	*       Saves an image sent in a random chat.
	* */
	public static final String SAVE_RANDOM_CHAT_IMAGE_MESSAGE_URL = HOST_URL + "/image/saveChatImage";

    public static ProgressDialog dialog;

    /**
     * Unlike the methods from loginWithOTPLess on, the three OTP methods drive LoadingDialogBox
     * through showDialog and dismissDialog rather than showLoadingDialogBox and
     * hideLoadingDialogBox.
     */
    public static SendOTPResponse sendOTP(Activity activity, SendOTPRequest sendOTPRequest) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            // Showing the dialog inside the try means a failure in showDialog itself also reaches
            // the catch and its dismissDialog call.
            loadingDialogBox.showDialog();
            SendOTPResponse sendOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SendOTPResponse.class, sendOTPRequest, SEND_OTP_URL));
            loadingDialogBox.dismissDialog();
            return sendOTPResponse;
        } catch (Exception e) {
            // Reached on any exception, whether it comes from showDialog, from building the
            // callable or from executeAndWait; the method then falls through to return null.
            loadingDialogBox.dismissDialog();
        }
        return null;
    }

    /**
     * Same flow as sendOTP, against RESEND_OTP_URL. The result is also a SendOTPResponse, so
     * callers can handle a send and a resend the same way.
     */
    public static SendOTPResponse resendOTP(Activity activity, ResendOTPRequest resendOTPRequest) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showDialog();
            SendOTPResponse sendOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SendOTPResponse.class, resendOTPRequest, RESEND_OTP_URL));
            loadingDialogBox.dismissDialog();
            return sendOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.dismissDialog();
        }
        return null;
    }

    /**
     * Returns a VerifyOTPResponse, the same type the four social login methods below return, so
     * the OTP and social sign-in paths end in one response type.
     */
    public static VerifyOTPResponse verifyOTP(Activity activity, VerifyOTPRequest verifyOTPRequest) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showDialog();
            VerifyOTPResponse verifyOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(VerifyOTPResponse.class, verifyOTPRequest, VERIFY_OTP_URL));
            loadingDialogBox.dismissDialog();
            return verifyOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.dismissDialog();
        }
        return null;
    }

    /**
     * Builds the body as a Gson JsonObject with the single property waId, e.g. {"waId":"abc"},
     * instead of a model class. Gson's addProperty stores a null waId as a JSON null.
     */
    public static VerifyOTPResponse loginWithOTPLess(Activity activity, String waId) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        JsonObject loginWithOtpLessRequest = new JsonObject();
        loginWithOtpLessRequest.addProperty("waId", waId);
        try {
            loadingDialogBox.showLoadingDialogBox();
            VerifyOTPResponse verifyOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(VerifyOTPResponse.class, loginWithOtpLessRequest, LOGIN_WITH_OTPLESS_URL));
            loadingDialogBox.hideLoadingDialogBox();
            return verifyOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Sends the token under the key requestIdToken, e.g. {"requestIdToken":"t"}, to
     * LOGIN_WITH_GOOGLE_URL.
     */
    public static VerifyOTPResponse loginWithGoogle(Activity activity, String requestIdToken) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        JsonObject loginWithGoogleRequest = new JsonObject();
        loginWithGoogleRequest.addProperty("requestIdToken", requestIdToken);
        try {
            loadingDialogBox.showLoadingDialogBox();
            VerifyOTPResponse verifyOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(VerifyOTPResponse.class, loginWithGoogleRequest, LOGIN_WITH_GOOGLE_URL));
            loadingDialogBox.hideLoadingDialogBox();
            return verifyOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Both values go into one JsonObject, e.g. {"authorizationCode":"a","codeVerifier":"v"}, which
     * is posted to LOGIN_WITH_TRUECALLER_URL.
     */
    public static VerifyOTPResponse loginWithTrueCaller(Activity activity, String authorizationCode, String codeVerifier) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        JsonObject loginWithTrueCaller = new JsonObject();
        loginWithTrueCaller.addProperty("authorizationCode", authorizationCode);
        loginWithTrueCaller.addProperty("codeVerifier", codeVerifier);
        try {
            loadingDialogBox.showLoadingDialogBox();
            VerifyOTPResponse verifyOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(VerifyOTPResponse.class, loginWithTrueCaller, LOGIN_WITH_TRUECALLER_URL));
            loadingDialogBox.hideLoadingDialogBox();
            return verifyOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Puts fbUserId under the key requestIdToken, the same key loginWithGoogle uses; only the
     * endpoint, LOGIN_WITH_FB_URL, separates the two requests.
     */
    public static VerifyOTPResponse loginWithFb(Activity activity, String fbUserId) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        JsonObject loginWithFb = new JsonObject();
        loginWithFb.addProperty("requestIdToken", fbUserId);
        try {
            loadingDialogBox.showLoadingDialogBox();
            VerifyOTPResponse verifyOTPResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(VerifyOTPResponse.class, loginWithFb, LOGIN_WITH_FB_URL));
            loadingDialogBox.hideLoadingDialogBox();
            return verifyOTPResponse;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Posts the whole UserProfileDTO behind the loading dialog and waits for the ServiceResponse.
     * updateUserInBackground posts to the same URL without a dialog and without waiting.
     */
    public static ServiceResponse updateUserProfile(Activity activity, UserProfileDTO userDetails) {
    	LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showLoadingDialogBox();
            ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, userDetails, USER_PROFILE_BASE_URL));
            loadingDialogBox.hideLoadingDialogBox();
            return response;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Runs fire-and-forget: execute is given the callable and nothing is returned, so no response
     * reaches the caller. The catch only covers exceptions thrown while building or submitting the
     * task.
     */
    public static void updateUserInBackground(UserProfileDTO userDetails) {
    	try {
		CustomThreadPoolInstance.threadPoolExecutor.execute(CreateCallable.post(ServiceResponse.class, userDetails, USER_PROFILE_BASE_URL));
    	} catch(Exception e) {

		}
    }

    /**
     * Reads the profile with GET on USER_PROFILE_BASE_URL and an empty query map. Once the
     * response is in, it starts the FCM token check before hiding the dialog.
     */
    public static GetUserProfileResponse getUserProfile(Activity activity, String userId) {

        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showLoadingDialogBox();
            Map<String, String> queryParams = new HashMap<>();
            GetUserProfileResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(GetUserProfileResponse.class, USER_PROFILE_BASE_URL, queryParams));
            // Runs only when executeAndWait returned without throwing, so a failed profile fetch
            // skips the token refresh. It merely registers Firebase listeners and returns at once,
            // so it does not delay this method's return.
            checkForFCMToken();
            loadingDialogBox.hideLoadingDialogBox();
            return response;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

    /**
     * Asks Firebase Messaging for the current registration token through its asynchronous Task. On
     * success it sends the token as a profile update through updateUserInBackground; the failure
     * listener does nothing, so a token error sends nothing.
     */
    private static void checkForFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // An empty token is skipped, so this path never posts a blank fcmToken.
                        if(!token.isEmpty()) {
                            // Only fcmToken is set on the new DTO, so the background update
                            // carries that single field, with every other field left at
                            // UserProfileDTO's defaults.
                            UserProfileDTO userProfileDTO = new UserProfileDTO();
                            userProfileDTO.setFcmToken(token);
                            updateUserInBackground(userProfileDTO);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });;
    }

    /**
     * Sends GET to SWIPE_URL with the single parameter reload, e.g. true becomes the string
     * "true". It shows no dialog and needs no Activity.
     */
    public static SwipeUserProfileResponse getUserProfilesForSwipe(boolean reload) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("reload", String.valueOf(reload));
        try {
            return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(SwipeUserProfileResponse.class, SWIPE_URL, queryParams));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Waits on the calling thread for the response and switches to the UI thread only to show the
     * dialog, since Android views may only be touched on the UI thread. The response is returned
     * whether or not a dialog was shown.
     */
    public static ServiceResponse swipe(Activity activity, SwipeRequest swipeRequest) {
        try {
        	ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, swipeRequest, SWIPE_URL));

			// this code means the swipe produced a match
			if(response != null && response.getCode().equals("200.12.002")) {
				// runOnUiThread queues the lambda when called from another thread, so this method
				// may return before the match dialog appears. The lambda can capture response
				// because the variable is never reassigned.
				activity.runOnUiThread(() -> {
						DialogBoxUtil.showSwipeMatchSuccessDialog(activity, response);
				});
			}

			return response;
        } catch (Exception e) {
        }
        return null;
    }
	
	/**
	 * Sends the same request as swipe but takes no Activity, shows no dialog and does no match
	 * check, so the caller inspects the ServiceResponse itself.
	 */
	public static ServiceResponse swipeAndWait(SwipeRequest swipeRequest) {
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, swipeRequest, SWIPE_URL));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Sends GET to ACTIVE_USERS_URL with no query parameters, behind the loading dialog.
	 */
	public static ActiveUsersResponse getOnlineUsers(Activity activity) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showLoadingDialogBox();
            Map<String, String> queryParams = new HashMap<>();
            ActiveUsersResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(ActiveUsersResponse.class, ACTIVE_USERS_URL, queryParams));
            loadingDialogBox.hideLoadingDialogBox();
            return response;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }

	/**
	 * Posts a null body, so the purpose travels only in the query string. The CoinBalanceResponse
	 * it returns is the same type sendPurchaseToken returns, so a debit and a purchase check yield
	 * one response type.
	 */
	public static CoinBalanceResponse debitCoin(Activity activity, String purpose) {
			LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
			try {
				loadingDialogBox.showLoadingDialogBox();
				String debitCoinUrl = DEBIT_COIN_URL + "?purpose="+purpose;
				CoinBalanceResponse coinBalanceResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(CoinBalanceResponse.class, null, debitCoinUrl));
				loadingDialogBox.hideLoadingDialogBox();
				return coinBalanceResponse;
			} catch (Exception e) {
				loadingDialogBox.hideLoadingDialogBox();
			}
		return null;
	}
	
	/**
	 * Posts to SWIPE_URL like swipe but expects a SwipeResponse and shows the loading dialog. The
	 * request is sent unchanged, so whatever marks it as a super like must already be set in
	 * swipeRequest.
	 */
	public static SwipeResponse superLike(SwipeRequest swipeRequest, Activity activity) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			SwipeResponse swipeResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SwipeResponse.class, swipeRequest, SWIPE_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return swipeResponse;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Identical in request and handling to superLike, including its request-then-activity argument
	 * order. Only the caller's SwipeRequest can distinguish a direct message.
	 */
	public static SwipeResponse sendDirectMsg(SwipeRequest swipeRequest, Activity activity) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			SwipeResponse swipeResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SwipeResponse.class, swipeRequest, SWIPE_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return swipeResponse;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}

	/**
	 * e.g. position 2 gives a URL ending in profileImage?position=2. This overload of
	 * CreateCallable.post takes the URL before the file, while the body-first overload used
	 * elsewhere takes the body, then the URL.
	 */
	public static UploadProfileImageResponse uploadImage(File file, int position) {
		String uploadImageUrl = UPLOAD_IMAGE_URL + "?position="+position;
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(UploadProfileImageResponse.class, uploadImageUrl, file));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Sends the whole list in one POST, with the list itself passed as the request body. It shows
	 * no dialog.
	 */
	public static SaveMessageResponse sendMessage(List<MessageDTO> messageDTO) {
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SaveMessageResponse.class, messageDTO, SEND_MESSAGES_URL));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * e.g. matchId 7 and receiverId u1 give a URL ending in
	 * saveImageMessage?matchId=7&receiverId=u1. Because the URL is built inside the try, any
	 * failure there also yields null.
	 */
	public static SaveMessageResponse saveImageMessage(String receiverId, String matchId, File file) {
		try {
			String saveImageURL = SAVE_IMAGE_MESSAGE_URL + "?matchId="+matchId+"&receiverId="+receiverId;
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(SaveMessageResponse.class, saveImageURL, file));
		} catch (Exception e) {
		}
		return null;
	}

    /**
     * The file goes to one fixed URL with no match or receiver query, and the result is typed as
     * RandomChatImageResponse.
     */
    public static RandomChatImageResponse saveRandomChatImageMessage(File file) {
        try {
            return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(RandomChatImageResponse.class, SAVE_RANDOM_CHAT_IMAGE_MESSAGE_URL, file));
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds {"purchaseToken":...,"productId":...} as a JsonObject and posts it without a dialog,
     * so it needs no Activity. A null result can come from the call throwing.
     */
    public static CoinBalanceResponse sendPurchaseToken(String purchaseToken, String productId) {
        JsonObject purchaseTokenRequest = new JsonObject();
        purchaseTokenRequest.addProperty("purchaseToken", purchaseToken);
        purchaseTokenRequest.addProperty("productId", productId);
		try {
                return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(CoinBalanceResponse.class, purchaseTokenRequest, PURCHASE_TOKEN_URL));
        } catch (Exception e) {
		}
        return null;
    }
	
	/**
	 * Reads the match list with GET and an empty query map, behind the loading dialog.
	 */
	public static MatchResponse getMatches(Activity activity) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showLoadingDialogBox();
            Map<String, String> queryParams = new HashMap<>();
            MatchResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(MatchResponse.class, GET_MATCHES_URL, queryParams));
            loadingDialogBox.hideLoadingDialogBox();
            return response;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }
	
	/**
	 * Reads one page of a match's messages. All three values go into the query map as strings,
	 * e.g. offset 40 and size 20 become "40" and "20". String.valueOf turns a null offset or size
	 * into the text "null" instead of throwing.
	 */
	public static MessageResponse getMessages(String matchId, Long offset, Integer size) {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("matchId", matchId);
        queryParams.put("offset", String.valueOf(offset));
        queryParams.put("size", String.valueOf(size));
        try {
            return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(MessageResponse.class, GET_MESSAGES_URL, queryParams));
        } catch (Exception e) {
        }
        return null;
    }
	
	/**
	 * Builds the URL before the try and shows the dialog inside it, so the dialog is always hidden
	 * after the DELETE whether it succeeds or throws.
	 */
	public static ServiceResponse unMatch(Activity activity, String matchId) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		String unMatchURL = UN_MATCH_URL + "?" + "matchId="+matchId;
		try {
			loadingDialogBox.showLoadingDialogBox();
			// The unmatch request goes through CreateCallable.delete with the match URL, and the
			// match id travels in the query, for example ".../delete-match?matchId=42".
			ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.delete(ServiceResponse.class, unMatchURL));
			loadingDialogBox.hideLoadingDialogBox();
			return response;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Unlike uploadImage, the position is not appended here: it is handed to
	 * CreateCallable.deleteImage together with UPLOAD_IMAGE_URL. No dialog is shown.
	 */
	public static ServiceResponse deleteImage(Integer position) {
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.deleteImage(ServiceResponse.class, UPLOAD_IMAGE_URL, position));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Sends DELETE to the bare USER_PROFILE_BASE_URL, the same URL updateUserProfile posts to;
	 * only the HTTP method differs.
	 */
	public static ServiceResponse deleteAccount(Activity activity) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.delete(ServiceResponse.class, USER_PROFILE_BASE_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return response;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Builds the query from toString on both arguments, e.g. messageId 15 gives
	 * messageId=15&status= followed by the status text. The URL is built before the try, so a null
	 * messageId or messageStatus throws NullPointerException to the caller instead of returning
	 * null.
	 */
	public static ServiceResponse updateMessageStatus(Long messageId, MessageStatus messageStatus) {
		String updateURL = MESSAGES_STATUS_URL + "?" + "messageId="+messageId.toString() +"&status="+messageStatus.toString();
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, null, updateURL));
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Posts a null body to LOGOUT_URL behind the loading dialog.
	 */
	public static ServiceResponse logout(Activity activity) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, null, LOGOUT_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return response;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Posts the caller's ReportUserRequest unchanged to REPORT_URL behind the loading dialog.
	 */
	public static ServiceResponse report(Activity activity, ReportUserRequest reportUserRequest) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, reportUserRequest, REPORT_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return response;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Same shape as report, posting the BlockedUserRequest to BLOCK_URL.
	 */
	public static ServiceResponse block(Activity activity, BlockedUserRequest blockedUserRequest) {
		LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
		try {
			loadingDialogBox.showLoadingDialogBox();
			ServiceResponse response = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, blockedUserRequest, BLOCK_URL));
			loadingDialogBox.hideLoadingDialogBox();
			return response;
		} catch (Exception e) {
			loadingDialogBox.hideLoadingDialogBox();
		}
		return null;
	}
	
	/**
	 * Passes the raw Map class, so returning it as Map<String, String> is an unchecked conversion.
	 * Nothing in this method checks that the keys and values really are strings. It is the only
	 * method here that prints the stack trace before returning null.
	 */
	public static Map<String, String> getRemoteConfigs() {
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(Map.class, REMOTE_CONFIG_URL, new HashMap<>()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Uses a raw new HashMap() as its empty query map and returns the VersionCheckResponse behind
     * the loading dialog.
     */
    public static VersionCheckResponse getVersion(Activity activity) {
        LoadingDialogBox loadingDialogBox = new LoadingDialogBox(activity);
        try {
            loadingDialogBox.showLoadingDialogBox();
            VersionCheckResponse versionCheckResponse = CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(VersionCheckResponse.class, VERSION_CHECK_URL, new HashMap()));
            loadingDialogBox.hideLoadingDialogBox();
			return versionCheckResponse;
        } catch (Exception e) {
            loadingDialogBox.hideLoadingDialogBox();
        }
        return null;
    }
	
	/**
	 * e.g. userId u9 gives a URL ending in createMatch?userId=u9&source= followed by
	 * sourceType.toString(). The URL is built before the try, so a null sourceType throws to the
	 * caller rather than returning null.
	 */
	public static ServiceResponse acceptMatchRequest(String userId, SourceType sourceType) {
		StringBuilder stringBuilder = new StringBuilder(CREATE_MATCH_URL);
		stringBuilder.append("?userId=");
		stringBuilder.append(userId);
		stringBuilder.append("&source=");
		stringBuilder.append(sourceType.toString());
		try {
			return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.post(ServiceResponse.class, null, stringBuilder.toString()));
		} catch (Exception e) {
		}
		return null;
	}

    /**
     * Appends the flag as true or false, e.g. ads-config?fbInstalled=true, and passes an empty
     * query map, so the flag lives only in the URL string.
     */
    public static AdsResponse getAdsResponse(boolean isFbInstalled) {
        String adsConfig = ADS_CONFIG_URL;
        try {
            adsConfig += "?fbInstalled=" + isFbInstalled ;
            return CustomThreadPoolInstance.threadPoolExecutor.executeAndWait(CreateCallable.get(AdsResponse.class, adsConfig, new HashMap<>()));

        } catch (Exception e) {
        }
        return null;
    }

}
