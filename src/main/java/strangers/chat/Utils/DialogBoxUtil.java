/*
 * Builds and shows the app's modal dialogs: permission explanations, coin and subscription
 * prompts, swipe results, report and direct-message entry, and the splash screen's network and
 * update prompts. Each static method inflates its own layout into a new Dialog with
 * TransparentDialogTheme. It fills the text from its arguments, the RemoteConfigService singleton
 * or InMemoryCache, wires the button listeners and shows the dialog. Buttons either close the
 * dialog, start another activity, launch a permission request, or hand off to
 * SwipeActivityNetworkCalls or SplashScreen. No state is kept between calls. Several methods cast
 * their Context to Activity or AppCompatActivity, so they throw ClassCastException for any other
 * context.
 */
package strangers.chat.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import strangers.chat.Activities.InAppProducts;
import strangers.chat.Activities.OnBoard_Questions_Activity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.Subscription;
import strangers.chat.Fragments.AllMatchesFragment;
import strangers.chat.Model.CoinBalanceResponse;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.SwipeResponse;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Every method creates a fresh Dialog on each call, so calling one twice before the first is
 * closed stacks two dialogs.
 */
public class DialogBoxUtil {
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE=100;

    /**
     * Shows the AlertDialog only when the system reports that a rationale is due for
     * READ_EXTERNAL_STORAGE. Otherwise it returns without showing anything and without running the
     * runnable, so the caller must handle the no-rationale path itself.
     */
    public static void showExplanationDialogBoxExternalStorage(Context context, Runnable runnable){
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,Manifest.permission.READ_EXTERNAL_STORAGE)){
            AlertDialog.Builder alertBox= new AlertDialog.Builder(context)
                    .setTitle(R.string.title_external_storage_permission)
                    .setMessage(R.string.text_external_storage_permission)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The caller's action runs before the dialog is dismissed. Cancel only
                            // closes the dialog and never runs it.
                            runnable.run();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            AlertDialog dialog=alertBox.create();
            dialog.show();
        }
    }



    /**
     * The dialog stays cancelable (the Dialog default), so back press or an outside touch closes
     * it just like Cancel.
     */
    public static void showGoToSettingsDialog(Context context) {
        Dialog dialog = new Dialog((Activity) context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_go_to_settings);

        CardView cvCancel=dialog.findViewById(R.id.cvCancel);
        CardView cvOk=dialog.findViewById(R.id.cvOk);
        TextView tvTitle=dialog.findViewById(R.id.tvTitle);
        TextView tvMessage=dialog.findViewById(R.id.tvMessage);

        // The remote-config getter must return at least two strings: index 0 is the title and
        // index 1 is the message. A shorter array throws ArrayIndexOutOfBoundsException here.
        tvTitle.setText(RemoteConfigService.getInstance().getGoToSettingsDialogBoxTexts()[0]);
        tvMessage.setText(RemoteConfigService.getInstance().getGoToSettingsDialogBoxTexts()[1]);

        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        cvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system app-details page for this package, addressed by a "package:"
                // URI built from getPackageName, where the user can change the app's permissions
                // by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                ((Activity)context).startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable, so only the two buttons can close it.
     */
    public static void showAddCoinsDialog(Context context) {
        Dialog dialog = new Dialog((Activity) context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_add_coins);
        dialog.setCancelable(false);
        CardView cvCancel = dialog.findViewById(R.id.cvCancel);
        CardView cvAddCoin = dialog.findViewById(R.id.cvAddCoin);
        TextView tvTitleMsg = dialog.findViewById(R.id.tvTitleMsg);
        TextView tvCoinBalance = dialog.findViewById(R.id.tvCoinBalance);
        // Needs InMemoryCache.myself and its coin balance to be loaded; a null at either step
        // throws NullPointerException. The count is concatenated as-is, e.g. 40 coins shows "Coin
        // Balance = 40".
        tvCoinBalance.setText("Coin Balance = "+InMemoryCache.myself.getCoinBalance().getCoins());
        tvTitleMsg.setText(RemoteConfigService.getInstance().getAddCoinDialogTitle());
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvAddCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the purchase screen before closing the dialog. No cancel listener is set,
                // so cancel() here behaves like dismiss().
                Intent addCoinIntent=new Intent( context, InAppProducts.class);
                context.startActivity(addCoinIntent);
                dialog.cancel();
            }
        });
        dialog.show();

    }
    /**
     * Same shape as the add-coins dialog: non-cancelable, the title comes from remote config, and
     * the only action starts the Subscription activity.
     */
    public static void showSubscribeNowDialog(Context context) {
        Dialog dialog = new Dialog((Activity) context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_subscribe_now);
        dialog.setCancelable(false);


        CardView cvCancel = dialog.findViewById(R.id.cvCancel);
        CardView cvSubscribe = dialog.findViewById(R.id.cvSubscribe);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        tvTitleMsg.setText(RemoteConfigService.getInstance().getSubscriptionDialogTitle());
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subscribeIntent=new Intent( context,Subscription.class);
                context.startActivity(subscribeIntent);
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * The context is not cast here, so any Context that can host a dialog works. The text comes
     * from the swipe response, so it shows whatever message and balance the server returned, not
     * the cached balance.
     */
    public static void showSuperLikeSuccessDialog(Context context, SwipeResponse response) {
        Dialog dialog =new Dialog(context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_superlike_success);
        dialog.setCancelable(true);
        CardView cvAddCoin = dialog.findViewById(R.id.cvAddCoin);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvCoinBalance=dialog.findViewById(R.id.tvCoinBalance);

        tvTitleMsg.setText(response.getMessage());
        tvCoinBalance.setText("Coin Balance = "+response.getCoinBalance());

        cvAddCoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This button only closes the dialog; it opens no purchase screen.
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Non-cancelable. The context must be an AppCompatActivity whose layout contains
     * fl_fragment_swipe, or the Yes handler fails.
     */
    public static void showSwipeMatchSuccessDialog(Context context, ServiceResponse response) {
        Dialog dialog =new Dialog((Activity) context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_match_success_swipe_activity);
        dialog.setCancelable(false);
        CardView cvBtnNo = dialog.findViewById(R.id.cvBtnNo);
        CardView cvBtnYes = dialog.findViewById(R.id.cvBtnYes);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvMatchSuccess=dialog.findViewById(R.id.tvMatchSuccess);

        tvTitleMsg.setText(response.getMessage());
        tvMatchSuccess.setText(RemoteConfigService.getInstance().getMatchSuccessDialogText());

        cvBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Checks which fragment currently occupies the swipe container, so a second Yes
                // tap, or a match found while the matches list is already open, does not stack a
                // duplicate list.
                Fragment fragment=(( AppCompatActivity)context).getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe);
                if(fragment instanceof  AllMatchesFragment){
                    //fragment already opened
                }
                else{
                    // Adds the list on top of the current fragment rather than replacing it, under
                    // the tag "fragment_match". Because the transaction is put on the back stack,
                    // a back press removes it and returns to the swipe view.
                    AllMatchesFragment allMatchesFragment=new AllMatchesFragment();
                    (( AppCompatActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, allMatchesFragment, "fragment_match").addToBackStack(null).commit();
                }

            }
        });
        dialog.show();
    }

    /**
     * Cancelable. The cancel listener only dismisses, which cancel() already does.
     */
    public static void showDebitCoinSuccessDialog(Context context, CoinBalanceResponse response) {
        Dialog dialog =new Dialog(context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_debit_coin_success);
        dialog.setCancelable(true);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvCoinBalance=dialog.findViewById(R.id.tvCoinBalance);
        TextView tvCoinDebited=dialog.findViewById(R.id.tvCoinDebited);
        tvTitleMsg.setText(response.getMessage());
        // response.getCoinBalance() must be non-null, since it supplies both lines, e.g. "Coin
        // Debited = 10" and "Coin Balance = 30".
        tvCoinDebited.setText("Coin Debited = "+response.getCoinBalance().getCoinsDebited());
        tvCoinBalance.setText("Coin Balance = "+response.getCoinBalance().getCoins());

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * The object and tagFragment arguments are not read here; they are passed unchanged to
     * SwipeActivityNetworkCalls.report so it can update the calling screen.
     */
    public static void showReportDialogBox(Activity activity, UserProfileDTO userProfileDTO, Object object, String tagFragment){
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_report);
        EditText etReport=dialog.findViewById(R.id.etReport);
        CardView cvCancel=dialog.findViewById(R.id.cvCancel);
        CardView cvUpdate=dialog.findViewById(R.id.cvUpdate);

        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length check runs on the trimmed text. For example, "  spam  " becomes
                // "spam", which has length 4, so the toast appears and the dialog stays open.
                String report=etReport.getText().toString().trim();
                if(report.length()>=5){
                    // Closes the dialog before the request starts. The request's outcome is
                    // handled entirely inside SwipeActivityNetworkCalls.
                    dialog.dismiss();
                    SwipeActivityNetworkCalls.report(activity,userProfileDTO,report,object,tagFragment);

                }else{
                    Toast.makeText(activity,"Min Length:5",Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();

    }

    /**
     * Sends a right swipe together with a message. The character limit comes from remote config
     * and is enforced live by the TextWatcher below.
     */
    public  static void showDirectMsgDialog(Activity activity, UserProfileDTO otherUserProfileDTO, Object object, String tagFragment){
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_direct_msg_send_with_right_swipe);

        EditText etMsg=dialog.findViewById(R.id.etDirectMsg);
        TextView tvNumOfChar=dialog.findViewById(R.id.tv_numOfChars);
        TextView tvTotalChars=dialog.findViewById(R.id.tv_totalChars);
        CardView cvCancel=dialog.findViewById(R.id.cvCancel);
        CardView cvBtnSendMsg=dialog.findViewById(R.id.cvBtnSendMsg);

        // Shows the limit as a suffix to the live counter, e.g. "/100", so the pair reads
        // "37/100".
        tvTotalChars.setText("/"+RemoteConfigService.getInstance().getMaxCharDirectMsg());

        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cvBtnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the report text, this message is not trimmed, so two spaces already meet
                // the minimum length of 2.
                String message=etMsg.getText().toString();
                if(message.length()>=2){
                    dialog.dismiss();
                    SwipeActivityNetworkCalls.swipeLikeWithDirectMsg(activity, otherUserProfileDTO, message,object,tagFragment);
                }else{
                    Toast.makeText(activity,"Min Length:2",Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Enforces the maximum length by undoing any edit that goes over it, rather than
        // truncating the edit.
        etMsg.addTextChangedListener(new TextWatcher() {
                                         // Holds the text as it was just before the most recent
                                         // edit, which is what an over-limit edit is rolled back
                                         // to.
                                         String previousString = "";
                                         @Override
                                         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                             // Captured before every change, including the
                                             // rollback's own setText. That call stores the
                                             // over-limit text here, but the next user edit
                                             // overwrites it again before it is ever used.
                                             previousString = etMsg.getText().toString();
                                         }
                                         @Override
                                         public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             tvNumOfChar.setText(String.valueOf(etMsg.length()));
                                             // For example, with a limit of 100 and 98 characters
                                             // entered, pasting 5 characters gives 103. All 5 are
                                             // dropped and the text returns to 98 characters; the
                                             // pasted text is not cut down to 2.
                                             if (etMsg.length() > RemoteConfigService.getInstance().getMaxCharDirectMsg()) {
                                                 // setText makes this watcher run again. The restored
                                                 // text is within the limit, so the nested call only
                                                 // resets the counter to the restored length and does
                                                 // not recurse further.
                                                 etMsg.setText(previousString);
                                                 // setText moves the cursor to the start, so it is
                                                 // placed back at the end, where typing continues.
                                                 etMsg.setSelection(etMsg.getText().length());
                                                 //animate
                                                 tvNumOfChar.animate().setDuration(200)
                                                         .scaleX(1.4f)
                                                         .scaleY(1.4f)
                                                         .withEndAction(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 tvNumOfChar.animate()
                                                                         .setDuration(200)
                                                                         .scaleX(1f)
                                                                         .scaleY(1f);
                                                             }
                                                         });
                                             }
                                         }

                                         @Override
                                         public void afterTextChanged(Editable s) {

                                         }
                                     });
        dialog.show();
    }

    /**
     * Cancelable and without buttons, so a back press or an outside touch is the only way to close
     * it.
     */
    public static void showMessageFromOtherUser(Context context,String message) {
        Dialog dialog =new Dialog(context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_direct_message);

        TextView tvDirectMessage=dialog.findViewById(R.id.tvDirectMessage);
        tvDirectMessage.setText(message);

        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
    }

    /**
     * Non-cancelable. Cancel closes it without any request, and OK asks only for coarse location.
     */
    public static void showLocationRational(Activity  activity, ActivityResultLauncher<String[]> permissionsLauncher) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_rational);
        dialog.setCancelable(false);

        CardView cvBtnCancel=dialog.findViewById(R.id.cvBtnCancel);
        CardView cvBtnOk=dialog.findViewById(R.id.cvBtnOk);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvExplain=dialog.findViewById(R.id.tvExplain);
        tvTitleMsg.setText(RemoteConfigService.getInstance().getLocationRationalDialogBoxTexts()[0]);
        tvExplain.setText(RemoteConfigService.getInstance().getLocationRationalDialogBoxTexts()[1]);

        cvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the rationale before the system permission prompt appears, so the two
                // never overlap. The grant result goes to the caller's launcher callback.
                dialog.cancel();
                permissionsLauncher.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION});
            }
        });
        dialog.show();
    }


    /**
     * Uses the same rationale layout as the location dialog, with different remote-config texts.
     * The method does no SDK check itself, so the caller decides when to show it.
     */
    public static void showNotificationRational(Activity  activity, ActivityResultLauncher<String[]> permissionLauncher) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_rational);
        dialog.setCancelable(false);

        CardView cvBtnCancel=dialog.findViewById(R.id.cvBtnCancel);
        CardView cvBtnOk=dialog.findViewById(R.id.cvBtnOk);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvExplain=dialog.findViewById(R.id.tvExplain);
        tvTitleMsg.setText(RemoteConfigService.getInstance().getNotificationRationalDialogBoxTexts()[0]);
        tvExplain.setText(RemoteConfigService.getInstance().getNotificationRationalDialogBoxTexts()[1]);

        cvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});
            }
        });
        dialog.show();
    }


    /**
     * Takes a single-permission launcher, unlike the other rationale dialogs, because exactly one
     * permission is requested.
     */
    public static void showImageAccessRational(Activity  activity, ActivityResultLauncher<String> permissionsLauncher) {
        Dialog dialog = new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_rational);
        dialog.setCancelable(false);

        CardView cvBtnCancel=dialog.findViewById(R.id.cvBtnCancel);
        CardView cvBtnOk=dialog.findViewById(R.id.cvBtnOk);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        TextView tvExplain=dialog.findViewById(R.id.tvExplain);

        // The onboarding activity gets the sign-up texts; every other activity gets the sign-in
        // texts. Each getter must return at least two entries.
        if(activity instanceof OnBoard_Questions_Activity){
            tvTitleMsg.setText(RemoteConfigService.getInstance().getImageRationalDialogBoxSignUpTexts()[0]);
            tvExplain.setText(RemoteConfigService.getInstance().getImageRationalDialogBoxSignUpTexts()[1]);
        }else{
            tvTitleMsg.setText(RemoteConfigService.getInstance().getImageRationalDialogBoxSignInTexts()[0]);
            tvExplain.setText(RemoteConfigService.getInstance().getImageRationalDialogBoxSignInTexts()[1]);
        }


        cvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        cvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // From API 33 (TIRAMISU), image access is requested through READ_MEDIA_IMAGES;
                // older versions fall back to READ_EXTERNAL_STORAGE.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    permissionsLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                else
                    permissionsLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        dialog.show();
    }



    /**
     * Non-cancelable, so the user must choose either Exit, which finishes the splash screen, or
     * Retry.
     */
    public static void showDialogForNetworkCheck(SplashScreen splashScreen) {
        Dialog dialog = new Dialog(splashScreen, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_network_check);
        dialog.setCancelable(false);
        CardView cvExit = dialog.findViewById(R.id.cvExit);
        CardView cvRetry = dialog.findViewById(R.id.cvRetry);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        tvTitleMsg.setText("Unable to connect. Please check internet connection and retry!");

        cvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                splashScreen.finish();
            }
        });
        cvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Retry closes this dialog and restarts the server sync. If that sync fails again,
                // it can call this method again and show a new dialog.
                splashScreen.syncWithServerAsync();
            }
        });
        // The dialog is not shown when the splash screen is already finishing. Any exception from
        // show() is swallowed, so if the window can't be attached the method returns without a
        // dialog instead of crashing.
        if (!splashScreen.isFinishing()){
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Optional update prompt. It stays cancelable, so there are three exits: Cancel, Update, and a
     * back press or outside touch.
     */
    public static void openRecommendUpdateDialog(SplashScreen splashScreen, String message) {
        Dialog dialog=new Dialog(splashScreen, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_recommend_update_app);
        CardView cvCancel=dialog.findViewById(R.id.cvCancel);
        CardView cvUpdate=dialog.findViewById(R.id.cvUpdate);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        // With a null message, the layout's own default text stays.
        if(message!= null)
            tvTitleMsg.setText(message);

        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cancel uses dismiss(), which does not fire the cancel listener, so
                // startNormalStartFlow runs exactly once on this path.
                splashScreen.startNormalStartFlow();
            }
        });

        cvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // After the Play Store is opened, the splash flow does not continue. The reload
                // dialog is left on the splash screen so the user can restart it after updating.
                splashScreen.goToPlayStore();
                showReloadAppDialogBox(splashScreen);
            }
        });
        dialog.show();
        // Covers back press and outside touch, which cancel the dialog. The normal start flow then
        // continues just as with the Cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                splashScreen.startNormalStartFlow();
            }
        });
    }

    /**
     * Non-cancelable, with a single button, so the user can only go to the Play Store. Startup
     * never continues from this dialog.
     */
    public static void openForceUpdateDialog(SplashScreen splashScreen, String message) {
        Dialog dialog=new Dialog(splashScreen, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_force_update_app);
        dialog.setCancelable(false);
        CardView cvBtnUpdate=dialog.findViewById(R.id.cvBtnUpdate);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        if(message!= null)
            tvTitleMsg.setText(message);
        cvBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                splashScreen.goToPlayStore();
                showReloadAppDialogBox(splashScreen);
            }
        });
        dialog.show();
    }


    /**
     * Non-cancelable. Its only button restarts the given activity.
     */
    public static void showReloadAppDialogBox(Activity activity){
        Dialog dialog=new Dialog(activity, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_reload_app);
        dialog.setCancelable(false);
        CardView cvBtnReload=dialog.findViewById(R.id.cvBtnReload);
        cvBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Finishes the activity and then starts it again with the same Intent that
                // launched it, which gives a fresh instance that redoes its startup.
                activity.finish();
                activity.startActivity(activity.getIntent());
            }
        });
        dialog.show();
    }

    /**
     * Non-cancelable. The caller passes the card view whose click should run when the user
     * confirms.
     */
    public static void showOTPLessDisabledDialog(Context context, CardView cvBtnTc) {
        Dialog dialog=new Dialog((Activity) context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_otpless_disabled);
        dialog.setCancelable(false);

        CardView cvBtnCancel=dialog.findViewById(R.id.cvBtnCancel);
        CardView cvBtnOk=dialog.findViewById(R.id.cvBtnOk);
        TextView tvTitleMsg=dialog.findViewById(R.id.tvTitleMsg);
        tvTitleMsg.setText(RemoteConfigService.getInstance().getHeadingOTPLessDisabled());

        cvBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        cvBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Delegates to whatever click listener the caller set on that card, so this dialog
                // needs no knowledge of that action.
                cvBtnTc.performClick();
            }
        });
        dialog.show();
    }
}
