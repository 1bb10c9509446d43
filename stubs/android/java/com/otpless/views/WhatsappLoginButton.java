// Stand-in for OTPless's WhatsappLoginButton: no WhatsApp here. A plain clickable view with no
// drawing of its own (what lies under it shows through). It answers with the account the start
// or a test gives it, and as cancelled when none is given.
//
// How the account is given: set WhatsappLoginButton.standInWaId to the WhatsApp id before the
// click (null, the default, means no account). A click then calls the result callback at once
// with an OtplessResponse carrying that waId, or a null waId when none is given.
package com.otpless.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.otpless.dto.OtplessResponse;

public class WhatsappLoginButton extends View {
    public static volatile String standInWaId = null;

    private OtplessUserDetailCallback resultCallback;

    public WhatsappLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (resultCallback != null) {
                resultCallback.onOtplessUserDetail(new OtplessResponse(standInWaId));
            }
        });
    }

    public void setResultCallback(OtplessUserDetailCallback callback) {
        this.resultCallback = callback;
    }
}
