/*
 * Request body holding just a mobile number, with Lombok accessors plus empty and one-argument
 * constructors.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
public class SendOTPRequest {
    @Getter
    @Setter
    private String mobileNo;
}
