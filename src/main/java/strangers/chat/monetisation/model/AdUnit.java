/*
 * Settings for a single ad unit; Lombok @Data generates getters, setters and equals.
 */
package strangers.chat.monetisation.model;

import lombok.Data;

@Data
public class AdUnit {

    private String id;
    private String name;
    private String format;
    private Integer actionsCount;
    private Integer timeSeconds;
    private boolean disabled;
}
