/*
 * Exposes one shared Boolean LiveData, starting at false, through a lazily created singleton.
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;

public class OnBoardQuesFragObserver {
    private MutableLiveData<Boolean> observer;
    private static OnBoardQuesFragObserver instance;
    private OnBoardQuesFragObserver(){
        observer = new MutableLiveData<>();
        observer.postValue(false);
    }

    public static OnBoardQuesFragObserver getInstance() {
        if (instance == null) {
            synchronized (OnBoardQuesFragObserver.class) {
                if (instance == null) {
                    instance = new OnBoardQuesFragObserver();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same MutableLiveData on every call, so any holder may both post values and
     * observe them.
     */
    public MutableLiveData<Boolean> getObserver() {
        return observer;
    }
}
