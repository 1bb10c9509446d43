/*
 * Runs the login screen: a phone-number path, plus WhatsApp (OTPLess), Google One Tap or direct
 * Google sign-in, Truecaller OAuth and Facebook, each of which ends in a token or code. Click
 * handlers start each provider, and results come back through the OTPLess callback or through
 * onActivityResult, which routes them by request code. Each login method then sends its token to
 * APIService on the shared thread pool. verifyOTPResponseAndLogin hops back to the UI thread to
 * store the login token and open onboarding or the swipe screen. The Truecaller verifier made on
 * click must still be in place when loginTrueCaller runs, and a 401 that arrives while detached is
 * saved in a flag.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.otpless.dto.OtplessResponse;
import com.otpless.views.WhatsappLoginButton;
import com.truecaller.android.sdk.oAuth.CodeVerifierUtil;
import com.truecaller.android.sdk.oAuth.TcSdk;

import java.util.Arrays;

import strangers.chat.Activities.LoginActivity;
import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.OnBoard_Questions_Activity;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Constants;
import strangers.chat.Model.VerifyOTPResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.SignIn.Google_Login;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;

public class Fragment_Login_Dating extends Fragment {

    private static final String TAG = "Fragment_Login_Dating";
    /**
     * onActivityResult reads results with code 1 as One Tap credentials and code 2 as a direct
     * Google sign-in; it handles code 100 separately, as Truecaller.
     */
    private static final int REQ_ONE_TAP = 1;
    private static final int REQ_GOOGLE_DIRECT_SIGN_IN = 2;
    private WhatsappLoginButton whatsappLoginButton;
    private CallbackManager fbCallbackManager;
    private SignInClient oneTapClient_google;
    private TextView tvDatingWA, tvDatingTC;
    private Google_Login google_login;
    private Activity activity;
    /**
     * A fresh PKCE verifier is made on each Truecaller click; loginTrueCaller sends whatever value
     * this holds when its task runs, so it must match the challenge last given to TcSdk.
     */
    private String codeVerifier;
    private CardView cv_btnWA, cv_btnGoogle, cv_btnTc, cv_btnFb;
    /**
     * Set when the server answers 401 while the fragment is detached. onAttach reads it, so the
     * logout runs on the next attach of this instance; while attached it runs right away.
     */
    private boolean logout = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment__login__dating, container, false);
        // The activity is captured once here and reused by background runnables and UI-thread
        // callbacks, so it must outlive pending logins.
        activity = requireActivity();
        whatsappLoginButton = view.findViewById(R.id.whatsapp_login);
        tvDatingWA = view.findViewById(R.id.tvDatingWA);
        tvDatingTC = view.findViewById(R.id.tvDatingTC);

        cv_btnWA = view.findViewById(R.id.cv_btnLoginWA);
        cv_btnGoogle = view.findViewById(R.id.cv_btnLoginGoogle);
        cv_btnTc = view.findViewById(R.id.cv_btnLoginTc);
        cv_btnFb = view.findViewById(R.id.cv_btnLoginFb);
        // The phone-number path leaves this screen entirely: it starts LoginActivity and finishes
        // the host.
        view.findViewById(R.id.cv_btnEnterPhoneNumber).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        });
        // onActivityResult reads the One Tap credential from this same client instance, which
        // Google_Login uses to start the flow.
        oneTapClient_google = Identity.getSignInClient(activity);
        google_login = new Google_Login(activity, oneTapClient_google);

        // Responses without a WhatsApp id are ignored, so no server call is made for them.
        whatsappLoginButton.setResultCallback(otplessResponse -> {
            if (otplessResponse != null && otplessResponse.getWaId() != null) {
                loginOTPLess(otplessResponse);
            }
        });

        FacebookSdk.sdkInitialize(activity);
        // This manager receives Facebook results only because onActivityResult forwards every
        // result to it.
        fbCallbackManager = CallbackManager.Factory.create();

        setListeners();
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (logout) {
            ViewUtil.logout((Activity) context);
        }
    }

    /**
     * Sets each button's label and text size from whether its app is installed, hides buttons per
     * remote config, then wires the click handlers.
     */
    private void setListeners() {

        // The size is the density times 6 or 8, so a dpToPx of 2.75 gives 16.5 and 22.
        if (!DataUtil.isPackageInstalled("com.whatsapp", activity.getPackageManager())) {
            tvDatingWA.setText("Download Whatsapp to login");
            tvDatingWA.setTextSize(MeasureUtils.dpToPx * 6);
        } else {
            tvDatingWA.setText(getResources().getString(R.string.btn_loginWA));
            tvDatingWA.setTextSize(MeasureUtils.dpToPx * 8);
        }

        if (!DataUtil.isPackageInstalled("com.truecaller", activity.getPackageManager())) {
            tvDatingTC.setText("Download Truecaller to Login");
            tvDatingTC.setTextSize(MeasureUtils.dpToPx * 6);

        } else {
            tvDatingTC.setText(getResources().getString(R.string.btn_loginTc));
            tvDatingTC.setTextSize(MeasureUtils.dpToPx * 8);
        }

        // "Removed" hides the whole WhatsApp card; "disabled" hides only the inner OTPLess button
        // and keeps the card, whose click then shows the disabled dialog.
        if (RemoteConfigService.getInstance().getIsOTPLessRemoved()) {
            cv_btnWA.setVisibility(View.GONE);
        } else {
            if (RemoteConfigService.getInstance().getIsOTPLessDisabled()) {
                whatsappLoginButton.setVisibility(View.GONE);
            }
        }

        // Truecaller has only a "removed" switch, which hides its card; there is no disabled state
        // for it.
        if (RemoteConfigService.getInstance().getIsTruecallerRemoved()) {
            cv_btnTc.setVisibility(View.GONE);
        }


        //On Click Listeners
        cv_btnWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With OTPLess enabled, a card click opens the store for WhatsApp only when the
                // inner button is hidden (INVISIBLE or GONE); otherwise this handler does nothing.
                if (RemoteConfigService.getInstance().getIsOTPLessDisabled()) {
                    DialogBoxUtil.showOTPLessDisabledDialog(activity, cv_btnTc);
                } else {
                    if (whatsappLoginButton.getVisibility()
                            == View.INVISIBLE || whatsappLoginButton.getVisibility()
                            == View.GONE) {
                        downloadFromPlaystore("com.whatsapp");
                    }
                }
            }
        });

        cv_btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                google_login.beginOneTap_SignIn_google();
            }
        });

        cv_btnTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Truecaller uses PKCE: a random verifier is stored and its derived challenge is
                // handed to TcSdk. A null challenge aborts with a toast before TcSdk is asked for
                // a code. The result comes back in onActivityResult under code 100.
                if (DataUtil.isPackageInstalled("com.truecaller",
                                activity.getPackageManager())) {
                    if (TcSdk.getInstance().isOAuthFlowUsable()) {
                        codeVerifier = CodeVerifierUtil.Companion.generateRandomCodeVerifier();
                        String codeChallenge = CodeVerifierUtil.Companion.getCodeChallenge(codeVerifier);
                        if (codeChallenge == null) {
                            Toast.makeText(activity, "Error Occurred in code challenge", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        TcSdk.getInstance().setCodeChallenge(codeChallenge);
                        TcSdk.getInstance().getAuthorizationCode(requireActivity());
                    } else {
                        Toast.makeText(activity,
                                        "You must be logged-in on Truecaller", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    downloadFromPlaystore("com.truecaller");
                }
            }
        });

        // The Facebook callback is registered on each click, after login starts. The result
        // reaches it through fbCallbackManager in onActivityResult, and onSuccess passes the
        // access token string to loginFb.
        cv_btnFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email",
                                "public_profile"));

                LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        loginFb(loginResult.getAccessToken().getToken());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors are only logged; the user sees no message.
                        Log.i(TAG, "Fb login Error!! ");
                    }
                });
            }
        });
    }


    //region Utilities
    private void downloadFromPlaystore(String packageName) {
        try {
            Intent intent
                    = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "market://details?id="
                                    + packageName));
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                            "https://play.google.com/"
                                    + "store/apps/details?id="
                                    + packageName));
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
    //endregion


    //region OTPLess
    private void loginOTPLess(OtplessResponse data) {
        // The server call runs on the thread pool, off the UI thread, and its result, possibly
        // null, goes to verifyOTPResponseAndLogin.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VerifyOTPResponse verifyOTPResponse = APIService.loginWithOTPLess(activity,
                        data.getWaId());

                verifyOTPResponseAndLogin(verifyOTPResponse);
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }
    //endregion


    //region Google
    private void loginGoogle(String idToken) {
        //login
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The Google ID token is sent as is; the caller has already made sure it is
                // neither null nor empty.
                VerifyOTPResponse verifyOTPResponse = APIService.loginWithGoogle(activity,
                        idToken);

                verifyOTPResponseAndLogin(verifyOTPResponse);
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }
    //endregion


    //region TrueCaller
    public void loginTrueCaller(String authCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The auth code and the stored codeVerifier must belong to the same Truecaller
                // attempt for the server exchange to pair them.
                VerifyOTPResponse verifyOTPResponse = APIService.loginWithTrueCaller(activity,
                        authCode,
                        codeVerifier);

                verifyOTPResponseAndLogin(verifyOTPResponse);
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }
    //endregion


    //region Facebook
    private void loginFb(String id_token) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The Facebook access token string is sent under the id_token parameter.
                VerifyOTPResponse verifyOTPResponse = APIService.loginWithFb(activity, id_token);
                verifyOTPResponseAndLogin(verifyOTPResponse);
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }
    //endregion


    private void verifyOTPResponseAndLogin(VerifyOTPResponse verifyOTPResponse) {
        // Moves to the UI thread, then checks isAdded because the fragment may have detached while
        // the network call ran. A non-null login token means success. Otherwise a code of "401"
        // means logout, and anything else shows "No response".
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (verifyOTPResponse != null) {
                        if (verifyOTPResponse.getLoginToken() != null) {

                            Intent intent;

                            // The server's sign-up flag chooses the next screen: new accounts go
                            // to onboarding questions, existing ones go to swiping.
                            if (verifyOTPResponse.getIsSignUp()) {
                                intent = new Intent(activity, OnBoard_Questions_Activity.class);
                            } else {
                                intent = new Intent(activity, SwipeActivity.class);
                            }

                            // The host must be a MainActivity for this cast. Any notification
                            // extras it holds are carried into the next screen.
                            if (((MainActivity) activity).getNotificationExtras() != null) {
                                intent.putExtras(((MainActivity) activity).getNotificationExtras());
                            }

                            // The token is set in memory and persisted under "login-token" before
                            // the next activity starts, so that screen can already read it.
                            Constants.LOGIN_TOKEN = verifyOTPResponse.getLoginToken();

                            SecuredSharedPref.getInstance(activity.getApplicationContext(),
                                            "SharedPreference")
                                    .putString("login-token",
                                            Constants.LOGIN_TOKEN);

                            startActivity(intent);
                            activity.finish();
                        } else if (verifyOTPResponse.getCode().equals("401")) {
                            ViewUtil.logout(activity);
                        } else {
                            Toast.makeText(activity, "No response", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        //Handle fail case
                        Toast.makeText(activity, "No response", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //Handle fail case
                    if (verifyOTPResponse != null && verifyOTPResponse.getCode().equals("401")) {
                        logout = true;
                    } else {
                        Toast.makeText(activity, "No response", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        String idToken = "";
        switch (requestCode) {
            case 100://Truecaller
                // Truecaller results are handed to TcSdk and never set idToken, so no Google login
                // follows from this branch.
                TcSdk.getInstance().onActivityResultObtained(requireActivity(), requestCode,
                        resultCode, data);
                break;
            case REQ_ONE_TAP:
                try {
                    SignInCredential credential = oneTapClient_google.getSignInCredentialFromIntent(data);
                    // The credential may carry no Google ID token; the null check after the switch
                    // covers that.
                    idToken = credential.getGoogleIdToken();

                } catch (ApiException e) {
                    e.printStackTrace();
                    // A cancel only logs, since the user closed the dialog. Network and
                    // invalid-account errors each show their own toast, and any other status shows
                    // a generic one.
                    switch (e.getStatusCode()) {
                        case CommonStatusCodes.CANCELED:
                            Log.d(TAG, "One-tap dialog was closed.");
                            break;
                        case CommonStatusCodes.INTERNAL_ERROR:
                            Log.d(TAG, "One-tap encountered a network error.");
                            Toast.makeText(activity, "Network Error!", Toast.LENGTH_SHORT).show();
                            break;
                        case CommonStatusCodes.INVALID_ACCOUNT:
                            Log.d(TAG, "One-tap encountered an Invalid Account.");
                            Toast.makeText(activity
                                    , "Invalid Account!", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Log.d(TAG, "Couldn't get credential from result."
                                    + e.getLocalizedMessage());
                            Toast.makeText(activity, "Error Occured!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                break;
            case REQ_GOOGLE_DIRECT_SIGN_IN:
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException on failure. That case is only logged, so
                    // idToken stays "".
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    idToken = account.getIdToken();
                } catch (ApiException e) {
                    Log.w(TAG, "Direct Google signInResult:failed code=" + e.getStatusCode() + " "
                            + e.getMessage());
                }
                break;
        }
        // For example, a closed One Tap dialog leaves idToken as "" and nothing is sent; a
        // returned token such as "eyJ..." starts loginGoogle.
        if (idToken != null && !idToken.isEmpty())
            loginGoogle(idToken);
    }
}
