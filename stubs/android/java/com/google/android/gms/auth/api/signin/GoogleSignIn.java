// Stand-in for Google Sign-In's GoogleSignIn: no Google account service here. The sign-in
// screen is an Intent to nothing; its result data is the one built by
// Identity.standInResultData(), so the account is the one given in Identity.standInIdToken,
// and with none the sign-in answers CANCELED (see Identity).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(Identity.STAND_IN_EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
