package strangers.chat.ListenerInterfaces;

public interface IListener_AdapterHobbies {
    /**
     * Called after every click with the number of hobbies now selected.
     */
    void itemSelected(int numberOfHobbiesSelected);
}
