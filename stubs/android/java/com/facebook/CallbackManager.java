// Stand-in for the Facebook SDK's CallbackManager: hands an activity result to the callback
// registered for its request code (see com.facebook.login.LoginManager).
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Returns false when no callback is registered for the request code.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
