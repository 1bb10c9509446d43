/*
 * The two actions a block request can carry: Block or Unblock.
 */
package strangers.chat.Model;

public enum BlockAction {
    Block, Unblock
}
