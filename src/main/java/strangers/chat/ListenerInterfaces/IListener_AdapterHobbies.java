package strangers.chat.ListenerInterfaces;

public interface IListener_AdapterHobbies {
    /**
     * position is an index into the adapter's hobby list.
     */
    void itemSelected(int position);
}
