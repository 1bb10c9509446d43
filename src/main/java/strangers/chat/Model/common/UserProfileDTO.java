/*
 * Carries a user's profile as a mutable Lombok bean: @Data supplies getters, setters, equals,
 * hashCode and toString, and Jackson leaves null fields out of the JSON it writes. copyFields
 * moves values from one instance to another.
 */
package strangers.chat.Model.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserProfileDTO {
    String userId;
    String name;
    List<Image> imageUrls;
    String about;
    List<String> passions;
    List<Work> works;
    List<Education> educations;
    Location currentLocation;
    Location hometown;
    IAM iam;
    SexualOrientation sexualOrientation;
    ShowMe showMe;
    String aliasName;
    Integer age;
    String dob; // Date of Birth
    List<QuestionDTO> questions;
    Integer distance;
    RangeFilter ageRangeFilter;
    RangeFilter distanceRangeFilter;

    /**
     * User's location
     */
    GeoLocation location;
    /**
     * Primitive, so it defaults to false and, unlike the boxed fields, is never null and is never
     * dropped by the NON_NULL rule.
     */
    boolean bUser;
    Boolean premiumUser;
    CoinBalance coinBalance;
    String activeTag;
    LikeDTO likeDTO;
    String fcmToken;
    Long lastOnlineAt;
    Long lastSessionTime;

    /**
     * Assigns each source value to target through setters, so lists and nested objects end up
     * shared by both instances rather than duplicated. lastOnlineAt and lastSessionTime are not
     * copied and keep the target's values. The instance it is called on is not read.
     */
    public void copyFields(UserProfileDTO target, UserProfileDTO source) {
        target.setUserId(source.getUserId());
        target.setName(source.getName());
        target.setImageUrls(source.getImageUrls());
        target.setAbout(source.getAbout());
        target.setPassions(source.getPassions());
        target.setWorks(source.getWorks());
        target.setEducations(source.getEducations());
        target.setCurrentLocation(source.getCurrentLocation());
        target.setHometown(source.getHometown());
        target.setIam(source.getIam());
        target.setSexualOrientation(source.getSexualOrientation());
        target.setShowMe(source.getShowMe());
        target.setAliasName(source.getAliasName());
        target.setAge(source.getAge());
        target.setDob(source.getDob());
        target.setQuestions(source.getQuestions());
        target.setDistance(source.getDistance());
        target.setAgeRangeFilter(source.getAgeRangeFilter());
        target.setDistanceRangeFilter(source.getDistanceRangeFilter());
        target.setLocation(source.getLocation());
        target.setBUser(source.isBUser());
        target.setPremiumUser(source.getPremiumUser());
        target.setCoinBalance(source.getCoinBalance());
        target.setActiveTag(source.getActiveTag());
        target.setLikeDTO(source.getLikeDTO());
        target.setFcmToken(source.getFcmToken());
    }
}
