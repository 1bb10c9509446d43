/*
 * Shares one Integer LiveData, beginning at 0, that callers update and observe through the
 * singleton returned by getInstance.
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;

public class UserCoinBalanceObserver {
    private MutableLiveData<Integer> observer;
    private static UserCoinBalanceObserver instance;
    private UserCoinBalanceObserver(){
        observer = new MutableLiveData<>();
        observer.postValue(0);
    }

    /**
     * The first call creates the instance under a class lock; later calls return it without
     * locking.
     */
    public static UserCoinBalanceObserver getInstance() {
        if (instance == null) {
            synchronized (UserCoinBalanceObserver.class) {
                if (instance == null) {
                    instance = new UserCoinBalanceObserver();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<Integer> getObserver() {
        return observer;
    }
}
