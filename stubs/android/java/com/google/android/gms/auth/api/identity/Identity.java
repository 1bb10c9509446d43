// Stand-in for Google Identity Services' Identity (one-tap sign-in): no Google account
// service here. It answers with the account the start or a test gives it, and as cancelled
// when none is given.
//
// How the account is given: set Identity.standInIdToken to the Google id token before the
// sign-in (null, the default, means no account). The one-tap "UI" is started as an intent
// sender for result (request code 1) and the GoogleSignIn screen as an activity for result
// (request code 2); under Robolectric the start or test then delivers the result, e.g.
//     shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, Identity.standInResultData());
// SignInClient.getSignInCredentialFromIntent and GoogleSignIn.getSignedInAccountFromIntent
// read the id token from that data; without one they answer CANCELED.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.content.Intent;

public class Identity {
    public static final String STAND_IN_EXTRA_ID_TOKEN = "stand-in.google.idToken";

    public static volatile String standInIdToken = null;

    private Identity() {
    }

    public static SignInClient getSignInClient(Activity activity) {
        return new SignInClient(activity);
    }

    /**
     * The result data the sign-in screen would send back: it carries standInIdToken, or
     * nothing when no account is given.
     */
    public static Intent standInResultData() {
        Intent data = new Intent();
        if (standInIdToken != null) {
            data.putExtra(STAND_IN_EXTRA_ID_TOKEN, standInIdToken);
        }
        return data;
    }
}
