/*
 * Shows a user profile as a single RecyclerView row. onCreateViewHolder inflates the layout,
 * caches its containers in fields and, when a profile was given, fills them once through
 * setParameters. Interests become fixed-width tiles in a GridLayout, while gender, age and
 * location become three equally weighted cells. Four info rows with no content are added, then
 * their container is hidden. onBindViewHolder does nothing, so content is set only at creation.
 */
package strangers.chat.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.R;
import strangers.chat.Utils.MeasureUtils;

public class Adapter_User_Details extends RecyclerView.Adapter<Adapter_User_Details.RecyclerViewHolder> {

    private Context context;
    private UserProfileDTO userProfileDTO;
    private GridLayout gl_interests;
    private LinearLayout ll_userAgeGender;
    private LinearLayout ll_userOtherInfo;
    private TextView tv_about;
    /**
     * Pixels per dp, copied from MeasureUtils at construction and used for the interest tile
     * margins.
     */
    private float dpToPx;

    public Adapter_User_Details(Context context, UserProfileDTO userProfileDTO) {
        this.context = context;
        this.userProfileDTO = userProfileDTO;
        this.dpToPx = MeasureUtils.dpToPx;
    }

    @NonNull
    @Override
    public Adapter_User_Details.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.adapter_item_recycler_view_user_details, null);
        gl_interests = view.findViewById(R.id.gl_interests);
        ll_userAgeGender = view.findViewById(R.id.ll_genderAge);
        ll_userOtherInfo = view.findViewById(R.id.ll_userOtherInfo);
        tv_about = view.findViewById(R.id.tv_about);
        if(userProfileDTO != null){
            setParameters();
        }
        return new Adapter_User_Details.RecyclerViewHolder(view);
    }

    private void setParameters() {
        if (userProfileDTO.getAbout() != null) {
            tv_about.setText(userProfileDTO.getAbout());
        }

        // for interests
        if(userProfileDTO.getPassions().size() > 0) {
            for (int i = 0; i < userProfileDTO.getPassions().size(); i++) {
                // The cast requires the context to be an Activity.
                View view1 = ((Activity)context).getLayoutInflater().inflate(R.layout.interests_item_user_details, null);
                TextView textView = view1.findViewById(R.id.tv_hobbyName);
                textView.setText(userProfileDTO.getPassions().get(i));
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                // Each tile is screenWidth / 2.5 wide, e.g. 1080 px gives 432 px; margins are 8 dp
                // on the sides and 5 dp above and below, e.g. 24 and 15 px at 3 px per dp.
                param.width = (int) (MeasureUtils.screenWidth / 2.5f);
                param.height = GridLayout.LayoutParams.WRAP_CONTENT;
                int left = (int) (8 * dpToPx);
                int top = (int) (5 * dpToPx);
                int right = (int) (8 * dpToPx);
                int bottom = (int) (5 * dpToPx);
                param.setMargins(left, top, right, bottom);
                view1.setLayoutParams(param);
                gl_interests.addView(view1);
            }
        }
        // for age gender and location details of user
        for(int i=0;i<3;i++){
            View view1 = ((Activity)context).getLayoutInflater().inflate(R.layout.user_details_age_gender_items_layout, null);
            // Width 0 with weight 1 splits the row equally among the three cells.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
            view1.setLayoutParams(param);
            ImageView imgView = view1.findViewById(R.id.iv_icon);
            TextView tv_title = view1.findViewById(R.id.tv_title);
            TextView tv_text = view1.findViewById(R.id.tv_text);
            if(i == 0){
                // The icon is chosen by a case-insensitive match on "Man" or "Woman"; any other
                // value gets the other-gender icon.
                if(userProfileDTO.getIam().toString().equalsIgnoreCase("Man")) {
                    imgView.setImageResource(R.drawable.male_gender_icon);
                }else if(userProfileDTO.getIam().toString().equalsIgnoreCase("Woman")) {
                    imgView.setImageResource(R.drawable.female_gender_icon);
                }
                else {
                    imgView.setImageResource(R.drawable.other_gender_icon);
                }
                tv_title.setText("Gender");
                tv_text.setText(userProfileDTO.getIam().toString());
            }
            else if(i == 1){
                imgView.setImageResource(R.drawable.calender);
                tv_title.setText("Age");
                tv_text.setText(String.valueOf(userProfileDTO.getAge()));
            }else{
                imgView.setImageResource(R.drawable.location_icon_swipe_activity);
                tv_title.setText("Location");
                // Shows "City, Country" when a location exists, otherwise "Unknown".
                tv_text.setText((userProfileDTO.getLocation() != null) ? (userProfileDTO.getLocation().getCity()+", "+userProfileDTO.getLocation().getCountry()) : "Unknown");
            }
            ll_userAgeGender.addView(view1);
        }

        // for extra user info
        for(int i = 0; i < 4; i++){
            View view1 = ((Activity)context).getLayoutInflater().inflate(R.layout.user_details_other_info_layout, null);
            if(i == 3){
                //hide divider
                view1.findViewById(R.id.tv_line).setVisibility(View.GONE);
            }
            ll_userOtherInfo.addView(view1);
        }
        // The whole info block is hidden after it is filled.
        ll_userOtherInfo.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Empty because the content was set in onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull Adapter_User_Details.RecyclerViewHolder holder, int position) {

    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
