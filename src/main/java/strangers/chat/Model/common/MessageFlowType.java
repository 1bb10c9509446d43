/*
 * Two values giving a message's direction: sent or received.
 */
package strangers.chat.Model.common;

public enum MessageFlowType {
    SENT,RECEIVED ;
}
