/*
 * Describes one question: its title, key, input type, options and whether it can be skipped.
 */
package strangers.chat.Model.common;

import java.util.List;

import lombok.Data;

@Data
public class QuestionDTO {
    String title;
    String key;
    QuestionType type;
    List<String> options;
    Boolean skippable;

}
