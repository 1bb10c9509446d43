/*
 * Provides one shared Integer LiveData starting at 0, reached through getInstance, so a value
 * posted by one caller reaches every observer.
 */
package strangers.chat.Observers;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Although it extends ViewModel, the private constructor leaves getInstance as the way to obtain
 * it, and the static field keeps that one object.
 */
public class MessagesFragObserver extends ViewModel {
    private MutableLiveData<Integer> observer;
    private static MessagesFragObserver instance;
    private MessagesFragObserver(){
        observer = new MutableLiveData<>();
        observer.postValue(0);
    }

    public static MessagesFragObserver getInstance() {
        if (instance == null) {
            synchronized (MessagesFragObserver.class) {
                if (instance == null) {
                    instance = new MessagesFragObserver();
                }
            }
        }
        return instance;
    }

    public MutableLiveData<Integer> getObserver() {
        return observer;
    }
}
