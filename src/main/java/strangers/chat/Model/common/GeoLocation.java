/*
 * Lombok supplies public accessors for these package-private type, coordinate and place fields.
 */
package strangers.chat.Model.common;

import lombok.Data;
import lombok.ToString;

@Data

@ToString
public class GeoLocation {
    String type;
    Double[] coordinates;
    String city;
    String state;
    String country;
}
