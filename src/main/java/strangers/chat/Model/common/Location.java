/*
 * Boxed latitude and longitude, so either can be null, plus city and state.
 */
package strangers.chat.Model.common;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Location {
    private Double latitude;
    private Double longitude;
    private String city;
    private String state;

}
