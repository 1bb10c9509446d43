// Stand-in for Google Identity Services' SignInClient: beginSignIn always opens the stand-in
// one-tap "UI" (a PendingIntent to nothing); the account comes back in the result data built
// by Identity.standInResultData() (see Identity).
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Intent intent = new Intent("com.google.android.gms.auth.api.identity.STAND_IN_ONE_TAP");
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forResult(new BeginSignInResult(pendingIntent));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String idToken = data == null ? null : data.getStringExtra(Identity.STAND_IN_EXTRA_ID_TOKEN);
        if (idToken == null) {
            throw new ApiException(Status.RESULT_CANCELED);
        }
        return new SignInCredential(idToken);
    }
}
