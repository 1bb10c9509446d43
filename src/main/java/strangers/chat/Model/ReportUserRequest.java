/*
 * Carries a report against another user: the reported user's id and a free-text description, with
 * Lombok data methods.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ReportUserRequest {
    private String userId;
    private String description;
}
