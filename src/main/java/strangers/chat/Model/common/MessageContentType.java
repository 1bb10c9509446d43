/*
 * Four content kinds, from plain text and images to match-request states.
 */
package strangers.chat.Model.common;

public enum MessageContentType {
	TEXT, IMAGE, MATCH_REQUEST,MATCH_REQUEST_ACCEPTED
}
