package strangers.chat.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import strangers.chat.Fragments.UserAccount_Fragment;
import strangers.chat.R;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.notification.AppVisibility;

/**
 * Account screen, started for result by Swipe_Fragment. It hosts UserAccount_Fragment in
 * fl_fragment_userAccount, with edit profile and settings replaced in over it.
 */
public class User_Account_Activity extends AppCompatActivity {

    private RelativeLayout rlParentLayoutAct;
    private CardView cvLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__account);
        getSupportActionBar().hide();

        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        cvLoading = findViewById(R.id.cvProgressBar);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_userAccount, new UserAccount_Fragment()).commit();
    }

    /**
     * Back leaves the inner screens first. Leaving the activity returns RESULT_OK like the close
     * button: Swipe_Fragment finishes SwipeActivity on any other result (meant for logout).
     */
    @Override
    public void onBackPressed() {
        if (cvLoading.getVisibility() == View.VISIBLE) return;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void toggleLoading(Boolean show) {
        if (show) {
            cvLoading.setVisibility(View.VISIBLE);
            ViewUtil.enableViews(rlParentLayoutAct, false);
        } else {
            cvLoading.setVisibility(View.GONE);
            ViewUtil.enableViews(rlParentLayoutAct, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppVisibility.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }
}
