/*
 * Holds match lists split into new and old, each starting as an empty LinkedList; Lombok @Data
 * generates the accessors.
 */
package strangers.chat.Message_Objects;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import strangers.chat.Model.common.MatchDTO;

@Data
public class LocalMatchDTO
{
	private List<MatchDTO> newMatchesList = new LinkedList<>();
	private List<MatchDTO> oldMatchesList = new LinkedList<>();
}
