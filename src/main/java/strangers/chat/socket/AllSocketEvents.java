package strangers.chat.socket;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import io.socket.emitter.Emitter;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.Observers.AllMatchesFragObserver;
import strangers.chat.Observers.MessagesFragObserver;
import strangers.chat.Observers.UnseenMsgObserver;
import strangers.chat.Utils.DataUtil;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Friend chat and presence over SocketUtil.socket. Emits are dropped while there is no socket.
 * Listeners run on the socket's own thread: they change the cached matches and messages and
 * tell the screens through the observers' postValue.
 */
public class AllSocketEvents {
    private static Gson gson = new Gson();

    /**
     * userId → online, for matched and liked-by users. Filled from the server's replies.
     */
    public static Map<String, Boolean> onlineMatchesList = new HashMap<>();

    public static void setUpListeners() {
        if (SocketUtil.socket == null) {
            return;
        }

        // (0) my user id: the server has put this socket in my personal room.
        SocketUtil.socket.on("listen_personal_room_allotted", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                InMemoryCache.personalRoomAllotted = true;
            }
        });

        // (0) JSON map userId → Boolean, the answer to triggerGetFrndsStatus.
        SocketUtil.socket.on("listen_friends_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Map<String, Boolean> friendsStatus = gson.fromJson(args[0].toString(), new TypeToken<Map<String, Boolean>>(){}.getType());
                if (friendsStatus != null) {
                    onlineMatchesList.putAll(friendsStatus);
                }
                // The new matches show the online dots too.
                InMemoryCache.notifyRecentMatchesAdapter = true;
                AllMatchesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());
            }
        });

        // (0) userId, (1) online: a friend came online or went offline.
        SocketUtil.socket.on("listen_friend_online_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                onlineMatchesList.put(args[0].toString(), "true".equalsIgnoreCase(args[1].toString()));
                InMemoryCache.notifyRecentMatchesAdapter = true;
                AllMatchesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());
            }
        });

        // (0) the saved MessageDTO as JSON, sent to me by a match.
        SocketUtil.socket.on("listen_friend_message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MessageDTO messageDTO = gson.fromJson(args[0].toString(), MessageDTO.class);
                // A match that is not cached (not fetched yet) gets the message with the next
                // matches fetch.
                MatchDTO matchDTO = DataUtil.getMatchDTOByMatchId(messageDTO.getMatchId());
                if (matchDTO != null) {
                    // The first message of a new match moves it to the old matches.
                    if (InMemoryCache.localMatchDTO.getNewMatchesList().contains(matchDTO)) {
                        InMemoryCache.localMatchDTO.getNewMatchesList().remove(matchDTO);
                        InMemoryCache.localMatchDTO.getOldMatchesList().add(matchDTO);
                        InMemoryCache.notifyRecentMatchesAdapter = true;
                    }
                    // Index 0 is the latest message, which the matches list shows.
                    matchDTO.getMessages().add(0, messageDTO);
                }
                postMessageObservers();
            }
        });

        // (0) messageId, (1) status: the receiver got or saw one of my messages.
        SocketUtil.socket.on("listen_friend_message_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MessageDTO messageDTO = DataUtil.getMessageDTOByMessageId(Long.valueOf(args[0].toString()));
                if (messageDTO != null) {
                    messageDTO.setStatus(MessageStatus.valueOf(args[1].toString()));
                }
                postMessageObservers();
            }
        });

        // (0) senderId, (1) typing
        SocketUtil.socket.on("listen_friend_typing_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MatchDTO matchDTO = DataUtil.getMatchByUserId(args[0].toString());
                if (matchDTO != null) {
                    matchDTO.setTyping("true".equalsIgnoreCase(args[1].toString()));
                }
                MessagesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());
            }
        });
    }

    /**
     * Puts this socket in my personal room, where the server sends my friend-chat events.
     */
    public static void joinPersonalRoom(String userId) {
        if (SocketUtil.socket == null) {
            return;
        }
        SocketUtil.socket.emit("broadcast_join_personal_room", userId);
    }

    /**
     * Asks for the online status of my matches; the answer comes as listen_friends_status.
     */
    public static void triggerGetFrndsStatus(String myUserId) {
        if (SocketUtil.socket == null) {
            return;
        }
        SocketUtil.socket.emit("broadcast_get_friends_status", myUserId);
    }

    /**
     * Tells senderId, the one who sent message messageId, that it is now DELIVERED or SEEN.
     */
    public static void triggerFriendMessageStatus(Long messageId, MessageStatus status, String senderId) {
        if (SocketUtil.socket == null) {
            return;
        }
        SocketUtil.socket.emit("broadcast_friend_message_status", messageId, status.toString(), senderId);
    }

    public static void triggerTypingStatus(String otherUserId, boolean typing) {
        if (SocketUtil.socket == null || InMemoryCache.myself == null) {
            return;
        }
        SocketUtil.socket.emit("broadcast_friend_typing_status", InMemoryCache.myself.getUserId(), otherUserId, typing);
    }

    /**
     * Relays a message the server has saved (it has its messageId) to its receiver.
     */
    public static void triggerSendFriendMsg(MessageDTO savedMessage) {
        if (SocketUtil.socket == null) {
            return;
        }
        SocketUtil.socket.emit("broadcast_friend_message", gson.toJson(savedMessage), savedMessage.getReceiverId());
    }

    private static void postMessageObservers() {
        MessagesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());
        AllMatchesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());
        UnseenMsgObserver.getInstance().getObserver().postValue(new Random().nextInt());
    }
}
