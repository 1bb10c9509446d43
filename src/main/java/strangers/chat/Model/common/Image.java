/*
 * Holds a position, id and URL; only the all-arguments constructor exists.
 */
package strangers.chat.Model.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

@Data
@ToString
@AllArgsConstructor
public class Image {
    private Integer position;
    private Integer id;
    private String url;

}
