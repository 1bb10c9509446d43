// Stand-in for Truecaller's OAuth SDK (TcSdk): no Truecaller here. It answers with the account
// the start or a test gives it, and as cancelled when none is given.
//
// How the account is given: set TcSdk.standInAuthorizationCode to the authorization code before
// the login (null, the default, means no account). getAuthorizationCode starts the Truecaller
// "UI" as an activity for result with REQUEST_CODE (100); under Robolectric the start or test
// then delivers the result, e.g.
//     shadowOf(activity).callOnActivityResult(TcSdk.REQUEST_CODE, Activity.RESULT_OK,
//             TcSdk.standInResultData());
// and the app hands it to onActivityResultObtained, which calls the callback's onSuccess with
// the code and the state set by setOAuthState, or onFailure when the result is not RESULT_OK or
// carries no code. The app itself only offers Truecaller when the package com.truecaller is
// installed (under Robolectric: ShadowPackageManager).
package com.truecaller.android.sdk.oAuth;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public class TcSdk {
    public static final int REQUEST_CODE = 100;
    private static final String EXTRA_AUTHORIZATION_CODE = "stand-in.truecaller.authorizationCode";

    public static volatile String standInAuthorizationCode = null;

    private static TcSdk instance;

    private final TcOAuthCallback callback;
    private String state;

    private TcSdk(TcOAuthCallback callback) {
        this.callback = callback;
    }

    public static void init(TcSdkOptions options) {
        instance = new TcSdk(options.callback);
    }

    /**
     * Null until init and after clear.
     */
    public static TcSdk getInstance() {
        return instance;
    }

    public static void clear() {
        instance = null;
    }

    /**
     * The result data the Truecaller screen would send back: it carries
     * standInAuthorizationCode, or nothing when no account is given.
     */
    public static Intent standInResultData() {
        Intent data = new Intent();
        if (standInAuthorizationCode != null) {
            data.putExtra(EXTRA_AUTHORIZATION_CODE, standInAuthorizationCode);
        }
        return data;
    }

    public boolean isOAuthFlowUsable() {
        return true;
    }

    public void setOAuthState(String state) {
        this.state = state;
    }

    public void setOAuthScopes(String[] scopes) {
    }

    public void setCodeChallenge(String codeChallenge) {
    }

    public void getAuthorizationCode(FragmentActivity activity) {
        activity.startActivityForResult(new Intent("com.truecaller.android.sdk.oAuth.STAND_IN_AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResultObtained(FragmentActivity activity, int requestCode, int resultCode, Intent data) {
        String code = data == null ? null : data.getStringExtra(EXTRA_AUTHORIZATION_CODE);
        if (resultCode == Activity.RESULT_OK && code != null) {
            callback.onSuccess(new TcOAuthData(code, state));
        } else {
            callback.onFailure(new TcOAuthError());
        }
    }
}
