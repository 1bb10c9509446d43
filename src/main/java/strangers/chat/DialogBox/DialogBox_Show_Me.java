/*
 * Shows a three-row chooser for which genders the user wants to be shown, ticks the current
 * choice, and saves a new choice to the server when a row is tapped. Each tap builds a profile
 * update holding only the new value and sends it. It then posts back to the UI to update the
 * ticks, the in-memory profile and the caller's label on success. It logs out on a 401 and shows
 * an error and closes on any other result. The view arrays are parallel: index 0 is the men row, 1
 * women and 2 others.
 */
package strangers.chat.DialogBox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import strangers.chat.Adapters.Adapter_Settings;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.common.ShowMe;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

public class DialogBox_Show_Me extends Dialog {

    private Context context;
    private Adapter_Settings.IDialogBox_ShowMe_Listener showMeListener;

    /**
     * All four arrays take their size from this one, so index i refers to the same row in each.
     */
    private RelativeLayout rl_genders[] = new RelativeLayout[3];
    private ImageView iv_genderTick[] = new ImageView[rl_genders.length];
    private TextView tv_genders[] = new TextView[rl_genders.length];
    private ProgressBar pb_gender[] = new ProgressBar[rl_genders.length];
    private String gender;

    /**
     * gender must not be null, since onCreate calls equalsIgnoreCase on it, and context must be an
     * Activity, because the update call casts it.
     */
    public DialogBox_Show_Me(Context context,String gender, Adapter_Settings.IDialogBox_ShowMe_Listener showMeListener){
        super(context);
        this.context = context;
        this.showMeListener = showMeListener;
        this.gender = gender;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_box_show_me);


        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rl_genders[0] = findViewById(R.id.rl_men);
        rl_genders[1] = findViewById(R.id.rl_women);
        rl_genders[2] = findViewById(R.id.rl_others);

        iv_genderTick[0] = findViewById(R.id.iv_tickMen);
        iv_genderTick[1] = findViewById(R.id.iv_tickWomen);
        iv_genderTick[2] = findViewById(R.id.iv_tickOthers);

        pb_gender[0] = findViewById(R.id.progressBarMen);
        pb_gender[1] = findViewById(R.id.progressBarWomen);
        pb_gender[2] = findViewById(R.id.progressBarOther);

        tv_genders[0] = findViewById(R.id.tv_men);
        tv_genders[1] = findViewById(R.id.tv_women);
        tv_genders[2] = findViewById(R.id.tv_others);

        // Only "Women" and "Everyone" pick rows 1 and 2, ignoring case; any other value, including
        // "Men", ticks row 0.
        if(gender.equalsIgnoreCase("Women"))
            iv_genderTick[1].setVisibility(View.VISIBLE);
        else if(gender.equalsIgnoreCase("Everyone"))
            iv_genderTick[2].setVisibility(View.VISIBLE);
        else
            iv_genderTick[0].setVisibility(View.VISIBLE);

        setListeners();
    }

    private void setListeners()  {

        for(int i=0;i<rl_genders.length;i++){
            // Copied into an effectively final local so the anonymous listener can capture this
            // row's index.
            int finalI = i;
            rl_genders[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateShowMe(finalI);
                }
            });
        }

    }

    private void updateShowMe(int selectedIndex) {

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Posting through a view runs the change on the UI thread: every tick is hidden
                // and the tapped row shows its spinner while the request is in flight.
                iv_genderTick[0].post(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0;i<rl_genders.length;i++){
                            iv_genderTick[i].setVisibility(View.INVISIBLE);
                            if(selectedIndex == i){
                                pb_gender[i].setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                ShowMe showMe;
                UserProfileDTO profileDTO2Update = new UserProfileDTO();
                // Row 2, whose layout ids say others, is saved as ShowMe.Everyone; row 1, and any
                // index other than 0 or 2, becomes Women.
                if(selectedIndex == 0)
                    showMe = ShowMe.Men;
                else if(selectedIndex == 2)
                    showMe = ShowMe.Everyone;
                else
                    showMe = ShowMe.Women;
                profileDTO2Update.setShowMe(showMe);
                 // The response is returned directly, so the task waits here for the server before
                 // posting the result.
                 ServiceResponse serviceResponse = APIService.updateUserProfile((Activity) context,profileDTO2Update);
                 ShowMe finalShowMe = showMe;
                 iv_genderTick[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // contains rather than equals, so any code text holding 200 counts as
                        // success; a null response falls through to the error toast.
                        if(serviceResponse != null && serviceResponse.getCode().contains("200")){
                            InMemoryCache.myself.setShowMe(finalShowMe);
                            for(int i=0;i<rl_genders.length;i++){
                                if(selectedIndex == i){
                                    pb_gender[i].setVisibility(View.INVISIBLE);
                                    iv_genderTick[i].setVisibility(View.VISIBLE);
                                    // The caller gets the tapped row's visible label, for example
                                    // the women row's text for index 1, not the enum name.
                                    showMeListener.setShowMeText(tv_genders[i].getText().toString());
                                }
                                else{
                                    iv_genderTick[i].setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        else{
                            if(serviceResponse != null && serviceResponse.getCode().equals("401")){
                                // Only an exact "401" ends the session, through the owner
                                // activity, instead of showing an error.
                                ViewUtil.logout(getOwnerActivity());
                            }
                            else{
                                Toast.makeText(getContext(),"Error updating",Toast.LENGTH_SHORT).show();
                                cancel();
                            }
                        }
                    }
                });
            }
        };

        // The task, including the server call, runs on the shared thread pool rather than inside
        // the click handler.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task);
    }
}
