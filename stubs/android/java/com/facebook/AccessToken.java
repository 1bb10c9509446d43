// Stand-in for the Facebook SDK's AccessToken: the access token string of the given account.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
