/*
 * Holds a single Integer LiveData, initialised to 0, shared across the app through a lazily built
 * singleton.
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;

public class UnseenMsgObserver {
    private MutableLiveData<Integer> observer;
    private static UnseenMsgObserver instance;
    private UnseenMsgObserver(){
        observer = new MutableLiveData<>();
        // The initial 0 is posted rather than set, so observers see it only after the main thread
        // processes the post.
        observer.postValue(0);
    }

    public static UnseenMsgObserver getInstance() {
        if (instance == null) {
            synchronized (UnseenMsgObserver.class) {
                if (instance == null) {
                    instance = new UnseenMsgObserver();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<Integer> getObserver() {
        return observer;
    }
}
