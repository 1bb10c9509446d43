// Stand-in for OTPless's OtplessManager: nothing to set up here.
package com.otpless.views;

import android.app.Activity;

public class OtplessManager {
    private static final OtplessManager INSTANCE = new OtplessManager();

    private OtplessManager() {
    }

    public static OtplessManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
    }
}
