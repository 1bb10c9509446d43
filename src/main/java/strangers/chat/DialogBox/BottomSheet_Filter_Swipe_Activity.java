/*
 * A bottom sheet that shows and edits the age range, distance range and show-me value of the
 * cached own profile. onCreateView finds and tints the views, initDetails fills them and the
 * working ranges from InMemoryCache.myself, and setListeners wires up the edits. Dragging a slider
 * updates its working range and label. Releasing it sends a profile update holding only that range
 * on a pool thread, then on the UI thread either stores the sent range in the cache, logs out on
 * 401, or reverts the slider. onDestroy compares the cache with the values captured at open and
 * asks for a profile reload if any of them differ.
 */
package strangers.chat.DialogBox;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.RangeSlider;

import org.jetbrains.annotations.NotNull;

import strangers.chat.Adapters.Adapter_Settings;
import strangers.chat.ListenerInterfaces.IReloadProfilesListener;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.common.RangeFilter;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

public class BottomSheet_Filter_Swipe_Activity extends BottomSheetDialogFragment {


    private RangeSlider rs_age, rs_distance;
    /**
     * rf_age and rf_distance are the working ranges the sliders write into; initialRfAge and
     * initialRfDistance are snapshots taken at open and read only in onDestroy.
     */
    private RangeFilter rf_age, rf_distance, initialRfAge, initialRfDistance;
    private TextView tv_agePref, tv_showMePref, tv_distPref;
    private RelativeLayout rl_showMePref;
    private Adapter_Settings.IDialogBox_ShowMe_Listener showMe_listener;
    private Activity activity;
    /**
     * The show-me value at open, kept as text so onDestroy can compare it with the cached value.
     */
    private String initialShowMe;
    private IReloadProfilesListener reloadProfilesListener;

    /**
     * The framework recreates fragments through the no-arg constructor, which leaves the reload
     * listener unset; onDestroy then asks for no reload.
     */
    public BottomSheet_Filter_Swipe_Activity(IReloadProfilesListener reloadProfilesListener){
        this.reloadProfilesListener = reloadProfilesListener;
    }

    public BottomSheet_Filter_Swipe_Activity(){}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, so it sits in onCreate rather than
        // onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_Demo_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_filter_swipe_activity, container, false);

        rs_distance = view.findViewById(R.id.range_slider_dist);
        rs_age = view.findViewById(R.id.range_slider_age);

        tv_agePref = view.findViewById(R.id.tv_agePref);
        tv_distPref = view.findViewById(R.id.tv_distPref);
        tv_showMePref = view.findViewById(R.id.tv_showMePref);
        rl_showMePref = view.findViewById(R.id.rl_showMePreference);

        // requireActivity throws if the fragment is not attached. The activity is kept for the
        // show-me dialog, the network call and the UI-thread posts.
        activity = requireActivity();

        int purpleMedium = activity.getResources().getColor(R.color.purple);
        int purpleLight = activity.getResources().getColor(R.color.light_purple);

        rs_age.setTrackActiveTintList(ColorStateList.valueOf(purpleMedium));
        rs_age.setTrackInactiveTintList(ColorStateList.valueOf(purpleLight));
        rs_age.setThumbTintList(ColorStateList.valueOf(purpleMedium));

        rs_distance.setTrackActiveTintList(ColorStateList.valueOf(purpleMedium));
        rs_distance.setTrackInactiveTintList(ColorStateList.valueOf(purpleLight));
        rs_distance.setThumbTintList(ColorStateList.valueOf(purpleMedium));

        // Order matters here. Slider values are set before any listener is attached, so setup does
        // not fire the change listeners, and those listeners write into the ranges that
        // initDetails creates.
        initDetails();
        setListeners();

