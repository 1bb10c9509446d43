/*
 * Drives a single-row settings screen: one inflated layout holds the back button, show-me choice,
 * age and distance sliders, logout, delete-account and policy links. onCreateViewHolder caches
 * those views in adapter fields and fills them from the given profile. onBindViewHolder then wires
 * listeners that read the same fields, so creation must come before binding. Dragging a slider
 * updates the rf_age or rf_distance working copy and its label. Releasing it sends a partial
 * profile update on the shared thread pool, then on the UI thread either commits the range to the
 * profile and InMemoryCache.myself, logs out on 401, or restores the last saved range.
 */
package strangers.chat.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;

import strangers.chat.Activities.User_Account_Activity;
import strangers.chat.Activities.WebViewActivity;
import strangers.chat.Constants;
import strangers.chat.DialogBox.DialogBox_Show_Me;
import strangers.chat.DialogBox.LoadingDialogBox;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.common.RangeFilter;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.notification.AppVisibility;

/**
 * The adapter has exactly one row (getItemCount returns 1), which is why view references can live
 * in adapter fields instead of in the holder.
 */
public class Adapter_Settings extends RecyclerView.Adapter<Adapter_Settings.RecyclerViewHolder>{

    private Activity activity;
    private float dpToPx;
    private RelativeLayout rl_deleteAccount, rl_showMePref, rl_PrivacyPolicy, rl_TnC;
    private TextView tv_showMePref, tv_distancePref, tv_agePref;
    private CardView cv_logout, cv_btnBackSettings;
    private RangeSlider rs_distance, rs_age;
    /**
     * Working copies of the age and distance ranges, changed by the slider listeners while
     * dragging; they are separate objects from the profile's filters and are copied into the
     * profile only after a 200 response. They stay null when the profile lacks that filter.
     */
    private RangeFilter  rf_distance, rf_age;
    private IDialogBox_ShowMe_Listener showMe_listener;
    /**
     * Last saved profile state: the sliders are restored from it when an update fails.
     */
    private UserProfileDTO userProfileDTO;
    private SecuredSharedPref sharedPref;
    public Adapter_Settings(Activity activity,UserProfileDTO profileDTO) {
        this.activity=activity;
        this.userProfileDTO=profileDTO;
        // Opened by the name "SharedPreference" on the application context, the same name the
        // logout handler uses when it clears the login token.
        this.sharedPref = SecuredSharedPref.getInstance(activity.getApplicationContext(), "SharedPreference");
    }

    @NonNull
    @Override
    public Adapter_Settings.RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row gets no layout params from the RecyclerView.
        View view = View.inflate(activity, R.layout.adapter_item_recycler_view_settings, null);

        //Back button
        cv_btnBackSettings = view.findViewById(R.id.cv_btnBackSettings);

        //RelativeLayouts
        rl_deleteAccount = view.findViewById(R.id.rl_deleteAccount);
        rl_showMePref = view.findViewById(R.id.rl_showMePreference);

        //Text Views
        tv_showMePref = view.findViewById(R.id.tv_showMePref);
        tv_distancePref = view.findViewById(R.id.tv_distancePref);
        tv_agePref = view.findViewById(R.id.tv_agePref);
        cv_logout = view.findViewById(R.id.cvLogout);

        //Sliders Age & Dist
        rs_distance = view.findViewById(R.id.range_slider_dist);
        rs_age = view.findViewById(R.id.range_slider_age);
        //privacy policy & tnc btns
        rl_PrivacyPolicy=view.findViewById(R.id.rl_btnPrivacyPolicy);
        rl_TnC=view.findViewById(R.id.rl_btnTnC);
        //slider
        int activeTrackColor = activity.getResources().getColor(R.color.purple);
        int backgroundTrackColor = activity.getResources().getColor(R.color.light_purple);
        rs_age.setTrackActiveTintList(ColorStateList.valueOf(activeTrackColor));
        rs_age.setTrackInactiveTintList(ColorStateList.valueOf(backgroundTrackColor));
        rs_age.setThumbTintList(ColorStateList.valueOf(activeTrackColor));
        rs_distance.setTrackActiveTintList(ColorStateList.valueOf(activeTrackColor));
        rs_distance.setTrackInactiveTintList(ColorStateList.valueOf(backgroundTrackColor));
        rs_distance.setThumbTintList(ColorStateList.valueOf(activeTrackColor));
        //initialize parameters
        if(userProfileDTO!= null){
            LoadingDialogBox loadingDialogBox= new LoadingDialogBox(activity);
            loadingDialogBox.showLoadingDialogBox();
            setDetails();
            loadingDialogBox.hideLoadingDialogBox();
        }

