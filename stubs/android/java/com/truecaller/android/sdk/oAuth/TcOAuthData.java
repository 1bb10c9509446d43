// Stand-in for Truecaller's TcOAuthData: the authorization code and the state it answers.
package com.truecaller.android.sdk.oAuth;

public class TcOAuthData {
    private final String authorizationCode;
    private final String state;

    TcOAuthData(String authorizationCode, String state) {
        this.authorizationCode = authorizationCode;
        this.state = state;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getState() {
        return state;
    }
}
