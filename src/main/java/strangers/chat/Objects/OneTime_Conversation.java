/*
 * Holds one time string and the list of Message_Temp entries stored with it, both set by the
 * constructor and replaceable through the setters.
 */
package strangers.chat.Objects;

import java.util.ArrayList;

public class OneTime_Conversation {
    private String time;
    private ArrayList<Message_Temp> messageTempList;
    public OneTime_Conversation(String time,ArrayList<Message_Temp> messageTempList){
        this.time = time;
        this.messageTempList = messageTempList;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up here.
     */
    public ArrayList<Message_Temp> getMessageTempList() {
        return messageTempList;
    }

    public void setMessageTempList(ArrayList<Message_Temp> messageTempList) {
        this.messageTempList = messageTempList;
    }
}