        return view;
    }

    private void initDetails() {
        UserProfileDTO myself = InMemoryCache.myself;
        if(myself != null) {
            // New objects, not references, so later edits through rf_age or rf_distance never
            // change the values that onDestroy compares against.
            initialRfAge = new RangeFilter(myself.getAgeRangeFilter().getLower(), myself.getAgeRangeFilter().getUpper());
            initialRfDistance = new RangeFilter(myself.getDistanceRangeFilter().getLower(), myself.getDistanceRangeFilter().getUpper());
            // A profile may have no show-me yet; it is then kept as "null".
            initialShowMe = String.valueOf(myself.getShowMe());

            if (myself.getAgeRangeFilter() != null && !myself.getAgeRangeFilter().toString().isEmpty()) {
                // A separate working copy, so dragging changes rf_age while the cached profile
                // keeps its range until the server confirms it.
                rf_age = new RangeFilter(myself.getAgeRangeFilter().getLower(), myself.getAgeRangeFilter().getUpper());
                // The bounds are set before the values because the slider's values must lie within
                // 18 to 100.
                rs_age.setValueFrom(18F);
                rs_age.setValueTo(100F);

                // Two values give the slider two thumbs, lower and then upper.
                rs_age.setValues(myself.getAgeRangeFilter().getLower().floatValue(), myself.getAgeRangeFilter().getUpper().floatValue());
                rs_age.setLabelFormatter(new LabelFormatter() {
                    @NonNull
                    @Override
                    public String getFormattedValue(float value) {
                        // The cast truncates, so a label for 24.0 reads "24".
                        return String.valueOf((int) value);
                    }
                });

                String text = myself.getAgeRangeFilter().getLower() + " - " + myself.getAgeRangeFilter().getUpper() + " yr";
                tv_agePref.setText(text);
            }

            if (myself.getDistanceRangeFilter() != null && !myself.getDistanceRangeFilter().toString().isEmpty()) {

                rf_distance = new RangeFilter(myself.getDistanceRangeFilter().getLower(), myself.getDistanceRangeFilter().getUpper());
                // This call sets thumb values, not the slider's bounds, and the next line replaces
                // them with the cached range.
                rs_distance.setValues(0F, 500F);
                rs_distance.setValues(myself.getDistanceRangeFilter().getLower().floatValue(), myself.getDistanceRangeFilter().getUpper().floatValue());
                rs_distance.setLabelFormatter(new LabelFormatter() {
                    @NonNull
                    @Override
                    public String getFormattedValue(float value) {
                        return String.valueOf((int) value);
                    }
                });
                String text = myself.getDistanceRangeFilter().getLower() + " - " + myself.getDistanceRangeFilter().getUpper() + " km";
                tv_distPref.setText(text);
            }

            // The label is only overwritten when a show-me value exists; otherwise the text from
            // the layout stays.
            if (myself.getShowMe() != null && !myself.getShowMe().toString().isEmpty()) {
                tv_showMePref.setText(myself.getShowMe().toString());
            }
        }
    }

    private void setListeners() {
        // Only the label changes here; onDestroy compares the cached show-me value, not this
        // label.
        showMe_listener = new Adapter_Settings.IDialogBox_ShowMe_Listener() {
            @Override
            public void setShowMeText(String value) {
                tv_showMePref.setText(value);
            }
        };

        rl_showMePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only while the fragment is still attached to its activity.
                if(isAdded()) {
                    // The current label text goes to the dialog together with the listener that
                    // writes the chosen value back into the label.
                    new DialogBox_Show_Me(activity, tv_showMePref.getText().toString(), showMe_listener).show();
                }
            }
        });

        // Fires on every thumb movement, including programmatic setValues calls such as the revert
        // after a failed update. It rewrites the working range and the label but sends nothing.
        rs_age.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull @NotNull RangeSlider slider, float value, boolean fromUser) {
                // Index 0 is the lower thumb and index 1 the upper; intValue truncates, so 25.7
                // becomes 25.
                rf_age.setLower(slider.getValues().get(0).intValue());
                rf_age.setUpper(slider.getValues().get(1).intValue());

                String text = slider.getValues().get(0).intValue() + " - " + slider.getValues().get(1).intValue() + " yr";
                tv_agePref.setText(text);
            }
        });
        // Only the release of a thumb sends an update, so one drag costs one request.
        rs_age.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull @NotNull RangeSlider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull @NotNull RangeSlider slider) {
                // The request object carries only the age filter, as a copy that later drags
                // cannot change while the request is on its way.
                UserProfileDTO updateUserProfile = new UserProfileDTO();
                updateUserProfile.setAgeRangeFilter(new RangeFilter(rf_age.getLower(), rf_age.getUpper()));
                if(isAdded()) {
                    if(rf_age != InMemoryCache.myself.getAgeRangeFilter()) {
                        // The network call runs off the UI thread, and its result is handled
                        // through runOnUiThread because the handling touches views and shows a
                        // Toast.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ServiceResponse serviceResponse = APIService.updateUserProfile(activity, updateUserProfile);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any code containing "200" counts as success, and 401
                                        // (unauthorized) logs the user out.
                                        if(serviceResponse != null && serviceResponse.getCode().contains("200")) {
                                            // The cache stores the range this request sent, so
                                            // later drags cannot change it before the server
                                            // confirms them.
                                            InMemoryCache.myself.setAgeRangeFilter(updateUserProfile.getAgeRangeFilter());
                                        } else if(serviceResponse != null && serviceResponse.getCode().equals("401")){
                                            ViewUtil.logout(activity);
                                        } else {
                                            // Any other result, including a null response, puts
                                            // the thumbs and label back to the cached range, which
                                            // still holds the last confirmed values. That
                                            // setValues call also fires the change listener, which
                                            // brings rf_age back in step.
                                            Toast.makeText(activity, "Error updating age", Toast.LENGTH_SHORT).show();
                                            rs_age.setValues(InMemoryCache.myself.getAgeRangeFilter().getLower().floatValue(), InMemoryCache.myself.getAgeRangeFilter().getUpper().floatValue());
                                            String text = InMemoryCache.myself.getAgeRangeFilter().getLower() + " - " + InMemoryCache.myself.getAgeRangeFilter().getUpper() + " yr";
                                            tv_agePref.setText(text);
                                        }
                                    }
                                });
                            }
                        };
                        // The touch callback returns at once, and the result arrives later through
                        // runOnUiThread.
                        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
                    }
                }
            }
        });

        // Same flow as the age listener, for the distance range and its km label.
        rs_distance.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull @NotNull RangeSlider slider, float value, boolean fromUser) {
                rf_distance.setLower(slider.getValues().get(0).intValue());
                rf_distance.setUpper(slider.getValues().get(1).intValue());

                String text = slider.getValues().get(0).intValue() + " - " + slider.getValues().get(1).intValue() + " km";
                tv_distPref.setText(text);
            }
        });

        rs_distance.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
            @Override
            public void onStartTrackingTouch(@NonNull @NotNull RangeSlider slider) {
            }

            @Override
            public void onStopTrackingTouch(@NonNull @NotNull RangeSlider slider) {
                UserProfileDTO updateUserProfile = new UserProfileDTO();
                // The copy taken here is what gets sent and, on success, cached, so drags made
                // while the request is in flight do not leak into it.
                updateUserProfile.setDistanceRangeFilter(new RangeFilter(rf_distance.getLower(), rf_distance.getUpper()));
                if(isAdded()) {
                    if(rf_distance != InMemoryCache.myself.getDistanceRangeFilter()) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ServiceResponse serviceResponse = APIService.updateUserProfile(activity, updateUserProfile);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(serviceResponse != null && serviceResponse.getCode().contains("200")) {
                                            InMemoryCache.myself.setDistanceRangeFilter(updateUserProfile.getDistanceRangeFilter());
                                        } else if(serviceResponse != null && serviceResponse.getCode().equals("401")){
                                            ViewUtil.logout(activity);
                                        } else {
                                            // On failure the slider goes back to the cached
                                            // distance, and its change listener then resets
                                            // rf_distance to match.
                                            Toast.makeText(activity, "Error updating distance", Toast.LENGTH_SHORT).show();
                                            rs_distance.setValues(InMemoryCache.myself.getDistanceRangeFilter().getLower().floatValue(), InMemoryCache.myself.getDistanceRangeFilter().getUpper().floatValue());
                                            String text = InMemoryCache.myself.getDistanceRangeFilter().getLower() + " - " + InMemoryCache.myself.getDistanceRangeFilter().getUpper() + " km";
                                            tv_distPref.setText(text);
                                        }
                                    }
                                });
                            }
                        };
                        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache only changes after a 200 response, so only changes the server has confirmed
        // can trigger the reload.
        if(InMemoryCache.myself != null) {
            // Show-me values are compared through String.valueOf, so a null on both sides ("null"
            // against "null") counts as unchanged. The ranges are compared by value, so dragging
            // from 20-30 to 25-30 and back to 20-30 triggers no reload.
            if(
                    !initialShowMe.equals(String.valueOf(InMemoryCache.myself.getShowMe())) ||
                            !initialRfAge.getLower().equals(InMemoryCache.myself.getAgeRangeFilter().getLower()) ||
                            !initialRfAge.getUpper().equals(InMemoryCache.myself.getAgeRangeFilter().getUpper()) ||
                            !initialRfDistance.getLower().equals(InMemoryCache.myself.getDistanceRangeFilter().getLower()) ||
                            !initialRfDistance.getUpper().equals(InMemoryCache.myself.getDistanceRangeFilter().getUpper())
            ) {
                if(reloadProfilesListener != null)
                    reloadProfilesListener.reloadGetSwipeProfiles();
            }
        }
    }
}
