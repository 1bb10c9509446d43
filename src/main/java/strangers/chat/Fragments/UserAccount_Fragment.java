/*
 * Shows the profile held in InMemoryCache.myself: the main photo, a "name, age" line and a
 * location line, filled in onCreateView and again on every onResume. Once the containers have been
 * laid out, two ring indicators are drawn inside the photo and profile-completion areas. Buttons
 * replace the content with the edit-profile or settings fragment on the back stack, or finish the
 * activity with RESULT_OK.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import strangers.chat.CustomViews.ProfileMatchIndicator_CustomView;
import strangers.chat.R;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

public class UserAccount_Fragment extends Fragment {
    private RelativeLayout rl_perProfileCompletionPic, rl_perProfileCompletionText;
    private CardView cv_btnEditProfile2, cv_btnSettings, cv_btnClose;
    private TextView tvNameNAge, tvLocation;
    private ImageView iv_accountPic;
    private Activity activity;

    public UserAccount_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user_account_, container, false);
        activity = requireActivity();

        rl_perProfileCompletionPic = view.findViewById(R.id.rl_profilePic);
        rl_perProfileCompletionText = view.findViewById(R.id.rl_profileCompletion);
        cv_btnEditProfile2 = view.findViewById(R.id.cv_secondBtnEdit);
        cv_btnSettings = view.findViewById(R.id.cv_btnSetting);
        cv_btnClose = view.findViewById(R.id.cv_btnClose);
        tvNameNAge = view.findViewById(R.id.tv_userName);
        tvLocation = view.findViewById(R.id.tv_userLocation);
        iv_accountPic = view.findViewById(R.id.iv_profilePic);

        // When the fragment is not added, none of the views are filled or wired and no retry
        // follows.
        if(isAdded()){
            setProfileDetails();
            // Posted because setProfileCompletion sizes its rings from the container's getWidth
            // and getHeight, which are 0 until layout.
            rl_perProfileCompletionPic.post(new Runnable() {
                @Override
                public void run() {
                    setProfileCompletion();
                }
            });
            setOnClickListeners();
        }


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setProfileDetails();
    }

    /**
     * Each part is set only when its source is non-null; missing data leaves whatever the view
     * already shows.
     */
    private void setProfileDetails(){
        if(InMemoryCache.myself != null){
            if(InMemoryCache.myself.getImageUrls()!=null){
                ViewUtil.setMainPhoto(activity,iv_accountPic,InMemoryCache.myself);
            }
            if(InMemoryCache.myself.getName()!=null && InMemoryCache.myself.getAge()!=null){
                String userInfo = InMemoryCache.myself.getName() + ", " + InMemoryCache.myself.getAge();
                tvNameNAge.setText(userInfo);
            }
            if(InMemoryCache.myself.getLocation()!=null){
                String city = InMemoryCache.myself.getLocation().getCity();
                String state = InMemoryCache.myself.getLocation().getState();
                String country = InMemoryCache.myself.getLocation().getCountry();
                // Joins the non-empty parts: city, state and country give "city, state, country";
                // without a state it is "city, country"; without a city it is "state, country";
                // otherwise country alone is shown, even if null or empty. Example: city "Pune",
                // an empty state and country "India" give "Pune, India".
                if(city!=null && !city.isEmpty() && state!=null&& !state.isEmpty() && country !=null && !country.isEmpty())
                    country = city+", "+state+", "+country;
                else if(city!=null && !city.isEmpty() && country !=null && !country.isEmpty())
                    country = city+", "+country;
                else if(state!=null&& !state.isEmpty() && country !=null && !country.isEmpty())
                    country = state+", "+country;
                tvLocation.setText(country);
            }
        }
    }

    private void setOnClickListeners(){
        // Edit and settings taps replace the content of fl_fragment_userAccount and add the change
        // to the back stack, so Back returns here.
        cv_btnEditProfile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfile_Fragment editProfile_Fragment = new EditProfile_Fragment();
                ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_userAccount, editProfile_Fragment, "fragment_editProfile").addToBackStack(null).commit();
            }
        });
        cv_btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Settings_Fragment settings_Fragment = new Settings_Fragment();
                ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_userAccount, settings_Fragment, "fragment_settings").addToBackStack(null).commit();
            }
        });
        cv_btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the hosting activity and reports RESULT_OK to its caller.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    /**
     * Adds one ring inside each container, inset 2 dp on every side: a 3 dp ring in 0xFFA856FA
     * over the photo and a 2 dp white ring over the completion area, each given 70 and a
     * transparent second colour. Example: a 100 px square container with dpToPx 2 gets the rect
     * (4, 4, 96, 96).
     */
    private void setProfileCompletion() {
        float stroke = 3* MeasureUtils.dpToPx;
        float empty = 2* MeasureUtils.dpToPx;
        RectF rectF = new RectF();
        rectF.set(empty, empty,rl_perProfileCompletionPic.getWidth()-empty,rl_perProfileCompletionPic.getHeight()-empty);
        ProfileMatchIndicator_CustomView matchIndicator_customView = new ProfileMatchIndicator_CustomView(activity, 70, rectF,0xFFA856FA,0x00FFFFFF,stroke);
        rl_perProfileCompletionPic.addView(matchIndicator_customView);

        float stroke_text = 2* MeasureUtils.dpToPx;
        float empty_text = 2* MeasureUtils.dpToPx;
        RectF rectFtext = new RectF();
        rectFtext.set(empty_text, empty_text,rl_perProfileCompletionText.getWidth()-empty_text,rl_perProfileCompletionText.getHeight()-empty_text);
        ProfileMatchIndicator_CustomView matchIndicator_customView_text = new ProfileMatchIndicator_CustomView(activity, 70, rectFtext,0xFFFFFFFF,0x00FFFFFF,stroke_text);
        rl_perProfileCompletionText.addView(matchIndicator_customView_text);
    }
}
