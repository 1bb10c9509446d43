/*
 * Opens the screen that a tapped notification points to, inside the host activity's fragment
 * container. The constructor reads the notification type from the bundle and picks a path. A match
 * notification adds the matches list. A message notification looks up the match by its id and adds
 * that conversation. Each path adds one fragment to the back stack and commits the transaction
 * begun in the constructor.
 */
package strangers.chat.notification;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.AllMatchesFragment;
import strangers.chat.Fragments.OldMatchConversation_Fragment;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.R;
import strangers.chat.Utils.DataUtil;

public class HandleNotifications {
    private Activity activity;
    private FragmentTransaction fragmentTransaction;
    private Bundle bundle;
    private Gson gson = new Gson();
    private static final String TAG = "HandleNotifications";

    public HandleNotifications(Activity activity, Bundle b) {
        this.activity = activity;
        this.bundle = b;

        // The host must be an AppCompatActivity, and both open paths also cast it to
        // SwipeActivity. At most one path commits this single transaction.
        this.fragmentTransaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();

        final String notificationType = b.getString(NotificationConstants.KEY_NOTIFICATION_TYPE);

        // The comparison ignores case, so "message" or "MATCH" both match the enum names. A
        // missing or unknown type commits nothing.
        if (notificationType != null) {
            if (notificationType.equalsIgnoreCase(NotificationType.MESSAGE.toString())) {
                openMessageFragment();
            } else if (notificationType.equalsIgnoreCase(NotificationType.MATCH.toString())) {
                openMatchFragment();
            }
        }
    }

    private void openMatchFragment() {
        final AllMatchesFragment allMatchesFragment = new AllMatchesFragment(true);
        this.fragmentTransaction.add(R.id.fl_fragment_swipe, allMatchesFragment).addToBackStack(null).commit();
        ((SwipeActivity) activity).notificationAlreadyChecked();
    }

    private void openMessageFragment() {
        final String matchId = this.bundle.getString(NotificationConstants.KEY_MATCH_ID);
        // A missing id, or a match DataUtil cannot find, leaves the screen unchanged.
        if (matchId != null) {
            final MatchDTO matchDTO = DataUtil.getMatchDTOByMatchId(matchId);
            if (matchDTO != null) {
                final OldMatchConversation_Fragment oldMatchConversation_fragment = new OldMatchConversation_Fragment(matchDTO);
                this.fragmentTransaction.add(R.id.fl_fragment_swipe, oldMatchConversation_fragment).addToBackStack(null).commit();
                ((SwipeActivity) activity).notificationAlreadyChecked();
            }

        }
    }
}
