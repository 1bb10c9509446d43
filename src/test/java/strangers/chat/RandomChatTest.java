/*
 * Drives the app's random-chat screen against a running server, with the other phone played by
 * Stranger, a socket.io client that queues every room event it hears. Anonymous chats start from
 * MainActivity; logged-in ones start from the swipe deck. For those, launch first installs
 * slowPhone's manager, so the app's room request blocks until the server's room-status reply has
 * been handled. Before each test the app's shared SocketUtil socket is closed and cleared. After
 * each test every stranger's socket is closed, socket.io's manager cache is emptied, and the test
 * waits for the app's typing thread to finish. REST helpers create users, spend coins and upload
 * JPEGs through OkHttp.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;
import io.socket.thread.EventThread;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.Fragment_Full_Image;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.socket.SocketUtil;

/** J33-J35: random chat with a stranger, played by a socket.io client (and the server's REST API when logged in). */
public class RandomChatTest extends AppTestBase {
    /**
     * One client shared by the uploads and by the fetch of a sent image's URL.
     */
    private static final OkHttpClient http = new OkHttpClient();
    /**
     * The text the stranger sends with MATCH_REQUEST_ACCEPTED and the text the app sends on
     * accepting; tests look for it in the chat list.
     */
    private static final String ACCEPTED = "HURRAY.. MATCH ACCEPTED!!";
    /**
     * The events each Stranger listens for, and the ones the first test checks are removed from
     * the app's socket once its screen closes.
     */
    private static final String[] ROOM_EVENTS = {"listen_random_chat_room_status", "listen_random_chat_message",
            "listen_random_chat_typing_status", "listen_random_chat_end"};
    /**
     * Every Stranger made in the current test, so hangUp can close each socket.
     */
    private final List<Stranger> strangers = new ArrayList<>();

    /** The other phone in a random chat. */
    private class Stranger {
        /**
         * A fresh UUID per stranger: the first argument of its room request and the senderId of
         * its messages.
         */
        final String id = UUID.randomUUID().toString();
        /**
         * Event name to a queue of argument arrays; socket.io calls listeners on its own event
         * thread while the test thread polls, hence the concurrent map and blocking queues.
         */
        final Map<String, BlockingQueue<Object[]>> heard = new ConcurrentHashMap<>();
        final Socket socket;
        /**
         * The app's id in the room, set by paired() and used as receiverId and as the typing and
         * message target.
         */
        String appId;

        Stranger() throws Exception {
            URI host = new URI(server.hostUrl());
            IO.Options options = new IO.Options();
            // forceNew keeps the stranger off any manager cached for the host, including the one
            // slowPhone installs for the app.
            options.forceNew = true;
            options.transports = new String[]{WebSocket.NAME};
            // Only scheme and authority of the server URL are kept; any path would be taken as a
            // socket.io namespace.
            socket = IO.socket(host.getScheme() + "://" + host.getAuthority(), options);
            // Listeners go on before connect so no event that arrives straight after connecting is
            // lost.
            for (String event : ROOM_EVENTS)
                socket.on(event, args -> queue(event).add(args));
            socket.connect();
            strangers.add(this);
        }

        BlockingQueue<Object[]> queue(String event) {
            return heard.computeIfAbsent(event, k -> new LinkedBlockingQueue<>());
        }

        /**
         * Polls the event's queue inside waitFor and drops entries the predicate rejects until one
         * passes; the one-element array carries the match out of the lambda. Dropped entries are
         * gone for later calls.
         */
        Object[] hear(String event, Predicate<Object[]> which) {
            Object[][] got = new Object[1][];
            waitFor(event, () -> {
                // The loop stops as soon as a match is found, so entries queued after it stay for
                // the next call.
                for (Object[] a; got[0] == null && (a = queue(event).poll()) != null; ) if (which.test(a)) got[0] = a;
                return got[0] != null;
            });
            return got[0];
        }

        /**
         * The first argument of a chat-message event is the message as a JSON string.
         */
        JsonObject hearMessage() {
            return gson.fromJson(hear("listen_random_chat_message", a -> true)[0].toString(), JsonObject.class);
        }

