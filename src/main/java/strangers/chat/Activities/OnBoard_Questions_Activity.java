/*
 * Runs a six-step onboarding wizard, showing one fragment per step in frameLayout and filling one
 * UserProfileDTO that is sent to the server after the last step. The next arrow reads the visible
 * fragment's answer into the DTO, then replaces that fragment with the next one on the back stack;
 * the back button and system back pop that stack. A back-stack listener then recomputes
 * currentFragment, the back button's visibility and the six progress circles. The arrow's enabled
 * state follows a shared Boolean observable: true enables it, false disables it, and each click on
 * it posts false. After the final step, createProfileAndLogin calls the API on the pool thread and
 * opens SwipeActivity on success.
 */
package strangers.chat.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.time.LocalDate;

import strangers.chat.Fragments.EnterDOB_Fragment;
import strangers.chat.Fragments.EnterName_Fragment;
import strangers.chat.Fragments.SelectGender_Fragment;
import strangers.chat.Fragments.SelectHobbies_Fragment;
import strangers.chat.Fragments.ShowMe_Fragment;
import strangers.chat.Fragments.UploadPhotos_Fragment;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.common.RangeFilter;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

public class OnBoard_Questions_Activity extends AppCompatActivity {

    private static final String TAG = "OnBoard_Activity";
    /**
     * There is one progress circle per step, from index 0 for the name step to 5 for photos.
     */
    private CardView [] cv_completionIndication = new CardView[6];
    private boolean isKeyBoardVisible;
    private boolean isKeyBoardObserverSet;
    private RelativeLayout rl_onBoardCompletionStatus;
    private RelativeLayout rl_nextArrow;
    private CardView cv_nextArrow;
    private CardView cv_backBtn;
    private CardView cvLoading;
    /**
     * onCreate sets it to the first step, which is added without addToBackStack. The back-stack
     * listener updates it on every later move.
     */
    private  Fragment currentFragment;
    /**
     * Lives for the whole activity, so answers survive moving back and forward. Revisiting a step
     * overwrites a field only when the new answer is non-null.
     */
    private UserProfileDTO userProfileDTO;
    private RelativeLayout rlParentLayoutAct;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board__questions);
        getSupportActionBar().hide();

        // Sets the static InMemoryCache context to this activity before any fragment is added.
        InMemoryCache.context = this;

        rlParentLayoutAct = findViewById(R.id.rlParentLayoutAct);
        rl_onBoardCompletionStatus = findViewById(R.id.rl_onBoardCompletion);
        rl_nextArrow = findViewById(R.id.rl_nextArrow);
        cv_nextArrow = findViewById(R.id.cv_btnArrowForward);
        cv_completionIndication[0]= findViewById(R.id.cv_q1);
        cv_completionIndication[1]= findViewById(R.id.cv_q2);
        cv_completionIndication[2]= findViewById(R.id.cv_q3);
        cv_completionIndication[3]= findViewById(R.id.cv_q4);
        cv_completionIndication[4]= findViewById(R.id.cv_q5);
        cv_completionIndication[5]= findViewById(R.id.cv_q6);
        cv_backBtn  = findViewById(R.id.cv_btnBack);
        cvLoading = findViewById(R.id.cvProgressBar);
        activity = this;


        //Created Object of UserProfileDTO which is filled with data from the fragments and finally sent to API
        userProfileDTO = new UserProfileDTO();

        //MeasureUtils class to get ScreenSize if not calculated.
        if(MeasureUtils.screenWidth <=0)
            new MeasureUtils(getApplicationContext());

        //Setup First Fragment i.e EnterName_Fragment
        Fragment frag= new EnterName_Fragment();
        // replace without addToBackStack leaves the back stack empty, so popping from the DOB step
        // brings this fragment back and the listener sees the name step.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.frameLayout,frag,"fragment_name").commit();
        currentFragment = frag;

        //Hiding the Back Button since it is first fragment
        cv_backBtn.setVisibility(View.INVISIBLE);
        //Finally Setup the Listeners
        setListeners();
    }

    /*All Listeners related to this activity are declared here*/
    private void setListeners() {

        //Enabling and Disabling Next Arrow on interaction with FragmentViews.
        OnBoardQuesFragObserver.getInstance().getObserver().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // true shows the gradient and enables the arrow; false greys it out and disables
                // it, so the arrow ignores clicks until true is posted again.
                if(aBoolean){
                    rl_nextArrow.setBackground(getDrawable(R.drawable.bg_main_color_gradient));
                    cv_nextArrow.setEnabled(true);
                }
                else{
                    rl_nextArrow.setBackgroundColor(getColor(R.color.sub_heading));
                    cv_nextArrow.setEnabled(false);
                }
            }
        });

        //Observing change in Activity BackStack Stack upon replacing fragment.
        //Performing operation related to change in fragment backStack.
        getSupportFragmentManager().addOnBackStackChangedListener(
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int fragNumber;
                    // Re-read after every push or pop, so currentFragment tracks the step on
                    // screen for the back button and onBackPressed.
                    currentFragment = getSupportFragmentManager().findFragmentById(R.id.frameLayout);
                    //Based on which fragment is currently live update circle indicator
                    //mark the previous side as completed with update colour of circle
                    if(currentFragment instanceof EnterName_Fragment){
                        cv_backBtn.setVisibility(View.INVISIBLE);
                        fragNumber = 0;
                    }
                    else if(currentFragment instanceof EnterDOB_Fragment){
                        cv_backBtn.setVisibility(View.VISIBLE);
                        fragNumber = 1;
                    }
                    else if(currentFragment instanceof SelectGender_Fragment){
                        fragNumber = 2;
                    }
                    else if(currentFragment instanceof ShowMe_Fragment)
                        fragNumber = 3;
                    else if (currentFragment instanceof SelectHobbies_Fragment)
                        fragNumber = 4;
                    else if (currentFragment instanceof UploadPhotos_Fragment)
                        fragNumber=5;
                    else fragNumber=0;

                    /*0 -> Enter name
                    1 -> Enter D.O.B
                    2 -> Enter Gender
                    3 -> Enter show me
                    4 -> Select hobbies
                    5 -> Upload photos
                    */
                    for(int i=0;i<cv_completionIndication.length;i++){
                        // Circles before the current step turn purple and the rest turn clear. On
                        // ShowMe (3), circles 0 to 2 are purple and 3 to 5 are clear. A fragment
                        // not in the list counts as step 0, which clears all six.
                        if(i<fragNumber)
                            cv_completionIndication[i].setCardBackgroundColor(getColor(R.color.purple));
                        else
                            cv_completionIndication[i].setCardBackgroundColor(getColor(R.color.transparent));
                    }
                }
        });


        //Listener to Next Arrow button
        //Performs operation to extract data from fragments.
        //Constantly updating the userProfiledto with above data
        cv_nextArrow.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disables the arrow ahead of the next step until true is posted again.
            OnBoardQuesFragObserver.getInstance().getObserver().postValue(false);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The step is taken from whatever frameLayout holds at click time, not from
            // currentFragment.
            Fragment fragment = fragmentManager.findFragmentById(R.id.frameLayout);

            // Each branch stores its answer only when it is non-null, then replaces the fragment
            // and adds the move to the back stack so that back can undo it.
            if(fragment instanceof  EnterName_Fragment){
                if(((EnterName_Fragment)fragment).getName()!=null)
                    userProfileDTO.setName(((EnterName_Fragment)fragment).getName());
                Fragment nextFragment = new EnterDOB_Fragment();
                fragmentManager.beginTransaction().replace(R.id.frameLayout,nextFragment,"fragment_dob")
                        .addToBackStack(null).commit();
            }
            else if(fragment instanceof  EnterDOB_Fragment){
                LocalDate ld = ((EnterDOB_Fragment)fragment).getLocalDate();
                // The default age range 18–50 and distance range 0–80 are set only together with a
                // date. LocalDate.toString writes the date as yyyy-MM-dd, for example 2000-05-14.
                if(ld!=null) {
                    userProfileDTO.setDob(ld.toString());
                    //Setting up the default age RangeFilter
                    RangeFilter defaultAgeRangeFilter = new RangeFilter(18,50);
                    userProfileDTO.setAgeRangeFilter(defaultAgeRangeFilter);
                    //Setting up the default distance RangeFilter
                    RangeFilter defaultDistanceRangeFilter = new RangeFilter(0,80);
                    userProfileDTO.setDistanceRangeFilter(defaultDistanceRangeFilter);
                }
                Fragment nextFragment = new SelectGender_Fragment();
                fragmentManager.beginTransaction().replace(R.id.frameLayout,nextFragment,"fragment_gender")
                        .addToBackStack(null).commit();
            }
            else if(fragment instanceof  SelectGender_Fragment){
                if(((SelectGender_Fragment)fragment).getGender()!=null)
                    userProfileDTO.setIam(((SelectGender_Fragment)fragment).getGender());
                Fragment nextFragment = new ShowMe_Fragment();
                fragmentManager.beginTransaction().replace(R.id.frameLayout,nextFragment,"fragment_showMe")
                        .addToBackStack(null).commit();
            }
            else if(fragment instanceof  ShowMe_Fragment){
                if(((ShowMe_Fragment)fragment).getShowMe()!=null)
                    userProfileDTO.setShowMe(((ShowMe_Fragment)fragment).getShowMe());
                Fragment nextFragment = new SelectHobbies_Fragment();
                fragmentManager.beginTransaction().replace(R.id.frameLayout,nextFragment,"fragment_hobbies")
                        .addToBackStack(null).commit();
            }
            else if(fragment instanceof  SelectHobbies_Fragment){
                if(((SelectHobbies_Fragment)fragment).getHobbiesList()!=null)
                    userProfileDTO.setPassions((((SelectHobbies_Fragment) fragment).getHobbiesList()));
                Fragment nextFragment = new UploadPhotos_Fragment();
                fragmentManager.beginTransaction().replace(R.id.frameLayout,nextFragment,"fragment_photo")
                        .addToBackStack(null).commit();
            }
            else if(fragment instanceof  UploadPhotos_Fragment){
                // The last step sends the profile instead of moving on to another fragment.
                createProfileAndLogin();
            }

        }
    });

        //Listener to backButton -> Here it acts as opposite to next button
        cv_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: on the first step the activity closes; anywhere else one
                // step is popped and the back-stack listener updates the indicator.
                if(currentFragment instanceof EnterName_Fragment){
                    finish();
                }
                else {
                    getSupportFragmentManager().popBackStack();    //remove fragment from back stack
                }
            }
        });
    }

    /**
     * Sends the collected profile on the pool thread and handles the reply on the main thread. A
     * code containing "200" opens SwipeActivity, an exact "401" logs the user out through
     * ViewUtil, and anything else, including no reply, shows a toast.
     */
    private void createProfileAndLogin(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ServiceResponse sr = APIService.updateUserProfile(activity,userProfileDTO);
            runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // contains accepts any code string with "200" inside it, while the 401
                        // check below must match exactly.
                        if(sr!=null && sr.getCode().contains("200")) {
                            Intent i = new Intent(OnBoard_Questions_Activity.this, SwipeActivity.class);
                            startActivity(i);
                        }
                        else {
                            if(sr!= null && sr.getCode().equals("401")){
                                ViewUtil.logout(OnBoard_Questions_Activity.this);
                            }
                            else
                                Toast.makeText(getApplicationContext(), "Error while creating Profile", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //Nature of KeyBoard is different on different devices
        //Also animation are used so keyboard open takes sometime.
        // The layout listener stays for the screen's life, so it is added on the first focus only.
        if(!isKeyBoardObserverSet) {
            isKeyBoardObserverSet = true;
            setKeyBoardObserver();
        }
    }

    private void setKeyBoardObserver(){

        rlParentLayoutAct.getViewTreeObserver().addOnGlobalLayoutListener(

            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Each layout pass measures the visible window frame and places the completion
                    // row's bottom 50 dp above that frame's bottom, so the row sits above the
                    // keyboard when it is open; its x position is left as it was.
                    Rect r = new Rect();
                    rlParentLayoutAct.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rlParentLayoutAct.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                    // More than 100 px below the visible frame counts as an open keyboard. For
                    // example, a 2400 px root with r.bottom at 2300 gives 100, which is read as
                    // closed.
                    if (keypadHeight > 100) {
                        // keyboard is opened
                        isKeyBoardVisible= true;
                    }
                    else {
                        // keyboard is closed
                        isKeyBoardVisible= false;
                    }

                    // Changing the onBoardCompletionRl on open or close of keyboard along Y-axis.
                    rl_onBoardCompletionStatus.setY(r.bottom- rl_onBoardCompletionStatus.getHeight()
                            - (50* MeasureUtils.dpToPx));
                    rl_onBoardCompletionStatus.setX((rl_onBoardCompletionStatus.getX()));
                }
            }
        );
    }



    /**
     * Passes the result straight to the superclass; nothing is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the permission result straight to the superclass; nothing is handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Replaces the default back handling, since super is not called. From any later step back
     * moves one step toward the start; on the name step it closes the activity.
     */
    @Override
    public void onBackPressed() {

        //Do not any operations on Fragment_Name since it is first fragment
        if(currentFragment instanceof EnterName_Fragment)
            finish();
        else {
            getSupportFragmentManager().popBackStack(); //remove fragment from back stack
        }
    }

    /**
     * true shows the loading card and disables the views under the parent layout; false hides the
     * card with GONE and enables them again. The Boolean is unboxed, so passing null throws
     * NullPointerException.
     */
    public void toggleLoading(Boolean show){

        if(show){
            cvLoading.setVisibility(View.VISIBLE);
            ViewUtil.enableViews(rlParentLayoutAct,false);
        }
        else {
            cvLoading.setVisibility(View.GONE);
            ViewUtil.enableViews(rlParentLayoutAct,true);
        }

    }
}
