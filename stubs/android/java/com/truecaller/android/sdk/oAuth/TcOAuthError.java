// Stand-in for Truecaller's TcOAuthError: the stand-in only fails as cancelled, so it carries
// nothing.
package com.truecaller.android.sdk.oAuth;

public class TcOAuthError {
}