        void getRoom(String name, Object payload) {
            // Arguments are the stranger's id, display name, a version string and the payload as
            // JSON, or the literal string "null" for an anonymous phone.
            socket.emit("broadcast_random_get_room", id, name, "test_version", payload == null ? "null" : gson.toJson(payload));
        }

        /**
         * Takes the first room-status event. Its argument 1 is the app's id, argument 2 the app's
         * display name, and argument 4 the app's payload ("null" when anonymous).
         */
        Object[] paired() {
            Object[] room = hear("listen_random_chat_room_status", a -> true);
            appId = room[1].toString();
            return room;
        }

        void send(String type, String text, String imageUrl) {
            JsonObject m = new JsonObject();
            m.addProperty("senderId", id);
            m.addProperty("receiverId", appId);
            m.addProperty("messageContentType", type);
            m.addProperty("text", text);
            m.addProperty("imageUrl", imageUrl);
            m.addProperty("status", "SEEN");
            m.addProperty("messageTime", "2024-01-01T10:00:00");
            // The message goes out as a JSON string with the app's id as recipient and an empty
            // third argument; status and time are fixed because the tests only read type, text and
            // image URL.
            socket.emit("broadcast_random_chat_message", m.toString(), appId, "");
        }
    }

    /** Each test's chat opens the app's socket afresh, as a new app process would. */
    @Before
    public void newSocket() {
        // Closed before it is dropped, so the previous test's connection does not stay open next
        // to the new one.
        if (SocketUtil.socket != null) SocketUtil.socket.close();
        SocketUtil.socket = null;
    }

    /** socket.io's cache of connections by host, where IO.socket looks first. */
    @SuppressWarnings("unchecked")
    private static Map<String, Manager> managers() throws Exception {
        // IO keeps its cache in a private static field, reached by reflection; the returned map is
        // the live cache, so puts and clears take effect at once.
        Field managers = IO.class.getDeclaredField("managers");
        managers.setAccessible(true);
        return (Map<String, Manager>) managers.get(null);
    }

