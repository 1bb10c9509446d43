/*
 * Pairs an OTP id with a numeric value; only the two-argument constructor exists, since the
 * explicit constructor annotation stops @Data from adding its own.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@AllArgsConstructor
public class VerifyOTPRequest {
    @Getter
    @Setter
    String otpId;
    @Getter
    @Setter
    Integer otpValue;
}
