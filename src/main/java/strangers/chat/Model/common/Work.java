/*
 * One work entry of a profile, built through an all-fields constructor.
 */
package strangers.chat.Model.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Setter;

@Data
@AllArgsConstructor
@Setter
public class Work {

    private String id;
    private String tile;
    private String company;
}
