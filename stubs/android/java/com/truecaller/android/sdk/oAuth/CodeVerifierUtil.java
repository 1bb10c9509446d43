// Stand-in for Truecaller's CodeVerifierUtil: PKCE helpers (RFC 7636): a random verifier and
// its S256 challenge, both base64url without padding.
package com.truecaller.android.sdk.oAuth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

public class CodeVerifierUtil {
    public static final Companion Companion = new Companion();

    private CodeVerifierUtil() {
    }

    public static final class Companion {

        private Companion() {
        }

        public String generateRandomCodeVerifier() {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }

        /**
         * Null when SHA-256 is not available.
         */
        public String getCodeChallenge(String codeVerifier) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(codeVerifier.getBytes(StandardCharsets.US_ASCII));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
            } catch (NoSuchAlgorithmException e) {
                return null;
            }
        }
    }
}
