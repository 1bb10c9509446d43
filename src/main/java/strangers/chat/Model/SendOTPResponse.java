/*
 * Extends ServiceResponse with an OTP id and two retry figures; the Lombok all-args constructor
 * takes only these three fields, not inherited ones.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
public class SendOTPResponse extends ServiceResponse {
    @Getter
    @Setter
    private String otpId;
    @Getter
    @Setter
    private Integer retryDisableDuration;
    @Getter
    @Setter
    private Integer retryCount;
}
