/*
 * Four discovery-source constants with no fields or behaviour attached.
 */
package strangers.chat.Model.common;

public enum DiscoverySource {
    ORGANIC, RANDOM_CHAT, SUPER_LIKE,BOOST
}
