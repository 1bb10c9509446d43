/*
 * Runs the OTP step of sign-in. onCreate reads the phone number and the send-OTP response, which
 * arrives as JSON in the starting intent, then builds four one-digit input boxes and starts the
 * resend countdown when a response was passed. Typing moves focus from box to box. The verify
 * button joins the four digits into otpInteger, and verifyOTP sends them with the stored OTP id on
 * the shared thread pool, then saves the login token and opens the next screen on the main thread.
 * sendOTPResponse is the shared state: a resend replaces it, and both the countdown and
 * verification read it. A layout listener, added on the first window focus, keeps the verify
 * button just above the keyboard.
 */
package strangers.chat.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;

import strangers.chat.Constants;
import strangers.chat.Model.ResendOTPRequest;
import strangers.chat.Model.SendOTPResponse;
import strangers.chat.Model.VerifyOTPRequest;
import strangers.chat.Model.VerifyOTPResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;

public class OTP_Verification_Activity extends AppCompatActivity {

    private static final String TAG ="OTP_Activity";
    /**
     * These are parallel arrays filled by setOTPTextBox: input box i sits inside card i, and the
     * listeners index both arrays with the same value.
     */
    private EditText [] et_code = new EditText[4];
    private CardView [] cv_code = new CardView[4];
    private LinearLayout ll_otpBoxes;
    private RelativeLayout rl_parentLayout;
    private RelativeLayout rl_buffer;
    private CardView cv_btnVerify;
    private CardView cv_btnBack;
    /**
     * Parsed from the intent's "otpResponse" extra. It stays null when no extras arrive, and then
     * verification, resending and the first countdown all do nothing.
     */
    private SendOTPResponse sendOTPResponse;
    private TextView tv_timeLeft;
    private TextView tv_resendOTP;
    private Activity activity;

