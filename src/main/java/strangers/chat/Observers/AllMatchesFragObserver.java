/*
 * Keeps a single Integer LiveData, seeded with 0, shared by every caller that reaches it through
 * getInstance.
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;

public class AllMatchesFragObserver {
    private MutableLiveData<Integer> observer;
    private static AllMatchesFragObserver instance;
    private AllMatchesFragObserver(){
        observer = new MutableLiveData<>();
        observer.postValue(0);
    }

    /**
     * The second null test inside the lock stops two threads that both saw null from each building
     * an instance.
     */
    public static AllMatchesFragObserver getInstance() {
        if (instance == null) {
            synchronized (AllMatchesFragObserver.class) {
                if (instance == null) {
                    instance = new AllMatchesFragObserver();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<Integer> getObserver() {
        return observer;
    }
}
