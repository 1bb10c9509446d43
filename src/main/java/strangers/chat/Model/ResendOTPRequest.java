/*
 * Holds the id of an earlier OTP; only an all-arguments constructor is generated.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@AllArgsConstructor
public class ResendOTPRequest {
    @Getter
    @Setter
    String otpId;
}
