/*
 * Drives the app's matches and chat screens under Robolectric against a running server. Each test
 * creates users and their match over the REST API, then opens the app as one of them through the
 * splash screen and the deck. The other side of a conversation is a socket.io client that joins
 * that user's personal room and records every event it hears as a string. Tests can therefore emit
 * as the other phone and also wait on what the app relays to it. Sockets opened during a test are
 * collected and disconnected after it.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.Utils.DataUtil;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Matches and chat with a match (J20–J25, J36): the app's user opens the matches screen from the deck's message button;
 * the match is played through the REST API and a socket.io client, as that person's phone would.
 */
public class MatchesChatTest extends AppTestBase {
    /**
     * Holds every socket that phone() opens in the current test, so hangUp can disconnect them
     * before the next test creates its own users and rooms.
     */
    private final List<Socket> phones = new ArrayList<>();

    /** A user with a profile and a photo: [token, userId]. */
    private static String[] person(String name) throws Exception {
        // The account is created first and the photo is uploaded with its login token; the userId
        // is read from the profile only after both steps.
        String token = newUser(name, "Woman", "Everyone");
        RequestBody photo = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "p.png",
                RequestBody.create(MediaType.parse("image/png"), png())).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.hostUrl() + "/stranger/user/profileImage?position=0")
                .header("login-token", token).post(photo).build()).execute().close();
        // The pair is ordered token first, userId second; every helper here indexes it as [0] for
        // the token and [1] for the id.
        return new String[]{token, call("GET", "/stranger/user/", token, null).getAsJsonObject("userProfileDTO").get("userId").getAsString()};
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes a 60 by 40 RGB image in memory; new pixels start at zero, so each call yields
        // the same black PNG bytes.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The other person's phone: joins their personal room and keeps what it hears as "event arg0 arg1…". */
    private Socket phone(String userId, List<String> heard) throws Exception {
        URI host = URI.create(server.hostUrl());
        IO.Options websocket = new IO.Options();
        // Limits the client to the WebSocket transport, so it opens a WebSocket directly instead
        // of starting with HTTP long-polling.
        websocket.transports = new String[]{WebSocket.NAME};
        // Only scheme and authority are kept, because socket.io reads any path in the URL as a
        // namespace, not as part of the server address.
        Socket socket = IO.socket(host.getScheme() + "://" + host.getAuthority(), websocket);
        // Listeners are registered before connect(), so an event that arrives right after the join
        // is still recorded.
        for (String event : new String[]{"listen_personal_room_allotted", "listen_friend_message", "listen_friend_message_status", "listen_friend_typing_status"})
            socket.on(event, args -> {
                StringBuilder line = new StringBuilder(event);
                // Each argument is appended through its string form, so a JSON string argument
                // appears verbatim; an allotment for user 42 is recorded as
                // "listen_personal_room_allotted 42".
                for (Object arg : args) line.append(' ').append(arg);
                heard.add(line.toString());
            });
        // The join runs on each connection event, so the socket rejoins the room after a reconnect
        // as well.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("broadcast_join_personal_room", userId));
        socket.connect();
        phones.add(socket);
        // Blocks until the server confirms the room, so later waits on relayed events cannot start
        // before the phone is listening.
        waitFor("the phone in its room", () -> heard.contains("listen_personal_room_allotted " + userId));
        return socket;
    }

    private static String heard(List<String> heard, String start) {
        // Waits until any recorded line starts with the prefix, then returns the earliest such
        // line; asking twice for the same prefix returns the same first line, not a newer one.
        waitFor(start, () -> heard.stream().anyMatch(h -> h.startsWith(start)));
        return heard.stream().filter(h -> h.startsWith(start)).findFirst().get();
    }

    /**
     * Logged in as the app leaves it (token stored), the app is started from its launcher and the deck is up. The cached user
     * and the room flag of an earlier test are dropped first, as a new process would start without them.
     */
    private SwipeActivity openApp(String[] me, String otherId) {
        // These cache fields are static and outlive a test in the same JVM; left set, the app
        // would reuse the previous user, and the personalRoomAllotted wait below would pass before
        // the new room is joined.
        InMemoryCache.myself = null;
        InMemoryCache.personalRoomAllotted = false;
        signIn(me[0]);
        Robolectric.buildActivity(SplashScreen.class).setup();
        Intent[] start = new Intent[1];
        // The first activity started after the splash is captured inside the poll and passed to
        // buildActivity, so the deck receives the same intent and extras.
        waitFor("SwipeActivity", () -> (start[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class, start[0]).setup().get();
        // Three conditions must all hold: the message button is wired, the room is allotted, and
        // the match with otherId is loaded into DataUtil.
        waitFor("the deck, the room and the matches", () -> activity.findViewById(R.id.cv_btnMsg).hasOnClickListeners()
                && InMemoryCache.personalRoomAllotted && DataUtil.getMatchByUserId(otherId) != null);
        return activity;
    }

    /** Taps the deck's message button: the matches screen fetches the matches again and refills its lists (new match objects). */
    private static View openMatches(SwipeActivity activity, String otherId) {
        // Keeps the current match object for an identity check: the screen's refill creates new
        // objects, so a different reference shows that the new fetch has landed, not just the
        // deck's earlier load.
        Object before = DataUtil.getMatchByUserId(otherId);
        activity.findViewById(R.id.cv_btnMsg).performClick();
        waitFor("the matches screen and its refill", () -> activity.getSupportFragmentManager().findFragmentByTag("fragment_match") != null
                && DataUtil.getMatchByUserId(otherId) != null && DataUtil.getMatchByUserId(otherId) != before);
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_match").getView();
    }

    private static View chat(SwipeActivity activity) {
        // The conversation fragment is found by its tag once the tap on a match has added it.
        waitFor("the conversation", () -> activity.getSupportFragmentManager().findFragmentByTag("fragment_message") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("fragment_message").getView();
    }

    /** The row of a list that shows the given text (waits for it). */
    private static View row(RecyclerView list, String text) {
        // rowOf sees only the rows currently attached to the RecyclerView, not every adapter
        // position, so this waits until the text is actually laid out on screen.
        waitFor("'" + text + "' in the list", () -> rowOf(list, text) != null);
        return rowOf(list, text);
    }

    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    private static JsonObject send(String[] from, String matchId, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("matchId", matchId);
        message.addProperty("text", text);
        message.addProperty("messageContentType", "TEXT");
        JsonArray list = new JsonArray();
        list.add(message);
        // The endpoint takes a list of messages, so the single TEXT message is wrapped in a
        // one-element array; the first DTO of the reply is returned, including the server's
        // messageId.
        return call("POST", "/stranger/dating/messages", from[0], list).getAsJsonArray("messageDTOList").get(0).getAsJsonObject();
    }

    /** Matches two users as their likes would; returns the match id. */
    private static String match(String[] me, String[] other) {
        // The other user creates the match toward me as if both had liked each other; the id is
        // then read back from my side.
        call("POST", "/stranger/dating/createMatch?userId=" + me[1] + "&source=ORGANIC", other[0], null);
        return matchId(me);
    }

    private static String matchId(String[] me) {
        JsonArray matches = call("GET", "/stranger/dating/matches/", me[0], null).getAsJsonArray("matchList");
        // Reads only index 0 of the match list and returns null when the list is empty, which the
        // unmatch test relies on.
        return matches.size() == 0 ? null : matches.get(0).getAsJsonObject().get("matchId").getAsString();
    }

    private static int drawableOf(View row) {
        // Robolectric's shadow reports the resource id the drawable was created from, so status
        // icons can be compared with R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_msgStatus)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void hangUp() {
        phones.forEach(Socket::disconnect);
    }

    @Test
    public void newMatchThenTextsBothWaysWithReceipts() throws Exception {
        String[] me = person("Neha"), zoya = person("Zoya");
        String matchId = match(me, zoya);
        SwipeActivity activity = openApp(me, zoya[1]);
        View matches = openMatches(activity, zoya[1]);

        // the seed users who like every new user, blurred for a user without premium: a tap offers the subscription
        RecyclerView likedBy = matches.findViewById(R.id.rvProfilesLikedUser);
        // isShown keeps the count from passing while the liked-by list exists but is still hidden.
        waitFor("the liked-by row", () -> likedBy.isShown() && likedBy.getChildCount() == 2);
        likedBy.getChildAt(0).performClick();
        waitFor("the subscribe dialog", () -> !dialogTexts().isEmpty());
        ShadowDialog.getLatestDialog().dismiss();

        RecyclerView newMatches = matches.findViewById(R.id.rv_new_matches);
        View zoyaCircle = row(newMatches, "Zoya");
        // Before the other phone connects, the online dot is INVISIBLE; it only turns VISIBLE
        // after that user's socket joins its room.
        assertEquals(View.INVISIBLE, zoyaCircle.findViewById(R.id.cv_onlineStatus).getVisibility());
        List<String> heard = new CopyOnWriteArrayList<>();
        Socket phone = phone(zoya[1], heard);
        // The circle is looked up again on each poll, because the list may rebind its row when the
        // presence changes.
        waitFor("Zoya's online dot", () -> row(newMatches, "Zoya").findViewById(R.id.cv_onlineStatus).getVisibility() == View.VISIBLE);
        zoyaCircle.performClick();
        View chat = chat(activity);

        EditText text = chat.findViewById(R.id.et_msg);
        text.setText("Hello Zoya");
        // Setting the text, without sending, must already emit a typing status that names the
        // sender; its last argument must be true.
        assertTrue(heard(heard, "listen_friend_typing_status " + me[1]).endsWith("true"));
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // The row count is taken before Send, so it can be compared below after the send has
        // happened off the UI thread.
        int rows = messages.getAdapter().getItemCount();
        chat.findViewById(R.id.cv_btnSend).performClick();
        // the app saves and relays the message from the pool; the rows it draws change on the UI thread alone
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && heard.stream().noneMatch(h -> h.startsWith("listen_friend_message ")); ) Thread.sleep(20);
        assertEquals(rows, messages.getAdapter().getItemCount());
        String mine = heard(heard, "listen_friend_message ");
        assertTrue(mine, mine.contains("Hello Zoya"));
        // Reads the conversation from the server as the recipient, to show the message was saved
        // and not only relayed; index 0 is taken as the message just sent.
        JsonObject saved = call("GET", "/stranger/dating/messages?matchId=" + matchId + "&offset=0&size=20", zoya[0], null)
                .getAsJsonArray("messageList").get(0).getAsJsonObject();
        assertEquals("Hello Zoya", saved.get("text").getAsString());
        // A single tick marks a saved message that has not been seen yet.
        assertEquals(R.drawable.single_tick2, drawableOf(row(messages, "Hello Zoya")));

        // Zoya answers; her app saves it and relays it. The open conversation shows it and tells her it was seen.
        JsonObject reply = send(zoya, matchId, "Hi Neha");
        // The phone relays the saved DTO as a JSON string plus the recipient's userId, the same
        // arguments it hears from the app.
        phone.emit("broadcast_friend_message", reply.toString(), me[1]);
        row(messages, "Hi Neha");
        // The open conversation answers with SEEN for the reply's messageId; the id is a
        // JsonElement, so it prints as a bare number.
        assertEquals("listen_friend_message_status " + reply.get("messageId") + " SEEN", heard(heard, "listen_friend_message_status"));

        // Zoya has seen mine: the tick turns blue
        call("POST", "/stranger/dating/messages/status?messageId=" + saved.get("messageId") + "&status=SEEN", zoya[0], null);
        phone.emit("broadcast_friend_message_status", saved.get("messageId").getAsLong(), "SEEN", me[1]);
        waitFor("the blue tick", () -> drawableOf(row(messages, "Hello Zoya")) == R.drawable.double_tick_blue);

        chat.findViewById(R.id.cv_btnBackMessage).performClick();
        // Back on the matches screen, the match now appears in the conversations list with the
        // last message shown in its row.
        View conversation = row(matches.findViewById(R.id.rv_old_matches), "Zoya");
        assertTrue(texts(conversation).contains("Hi Neha"));
        waitFor("Zoya out of the new matches", () -> rowOf(newMatches, "Zoya") == null);
    }

    /** The rows draw the app's lists as they are: the lists are reset and refilled on the UI thread alone. */
    @Test
    public void theMatchesListsChangeOnlyOnTheUiThread() throws Exception {
        List<String> offTheUiThread = new CopyOnWriteArrayList<>();
        List<UserProfileDTO> likedBy = InMemoryCache.likedByProfiles;
        // This anonymous list records each clear or addAll made on a thread other than the main
        // looper's; other mutators are not watched.
        InMemoryCache.likedByProfiles = new ArrayList<UserProfileDTO>() {
            @Override
            public void clear() {
                if (Looper.myLooper() != Looper.getMainLooper()) offTheUiThread.add("clear");
                super.clear();
            }

            @Override
            public boolean addAll(Collection<? extends UserProfileDTO> profiles) {
                if (Looper.myLooper() != Looper.getMainLooper()) offTheUiThread.add("addAll");
                return super.addAll(profiles);
            }
        };
        // The try/finally puts the app's own list back even when the test fails, because the cache
        // field is static and later tests would see this subclass.
        try {
            String[] me = person("Lata"), arun = person("Arun");
            match(me, arun);
            RecyclerView row = openMatches(openApp(me, arun[1]), arun[1]).findViewById(R.id.rvProfilesLikedUser);
            waitFor("the liked-by row", () -> row.getChildCount() == 2);
            // An empty record means every reset and refill of the liked-by list ran on the UI
            // thread.
            assertEquals(List.of(), offTheUiThread);
        } finally {
            InMemoryCache.likedByProfiles = likedBy;
        }
    }

    @Test
    public void olderMessagesPageInOnceEach() throws Exception {
        String[] me = person("Isha"), ravi = person("Ravi");
        String matchId = match(me, ravi);
        // Forty-five messages come from the match before the app starts, so all of them are unseen
        // and take several loads to show.
        for (int i = 1; i <= 45; i++) send(ravi, matchId, "Old " + i);
        SwipeActivity activity = openApp(me, ravi[1]);
        // the deck counts the unseen messages, and the app tells Ravi his messages were delivered
        waitFor("the unseen badge", () -> texts(activity.findViewById(R.id.cvNumOfUnseenMsg)).equals(List.of("20")));
        String newest = "/stranger/dating/messages?matchId=" + matchId + "&offset=0&size=1";
        // Only the newest message (size=1) is polled until its status reads DELIVERED.
        waitFor("delivered", () -> call("GET", newest, ravi[0], null).getAsJsonArray("messageList").get(0).getAsJsonObject()
                .get("status").getAsString().equals("DELIVERED"));
        row(openMatches(activity, ravi[1]).findViewById(R.id.rv_old_matches), "Old 45").performClick();
        View chat = chat(activity);
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        row(messages, "Old 45");
        // scrolls to the oldest message until no more come
        for (int shown = 0; shown != messages.getAdapter().getItemCount(); ) {
            shown = messages.getAdapter().getItemCount();
            // The last adapter position holds the oldest loaded message, so scrolling there asks
            // for the next older page.
            messages.scrollToPosition(shown - 1);
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end && messages.getAdapter().getItemCount() == shown; ) {
                // Idling runs the tasks posted to the main thread, so a loaded page can reach the
                // adapter while this thread waits.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        row(messages, "Old 1");
        // back to the newest a half screen at a time: rows that drew the oldest (first) message draw later ones plainly
        for (int step = 0; step < 30 && rowOf(messages, "Old 45") == null; step++) {
            messages.scrollBy(0, messages.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < messages.getChildCount(); i++) {
                View bubble = messages.getChildAt(i).findViewById(R.id.msgLayout);
                // Any bubble that does not show "Old 1" must not keep the first-message
                // background, even if its view was recycled from the oldest message's row.
                if (bubble != null && !texts(bubble).contains("Old 1"))
                    assertNotEquals(R.drawable.bg_other_user_first_message, shadowOf(bubble.getBackground()).getCreatedFromResId());
            }
        }
        row(messages, "Old 45");
        int rows = 0;
        for (int i = 0; i < messages.getAdapter().getItemCount(); i++)
            if (messages.getAdapter().getItemViewType(i) != 0) rows++;
        assertEquals(45, rows);
    }

    /** People without a photo: a match shows in the new matches under its name, a like in the liked-by row. */
    @Test
    public void peopleWithoutAPhotoShowInTheNewMatchesAndLikedBy() throws Exception {
        String[] me = person("Meera");
        // These two accounts are created with newUser alone, so neither has a photo.
        String kiran = newUser("Kiran", "Woman", "Everyone"), asha = newUser("Asha", "Woman", "Everyone");
        String kiranId = call("GET", "/stranger/user/", kiran, null).getAsJsonObject("userProfileDTO").get("userId").getAsString();
        call("POST", "/stranger/dating/createMatch?userId=" + me[1] + "&source=ORGANIC", kiran, null);
        // A right swipe from the second account, without a match, is what puts it in the liked-by
        // row.
        call("POST", "/stranger/dating/swipe", asha, java.util.Map.of("userId", me[1], "swipeType", "Right", "type", "ORGANIC"));
        View matches = openMatches(openApp(me, kiranId), kiranId);
        row(matches.findViewById(R.id.rv_new_matches), "Kiran");
        RecyclerView likedBy = matches.findViewById(R.id.rvProfilesLikedUser);
        // Three children are this like plus the two seeded users.
        waitFor("Asha and the seed users in the liked-by row", () -> likedBy.getChildCount() == 3);
    }

    /** A conversation list longer than the screen: each row shows the like icon of its own match while rows are reused. */
    @Test
    public void scrolledConversationRowsShowTheirOwnLikeIcon() throws Exception {
        String[] me = person("Riya");
        String lastId = null;
        // Twelve users; even indices match through SUPER_LIKE and odd ones through ORGANIC, and
        // each sends one message so its match shows as a conversation.
        for (int i = 0; i < 12; i++) {
            String token = newUser("Friend" + i, "Man", "Everyone");
            lastId = call("GET", "/stranger/user/", token, null).getAsJsonObject("userProfileDTO").get("userId").getAsString();
            call("POST", "/stranger/dating/createMatch?userId=" + me[1] + "&source=" + (i % 2 == 0 ? "SUPER_LIKE" : "ORGANIC"), token, null);
            // send reads only from[0], so a one-element array with the token is enough.
            send(new String[]{token}, matchId(me), "Hi from " + i);
        }
        String otherId = lastId;
        RecyclerView conversations = openMatches(openApp(me, otherId), otherId).findViewById(R.id.rv_old_matches);
        row(conversations, "Friend11");
        // Scrolls from Friend11 toward Friend0, at most 30 half-screen steps, checking every
        // attached row after each step.
        for (int step = 0; step < 30 && rowOf(conversations, "Friend0") == null; step++) {
            conversations.scrollBy(0, conversations.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < conversations.getChildCount(); i++) {
                View item = conversations.getChildAt(i);
                // substring(6) strips the six letters of "Friend" and leaves the index, so
                // "Friend10" gives 10.
                int friend = Integer.parseInt(((TextView) item.findViewById(R.id.tv_otherUser_name)).getText().toString().substring(6));
                // The like icon must be visible exactly for even indices, the SUPER_LIKE matches,
                // whichever match a reused row showed before.
                assertEquals("Friend" + friend, friend % 2 == 0, item.findViewById(R.id.ivIconLikeDTO).getVisibility() == View.VISIBLE);
            }
        }
        row(conversations, "Friend0");
    }

    @Test
    public void photoSentShowsAsImageAndOpensFullScreen() throws Exception {
        String[] me = person("Tara"), dev = person("Dev");
        match(me, dev);
        List<String> heard = new CopyOnWriteArrayList<>();
        // The phone joins before the app opens, so it hears the relay of the image message.
        phone(dev[1], heard);
        SwipeActivity activity = openApp(me, dev[1]);
        row(openMatches(activity, dev[1]).findViewById(R.id.rv_new_matches), "Dev").performClick();
        View chat = chat(activity);

        // With the media permission granted up front, the attach icon goes straight to the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.findViewById(R.id.iv_attachIcon).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png());
        // Answers the chooser with a file Uri of a real PNG written to the cache directory.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        String relayed = heard(heard, "listen_friend_message ");
        // Drops the event name and its space, leaving the message JSON that the app relayed.
        JsonObject message = gson.fromJson(relayed.substring("listen_friend_message ".length()), JsonObject.class);
        assertEquals("IMAGE", message.get("messageContentType").getAsString());
        // The image URL is fetched without a login token; it must answer with a non-empty body.
        try (okhttp3.Response photo = new OkHttpClient().newCall(new Request.Builder().url(message.get("imageUrl").getAsString()).build()).execute()) {
            assertTrue(photo.isSuccessful() && photo.body().bytes().length > 0);
        }
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // findViewById on the RecyclerView searches its attached rows, so this waits for a row
        // with the image view.
        waitFor("the image message", () -> messages.getChildCount() > 0 && messages.findViewById(R.id.ivMsgUser) != null);
        messages.findViewById(R.id.ivMsgUser).performClick();
        waitFor("the photo full screen", () -> activity.getSupportFragmentManager().findFragmentByTag("fragment_photo") != null
                && activity.getSupportFragmentManager().findFragmentByTag("fragment_photo").getView()
                .findViewById(R.id.customFullImageView_News).getVisibility() == View.VISIBLE);
    }

    @Test
    public void unmatchRemovesTheMatchOnBothSides() throws Exception {
        String[] me = person("Lina"), omar = person("Omar");
        match(me, omar);
        SwipeActivity activity = openApp(me, omar[1]);
        View matches = openMatches(activity, omar[1]);
        RecyclerView newMatches = matches.findViewById(R.id.rv_new_matches);
        row(newMatches, "Omar").performClick();
        View chat = chat(activity);
        chat.findViewById(R.id.cv_btnOverflowMenu).performClick();
        chat.findViewById(R.id.ll_unMatch).performClick();
        waitFor("the conversation to close", () -> {
            // Each poll moves the main looper's clock forward 100 ms, so tasks posted with a delay
            // also run before the fragment check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.getSupportFragmentManager().findFragmentByTag("fragment_message") == null;
        });
        waitFor("Omar out of the new matches", () -> rowOf(newMatches, "Omar") == null);
        // Both users must have no match left on the server.
        assertEquals(null, matchId(me));
        assertEquals(null, matchId(omar));
    }
}
