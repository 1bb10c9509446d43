// Stand-in for the Facebook SDK's LoginManager: no Facebook here. It answers with the account
// the start or a test gives it, and as cancelled when none is given.
//
// How the account is given: set LoginManager.standInAccessToken to the Facebook access token
// before the login (null, the default, means no account). logInWithReadPermissions starts the
// login "UI" as an activity for result with LOGIN_REQUEST_CODE; under Robolectric the start or
// test then delivers the result, e.g.
//     shadowOf(activity).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
//             LoginManager.standInResultData());
// and the app hands it to its CallbackManager, which calls onSuccess with the token, or onCancel
// when the result is not RESULT_OK or carries no token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    public static final int LOGIN_REQUEST_CODE = 0xface;
    private static final String EXTRA_ACCESS_TOKEN = "stand-in.facebook.accessToken";

    public static volatile String standInAccessToken = null;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The result data the login screen would send back: it carries standInAccessToken, or
     * nothing when no account is given.
     */
    public static Intent standInResultData() {
        Intent data = new Intent();
        if (standInAccessToken != null) {
            data.putExtra(EXTRA_ACCESS_TOKEN, standInAccessToken);
        }
        return data;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.login.STAND_IN_LOGIN"), LOGIN_REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (resultCode == Activity.RESULT_OK && token != null) {
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            } else {
                callback.onCancel();
            }
        });
    }
}