    private boolean isKeyBoardVisible;
    private boolean isKeyBoardObserverSet;
    /**
     * The verify button writes this just before calling verifyOTP, whose pool-thread task reads
     * it.
     */
    private int otpInteger=0;
    private String mobileNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_o_t_p__verification_);
        getSupportActionBar().hide();

        ll_otpBoxes = findViewById(R.id.ll_otpBoxes);
        rl_parentLayout = findViewById(R.id.rl_parentLayout);
        rl_buffer = findViewById(R.id.rl_buffer);
        cv_btnVerify = findViewById(R.id.cv_btnVerify);
        cv_btnBack = findViewById(R.id.cv_btnBackOTP);
        tv_timeLeft = findViewById(R.id.tv_timeLeft);
        tv_resendOTP = findViewById(R.id.tv_resendOTP);
        activity = this;

        //Get starting Intent Data i.e sendOTP Response
        Bundle bundle = getIntent().getExtras();
        if(bundle != null ){
            mobileNumber = bundle.getString("phoneNumber");
            // Gson maps the JSON string onto SendOTPResponse; a missing "otpResponse" extra gives
            // a null string and so a null field.
            sendOTPResponse = new Gson().fromJson(bundle.getString("otpResponse"),SendOTPResponse.class);
        }

        // The boxes must exist before setListeners runs, because it attaches a watcher to each
        // et_code entry.
        setOTPTextBox();
        setListeners();
        // With false no request is sent: the response from the intent is reused and only the
        // countdown starts.
        sendOTPRequest(false);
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

        rl_parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(

            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Each layout pass measures the visible window frame, and the verify button is
                    // placed with its bottom 50 dp above that frame's bottom, which is the
                    // keyboard's top edge when the keyboard is open; its x position is left as it
                    // was.
                    Rect r = new Rect();
                    rl_parentLayout.getWindowVisibleDisplayFrame(r);
                    int screenHeight = rl_parentLayout.getRootView().getHeight();

                    // r.bottom is the position above soft keypad or device button.
                    // if keypad is shown, the r.bottom is smaller than that before.
                    int keypadHeight = screenHeight - r.bottom;

                    // A gap of 100 px or less, such as a navigation bar, counts as closed. For
                    // example, a 2400 px root with r.bottom at 1500 gives 900, which is read as
                    // open.
                    if (keypadHeight > 100) {
                        // keyboard is opened
                        isKeyBoardVisible= true;
                    }
                    else {
                        // keyboard is closed
                        isKeyBoardVisible= false;
                    }

                    // Changing the ButtonParams wrt screen Size
                    cv_btnVerify.setY(r.bottom- cv_btnVerify.getHeight()
                            - (50* MeasureUtils.dpToPx));
                    cv_btnVerify.setX((cv_btnVerify.getX()));
                }
            }
        );
    }


    private void setListeners() {

        tv_resendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for a new code for the current OTP id. The link is disabled while a
                // countdown runs, so this only fires after the countdown reaches zero.
                sendOTPRequest(true);
            }
        });

        for (int i=0;i<4;i++){
            int itemIndex = i;
            et_code[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Returning true marks every keyboard action as handled, so the default
                    // handling of the action key is skipped.
                    return true;
                }
            });

            et_code[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // A filled box's card is raised by 2 dp and an empty box's card is flattened,
                    // so the elevation follows each edit, deletions included.
                    if(!et_code[itemIndex].getText().toString().isEmpty()) {

                        cv_code[itemIndex].setCardElevation(2*MeasureUtils.dpToPx);
                    }
                    else
                        cv_code[itemIndex].setCardElevation(0);

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // After a character is entered, focus moves to the next box, and the last box
                    // wraps to the first: filling index 3 puts focus back on index 0. Clearing a
                    // box leaves focus where it is.
                    if(!et_code[itemIndex].getText().toString().isEmpty())
                    {
                        int i;
                        if(itemIndex == et_code.length-1)
                            i=0;
                        else
                            i = itemIndex+1;
                        et_code[i].requestFocus();
                    }
                }
            });
        }


        cv_btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check all OTP boxes are filled
                boolean correctFormat = otpFormatCorrect();

                //if format correct and OTP response is available
                if(correctFormat && sendOTPResponse != null) {
                    //Get the OTP input from user.
                    String otp="";
                    for(int i=0;i<4;i++){
                        otp += et_code[i].getText().toString();
                    }
                    // Each box takes one digit, so otp is four digits and parses. A leading zero
                    // is dropped, so "0427" becomes 427.
                    otpInteger = Integer.parseInt(otp);
                    verifyOTP();

                }
            }
        });

        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without verifying anything.
                finish();
            }
        });
    }


    /**
     * Checks the boxes in order and stops at the first empty one, giving it focus, opening the
     * keyboard and showing a toast. With boxes 1 and 3 empty, only box 1 gets focus. Returns true
     * only when all four boxes hold a character.
     */
    private boolean otpFormatCorrect(){

        for(int i=0;i<4;i++){
            if(et_code[i].getText().toString().isEmpty()){
                et_code[i].requestFocus();
                ViewUtil.showKeyBoard(OTP_Verification_Activity.this,et_code[i]);
                Toast.makeText(this, "Fill all the Boxes", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void setOTPTextBox(){
        //Get size of OTP Box based on screen Size
        int sizeOfTextBox = (int) (MeasureUtils.screenWidth/6.5F);

        // If screenWidth is 1080, each box is 166 px square with 41 px margins on each side, so
        // the four cards take 992 px of the row.
        for(int i=0;i<4;i++){
            CardView cardView = new CardView(OTP_Verification_Activity.this);
            cardView.setCardBackgroundColor(getColor(R.color.white));
            cardView.setRadius(16*MeasureUtils.dpToPx);
            cardView.setCardElevation(0*MeasureUtils.dpToPx);


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeOfTextBox,sizeOfTextBox);
            layoutParams.setMargins(sizeOfTextBox/4, (int) (2*MeasureUtils.dpToPx),sizeOfTextBox/4, (int) (2*MeasureUtils.dpToPx));
            cardView.setLayoutParams(layoutParams);

            EditText et = new EditText(OTP_Verification_Activity.this);
            et.setBackground(null);
            et.setTextAppearance(OTP_Verification_Activity.this,R.style.dark_brown_bold_32);
            // A numeric input type plus a length filter of one keeps each box to a single
            // character.
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            et.setGravity(Gravity.CENTER);
            // setTextCursorDrawable exists only from API 29 (Q), so older devices keep the default
            // cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                et.setTextCursorDrawable(getDrawable(R.drawable.cursor_edittext_otp));
            et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Index i in both arrays is the i-th card added to ll_otpBoxes, so array order matches
            // the order of the boxes in the layout.
            et_code[i] = et;
            cv_code[i] = cardView;
            cardView.addView(et);
            ll_otpBoxes.addView(cardView);
        }
    }

    /**
     * The lookup, or the resend network call, runs on the pool thread; the countdown is then
     * started back on the main thread.
     */
    private void sendOTPRequest(boolean reSendOTP){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A resend replaces the stored response, so later verification uses the new OTP
                // id. Without a stored response nothing can be resent; a null result keeps the
                // stored response, so the code sent before can still be verified, and starts no
                // countdown.
                SendOTPResponse response = reSendOTP && sendOTPResponse != null
                        ? APIService.resendOTP(activity,new ResendOTPRequest(sendOTPResponse.getOtpId())) : sendOTPResponse;
                if(response != null)
                    sendOTPResponse = response;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(response != null)
                            showTimer();
                    }
                });

            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);

    }

    /**
     * Disables the resend link and counts down from the stored response's retry duration. The task
     * schedules itself again every second until the time left is zero or below, then shows "00:00"
     * and enables resend. Each tick recomputes the time from the fixed startTime, so late ticks do
     * not add up into drift.
     */
    private void showTimer() {
        tv_resendOTP.setEnabled(false);
        long startTime = System.currentTimeMillis();
        Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The duration is subtracted from elapsed milliseconds, so it is read as
                // milliseconds. The task reschedules every 1000 ms, so 30000 shows roughly 30000,
                // 29000 and so on. The views are updated on the main thread.
                int timeLeft = (int) (sendOTPResponse.getRetryDisableDuration()-(System.currentTimeMillis()-startTime));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_timeLeft.setText(timeLeft + "");
                        if(timeLeft <= 0) {
                            tv_timeLeft.setText("00:00");
                            tv_resendOTP.setEnabled(true);
                        }
                    }
                });
                // The loop ends when this reschedule is skipped, and the final tick has already
                // queued its UI update above.
                if(timeLeft > 0)
                    CustomThreadPoolInstance.threadPoolExecutor.scheduleTaskAndLeave(this,1000);
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(timerRunnable);
    }

    /**
     * Sends the stored OTP id and otpInteger on the pool thread, then handles the reply on the
     * main thread by posting to the parent layout. A reply without a login token, or no reply at
     * all, only shows a toast, so the user can change the digits and try again.
     */
    private void verifyOTP(){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                VerifyOTPResponse otpResponse = APIService.verifyOTP(activity,
                        new VerifyOTPRequest(sendOTPResponse.getOtpId(),otpInteger));
                rl_parentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if(otpResponse!=null && otpResponse.getLoginToken()!=null){
                            // The token is kept both in the shared Constants field for the running
                            // app and in secured preferences under "login-token".
                            Constants.LOGIN_TOKEN = otpResponse.getLoginToken();
                            SecuredSharedPref.getInstance(getApplicationContext(), "SharedPreference")
                                    .putString("login-token", Constants.LOGIN_TOKEN);
                            Intent i;
                            // getIsSignUp picks the next screen: onboarding questions for a new
                            // sign-up, SwipeActivity otherwise. finish then removes the OTP screen
                            // so back does not return to it.
                            if(otpResponse.getIsSignUp())
                                i = new Intent(OTP_Verification_Activity.this, OnBoard_Questions_Activity.class);
                            else
                                i = new Intent(OTP_Verification_Activity.this, SwipeActivity.class);
                            startActivity(i);
                            finish();
                        }
                        else
                            Toast.makeText(getApplicationContext(),"Error getting OTP",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
    }
}
