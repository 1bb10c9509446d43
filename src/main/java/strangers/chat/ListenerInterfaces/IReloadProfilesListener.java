/*
 * Single callback asking the implementer to reload swipe profiles.
 */
package strangers.chat.ListenerInterfaces;

public interface IReloadProfilesListener {
    void reloadGetSwipeProfiles();
}
