/*
 * Runs Google sign-in as a chain of fallbacks on a host activity that must be an
 * AppCompatActivity, since every call casts it. The one-tap sign-in request offers saved passwords
 * and Google ID tokens. If it fails, the error is shown as a toast and the one-tap sign-up
 * request, which asks only for an ID token, is tried. If that also fails, the classic Google
 * sign-in screen opens. Results arrive in the activity's onActivityResult under request code 1 for
 * either one-tap path, or 2 for the classic screen.
 */
package strangers.chat.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import strangers.chat.Services.RemoteConfigService;

public class Google_Login {

    private Activity activity;

    private SignInClient oneTapClient_google;
    /**
     * Both one-tap requests are built once in the constructor and reused on every attempt.
     */
    private BeginSignInRequest oneTap_google_signInRequest;
    private BeginSignInRequest oneTap_google_signUpRequest;
    private static final int REQ_ONE_TAP = 1;  // Can be any integer unique to the Activity
    private static final int REQ_GOOGLE_DIRECT_SIGN_IN = 2;
    private static final String TAG ="USER LOGIN";

    /**
     * Both one-tap requests read the server client ID from RemoteConfigService here, so they miss
     * any later change to it. directGoogleSignIn reads it again on each call. Neither request
     * filters by authorized accounts, so every account on the device is offered.
     */
    public Google_Login(Activity activity, SignInClient oneTapClient_google) {

        this.activity = activity;
        this.oneTapClient_google = oneTapClient_google;

        //this is the first step for user login
        oneTap_google_signInRequest= BeginSignInRequest.builder().setPasswordRequestOptions(
                BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(
                        BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                                .setSupported(true)
                                .setServerClientId(RemoteConfigService.getInstance().getWebServerClientID())
                                .setFilterByAuthorizedAccounts(false).build())
                .setAutoSelectEnabled(true).build();


        // Unlike the sign-in request, this one has no password option and no auto-select, so the
        // user picks an account instead of having one chosen automatically.
        oneTap_google_signUpRequest = BeginSignInRequest.builder()
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        // Your server's client ID, not your Android client ID.
                        .setServerClientId(RemoteConfigService.getInstance().getWebServerClientID())
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .build();

    }

     /**
      * Entry point of the chain. The listeners are bound to the activity, so they are dropped if
      * the activity stops before the task completes.
      */
     public void beginOneTap_SignIn_google(){


         oneTapClient_google.beginSignIn(oneTap_google_signInRequest).addOnSuccessListener((AppCompatActivity)activity,new OnSuccessListener<BeginSignInResult>() {
             @Override
             public void onSuccess(BeginSignInResult result) {
                 try {

                     // Launches the one-tap UI. Its outcome goes to the activity under
                     // REQ_ONE_TAP, not back to this class.
                     ActivityCompat.startIntentSenderForResult(activity, result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                             null, 0, 0, 0, null);

                     Log.e(TAG, "ONE TAP SIGN IN SUCCESS");

                 } catch (IntentSender.SendIntentException e) {

                     // A failure to launch the UI is only logged. Unlike a failed task, it does
                     // not move on to the sign-up attempt.
                     Log.e(TAG, "Couldn't start One Tap UI: SIGN IN "+e.getLocalizedMessage());
                 }
             }
         }).addOnFailureListener((AppCompatActivity)activity,new OnFailureListener() {
             @Override
             public void onFailure(@NonNull Exception e) {


                 Toast.makeText (activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                 Log.d(TAG, "SIGN IN FAILED "+e.getLocalizedMessage());

                 // After showing the error, the chain falls through to the sign-up attempt.
                 beginOneTap_SignUp_google();
             }
         });

        
     }

    public void beginOneTap_SignUp_google(){

        oneTapClient_google.beginSignIn(oneTap_google_signUpRequest).addOnSuccessListener((AppCompatActivity)activity,new OnSuccessListener<BeginSignInResult>() {
            @Override
            public void onSuccess(BeginSignInResult result) {
                try {

                    Log.i(TAG, "onSuccess: ONE TAP SIGN UP SUCCESS");
                    
                    // Uses the same request code as sign-in, so the activity's result handler sees
                    // both one-tap outcomes under one code.
                    ActivityCompat.startIntentSenderForResult(activity, result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                            null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e) {

                    Log.e(TAG, "Couldn't start One Tap UI: SIGN UP"+e.getLocalizedMessage());
                }
            }
        }).addOnFailureListener((AppCompatActivity)activity,new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText (activity,e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                Log.d(TAG, "SIGN UP FAILED "+e.getLocalizedMessage());

                // Last fallback, the classic sign-in screen, which does not go through the one-tap
                // client.
                directGoogleSignIn();
            }
        });

    }

    /**
     * Builds a new GoogleSignInClient on each call, asking for an ID token for the server client
     * ID and for the email address. The result arrives under REQ_GOOGLE_DIRECT_SIGN_IN, and
     * nothing here retries if that screen fails.
     */
    public void directGoogleSignIn(){

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(RemoteConfigService.getInstance().getWebServerClientID())
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient((AppCompatActivity)activity, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((AppCompatActivity) activity).startActivityForResult(signInIntent, REQ_GOOGLE_DIRECT_SIGN_IN);
    }
}
