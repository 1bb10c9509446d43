/*
 * Callbacks for six profile actions, from dislike and like through block and report.
 */
package strangers.chat.ListenerInterfaces;

public interface ILikeDislikeListener {
    void dislike();

    void like();

    void superLike();

    void directMessage();

    void block();

    void report();
}
