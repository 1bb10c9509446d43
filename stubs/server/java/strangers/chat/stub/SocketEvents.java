/*
 * Stand-in for the app's socket.io backend (not a defect): pairs strangers for random chat and relays their
 * messages, typing and ends (backend.md §4a), and keeps friend presence and relays friend messages, receipts and
 * typing (§4b). JSON objects travel as JSON strings and are passed on as received.
 */
package strangers.chat.stub;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class SocketEvents {
    private static final String USER_ROOM = "user:";

    /** A random-chat user waiting for a room: the four arguments of broadcast_random_get_room and its socket. */
    private static final class Waiter {
        String id;
        String name;
        String version;
        String payload;
        UUID session;
    }

    private final SocketIOServer server;
    private final Backend backend;
    private final Gson gson = new Gson();
    private final LinkedList<Waiter> queue = new LinkedList<>();
    private final Map<String, Waiter> randomIds = new HashMap<>();
    private final Map<String, String> peers = new HashMap<>();
    private final Map<String, String> roomIds = new HashMap<>();
    private final Map<UUID, String> personalRooms = new HashMap<>();
    private final Map<String, Set<UUID>> presence = new HashMap<>();
    private int nextRoom = 1;

    SocketEvents(SocketIOServer server, Backend backend) {
        this.server = server;
        this.backend = backend;
        on("broadcast_random_get_room", 4, (client, a) -> getRoom(client, a.get(0), a.get(1), a.get(2), a.get(3)));
        on("broadcast_random_chat_message", 3, (client, a) -> sendToRandom(a.get(1), "listen_random_chat_message", a.raw(0)));
        on("broadcast_random_chat_typing_status", 3, (client, a) ->
                sendToRandom(a.get(1), "listen_random_chat_typing_status", a.raw(0), a.raw(1), a.raw(2)));
        on("broadcast_random_chat_end", 1, (client, a) -> endRandom(a.get(0)));
        on("broadcast_join_personal_room", 1, (client, a) -> joinPersonalRoom(client, a.get(0)));
        on("broadcast_get_friends_status", 1, (client, a) -> {
            String userId = a.get(0) != null ? a.get(0) : personalRooms.get(client.getSessionId());
            client.sendEvent("listen_friends_status", gson.toJson(backend.friendsStatus(userId)));
        });
        on("broadcast_friend_message", 2, (client, a) -> toUser(a.get(1), "listen_friend_message", a.raw(0)));
        on("broadcast_friend_message_status", 3, (client, a) ->
                toUser(a.get(2), "listen_friend_message_status", a.raw(0), a.raw(1)));
        on("broadcast_friend_typing_status", 3, (client, a) ->
                toUser(a.get(1), "listen_friend_typing_status", a.raw(0), a.raw(2)));
        server.addDisconnectListener(this::disconnected);
    }

    private interface Handler {
        void handle(SocketIOClient client, Args args);
    }

    /** Positional arguments as strings (null when absent or null), with the raw values kept for relaying. */
    private static final class Args {
        final List<Object> values;

        Args(List<Object> values) {
            this.values = values;
        }

        Object raw(int i) {
            return i < values.size() ? values.get(i) : null;
        }

        String get(int i) {
            return raw(i) == null ? null : raw(i).toString();
        }
    }

    private void on(String event, int argCount, Handler handler) {
        Class<?>[] types = new Class<?>[argCount];
        Arrays.fill(types, Object.class);
        server.addMultiTypeEventListener(event, (MultiTypeEventListener) (client, data, ack) -> {
            synchronized (this) {
                handler.handle(client, new Args(data.getArgs()));
            }
        }, types);
    }

    // ---------------------------------------------------------------- random chat

    private void getRoom(SocketIOClient client, String myId, String name, String version, String payload) {
        if (myId == null) {
            return;
        }
        endRandom(myId);
        UUID session = client.getSessionId();
        queue.removeIf(w -> w.session.equals(session) || w.id.equals(myId));
        Waiter me = new Waiter();
        me.id = myId;
        me.name = name == null ? "" : name;
        me.version = version == null ? "" : version;
        me.payload = payload == null ? "null" : payload;
        me.session = session;
        randomIds.put(myId, me);
        for (Iterator<Waiter> it = queue.iterator(); it.hasNext(); ) {
            Waiter other = it.next();
            if (server.getClient(other.session) == null) {
                it.remove();
                continue;
            }
            it.remove();
            String roomId = "room" + nextRoom++;
            peers.put(me.id, other.id);
            peers.put(other.id, me.id);
            roomIds.put(me.id, roomId);
            roomIds.put(other.id, roomId);
            client.sendEvent("listen_random_chat_room_status", roomId, other.id, other.name, other.version, other.payload);
            server.getClient(other.session).sendEvent("listen_random_chat_room_status", roomId, me.id, me.name, me.version, me.payload);
            return;
        }
        queue.add(me);
    }

    private void sendToRandom(String receiverId, String event, Object... args) {
        Waiter receiver = receiverId == null ? null : randomIds.get(receiverId);
        SocketIOClient client = receiver == null ? null : server.getClient(receiver.session);
        if (client != null) {
            client.sendEvent(event, args);
        }
    }

    /** Leaves the queue and the room; the peer, if any, hears listen_random_chat_end. Repeats are harmless. */
    private void endRandom(String myId) {
        if (myId == null) {
            return;
        }
        queue.removeIf(w -> w.id.equals(myId));
        String peer = peers.remove(myId);
        roomIds.remove(myId);
        if (peer != null) {
            peers.remove(peer);
            roomIds.remove(peer);
            sendToRandom(peer, "listen_random_chat_end", myId);
        }
    }

    // ---------------------------------------------------------------- friend chat

    private void joinPersonalRoom(SocketIOClient client, String userId) {
        if (!backend.isUser(userId)) {
            userId = backend.userIdForToken(client.getHandshakeData().getSingleUrlParam("token"));
        }
        if (userId == null) {
            return;
        }
        UUID session = client.getSessionId();
        if (!userId.equals(personalRooms.get(session))) {
            leavePersonalRoom(client);
        }
        personalRooms.put(session, userId);
        client.joinRoom(USER_ROOM + userId);
        Set<UUID> sessions = presence.computeIfAbsent(userId, k -> new HashSet<>());
        boolean cameOnline = sessions.isEmpty();
        sessions.add(session);
        if (cameOnline) {
            backend.setOnline(userId, true);
            announce(userId, true);
        }
        client.sendEvent("listen_personal_room_allotted", userId);
    }

    private void announce(String userId, boolean isOnline) {
        for (String friend : backend.presenceAudience(userId)) {
            toUser(friend, "listen_friend_online_status", userId, isOnline);
        }
    }

    private void toUser(String userId, String event, Object... args) {
        if (userId != null) {
            server.getRoomOperations(USER_ROOM + userId).sendEvent(event, args);
        }
    }

    private synchronized void disconnected(SocketIOClient client) {
        UUID session = client.getSessionId();
        List<String> ids = new ArrayList<>();
        randomIds.values().forEach(w -> {
            if (w.session.equals(session)) {
                ids.add(w.id);
            }
        });
        for (String id : ids) {
            endRandom(id);
            randomIds.remove(id);
        }
        leavePersonalRoom(client);
    }

    /** Takes the socket out of its user's personal room; the user goes offline when no socket of theirs is left. */
    private void leavePersonalRoom(SocketIOClient client) {
        UUID session = client.getSessionId();
        String userId = personalRooms.remove(session);
        if (userId == null) {
            return;
        }
        client.leaveRoom(USER_ROOM + userId);
        Set<UUID> sessions = presence.get(userId);
        if (sessions != null && sessions.remove(session) && sessions.isEmpty()) {
            presence.remove(userId);
            backend.setOnline(userId, false);
            announce(userId, false);
        }
    }
}
