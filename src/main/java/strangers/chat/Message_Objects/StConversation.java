package strangers.chat.Message_Objects;

import java.util.List;

import strangers.chat.Model.common.UserProfileDTO;

/**
 * Pairs one user profile with its messages; online and typing start false.
 */
public class StConversation {

    private UserProfileDTO stUser;
    private List<StMessage> stMessageList;
    private boolean online = false;  // this is used to know if the user of the conversation is online or not
    private boolean typing = false;   //this is used to know if the user of the conversation is typing or not

    /**
     * No-arg form leaves user and message list null until they are set.
     */
    public StConversation(){}

    /**
     * Keeps the given list reference, so later edits by the caller show here.
     */
    public StConversation(UserProfileDTO user, List<StMessage> stMessageList) {
        this.stUser = user;
        this.stMessageList = stMessageList;
    }

    public UserProfileDTO getStUser() {
        return stUser;
    }

    public void setStUser(UserProfileDTO stUser) {
        this.stUser = stUser;
    }

    public List<StMessage> getStMessageList() {
        return stMessageList;
    }

    public void setStMessageList(List<StMessage> stMessageList) {
        this.stMessageList = stMessageList;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }
}
