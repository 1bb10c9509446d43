/*
 * Service response carrying one user profile; its only declared constructor takes that profile,
 * and Jackson omits the profile from serialized output when it is null.
 */
package strangers.chat.Model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import strangers.chat.Model.common.UserProfileDTO;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GetUserProfileResponse extends ServiceResponse {

    UserProfileDTO userProfileDTO;

    public GetUserProfileResponse(UserProfileDTO userProfileDTO) {
        this.userProfileDTO = userProfileDTO;
    }
}
