/*
 * Orders matches newest first, by the time of each match's first message parsed as
 * "yyyy-MM-dd'T'HH:mm:ss". A null match or a time that fails to parse makes the pair compare as
 * equal.
 */
package strangers.chat.Comparator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import strangers.chat.Model.common.MatchDTO;

public class MatchComparator implements Comparator<MatchDTO> {

    @Override
    public int compare(MatchDTO o1, MatchDTO o2) {
        if(o1 != null && o2 != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try
            {
                // Only message 0 of each match is read, so the result depends on how each match's
                // message list is ordered.
                Date date1 = sdf.parse(o1.getMessages().get(0).getMessageTime());
                Date date2 = sdf.parse(o2.getMessages().get(0).getMessageTime());

                if(date1 != null && date2 != null) {
                    // The arguments are swapped so later times come first: a match at 10:05:00
                    // sorts before one at 09:30:00.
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
