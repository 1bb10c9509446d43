/*
 * Shares one Boolean LiveData, starting at false, that any caller can post to and observe through
 * getInstance().getObserver().
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;

public class ActiveUser_NativeAdLoadedObserver {
    private MutableLiveData<Boolean> observer;
    private static ActiveUser_NativeAdLoadedObserver instance;
    private ActiveUser_NativeAdLoadedObserver(){
        observer = new MutableLiveData<>();
        // postValue hands the value to the main thread, so getValue can still return null until
        // that thread has run the pending post.
        observer.postValue(false);
    }

    public static ActiveUser_NativeAdLoadedObserver getInstance() {
        if (instance == null) {
            synchronized (ActiveUser_NativeAdLoadedObserver.class) {
                if (instance == null) {
                    instance = new ActiveUser_NativeAdLoadedObserver();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<Boolean> getObserver() {
        return observer;
    }
}
