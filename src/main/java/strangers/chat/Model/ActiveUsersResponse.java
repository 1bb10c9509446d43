/*
 * Service response carrying a list of user profiles; Jackson omits null fields, including an unset
 * list, when serializing.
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
public class ActiveUsersResponse extends ServiceResponse {
    private List<UserProfileDTO> userProfileDTOList;

}
