/*
 * List of user profiles plus a remaining-time string, on top of ServiceResponse fields; any null
 * field, such as an unset profile list, is left out of the JSON.
 */
package strangers.chat.Model;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import strangers.chat.Model.common.UserProfileDTO;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SwipeUserProfileResponse extends ServiceResponse {
    private List<UserProfileDTO> profiles;
    private String timeRemaining;
}
