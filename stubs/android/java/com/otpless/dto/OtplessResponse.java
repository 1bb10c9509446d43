// Stand-in for OTPless's OtplessResponse: the WhatsApp id of the login, null when cancelled.
package com.otpless.dto;

public class OtplessResponse {
    private final String waId;

    public OtplessResponse(String waId) {
        this.waId = waId;
    }

    public String getWaId() {
        return waId;
    }
}
