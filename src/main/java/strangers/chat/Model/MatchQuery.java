package strangers.chat.Model;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;
import strangers.chat.Model.common.Location;
import strangers.chat.Model.common.RangeFilter;

/**
 * No no-arg constructor exists, so build via builder(). The lower dob bound sets the oldest
 * allowed age.
 */
@Data
@Builder
public class MatchQuery {
    private String userId;

    /**
     * Lower bound of the date of birth range, used for age filtering
     */
    private LocalDate lowerDobDate;

    /**
     * Upper bound of the date of birth range, used for age filtering
     */
    private LocalDate upperDobDate;

    /**
     * Range filter for the distance
     */
    private RangeFilter distanceRangeFilter;

    /**
     * Current location of user
     */
    private Location currentLocation;
}
