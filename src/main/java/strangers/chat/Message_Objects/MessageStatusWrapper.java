/*
 * Wraps a list of PendingMessageStatus entries behind a getter and setter; the list stays null
 * until set and is stored as given.
 */
package strangers.chat.Message_Objects;

import java.util.List;

public class MessageStatusWrapper {
    private List<PendingMessageStatus> pendingMessageStatusList;

    public List<PendingMessageStatus> getPendingMessageStatusList() {
        return pendingMessageStatusList;
    }

    public void setPendingMessageStatusList(List<PendingMessageStatus> pendingMessageStatusList) {
        this.pendingMessageStatusList = pendingMessageStatusList;
    }
}