        return new Adapter_Settings.RecyclerViewHolder(view);
    }
    /**
     * Copies each present preference into its slider and label; the toString().isEmpty() checks
     * skip a value whose text form is empty.
     */
    private void setDetails(){
        //Age range
        if(userProfileDTO.getAgeRangeFilter()!=null && !userProfileDTO.getAgeRangeFilter().toString().isEmpty()){
            // A fresh RangeFilter, so drags change this copy and not the profile's own filter
            // until the server accepts them.
            rf_age=new RangeFilter(userProfileDTO.getAgeRangeFilter().getLower(),userProfileDTO.getAgeRangeFilter().getUpper());
            // The age slider spans 18 to 100; the bounds are set before the values that must lie
            // inside them, e.g. a stored 25 and 40.
            rs_age.setValueFrom(18);
            rs_age.setValueTo(100);
            rs_age.setValues((float) userProfileDTO.getAgeRangeFilter().getLower(),(float) userProfileDTO.getAgeRangeFilter().getUpper());
            // Thumb labels drop the fraction, e.g. 24.0 shows as 24.
            rs_age.setLabelFormatter(new LabelFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            // Builds a label such as "25 - 40 yr".
            String rangeLabel=userProfileDTO.getAgeRangeFilter().getLower()+" - "+userProfileDTO.getAgeRangeFilter().getUpper()+" yr";
            tv_agePref.setText(rangeLabel);
        }
        //Dist Range
        if(userProfileDTO.getDistanceRangeFilter()!=null && !userProfileDTO.getDistanceRangeFilter().toString().isEmpty()){
            rf_distance=new RangeFilter(userProfileDTO.getDistanceRangeFilter().getLower(),userProfileDTO.getDistanceRangeFilter().getUpper());
            // Distance keeps the bounds from the layout; of these two calls, the second sets the
            // thumbs to the stored range.
            rs_distance.setValues((float)0,(float)500);
            rs_distance.setValues((float) userProfileDTO.getDistanceRangeFilter().getLower(),(float) userProfileDTO.getDistanceRangeFilter().getUpper());
            rs_distance.setLabelFormatter(new LabelFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.valueOf((int) value);
                }
            });
            // Builds a label such as "0 - 50 km".
            String rangeLabel=userProfileDTO.getDistanceRangeFilter().getLower()+" - "+userProfileDTO.getDistanceRangeFilter().getUpper()+" km";
            tv_distancePref.setText(rangeLabel);
        }
        //show me
        if(userProfileDTO.getShowMe()!=null && !userProfileDTO.getShowMe().toString().isEmpty()){
            // The show-me label shows the profile value's text form.
            tv_showMePref.setText(userProfileDTO.getShowMe().toString());
        }
    }
    /**
     * Listeners are attached at each bind, but they act on the fields cached in onCreateViewHolder
     * and not on the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull Adapter_Settings.RecyclerViewHolder holder, int position) {
        setListeners(holder);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    private void setListeners(Adapter_Settings.RecyclerViewHolder holder) {
        //Back button Listener
        cv_btnBackSettings.setOnClickListener(view -> ((User_Account_Activity)(activity)).getSupportFragmentManager().popBackStack());
        //Delete account Button Listener
        rl_deleteAccount.setOnClickListener(view -> {
                openDeleteAccountDialogBox();
        });
        // Show me listener
        showMe_listener= new IDialogBox_ShowMe_Listener() {
            @Override
            public void setShowMeText(String text) {
                tv_showMePref.setText(text);
            }
        };
        rl_showMePref.setOnClickListener(view -> {
            // The dialog receives the current label text as its starting value.
            DialogBox_Show_Me showMe = new DialogBox_Show_Me(activity,tv_showMePref.getText().toString(),showMe_listener);
            showMe.show();
        });

        //Sliders Listeners
        //Age Range Slider
        rs_age.addOnChangeListener((slider, value, fromUser) -> {
            rf_age.setLower((int)slider.getValues().get(0).floatValue());
            rf_age.setUpper((int)slider.getValues().get(1).floatValue());
            String textRangeLabel=(int)slider.getValues().get(0).floatValue()+" - "+(int)slider.getValues().get(1).floatValue()+" yr";
            tv_agePref.setText(textRangeLabel);
        });
        rs_age.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
                //empty
            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                // New DTO with only the age range set, used as the body of the partial update.
                UserProfileDTO updateUserProfile= new UserProfileDTO();
                updateUserProfile.setAgeRangeFilter(rf_age);
                // Compares object identity; rf_age is built as a separate object in setDetails and
                // the profile later receives fresh copies, so the two differ.
                if(rf_age != userProfileDTO.getAgeRangeFilter()){
                    //call service to update the profile
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The request runs on the pool thread, and the response is handled on
                            // the UI thread because the branches touch views.
                            ServiceResponse serviceResponse = APIService.updateUserProfile(activity,updateUserProfile);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any code containing "200" counts as success; fresh copies
                                    // are stored so that later drags of rf_age do not change the
                                    // saved profile or InMemoryCache.myself.
                                    if(serviceResponse!=null && serviceResponse.getCode().contains("200")){
                                        userProfileDTO.setAgeRangeFilter(new RangeFilter(rf_age.getLower(),rf_age.getUpper()));
                                        InMemoryCache.myself.setAgeRangeFilter(new RangeFilter(rf_age.getLower(),rf_age.getUpper()));
                                    }
                                    else if(serviceResponse!=null && serviceResponse.getCode().equals("401")){
                                        // A 401 ends the session through ViewUtil.logout.
                                        ViewUtil.logout(activity);
                                    }
                                    else{
                                        // A null response or any other code reverts the slider and
                                        // label to the saved range, e.g. a rejected 30-50 drag
                                        // goes back to 25-40.
                                        Toast.makeText(activity,"Error updating age", Toast.LENGTH_SHORT).show();
                                        rs_age.setValues((float)userProfileDTO.getAgeRangeFilter().getLower(), (float)userProfileDTO.getAgeRangeFilter().getUpper());
                                        String lastPreference=userProfileDTO.getAgeRangeFilter().getLower()+" - "+userProfileDTO.getAgeRangeFilter().getUpper()+" yr";
                                        tv_agePref.setText(lastPreference);
                                    }
                                }
                            });
                        }
                    };
                    // Queued on the shared pool so the network call stays off the main thread.
                    CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
                }
            }
        });
        //Distance Range Slider
        rs_distance.addOnChangeListener((slider, value, fromUser) -> {
            // Same as the age slider: truncated thumb values go into rf_distance and the km label
            // while dragging.
            rf_distance.setLower((int)slider.getValues().get(0).floatValue());
            rf_distance.setUpper((int)slider.getValues().get(1).floatValue());
            String textRangeLabel=(int)slider.getValues().get(0).floatValue()+" - "+(int)slider.getValues().get(1).floatValue()+" km";
            tv_distancePref.setText(textRangeLabel);
        });
        rs_distance.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull RangeSlider slider) {
                //empty
            }

            @Override
            public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                // Partial update carrying only the distance range.
                UserProfileDTO updateUserProfile= new UserProfileDTO();
                updateUserProfile.setDistanceRangeFilter(rf_distance);
                // Identity comparison, as with the age range; rf_distance is never the profile's
                // own object.
                if(rf_distance != userProfileDTO.getDistanceRangeFilter()){
                    //call service to update the profile
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            ServiceResponse serviceResponse = APIService.updateUserProfile(activity,updateUserProfile);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success, copies go into the profile and the cache so that
                                    // they are independent of rf_distance.
                                    if(serviceResponse!=null && serviceResponse.getCode().contains("200")){
                                        userProfileDTO.setDistanceRangeFilter(new RangeFilter(rf_distance.getLower(),rf_distance.getUpper()));
                                        InMemoryCache.myself.setDistanceRangeFilter(new RangeFilter(rf_distance.getLower(),rf_distance.getUpper()));
                                    }
                                    else if(serviceResponse!=null && serviceResponse.getCode().equals("401")){
                                        ViewUtil.logout(activity);
                                    }
                                    else{
                                        // On failure, the slider and label return to the last
                                        // saved distance range.
                                        Toast.makeText(activity,"Error updating distance", Toast.LENGTH_SHORT).show();
                                        rs_distance.setValues((float)userProfileDTO.getDistanceRangeFilter().getLower(), (float)userProfileDTO.getDistanceRangeFilter().getUpper());
                                        String lastPreference=userProfileDTO.getDistanceRangeFilter().getLower()+" - "+userProfileDTO.getDistanceRangeFilter().getUpper()+" km";
                                        tv_distancePref.setText(lastPreference);
                                    }

                                }
                            });

                        }
                    };
                    // Submitted to the shared pool like the age update.
                    CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
                }
            }
        });


        // Local logout happens whatever the server answers: a failed or null response only adds a
        // toast before the token is cleared and ViewUtil.logout runs.
        cv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ServiceResponse serviceResponse = APIService.logout(activity);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if((serviceResponse == null || !serviceResponse.getCode().contains("200")) )
                                    Toast.makeText(activity,"Error Logging Out", Toast.LENGTH_SHORT).show();
                                //remove local storage details
                                Constants.LOGIN_TOKEN=null;
                                // Overwrites the stored "login-token" with null, in addition to
                                // clearing Constants.LOGIN_TOKEN.
                                SecuredSharedPref.getInstance(activity.getApplicationContext(), "SharedPreference").putString("login-token", null);
                                ViewUtil.logout(activity);
                            }
                        });

                    }
                };
                CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);

            }
        });

        // Opens the URL from RemoteConfigService in WebViewActivity through the "web_view_url"
        // extra; a null or empty URL makes the click do nothing. AppVisibility is flagged before
        // the new activity starts.
        rl_PrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyUrl = RemoteConfigService.getInstance().getPrivacyPolicyUrl();
                if(privacyPolicyUrl != null && privacyPolicyUrl.length() > 0){
                    AppVisibility.isUserAccountActivityVisible = true;
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("web_view_url", privacyPolicyUrl);
                    activity.startActivity(intent);
                }
            }
        });

        // Same flow as the privacy link, using the terms URL.
        rl_TnC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tncUrl = RemoteConfigService.getInstance().getTncUrl();
                if(tncUrl != null && tncUrl.length() > 0){
                    AppVisibility.isUserAccountActivityVisible = true;
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("web_view_url", tncUrl);
                    activity.startActivity(intent);
                }
            }
        });

    }
    /**
     * Callback through which DialogBox_Show_Me pushes the chosen value back into this adapter's
     * label.
     */
    public interface IDialogBox_ShowMe_Listener{
        public abstract void setShowMeText(String text);
    }

    /**
     * Opens the delete-account confirmation.
     */
    private void openDeleteAccountDialogBox() {
        // Transparent-themed confirmation: Cancel only dismisses, and the cvUpdate card confirms
        // the deletion.
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_delete_account);

        CardView cvCancel = dialog.findViewById(R.id.cvCancel);
        CardView cvUpdate = dialog.findViewById(R.id.cvUpdate);

        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request is queued.
                dialog.dismiss();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ServiceResponse serviceResponse = APIService.deleteAccount(activity);
                        // Success and 401 both lead to ViewUtil.logout; a null response or any
                        // other code posts an error toast to the UI thread.
                        if(serviceResponse != null && serviceResponse.getCode().contains("200")){
                            ViewUtil.logout(activity);
                        }else if(serviceResponse != null && serviceResponse.getCode().equals("401")){
                            ViewUtil.logout(activity);
                        }else{
                            activity.runOnUiThread(() -> Toast.makeText(activity, "Error deleting account", Toast.LENGTH_SHORT).show());
                        }
                    }
                };
                CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
            }
        });

        dialog.show();

    }


    /**
     * Holds no view references; every view is kept in an adapter field.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }
}
