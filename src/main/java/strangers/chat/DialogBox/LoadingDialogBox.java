/*
 * Drives two kinds of loading indicator for one activity. showLoadingDialogBox and
 * hideLoadingDialogBox call the activity's own toggleLoading on the UI thread, but only for six
 * known activity classes. showDialog and dismissDialog manage a spinner ProgressDialog kept in a
 * field. Both hide paths sleep 150 ms on the calling thread first, and every UI change is posted
 * with runOnUiThread, so these methods can be called from background threads.
 */
package strangers.chat.DialogBox;

import android.app.Activity;
import android.app.ProgressDialog;

import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.OnBoard_Questions_Activity;
import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Activities.User_Account_Activity;
import strangers.chat.R;

public class LoadingDialogBox {
    /**
     * May be null; every method then does nothing beyond the sleeps.
     */
    private final Activity activity;
    /**
     * Written and read only inside runnables posted to the UI thread, which keeps a queued show
     * and a later dismiss in order.
     */
    private ProgressDialog dialog;

    public LoadingDialogBox(Activity activity) {
        this.activity =  activity;
    }
    public void showLoadingDialogBox() {

        // getClass() == matches the exact class only, so a subclass of one of these activities, or
        // any other activity, gets no indicator.
        if(activity != null && activity.getClass() == SwipeActivity.class)
            activity.runOnUiThread(()->((SwipeActivity)activity).toggleLoading(true));
        else if(activity != null && activity.getClass() == MainActivity.class)
            activity.runOnUiThread(()->((MainActivity)activity).toggleLoading(true));
        else if(activity != null && activity.getClass() == User_Account_Activity.class)
            activity.runOnUiThread(()->((User_Account_Activity)activity).toggleLoading(true));
        else if(activity != null && activity.getClass() == RandomChatActivity.class)
            activity.runOnUiThread(()->((RandomChatActivity)activity).toggleLoading(true));
        else if(activity != null && activity.getClass() == SplashScreen.class)
            activity.runOnUiThread(()->((SplashScreen)activity).toggleLoading(true));
        else if(activity != null && activity.getClass() == OnBoard_Questions_Activity.class)
            activity.runOnUiThread(()->((OnBoard_Questions_Activity)activity).toggleLoading(true));

    }

    public void hideLoadingDialogBox() {

        try {
            // Runs on the caller's thread before anything is posted, so calling this on the UI
            // thread blocks it for 150 ms.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Same exact-class dispatch as showLoadingDialogBox, passing false to hide.
        if(activity != null && activity.getClass() == SwipeActivity.class)
            activity.runOnUiThread(()->((SwipeActivity)activity).toggleLoading(false));
        else if(activity != null && activity.getClass() == MainActivity.class)
            activity.runOnUiThread(()->((MainActivity)activity).toggleLoading(false));
        else if(activity != null && activity.getClass() == User_Account_Activity.class)
            activity.runOnUiThread(()->((User_Account_Activity)activity).toggleLoading(false));
        else if(activity != null && activity.getClass() == RandomChatActivity.class)
            activity.runOnUiThread(()->((RandomChatActivity)activity).toggleLoading(false));
        else if(activity != null && activity.getClass() == SplashScreen.class)
            activity.runOnUiThread(()->((SplashScreen)activity).toggleLoading(false));
        else if(activity != null && activity.getClass() == OnBoard_Questions_Activity.class)
            activity.runOnUiThread(()->((OnBoard_Questions_Activity)activity).toggleLoading(false));

    }


    public void showDialog() {
        // Nothing is shown for a finishing or destroyed activity or one whose window is not
        // active, since a dialog needs a live window to attach to.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && activity.getWindow() != null && activity.getWindow().isActive()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog still showing is kept, so the field never loses one that is on
                    // screen and dismissDialog can always close it.
                    if (dialog != null && dialog.isShowing())
                        return;
                    // Touches outside do not close it; setCancelable is left unchanged, so the
                    // dialog's default handling of the back key applies.
                    dialog = new ProgressDialog(activity, R.style.LoadingDialogStyle);
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage("Please wait...");
                    dialog.setIndeterminate(true);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
        }
    }


    public void dismissDialog() {
        // dialog is not read here: a show posted from a background thread may not have run yet.
        // The runnable below is queued after it and checks the dialog on the UI thread.
        if (activity != null
                && !activity.isFinishing() && !activity.isDestroyed()
                && activity.getWindow() != null && activity.getWindow().isActive()) {
            try {
                // Delays the dismiss by 150 ms on the calling thread, so the spinner stays up at
                // least that long after this call.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity state is checked again because it may finish or lose its window
                    // between queueing and running this runnable.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed() && dialog != null
                            && dialog.isShowing() && activity.getWindow() != null && activity.getWindow().isActive()) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
