// Stand-in for Truecaller's TcSdkOptions: the callback the stand-in TcSdk answers.
package com.truecaller.android.sdk.oAuth;

import android.content.Context;

public class TcSdkOptions {
    final TcOAuthCallback callback;

    private TcSdkOptions(TcOAuthCallback callback) {
        this.callback = callback;
    }

    public static class Builder {
        private final TcOAuthCallback callback;

        /**
         * The context argument is ignored in this stub and not kept; the options carry only the
         * callback. Truecaller's own Builder keeps the context for the SDK.
         */
        public Builder(Context context, TcOAuthCallback callback) {
            this.callback = callback;
        }

        public TcSdkOptions build() {
            return new TcSdkOptions(callback);
        }
    }
}
