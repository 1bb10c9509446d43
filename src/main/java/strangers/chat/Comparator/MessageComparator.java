/*
 * Orders messages newest first by their message time, using the same pattern as the match
 * ordering. A null message or a time that fails to parse makes the pair compare as equal.
 */
package strangers.chat.Comparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import strangers.chat.Model.common.MessageDTO;

public class MessageComparator implements Comparator<MessageDTO> {

    @Override
    public int compare(MessageDTO o1, MessageDTO o2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        if(o1 != null && o2 != null) {
            try
            {
                Date date1 = sdf.parse(o1.getMessageTime());
                Date date2 = sdf.parse(o2.getMessageTime());

                if(date1 != null && date2 != null) {
                    // The comparison is reversed, so a message at 12:00:01 sorts before one at
                    // 12:00:00.
                    return date2.compareTo(date1);
                }
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }
}
