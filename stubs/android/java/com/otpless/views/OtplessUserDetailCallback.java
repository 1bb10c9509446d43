// Stand-in for OTPless's result callback: told the outcome of a WhatsApp login.
package com.otpless.views;

import com.otpless.dto.OtplessResponse;

public interface OtplessUserDetailCallback {
    void onOtplessUserDetail(OtplessResponse response);
}
