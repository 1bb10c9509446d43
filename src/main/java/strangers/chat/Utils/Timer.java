/*
 * Counts down from whole minutes, writing the tag followed by h:m:s into a TextView once a second.
 * The first tick runs on the shared thread pool, and later ticks are posted one second apart to a
 * HandlerThread created on each start. Text updates and the end callback run through
 * runOnUiThread. The static fields refer only to the most recently started timer.
 */
package strangers.chat.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.TextView;

import strangers.chat.ThreadUtil.CustomThreadPoolInstance;

public class Timer {

    private static Handler handler;
    private static Runnable timerRunnable;
    private static HandlerThread thread;

    public static void startTimer(Activity activity, TextView tvTimer, String tag, String durationMinutes, Runnable runnableAfterTimerEnd){
        activity.runOnUiThread(() -> tvTimer.setText(""));
        // A one-element array lets the anonymous Runnable decrement the count, since captured
        // locals must be effectively final.
        int remainingSeconds[] = new int[1];
        String initialText;
        if(durationMinutes == null){
            return;
        }
        if(tag == null){
            return;
        }
        else initialText = tag;
        try {
            // Holds seconds: "5" gives 300. Non-numeric input returns here
            // without starting anything.
            remainingSeconds[0] = Integer.parseInt(durationMinutes) * 60;
        } catch (Exception e) {
            return;
        }

        thread = new HandlerThread("MyHandlerThread");
        thread.start();
        handler = new Handler(thread.getLooper());

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The count drops before it is shown, so a 5-minute timer first shows 0:4:59;
                // fields are unpadded, so 3661 seconds reads 1:1:1.
                int timeInSeconds = (--remainingSeconds[0]);
                int hrs = timeInSeconds/3600;
                int minutes = (timeInSeconds%3600)/60;
                int seconds = timeInSeconds%60;
                String text = initialText + String.valueOf(hrs) + ":" + String.valueOf(minutes) + ":" + String.valueOf(seconds);
                activity.runOnUiThread(() -> tvTimer.setText(text));
                // At 0 the text reads 0:0:0, no further tick is posted, and the end runnable runs
                // on the UI thread.
                if(timeInSeconds > 0) {
                    handler.postDelayed(this, 1000);
                } else {
                    activity.runOnUiThread(() -> runnableAfterTimerEnd.run());
                }
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(timerRunnable);
    }

    public static void stopTimer(){
        if(timerRunnable != null) handler.removeCallbacks(timerRunnable);
        // Ends the timer's thread; the next startTimer starts a new one.
        if(thread != null) thread.quitSafely();
    }

}