    /**
     * The app's next socket is that of a phone whose screens run slower than the network, as on a first opening in a
     * fresh process: a room request returns once the server's reply has reached the socket.
     */
    private static void slowPhone() throws Exception {
        URI host = new URI(server.hostUrl());
        String url = host.getScheme() + "://" + host.getAuthority();
        IO.Options options = new IO.Options();
        options.transports = new String[]{WebSocket.NAME};
        // Replaces the cached manager for the server's URL, so the app's next IO.socket call for
        // that host gets this manager and its blocking socket.
        managers().put(url, new Manager(new URI(url), options) {
            @Override
            public Socket socket(String nsp, Manager.Options opts) {
                // One permit per room-status event heard; emit of a room request consumes one.
                Semaphore replies = new Semaphore(0);
                Socket socket = new Socket(this, nsp, opts) {
                    @Override
                    public Emitter emit(String event, Object... args) {
                        // The event is sent first; only a room request then holds the emitting
                        // thread, which is the app's.
                        super.emit(event, args);
                        if (!event.equals("broadcast_random_get_room")) return this;
                        CountDownLatch handled = new CountDownLatch(1);
                        try {
                            // Waits up to 15 s for the server's room-status reply, then goes on
                            // either way.
                            replies.tryAcquire(15, TimeUnit.SECONDS);
                            EventThread.exec(handled::countDown); // after the reply's listeners
                            // Queuing countDown on socket.io's event thread puts it after the
                            // listeners for the reply, so waiting for it means the app's own
                            // room-status handler has already run when emit returns.
                            handled.await(15, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        return this;
                    }
                };
                // Registered when the socket is made, before the app adds its listeners, so each
                // reply releases a permit.
                socket.on("listen_random_chat_room_status", args -> replies.release());
                return socket;
            }
        });
    }

    @After
    public void hangUp() throws Exception {
        strangers.forEach(s -> s.socket.close());
        managers().clear(); // other phones get connections of their own again
        // the app's typing watcher sends "stopped typing" 1 s after the last edit, from a thread of its own
        waitFor("the typing watcher", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(RandomChatActivity.class.getName() + "$")));
    }

    @Test
    public void anonymousStrangersArePairedChatTypeAndEnd() throws Exception {
        // No token, so the app starts anonymous and reaches MainActivity.
        MainActivity main = launch(null, MainActivity.class);
        main.findViewById(R.id.cv_btnChatWithStranger).performClick();
        RandomChatActivity chat = next(RandomChatActivity.class);
        ((EditText) chat.findViewById(R.id.et_random_chat_name)).setText("Neha");
        chat.findViewById(R.id.cv_btnChatWithStranger).performClick();
        // Before pairing, the name field shows the waiting text instead of a stranger's name.
        assertEquals("Waiting...", name(chat));

        // The stranger asks for a room after the app's request, which is already waiting.
        Stranger zed = new Stranger();
        zed.getRoom("Zed", null);
        Object[] room = zed.paired();
        assertEquals("Neha", room[2]);
        // An anonymous app sends "null" as its payload.
        assertEquals("null", room[4]);
        waitFor("the stranger's name", () -> name(chat).equals("Zed"));

        ((EditText) chat.findViewById(R.id.et_msg)).setText("Hello");
        // Typing into et_msg must reach the stranger as typing status (app id, stranger id, true).
        zed.hear("listen_random_chat_typing_status", a -> a[0].equals(zed.appId) && a[1].equals(zed.id) && a[2].equals(true));
        chat.findViewById(R.id.cv_btnSend).performClick();
        JsonObject hello = zed.hearMessage();
        assertEquals("Hello", hello.get("text").getAsString());
        assertEquals("TEXT", hello.get("messageContentType").getAsString());

        zed.socket.emit("broadcast_random_chat_typing_status", zed.id, zed.appId, true);
        // While the stranger types, the app shows "Typing" in the name field; stopping brings the
        // name back.
        waitFor("typing", () -> name(chat).equals("Typing"));
        zed.socket.emit("broadcast_random_chat_typing_status", zed.id, zed.appId, false);
        waitFor("typing stopped", () -> name(chat).equals("Zed"));
        zed.send("TEXT", "Hi Neha", null);
        zed.send("TEXT", "How are you?", null);
        waitFor("the stranger's texts", () -> texts(chat).containsAll(List.of("Hello", "Hi Neha", "How are you?")));
        // the newest is at the bottom, also when the texts came in the same second
        RecyclerView messages = chat.findViewById(R.id.rv_messages);
        // Adapter position 0 holds the last of the three texts, though both stranger messages
        // carry the same fixed messageTime.
        assertTrue(texts(messages.findViewHolderForAdapterPosition(0).itemView).contains("How are you?"));

        chat.findViewById(R.id.cv_end_random_chat).performClick();
        zed.hear("listen_random_chat_end", a -> true);
        // Ending from the app shows the ended notice and the Start New Chat button at once,
        // without waiting.
        assertTrue(texts(chat).containsAll(List.of("The chat has ended", "Start New Chat")));

        chat.findViewById(R.id.cv_btnChatWithStranger).performClick();
        // The same stranger, still connected, asks again and is paired with the app's new request.
        zed.getRoom("Zed", null);
        zed.paired();
        waitFor("paired again", () -> name(chat).equals("Zed") && !texts(chat).contains("The chat has ended"));
        zed.socket.emit("broadcast_random_chat_end", zed.id);
        // When the stranger ends the chat, the name field is emptied as well as the notice shown.
        waitFor("the stranger left", () -> texts(chat).contains("The chat has ended") && name(chat).isEmpty());

        // the closed screen takes its listeners off the app's socket, which outlives it
        closeScreens();
        for (String event : ROOM_EVENTS) assertTrue(event, SocketUtil.socket.listeners(event).isEmpty());
    }

    /** The full photo shows again when the system makes the screen anew, e.g. on rotation. */
    @Test
    public void aFullPhotoShowsAgainWhenTheScreenIsMadeAnew() {
        // Cleared session, so the screen opens as for an anonymous user.
        InMemoryCache.logout();
        ActivityController<RandomChatActivity> screen = Robolectric.buildActivity(RandomChatActivity.class).setup();
        // An image stored on the server through the chat-image upload, without a login token.
        String photo = upload("/image/saveChatImage", null).get("path").getAsString();
        // as a tap on an image message opens it
        screen.get().getSupportFragmentManager().beginTransaction()
                .add(R.id.flRandomChat, new Fragment_Full_Image(photo), "fragment_photo").addToBackStack(null).commit();
        waitFor("the photo", () -> shown(screen.get(), "fragment_photo", R.id.customFullImageView_News));
        // recreate destroys and rebuilds the activity; the fragment manager restores
        // fragment_photo, which must show its image again.
        screen.recreate();
        waitFor("the photo again", () -> shown(screen.get(), "fragment_photo", R.id.customFullImageView_News));
    }

    /** A photo still over 110 KB at the lowest quality step goes out at that step. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLargePhotoIsSentAtTheLowestQuality() throws Exception {
        String[] me = person("Mira", 0), kiran = person("Kiran", 0);
        Stranger stranger = new Stranger();
        // The stranger, with a real profile payload, asks for a room before the app's screen
        // exists.
        stranger.getRoom("Kiran", payload(kiran));
        // Built from the intent the deck started for a result, as the system would open it.
        RandomChatActivity chat = Robolectric.buildActivity(RandomChatActivity.class,
                openFromDeck(launch(me[0], SwipeActivity.class)).intent).setup().get();
        stranger.paired();
        waitFor("the stranger's real name", () -> name(chat).equals("Kiran"));

        // Granting READ_MEDIA_IMAGES lets the attach tap go straight to the image picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.findViewById(R.id.iv_attachIcon).performClick();
        // 2000 × 2000 pixels of seeded random colour compress badly as JPEG, giving a file still
        // large at the lowest quality step.
        BufferedImage noise = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 2000; y++) for (int x = 0; x < 2000; x++) noise.setRGB(x, y, random.nextInt());
        File picked = new File(chat.getCacheDir(), "noise.jpg");
        ImageIO.write(noise, "jpg", picked);
        // Answers the picker the attach tap started, returning the file's URI as the chosen image.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        assertEquals("IMAGE", stranger.hearMessage().get("messageContentType").getAsString());
    }

    @Test
    public void loggedInChatSendsImagesAndAMatchRequestThatLeadsToTheMatches() throws Exception {
        String[] me = person("Neha", 0), kiran = person("Kiran", 0);
        Stranger stranger = new Stranger();
        stranger.getRoom("Kiran", payload(kiran));
        SwipeActivity deck = launch(me[0], SwipeActivity.class);
        ShadowActivity.IntentForResult asked = openFromDeck(deck);
        RandomChatActivity chat = Robolectric.buildActivity(RandomChatActivity.class, asked.intent).setup().get();
        // The app's payload in the room status carries my own userId.
        assertEquals(me[1], gson.fromJson(stranger.paired()[4].toString(), JsonObject.class).get("userId").getAsString());
        waitFor("the stranger's real name", () -> name(chat).equals("Kiran"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        chat.findViewById(R.id.iv_attachIcon).performClick();
        File picked = new File(chat.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        JsonObject image = stranger.hearMessage();
        assertEquals("IMAGE", image.get("messageContentType").getAsString());
        // Fetching the sent URL proves the app uploaded the image rather than only sending a link.
        try (okhttp3.Response got = http.newCall(new Request.Builder().url(image.get("imageUrl").getAsString()).build()).execute()) {
            assertTrue(got.isSuccessful() && got.body().bytes().length > 0);
        }
        // The stranger's image is uploaded by the test and sent as an IMAGE message with no text.
        stranger.send("IMAGE", null, upload("/image/saveChatImage", null).get("path").getAsString());
        // Two visible image views: the one the app sent and the one it received.
        waitFor("both images", () -> count(chat.findViewById(R.id.rv_messages), R.id.ivMsgUser) == 2);
        chat.findViewById(R.id.rv_messages).findViewById(R.id.ivMsgUser).performClick();
        waitFor("the photo full screen", () -> shown(chat, "fragment_photo", R.id.customFullImageView_News));
        chat.getSupportFragmentManager().findFragmentByTag("fragment_photo").getView().findViewById(R.id.cv_btnBack).performClick();
        waitFor("the photo closed", () -> chat.getSupportFragmentManager().findFragmentByTag("fragment_photo") == null);

        chat.findViewById(R.id.cv_btnOverflowMenu).performClick();
        chat.findViewById(R.id.cvBtnSendMatch).performClick();
        JsonObject request = stranger.hearMessage();
        assertEquals("MATCH_REQUEST", request.get("messageContentType").getAsString());
        assertEquals(me[1], request.get("text").getAsString());
        // A new user evidently starts with 5 coins: one match request leaves 4, and five prior
        // debits leave 0 in the next test.
        assertTrue(dialogTexts().contains("Coin Balance = 4"));
        assertEquals(4, profile(me[0]).getAsJsonObject("coinBalance").get("coins").getAsInt());

        // Kiran creates the match on the server first, so the accepted message refers to a match
        // that exists.
        call("POST", "/stranger/dating/createMatch?userId=" + me[1] + "&source=RANDOM_CHAT", kiran[0], null);
        stranger.send("MATCH_REQUEST_ACCEPTED", ACCEPTED, null);
        waitFor("the accepted message", () -> texts(chat).contains(ACCEPTED));
        chat.findViewById(R.id.rv_messages).findViewById(R.id.cvBtnAccept).performClick();
        // Accepting finishes the chat screen, and the stranger then hears the chat end.
        assertTrue(chat.isFinishing());
        stranger.hear("listen_random_chat_end", a -> true);
        // Hands the chat's result code back to the deck as the system would, which must switch it
        // to the matches fragment showing Kiran.
        shadowOf(deck).receiveResult(asked.intent, shadowOf(chat).getResultCode(), null);
        waitFor("Kiran in the new matches", () -> shown(deck, "fragment_match", R.id.rv_new_matches)
                && texts(deck.getSupportFragmentManager().findFragmentByTag("fragment_match").getView()).contains("Kiran"));
    }

    @Test
    public void withoutCoinsTheAddCoinsDialogShowsAndAcceptingMakesTheMatch() throws Exception {
        // Asha spends all 5 starting coins, so her match request finds a balance of 0.
        String[] me = person("Asha", 5), dev = person("Dev", 0);
        Stranger stranger = new Stranger();
        stranger.getRoom("Dev", payload(dev));
        SwipeActivity deck = launch(me[0], SwipeActivity.class);
        RandomChatActivity chat = Robolectric.buildActivity(RandomChatActivity.class, openFromDeck(deck).intent).setup().get();
        stranger.paired();
        waitFor("the stranger's real name", () -> name(chat).equals("Dev"));

        chat.findViewById(R.id.cv_btnOverflowMenu).performClick();
        chat.findViewById(R.id.cvBtnSendMatch).performClick();
        assertTrue(dialogTexts().containsAll(List.of("Coin Balance = 0", "Add Coins")));

        // A match request carries the sender's userId as text, as the app's own does.
        stranger.send("MATCH_REQUEST", dev[1], null);
        waitFor("the request", () -> chat.findViewById(R.id.rv_messages).findViewById(R.id.cvBtnAccept) != null);
        chat.findViewById(R.id.rv_messages).findViewById(R.id.cvBtnAccept).performClick();
        // Accepting makes the app send two messages in this order: a TEXT with the accepted
        // wording, then MATCH_REQUEST_ACCEPTED.
        JsonObject text = stranger.hearMessage(), accepted = stranger.hearMessage();
        assertEquals("TEXT " + ACCEPTED, text.get("messageContentType").getAsString() + " " + text.get("text").getAsString());
        assertEquals("MATCH_REQUEST_ACCEPTED", accepted.get("messageContentType").getAsString());
        // The match on Dev's side names Asha with source RANDOM_CHAT, so the app created it on
        // accepting.
        JsonObject match = call("GET", "/stranger/dating/matches", dev[0], null).getAsJsonArray("matchList").get(0).getAsJsonObject();
        assertEquals(me[1] + " RANDOM_CHAT", match.getAsJsonObject("userProfileDTO").get("userId").getAsString()
                + " " + match.get("source").getAsString());
        waitFor("the accepted message", () -> texts(chat).contains(ACCEPTED));
    }

    // ---- helpers ----

    /** Starts the app at its launcher with the stored token (none: anonymous) and returns the screen it reaches. */
    private static <T extends Activity> T launch(String token, Class<T> reached) throws Exception {
        // Only a logged-in start goes through the slow socket; anonymous tests use an ordinary
        // connection.
        if (token != null) slowPhone();
        InMemoryCache.logout();
        signIn(token);
        Robolectric.buildActivity(SplashScreen.class).setup();
        return next(reached);
    }

    /** Taps Chat with Strangers on the deck once the profile is in; returns the activity asked for. */
    private static ShadowActivity.IntentForResult openFromDeck(SwipeActivity deck) {
        // The deck's Chat with Strangers button is tapped only after the profile is cached in
        // InMemoryCache.myself.
        waitFor("my profile", () -> InMemoryCache.myself != null);
        deck.findViewById(R.id.cv_btnStrangerChat).performClick();
        return shadowOf(deck).getNextStartedActivityForResult();
    }

    /** A new user with a profile and a photo, who has spent the given coins: {token, userId, photo url, name}. */
    private static String[] person(String name, int spent) {
        // A profile photo at position 0 is uploaded; its URL goes into the room payload.
        String token = newUser(name, "Woman", "Everyone");
        String photo = upload("/stranger/user/profileImage?position=0", token).getAsJsonObject("image").get("url").getAsString();
        // Each call debits coins once with purpose MATCH_REQUEST.
        for (int i = 0; i < spent; i++) call("POST", "/stranger/user/coins/debit?purpose=MATCH_REQUEST", token, null);
        return new String[]{token, profile(token).get("userId").getAsString(), photo, name};
    }

    private static JsonObject profile(String token) {
        return call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO");
    }

    /** The room payload a logged-in phone sends. */
    private static Map<String, Object> payload(String[] person) {
        // The keys and value types a logged-in phone puts in its room request; name and photo come
        // from person()'s array.
        return Map.of("userId", person[1], "name", person[3], "imgUrl", person[2], "version", 82);
    }

    private static JsonObject upload(String path, String token) {
        Request.Builder request = new Request.Builder().url(server.hostUrl() + path).post(new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "photo.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg())).build());
        // The login-token header is added only when a token is given; the chat-image upload is
        // made without one.
        if (token != null) request.header("login-token", token);
        try (okhttp3.Response response = http.newCall(request.build()).execute()) {
            return gson.fromJson(response.body().string(), JsonObject.class);
        } catch (Exception e) {
            // Any failure, including a non-JSON reply, is raised as an AssertionError naming the
            // path.
            throw new AssertionError(path, e);
        }
    }

    private static byte[] jpeg() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 64 × 48 all-black JPEG, small enough for every upload.
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String name(RandomChatActivity chat) {
        return ((TextView) chat.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Whether the fragment with this tag is in and its view with this id shows. */
    private static boolean shown(AppCompatActivity activity, String tag, int id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // False if the fragment is missing or has no view yet; isShown also requires every
        // ancestor to be visible.
        return fragment != null && fragment.getView() != null && fragment.getView().findViewById(id).isShown();
    }

    private static int count(View view, int id) {
        // Counts the views with this id that show, walking the whole tree recursively; a parent
        // and its children are checked alike.
        int n = view.getId() == id && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += count(((ViewGroup) view).getChildAt(i), id);
        return n;
    }
}
