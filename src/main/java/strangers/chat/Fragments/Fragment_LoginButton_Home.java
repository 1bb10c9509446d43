/*
 * Login home screen with two buttons: one opens the dating login inside this screen's container,
 * and the other starts RandomChatActivity. A remote config flag, read when the view is built,
 * decides whether the random-chat button is shown.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;

public class Fragment_LoginButton_Home extends Fragment {

    private CardView cv_btnStartDating, cv_btnChatWithStranger;
    private Activity activity;

    private int randomChatClicks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment__login__home, container, false);
        activity = requireActivity();
        cv_btnStartDating = view.findViewById(R.id.cv_btnStartDating);
        cv_btnChatWithStranger = view.findViewById(R.id.cv_btnChatWithStranger);

        setClickListeners();
        return view;
    }

    private void setClickListeners() {
        boolean showRandomChatWithoutLogin = RemoteConfigService.getInstance().getShowRandomChatWithoutLogin();
        // INVISIBLE hides the button but keeps its space in the layout, so the other button does
        // not shift.
        if(showRandomChatWithoutLogin)
                cv_btnChatWithStranger.setVisibility(View.VISIBLE);
        else
                cv_btnChatWithStranger.setVisibility(View.INVISIBLE);

        cv_btnStartDating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of flLoginButtons with the dating login fragment and
                // records the transaction on the back stack, so Back restores these buttons. The
                // four animations are enter, exit, pop-enter and pop-exit, in that order.
                Fragment_Login_Dating login_dating = new Fragment_Login_Dating();
                ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_left, R.anim.fade_in, R.anim.fade_out)
                        .addToBackStack(null)
                        .replace(R.id.flLoginButtons, login_dating)
                        .commit();
            }
        });
        cv_btnChatWithStranger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the random chat screen as a new activity on top of this one.
                Intent intent = new Intent(activity, RandomChatActivity.class);
                startActivity(intent);
            }
        });
    }
}
