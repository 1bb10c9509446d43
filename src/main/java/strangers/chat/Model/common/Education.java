/*
 * Lombok data holder for an institute and graduation year, keyed by id.
 */
package strangers.chat.Model.common;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class Education {
    private String id;
    private String institute;
    private Integer graduationYear;
}
