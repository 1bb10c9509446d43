/*
 * Service response with four lists: MatchDTO matches, plus profiles for friend requests received,
 * friend requests sent, and liked-by profiles. The Lombok no-argument constructor leaves every
 * list null; the four-argument one stores each list as passed, in that order.
 */
package strangers.chat.Model;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.UserProfileDTO;

@Getter
@Setter
@NoArgsConstructor
public class MatchResponse extends ServiceResponse {

    List<MatchDTO> matchList;
    List<UserProfileDTO> friendRequestReceived;
    List<UserProfileDTO> friendRequestSent;
    List<UserProfileDTO> likedByProfiles;

    public MatchResponse(List<MatchDTO> matchList, List<UserProfileDTO> friendRequestReceived, List<UserProfileDTO> friendRequestSent, List<UserProfileDTO> likedByProfiles) {
        this.matchList = matchList;
        this.friendRequestReceived = friendRequestReceived;
        this.friendRequestSent = friendRequestSent;
        this.likedByProfiles = likedByProfiles;
    }
}
