/*
 * Builds a single-choice picker of three gender cards (Man, Woman, Other) in a grid and reports
 * the choice. createSelectGenderBox inflates the cards and fills four parallel arrays indexed 0 to
 * 2. setListeners must run after it, because its click handlers read those arrays. A tap
 * highlights the tapped card, resets the other two and posts true to the shared
 * OnBoardQuesFragObserver. getGender later reads the selection back from whichever check icon is
 * visible.
 */
package strangers.chat.Fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import strangers.chat.Model.common.IAM;
import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;
import strangers.chat.Utils.MeasureUtils;

public class SelectGender_Fragment extends Fragment {

    /**
     * Parallel arrays: slot i of each holds the views of card i, where 0 is Man, 1 is Woman and 2
     * is Other; every slot is null until onCreateView has run.
     */
    private CardView[] cv_genders = new CardView[3];
    private RelativeLayout[] rl_bg_genderIcons = new RelativeLayout[3], rl_bg_btnGenders = new RelativeLayout[3];
    private TextView[] tv_genderNames = new TextView[3];
    private ImageView[] iv_checkBoxes = new ImageView[3];
    private GridLayout gridLayout;

    public SelectGender_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_gender, container, false);

        gridLayout = view.findViewById(R.id.gridLayout);

        createSelectGenderBox();
        setListeners();

        return view;
    }


    private void setListeners() {

        for (int index = 0; index < cv_genders.length; index++) {

            final int outerIndex = index;
            cv_genders[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every card is restyled on each tap, so only the tapped card ends up
                    // selected, whatever was selected before.
                    for (int innerIndex = 0; innerIndex < cv_genders.length; innerIndex++) {

                        if (innerIndex == outerIndex) {

                            rl_bg_btnGenders[innerIndex].setVisibility(View.VISIBLE);
                            rl_bg_genderIcons[innerIndex].setBackground(
                                    getResources().getDrawable(R.drawable.bg_main_color_gradient));
                            cv_genders[innerIndex].setElevation(4.0f);
                            iv_checkBoxes[innerIndex].setVisibility(View.VISIBLE);
                            tv_genderNames[innerIndex].setTextAppearance(R.style.heading_bold_16);

                        } else {

                            rl_bg_btnGenders[innerIndex].setVisibility(View.INVISIBLE);
                            // Unselected style: a plain color background, no elevation, a hidden
                            // check icon and the lighter text style.
                            rl_bg_genderIcons[innerIndex].setBackgroundColor(getResources().getColor(R.color.sub_heading));
                            cv_genders[innerIndex].setElevation(0);
                            iv_checkBoxes[innerIndex].setVisibility(View.INVISIBLE);
                            tv_genderNames[innerIndex].setTextAppearance(R.style.subheading_medium_16);

                        }

                    }

                    // Posted on every tap, including a second tap on the card that is already
                    // selected.
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(true);

                }
            });

        }

    }

    private void createSelectGenderBox() {

        // Each cell is a square one third of the screen width; on a 1080 px screen that is 360 by
        // 360 px, before the 15 dp side margins and the 20 dp top and bottom margins.
        int gridItemWidth = (int) (MeasureUtils.screenWidth / 3f);

        for (int index = 0; index < 3; index++) {

            // Inflated without a parent, so the grid params set below are the only layout params
            // the card gets.
            View gender_contents = getLayoutInflater().inflate(R.layout.gender_contents, null);

            ImageView iv_genderIcon = gender_contents.findViewById(R.id.iv_genderIcon);
            TextView tv_genderName = gender_contents.findViewById(R.id.tv_gender);
            RelativeLayout rl_genderIcon = gender_contents.findViewById(R.id.rl_backgroundGenderIcon);
            RelativeLayout rl_checBoxes = gender_contents.findViewById(R.id.rl_backgroundBtnGender);
            ImageView iv_checkbox= gender_contents.findViewById(R.id.iv_checkIcon);

            if (index == 0) {

                iv_genderIcon.setImageResource(R.drawable.male_gender_icon);
                // These labels are passed to IAM.valueOf later, so each one must match an IAM
                // constant name exactly.
                tv_genderName.setText("Man");

            } else if (index == 1) {

                iv_genderIcon.setImageResource(R.drawable.female_gender_icon);
                tv_genderName.setText("Woman");

            } else {

                iv_genderIcon.setImageResource(R.drawable.other_gender_icon);
                tv_genderName.setText("Other");

            }
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

            layoutParams.width = gridItemWidth;
            layoutParams.height = gridItemWidth;

            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.setMargins((int) (MeasureUtils.dpToPx * 15),
                    (int) (MeasureUtils.dpToPx * 20),
                    (int) (MeasureUtils.dpToPx * 15),
                    (int) (MeasureUtils.dpToPx * 20));

            gender_contents.setLayoutParams(layoutParams);

            tv_genderNames[index] = tv_genderName;
            rl_bg_btnGenders[index] = rl_checBoxes;
            rl_bg_genderIcons[index] = rl_genderIcon;
            iv_checkBoxes[index] = iv_checkbox;
            // The cast requires the root of gender_contents to be a CardView.
            cv_genders[index] = (CardView) gender_contents;

            gridLayout.addView(gender_contents);

        }

    }

    /**
     * Returns the IAM of the first card whose check icon is visible, or null if none is visible.
     * Call it only after onCreateView, because the arrays hold null until then. valueOf throws
     * IllegalArgumentException for a label that matches no constant.
     */
    public IAM getGender() {

        for (int index = 0; index < iv_checkBoxes.length; index++) {

            if (iv_checkBoxes[index].getVisibility() == View.VISIBLE) {
                return IAM.valueOf(tv_genderNames[index].getText().toString());
            }
        }

        return null;
    }
}
