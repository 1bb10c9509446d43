/*
 * Verification result holding a login token and a sign-up flag, atop ServiceResponse fields; the
 * boxed flag's accessors are getIsSignUp and setIsSignUp.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class VerifyOTPResponse extends ServiceResponse {

    @Getter
    @Setter
    String loginToken;

    @Getter
    @Setter
    Boolean isSignUp;
}
