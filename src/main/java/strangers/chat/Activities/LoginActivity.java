/*
 * Phone-number login screen. A tap on the login button sends an OTP request for the typed number
 * on a worker pool. On a success code it opens OTP_Verification_Activity with the JSON response
 * and the number. A text watcher inserts a space after the fifth character and uses previousLength
 * to tell typing from deleting. The back button returns to MainActivity and closes this screen.
 */
package strangers.chat.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.gson.Gson;
import com.otpless.views.WhatsappLoginButton;

import strangers.chat.Model.SendOTPRequest;
import strangers.chat.Model.SendOTPResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;

public class LoginActivity extends AppCompatActivity {
    private EditText ccEditText;
    private CardView cv_btnPhoneLogin;
    private CardView cv_btnBack;
    private RelativeLayout rl_parentLayout;
    private RelativeLayout rl_buffer;
    private WhatsappLoginButton whatsappLoginButton;
    private static final String TAG = "LoginActivity";
    private Activity activity;
    /**
     * Text length after the watcher last ran. It is compared with the new length to tell whether
     * the user added or removed text.
     */
    private int previousLength = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();

        cv_btnPhoneLogin = findViewById(R.id.cv_btnPhoneLogin);
        cv_btnBack = findViewById(R.id.cv_btnBackMessage);
        ccEditText = findViewById(R.id.et_phoneNumber);
        rl_parentLayout = findViewById(R.id.rl_parentLayout);
        rl_buffer = findViewById(R.id.rl_buffer);
        activity = this;

        cv_btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = ccEditText.getText().toString();
                // Only emptiness is checked, so any non-empty text, such as a single space, sends
                // a request.
                if(phoneNumber!=null && phoneNumber.length()>0)
                    sendOTP();
                else
                    Toast.makeText(getApplicationContext(),"Please enter mobile number",Toast.LENGTH_SHORT).show();
            }
        });

        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity is started and this screen is finished, so this screen is replaced
                // rather than stacked.
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }
        });

        ccEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int ccEditTextLen = ccEditText.getText().toString().length();
                // setText re-enters this watcher, but the nested call sees a length other than 5
                // and changes nothing. For example, typing the fifth digit (from 4 to 5)
                // appends a space, giving length 6. Deleting back to 5 (from 6) also removes the
                // character before the space, leaving 4.
                if (LoginActivity.this.previousLength <= ccEditTextLen && ccEditTextLen == 5) {
                    ccEditText.setText(ccEditText.getText().toString()+ " ");
                } else if (LoginActivity.this.previousLength >= ccEditTextLen && ccEditTextLen == 5) {
                    ccEditText.setText(ccEditText.getText().toString().substring(0,ccEditText.getText().toString().length()-1));
                }
                // setText moves the cursor to the start, so it is put back at the end after each
                // edit.
                ccEditText.setSelection(ccEditText.getText().length()); // move cursor to end
                // The nested call started by setText records the new length first, and this outer
                // call then writes the same value.
                LoginActivity.this.previousLength = ccEditText.getText().toString().length();
            }
        });
    }

    private void sendOTP() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. The number is sent as typed, including the space the
                // watcher inserted.
                SendOTPResponse sendOTPResponse = APIService.sendOTP(activity, new SendOTPRequest(ccEditText.getText().toString()));
                // Posting to a view moves the result back to the UI thread, which starting
                // activities and showing toasts need.
                rl_parentLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matched with contains, so any code string containing "200" counts as
                        // success. A null response shows the failure toast.
                        if(sendOTPResponse!=null && sendOTPResponse.getCode().contains("200")){
                            Intent intent = new Intent(LoginActivity.this, OTP_Verification_Activity.class);
                            final Bundle bundle = new Bundle();
                            // The next screen receives the response as JSON under "otpResponse"
                            // and the number under "phoneNumber".
                            bundle.putString("otpResponse",new Gson().toJson(sendOTPResponse));
                            bundle.putString("phoneNumber",ccEditText.getText().toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),"Unable to send OTP",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        // The task is handed off and this method returns at once. The result comes back through
        // the posted runnable.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task);
    }
}
