/*
 * Stand-in for the app's backend (not a defect): the real service can't be reached here, so this class keeps the
 * REST side of it in memory and computes every answer from that state. The contract is ../shared/backend.md.
 * No SMS can be sent: each OTP is printed to standard output. Purchase tokens are Google Play's to verify, so the
 * verify endpoint answers unpaid unless test code switches it to paid.
 */
package strangers.chat.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** The backend's state and its REST answers. Every entry point holds the lock of this object. */
class Backend {
    /**
     * Sent as the code instead of "200" when a swipe completes a mutual like and a match is
     * created in the same call.
     */
    static final String MATCH_CODE = "200.12.002";
    /**
     * Answered by a debit or a paid swipe when the user's coins are fewer than the cost; nothing
     * is charged or recorded then.
     */
    static final String NO_COINS_CODE = "400.19.002";
    /**
     * Applies to users created by login; seed users take their balance from users.json instead.
     */
    static final int NEW_USER_COINS = 5;
    /**
     * PAGE_SIZE caps the profiles in one deck answer; MESSAGE_PAGE is the default page size of a
     * message request and the number of newest messages embedded in each match of the match list.
     */
    static final int PAGE_SIZE = 10;
    static final int MESSAGE_PAGE = 20;
    /**
     * Coins per purpose. A debit with a purpose not listed here costs 1, while a like swipe whose
     * source is not listed (for example ORGANIC) costs nothing, because swipe uses get and not
     * getOrDefault.
     */
    static final Map<String, Integer> COSTS = Map.of("SUPER_LIKE", 1, "DIRECT_MESSAGE", 1, "MATCH_REQUEST", 1);
    /**
     * Coins credited for a paid purchase by product id; premium_access both credits 5 coins and
     * turns premium on. An unknown product credits 0, which the verify answer reports as not paid.
     */
    static final Map<String, Integer> PRODUCTS = Map.of("five_coins", 5, "ten_coins", 10, "twenty_coins", 20, "premium_access", 5);
    static final String SUBSCRIPTION = "premium_access";
    /** Fields a profile POST may not set: the server computes them. */
    static final Set<String> COMPUTED = Set.of("userId", "age", "imageUrls", "premiumUser", "coinBalance", "activeTag",
            "likeDTO", "distance", "bUser");
    /**
     * Window used by activeUsers: a user offline for less than this counts as active.
     */
    static final long DAY_MS = 24L * 60 * 60 * 1000;
    /** The deck's message once a user without premium has used the day's swipes; the countdown follows it. */
    static final String LIMIT_MESSAGE = "You have used today's free swipes. More in ";

    /**
     * One account. profile holds the JSON fields the client set; images is keyed by position, so
     * the TreeMap yields imageUrls in position order.
     */
    static final class User {
        String id;
        String identity;
        JsonObject profile = new JsonObject();
        TreeMap<Integer, JsonObject> images = new TreeMap<>();
        int coins = NEW_USER_COINS;
        boolean premium;
        /**
         * Milliseconds since the epoch; used for the active list and returned as lastOnlineAt.
         */
        long lastSeen;
        /** Left and right swipes made on swipeDay. */
        int swipesToday;
        LocalDate swipeDay;
        /**
         * Set only for seeds: when present, the seed right-swipes each user whose profile becomes
         * complete, with this value as the like's source and likeMessage as its message.
         */
        String likesNewUsers;
        String likeMessage;
    }

    /**
     * The latest swipe one user made on another; a new swipe on the same person replaces it, so
     * only the last one counts.
     */
    static final class Like {
        String swipeType;
        String source;
        String message;
    }

    /**
     * An unordered pair of users; a is whoever created it. messages is oldest first, and
     * lastActivity orders the match list.
     */
    static final class Match {
        String id;
        String a;
        String b;
        String source;
        long lastActivity;
        List<JsonObject> messages = new ArrayList<>();

        /**
         * Returns a for any id other than a, so callers first check that me is a member.
         */
        String other(String me) {
            return me.equals(a) ? b : a;
        }
    }

    /**
     * One OTP session per send; sent counts how many values were issued for it and is returned as
     * retryCount.
     */
    static final class Otp {
        String otpId;
        String mobileNo;
        String value;
        int sent;
    }

    /**
     * HTTP status and JSON body. Most answers are HTTP 200 and report errors in the body's code
     * field; only a missing login (401) and an unknown route (404) change the status.
     */
    static final class Result {
        final int status;
        final JsonElement body;

        Result(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    private final Random random = new Random();
    private final String baseUrl;
    /**
     * otps is keyed by otpId; lastOtpByMobile keeps the latest value per normalised number so
     * tests can read it through otpFor.
     */
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtpByMobile = new HashMap<>();
    /**
     * Insertion order is seeds first, in file order, then users as they sign up; the deck, the
     * liked-by list and the active list are built in this order.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByIdentity = new HashMap<>();
    /**
     * Token to user id. Each login adds a token, so one user can hold several; logout removes only
     * the one used.
     */
    private final Map<String, String> tokens = new HashMap<>();
    /**
     * Swiper id to (swiped id to latest Like).
     */
    private final Map<String, Map<String, Like>> swipes = new HashMap<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    /**
     * Holds the same message objects as Match.messages, so a status change made through this index
     * shows in later pages.
     */
    private final Map<Long, JsonObject> messagesById = new HashMap<>();
    /**
     * Entries are "blocker|blocked"; blocked checks both orders, so a block hides the pair from
     * each other either way.
     */
    private final Set<String> blocks = new HashSet<>();
    private final List<JsonObject> reports = new ArrayList<>();
    /**
     * Purchase token to the coins it credited, so verifying the same token again reports that
     * amount without crediting it twice.
     */
    private final Map<String, Integer> creditedPurchases = new HashMap<>();
    /**
     * Ids of users the socket side has marked online through setOnline.
     */
    private final Set<String> online = new HashSet<>();
    /** Stored files by name (e.g. "12.jpg"), served at /files/name. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Shared by profile photos and chat files, so every stored name is unique.
     */
    private int nextImageId = 1;
    private int nextMatchId = 1;
    private long nextMessageId = 1;
    private boolean purchasesPaid;
    private final Set<String> disabledAds = new HashSet<>();
    /**
     * Defaults for versionCheck until setMinimumVersions changes them.
     */
    private int forceUpdateBelow = 60, recommendUpdateBelow = 82;
    /**
     * Checked by swipeDeck against the count kept by swipesToday; premium users are not limited.
     */
    private int dailySwipeLimit = 100;

    /**
     * The fixed pages and placeholder images are stored by name before the seeds load, so seed
     * photos take image ids from 1 upward in file order.
     */
    Backend(String baseUrl) {
        this.baseUrl = baseUrl;
        files.put("stranger.png", png(0x9E9E9E));
        files.put("blurred.png", png(0xBDBDBD));
        files.put("privacy.html", page("Privacy policy", "This stand-in server keeps everything in memory and forgets it when it stops."));
        files.put("terms.html", page("Terms of use", "Be kind to the people you meet."));
        loadSeedUsers();
    }

    private static byte[] page(String title, String text) {
        return ("<html><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Loads the other people for the swipe deck from users.json on the class path. */
    private void loadSeedUsers() {
        // Each seed must carry userId, coins, lastActiveMinutesAgo and photoColours; they are
        // removed from the copy so that what remains becomes the profile JSON.
        JsonArray seeds = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("users.json"), StandardCharsets.UTF_8)).getAsJsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement e : seeds) {
            JsonObject seed = e.getAsJsonObject().deepCopy();
            User u = new User();
            u.id = seed.remove("userId").getAsString();
            u.identity = "seed:" + u.id;
            u.coins = seed.remove("coins").getAsInt();
            // For example lastActiveMinutesAgo 30 gives a lastSeen 1,800,000 ms before load time.
            u.lastSeen = now - seed.remove("lastActiveMinutesAgo").getAsLong() * 60_000;
            if (seed.has("likesNewUsers")) {
                u.likesNewUsers = seed.remove("likesNewUsers").getAsString();
            }
            if (seed.has("likeMessage")) {
                u.likeMessage = seed.remove("likeMessage").getAsString();
            }
            int position = 0;
            for (JsonElement colour : seed.remove("photoColours").getAsJsonArray()) {
                // The first character is dropped and the rest read as hexadecimal, so "#FF0000"
                // gives 0xFF0000.
                int rgb = Integer.parseInt(colour.getAsString().substring(1), 16);
                // Photos get positions 0, 1, 2… in list order.
                u.images.put(position, storeImage(position, png(rgb), "png"));
                position++;
            }
            u.profile = seed;
            users.put(u.id, u);
            usersByIdentity.put(u.identity, u);
        }
    }

    // ---------------------------------------------------------------- test switches

    synchronized String otpFor(String mobileNo) {
        // Normalised the same way as at send time, so "98 76" and "9876" find the same value.
        return lastOtpByMobile.get(normaliseMobile(mobileNo));
    }

    synchronized void setPurchasesPaid(boolean paid) {
        purchasesPaid = paid;
    }

    /** Marks an ad slot (its units of every vendor) disabled in the ads config, or enabled again. */
    synchronized void setAdDisabled(String name, boolean disabled) {
        if (disabled) {
            disabledAds.add(name);
        } else {
            disabledAds.remove(name);
        }
    }

    /** The configured minimum versions: below the first an update is forced, below the second recommended. */
    synchronized void setMinimumVersions(int force, int recommend) {
        forceUpdateBelow = force;
        recommendUpdateBelow = recommend;
    }

    /** The left and right swipes a day that users without premium have before the deck holds back its profiles. */
    synchronized void setDailySwipeLimit(int limit) {
        dailySwipeLimit = limit;
    }

    // ---------------------------------------------------------------- used by the socket events

    synchronized boolean isUser(String userId) {
        return userId != null && users.containsKey(userId);
    }

    synchronized String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized void setOnline(String userId, boolean isOnline) {
        // lastSeen is set to now on both connect and disconnect, so after a disconnect the active
        // list counts minutes from that moment.
        if (isOnline) {
            online.add(userId);
        } else {
            online.remove(userId);
        }
        User u = users.get(userId);
        if (u != null) {
            u.lastSeen = System.currentTimeMillis();
        }
    }

    /** The users whose status the user sees: matches and the people who liked the user. */
    synchronized Map<String, Boolean> friendsStatus(String userId) {
        // Each friend maps to whether the friend is currently marked online.
        Map<String, Boolean> status = new LinkedHashMap<>();
        for (String friend : friendsOf(userId, true)) {
            status.put(friend, online.contains(friend));
        }
        return status;
    }

    /** The users who see the user's status: matches and the people the user liked. */
    synchronized Set<String> presenceAudience(String userId) {
        return friendsOf(userId, false);
    }

    /**
     * Matches count in both directions. With likedMe true the other side must have liked userId;
     * with false userId must have liked them. Pairs blocked either way are removed, and an unknown
     * user gets an empty set.
     */
    private Set<String> friendsOf(String userId, boolean likedMe) {
        Set<String> friends = new HashSet<>();
        if (!users.containsKey(userId)) {
            return friends;
        }
        for (Match m : matches.values()) {
            if (m.a.equals(userId) || m.b.equals(userId)) {
                friends.add(m.other(userId));
            }
        }
        for (User other : users.values()) {
            String from = likedMe ? other.id : userId;
            String to = likedMe ? userId : other.id;
            if (!other.id.equals(userId) && isLike(swipe(from, to))) {
                friends.add(other.id);
            }
        }
        friends.removeIf(f -> blocked(userId, f));
        return friends;
    }

    // ---------------------------------------------------------------- REST

    /**
     * Answers one REST call. path is below /api, without a trailing slash; body is the parsed JSON body (JsonNull when
     * there is none); file is the multipart part "file", or null.
     */
    synchronized Result handle(String method, String path, Map<String, String> query, String token,
                                      String version, JsonElement body, byte[] file) {
        // A body that is not an object (an array, or JsonNull) gives an empty object here;
        // saveMessages reads the raw body instead.
        JsonObject in = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        String route = method + " " + path;
        // These routes answer without a login token; every route below the lookup needs one.
        switch (route) {
            case "POST /stranger/user/otp/send": return ok(sendOtp(str(in, "mobileNo")));
            case "POST /stranger/user/otp/resend": return ok(resendOtp(str(in, "otpId")));
            case "POST /stranger/user/otp/verify": return ok(verifyOtp(str(in, "otpId"), in.get("otpValue")));
            case "POST /stranger/user/loginWithOtpLess": return ok(socialLogin("otpless", str(in, "waId")));
            case "POST /stranger/user/loginWithGoogle": return ok(socialLogin("google", str(in, "requestIdToken")));
            case "POST /stranger/user/loginWithTrueCaller": return ok(socialLogin("truecaller", str(in, "authorizationCode")));
            case "POST /stranger/user/loginWithFb": return ok(socialLogin("facebook", str(in, "requestIdToken")));
            case "POST /image/saveChatImage": {
                JsonObject r = file == null ? code("400", "No file") : code("200", "Saved");
                if (file != null) {
                    r.addProperty("path", storeFile(file));
                }
                return ok(r);
            }
            case "GET /app-config": return ok(appConfig());
            case "GET /version/check": return ok(versionCheck(version));
            case "GET /ads-config": return ok(adsConfig("true".equals(query.get("fbInstalled"))));
            default:
                break;
        }
        // A missing or unknown token finds no user id, users.get(null) finds no user, and the call
        // gets 401; so an unknown route without a token also gets 401 and not 404.
        User me = token == null ? null : users.get(tokens.get(token));
        if (me == null) {
            return new Result(401, code("401", "User not logged in"));
        }
        // max keeps a later value already set, for example from a client lastOnlineAt, from moving
        // back.
        me.lastSeen = Math.max(me.lastSeen, System.currentTimeMillis());
        switch (route) {
            case "GET /stranger/user": {
                JsonObject r = code("200", "OK");
                r.add("userProfileDTO", ownView(me));
                return ok(r);
            }
            case "POST /stranger/user": return ok(updateProfile(me, in));
            case "DELETE /stranger/user": return ok(deleteAccount(me));
            case "POST /stranger/user/logout":
                tokens.remove(token);
                return ok(code("200", "Logged out"));
            // position defaults to 0; imageId defaults to -1, which matches no image because ids
            // start at 1.
            case "POST /stranger/user/profileImage": return ok(uploadProfileImage(me, intOr(query.get("position"), 0), file));
            case "DELETE /stranger/user/profileImage": return ok(deleteProfileImage(me, intOr(query.get("imageId"), -1)));
            case "POST /stranger/user/report": {
                JsonObject report = in.deepCopy();
                report.addProperty("reporterId", me.id);
                reports.add(report);
                return ok(code("200", "Reported"));
            }
            case "POST /stranger/user/block": return ok(block(me, str(in, "userId"), str(in, "type")));
            case "POST /stranger/user/coins/debit": return ok(debit(me, query.get("purpose")));
            case "POST /stranger/user/purchaseToken/verify": return ok(verifyPurchase(me, str(in, "purchaseToken"), str(in, "productId")));
            case "GET /stranger/dating/swipe": return ok(swipeDeck(me));
            case "POST /stranger/dating/swipe": return ok(swipe(me, in));
            case "GET /stranger/dating/matches": return ok(matchesOf(me));
            case "DELETE /stranger/dating/delete-match": return ok(unmatch(me, query.get("matchId")));
            case "POST /stranger/dating/createMatch": return ok(createMatch(me, query.get("userId"), query.get("source")));
            case "GET /stranger/dating/activeUsers": return ok(activeUsers(me));
            case "GET /stranger/dating/messages": return ok(messagePage(me, query.get("matchId"), query.get("offset"), query.get("size")));
            case "POST /stranger/dating/messages": return ok(saveMessages(me, body));
            case "POST /stranger/dating/saveImageMessage": return ok(saveImageMessage(me, query.get("matchId"), file));
            case "POST /stranger/dating/messages/status": return ok(messageStatus(me, query.get("messageId"), query.get("status")));
            default:
                return new Result(404, code("404", "No such endpoint: " + route));
        }
    }

    // ---------------------------------------------------------------- login

    private JsonObject sendOtp(String mobileNo) {
        // Normalising first makes a number of only spaces count as empty.
        if (mobileNo == null || normaliseMobile(mobileNo).isEmpty()) {
            return code("400", "Enter a mobile number");
        }
        Otp otp = new Otp();
        // Each send opens a new session even for the same number; older sessions stay open with
        // their own values until verified.
        otp.otpId = UUID.randomUUID().toString();
        otp.mobileNo = normaliseMobile(mobileNo);
        otps.put(otp.otpId, otp);
        return issueOtp(otp);
    }

    private JsonObject resendOtp(String otpId) {
        Otp otp = otpId == null ? null : otps.get(otpId);
        return otp == null ? code("400", "Unknown OTP session") : issueOtp(otp);
    }

    private JsonObject issueOtp(Otp otp) {
        // A zero-padded four-digit value, e.g. 42 becomes "0042".
        otp.value = String.format("%04d", random.nextInt(10000));
        otp.sent++;
        lastOtpByMobile.put(otp.mobileNo, otp.value);
        System.out.println("OTP for " + otp.mobileNo + ": " + otp.value);
        JsonObject r = code("200", "OTP sent");
        r.addProperty("otpId", otp.otpId);
        r.addProperty("retryDisableDuration", 30000);
        r.addProperty("retryCount", otp.sent);
        return r;
    }

    private JsonObject verifyOtp(String otpId, JsonElement value) {
        Otp otp = otpId == null ? null : otps.get(otpId);
        if (otp == null) {
            return code("400", "Unknown OTP session");
        }
        // Compared as integers, so "42" and "0042" both match "0042"; a non-numeric answer becomes
        // -1 and matches no value, since values lie in 0 to 9999.
        if (value == null || value.isJsonNull() || intOr(value.getAsString(), -1) != Integer.parseInt(otp.value)) {
            return code("400", "Incorrect OTP");
        }
        // Removed only on success, so a session can be tried again after a wrong value but used
        // once to log in.
        otps.remove(otpId);
        return login("phone:" + otp.mobileNo);
    }

    private JsonObject socialLogin(String provider, String value) {
        if (value == null || value.isEmpty()) {
            return code("400", "Login failed");
        }
        // The identity is provider plus the given value, so the same value from the same provider
        // always logs into the same account.
        return login(provider + ":" + value);
    }

    /**
     * Creates the user on first sight of the identity, then issues a new token each time. isSignUp
     * stays true until the profile has a non-empty name.
     */
    private JsonObject login(String identity) {
        User u = usersByIdentity.get(identity);
        if (u == null) {
            u = new User();
            u.id = UUID.randomUUID().toString();
            u.identity = identity;
            u.lastSeen = System.currentTimeMillis();
            users.put(u.id, u);
            usersByIdentity.put(identity, u);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.id);
        JsonObject r = code("200", "Logged in");
        r.addProperty("loginToken", token);
        r.addProperty("isSignUp", !hasProfile(u));
        return r;
    }

    static String normaliseMobile(String mobileNo) {
        // Removes whitespace only; "+91 98" becomes "+9198".
        return mobileNo.replaceAll("\\s", "");
    }

    // ---------------------------------------------------------------- profile

    private JsonObject updateProfile(User me, JsonObject changes) {
        // Null values are skipped, so sending null leaves a field as it was; computed keys are
        // ignored. The completeness check before and after the merge detects the first save that
        // sets a name.
        boolean wasComplete = hasProfile(me);
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            if (!e.getValue().isJsonNull() && !COMPUTED.contains(e.getKey())) {
                me.profile.add(e.getKey(), e.getValue());
            }
        }
        // lastOnlineAt is also stored in the profile, but baseView overwrites it with lastSeen;
        // here it can only raise lastSeen.
        if (changes.has("lastOnlineAt") && !changes.get("lastOnlineAt").isJsonNull()) {
            me.lastSeen = Math.max(me.lastSeen, changes.get("lastOnlineAt").getAsLong());
        }
        if (!wasComplete && hasProfile(me)) {
            // On first completion every seed with likesNewUsers right-swipes the new user, so
            // those seeds appear in likedByProfiles and a like back makes a match.
            for (User seed : users.values()) {
                if (seed.likesNewUsers != null) {
                    recordSwipe(seed.id, me.id, "Right", seed.likesNewUsers, seed.likeMessage);
                }
            }
        }
        return code("200", "Profile updated");
    }

    private JsonObject deleteAccount(User me) {
        // Removes the tokens, swipes in both directions, matches with their entries in
        // messagesById, blocks in both directions and online status; any later call with an old
        // token gets 401.
        users.remove(me.id);
        usersByIdentity.remove(me.identity);
        tokens.values().removeIf(me.id::equals);
        swipes.remove(me.id);
        swipes.values().forEach(m -> m.remove(me.id));
        matches.values().removeIf(m -> {
            boolean mine = m.a.equals(me.id) || m.b.equals(me.id);
            if (mine) {
                m.messages.forEach(msg -> messagesById.remove(msg.get("messageId").getAsLong()));
            }
            return mine;
        });
        blocks.removeIf(pair -> pair.startsWith(me.id + "|") || pair.endsWith("|" + me.id));
        online.remove(me.id);
        return code("200", "Account deleted");
    }

    private JsonObject uploadProfileImage(User me, int position, byte[] file) {
        if (file == null) {
            return code("400", "No file");
        }
        // Replacing a position deletes the old file from files; the new image gets a fresh id and
        // url.
        JsonObject old = me.images.get(position);
        if (old != null) {
            files.remove(fileName(old.get("url").getAsString()));
        }
        JsonObject image = storeImage(position, file, extension(file));
        me.images.put(position, image);
        JsonObject r = code("200", "Image uploaded");
        // A copy, so changes to the answer leave the stored image untouched.
        r.add("image", image.deepCopy());
        return r;
    }

    private JsonObject deleteProfileImage(User me, int imageId) {
        for (Map.Entry<Integer, JsonObject> e : me.images.entrySet()) {
            // Removing from the map while iterating is followed at once by return, so the loop
            // goes no further.
            if (e.getValue().get("id").getAsInt() == imageId) {
                files.remove(fileName(e.getValue().get("url").getAsString()));
                me.images.remove(e.getKey());
                return code("200", "Image deleted");
            }
        }
        return code("404", "No such image");
    }

    private JsonObject block(User me, String userId, String type) {
        if (!users.containsKey(userId)) {
            return code("404", "No such user");
        }
        // Any type other than "Unblock", null included, blocks; unblocking removes only the entry
        // this user made.
        if ("Unblock".equals(type)) {
            blocks.remove(me.id + "|" + userId);
        } else {
            blocks.add(me.id + "|" + userId);
        }
        return code("200", "Unblock".equals(type) ? "Unblocked" : "Blocked");
    }

    // ---------------------------------------------------------------- coins

    private JsonObject debit(User me, String purpose) {
        // An unknown or missing purpose costs 1 coin.
        int cost = COSTS.getOrDefault(purpose, 1);
        if (me.coins < cost) {
            return code(NO_COINS_CODE, "Insufficient coins");
        }
        me.coins -= cost;
        JsonObject r = code("200", "Coins debited");
        r.add("coinBalance", balance(me, "coinsDebited", cost));
        return r;
    }

    private JsonObject verifyPurchase(User me, String purchaseToken, String productId) {
        int credited = 0;
        // When purchases are not switched to paid, or no token is given, nothing is credited and
        // the answer is still code "200" with "Purchase not paid".
        if (purchasesPaid && purchaseToken != null) {
            if (creditedPurchases.containsKey(purchaseToken)) {
                credited = creditedPurchases.get(purchaseToken);
            } else {
                // PRODUCTS gives 0 for an unknown product; that 0 is still recorded, so the token
                // keeps reporting 0 even after purchases become paid.
                credited = PRODUCTS.getOrDefault(productId, 0);
                creditedPurchases.put(purchaseToken, credited);
                me.coins += credited;
                // Premium is only ever turned on here, for the subscription product with a
                // positive credit.
                me.premium |= SUBSCRIPTION.equals(productId) && credited > 0;
            }
        }
        JsonObject r = code("200", credited > 0 ? "Purchase verified" : "Purchase not paid");
        r.add("coinBalance", balance(me, "coinsCredited", credited));
        return r;
    }

    private static JsonObject balance(User me, String field, int amount) {
        JsonObject b = new JsonObject();
        b.addProperty("coins", me.coins);
        b.addProperty(field, amount);
        return b;
    }

    // ---------------------------------------------------------------- swiping and matches

    private JsonObject swipeDeck(User me) {
        JsonArray profiles = new JsonArray();
        // A user without premium who has reached the limit gets no profiles and the minutes to
        // local midnight, at least 1; at 23:30 that is "30".
        if (!me.premium && swipesToday(me) >= dailySwipeLimit) {
            LocalDateTime now = LocalDateTime.now();
            long minutes = Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).toMinutes();
            JsonObject r = code("200", LIMIT_MESSAGE);
            r.add("profiles", profiles);
            r.addProperty("timeRemaining", String.valueOf(Math.max(1, minutes)));
            return r;
        }
        // Walks users in insertion order and stops adding at PAGE_SIZE. Anyone already swiped
        // either way, blocked, matched, reported by this user or outside the filters is skipped,
        // so a left swipe removes a profile from the deck for good.
        for (User other : users.values()) {
            if (profiles.size() < PAGE_SIZE && other != me && hasProfile(other) && swipe(me.id, other.id) == null
                    && !blocked(me.id, other.id) && matchBetween(me.id, other.id) == null && !reported(me, other)
                    && fitsFilters(me, other)) {
                profiles.add(publicView(other, me));
            }
        }
        JsonObject r = code("200", profiles.size() == 0 ? "No more profiles around you. Try again later." : "OK");
        r.add("profiles", profiles);
        return r;
    }

    private boolean reported(User me, User other) {
        for (JsonObject report : reports) {
            // A report counts against the user named in its "userId" field, as the client sent it.
            if (me.id.equals(str(report, "reporterId")) && other.id.equals(str(report, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * showMe "Men" keeps only iam "Man" and "Women" only "Woman"; any other value keeps everyone.
     * The age and distance filters apply only when both the value and the filter exist, with
     * missing bounds of 0 to 200 years and 0 to Integer.MAX_VALUE km.
     */
    private boolean fitsFilters(User me, User other) {
        String showMe = str(me.profile, "showMe");
        String iam = str(other.profile, "iam");
        if ("Men".equals(showMe) && !"Man".equals(iam) || "Women".equals(showMe) && !"Woman".equals(iam)) {
            return false;
        }
        Integer age = age(other);
        JsonObject ages = obj(me.profile, "ageRangeFilter");
        if (age != null && ages != null && (age < intOr(ages, "lower", 0) || age > intOr(ages, "upper", 200))) {
            return false;
        }
        Integer distance = distance(me, other);
        JsonObject range = obj(me.profile, "distanceRangeFilter");
        return distance == null || range == null
                || distance >= intOr(range, "lower", 0) && distance <= intOr(range, "upper", Integer.MAX_VALUE);
    }

    /**
     * Validates the target, charges a like by its source, records the swipe, counts Left and Right
     * toward the daily limit, and creates a match when the other user had already liked this one.
     */
    private JsonObject swipe(User me, JsonObject request) {
        String userId = str(request, "userId");
        if (!users.containsKey(userId) || userId.equals(me.id)) {
            return code("404", "No such user");
        }
        // Missing fields default to a Left swipe with source ORGANIC; ORGANIC is not in COSTS, so
        // an organic right swipe is free while SUPER_LIKE or MATCH_REQUEST costs 1.
        String swipeType = str(request, "swipeType") == null ? "Left" : str(request, "swipeType");
        String source = str(request, "type") == null ? "ORGANIC" : str(request, "type");
        Integer cost = isLike(swipeType) ? COSTS.get(source) : null;
        // The balance is checked and debited before the swipe is recorded, so a short balance
        // leaves no swipe behind.
        if (cost != null && me.coins < cost) {
            return code(NO_COINS_CODE, "Insufficient coins");
        }
        if (cost != null) {
            me.coins -= cost;
        }
        Like earlier = swipe(userId, me.id);
        recordSwipe(me.id, userId, swipeType, source, str(request, "message"));
        // Only Left and Right count toward the daily limit; other like types do not.
        if (swipeType.equals("Left") || swipeType.equals("Right")) {
            me.swipesToday = swipesToday(me) + 1;
        }
        JsonObject r;
        if (isLike(swipeType) && isLike(earlier) && matchBetween(me.id, userId) == null && !blocked(me.id, userId)) {
            // The match takes the earlier like's source unless it was ORGANIC. For example, if A
            // super-liked B and B now right-swipes organically, the match source is SUPER_LIKE.
            createMatch(me.id, userId, "ORGANIC".equals(earlier.source) ? source : earlier.source);
            r = code(MATCH_CODE, "It's a match!");
        } else {
            r = code("200", isLike(swipeType) ? "Liked" : "Passed");
        }
        if (cost != null) {
            r.add("coinBalance", balance(me, "coinsDebited", cost));
        }
        return r;
    }

    /** The user's left and right swipes today; a new day starts the count again. */
    private static int swipesToday(User me) {
        if (!LocalDate.now().equals(me.swipeDay)) {
            me.swipeDay = LocalDate.now();
            me.swipesToday = 0;
        }
        return me.swipesToday;
    }

    private void recordSwipe(String from, String to, String swipeType, String source, String message) {
        Like like = new Like();
        like.swipeType = swipeType;
        like.source = source;
        like.message = message;
        // put replaces any earlier swipe between the same two users.
        swipes.computeIfAbsent(from, k -> new HashMap<>()).put(to, like);
    }

    private Like swipe(String from, String to) {
        Map<String, Like> mine = swipes.get(from);
        return mine == null ? null : mine.get(to);
    }

    /**
     * Every type except these two counts as a like, e.g. Right or a super like.
     */
    private static boolean isLike(String swipeType) {
        return !"Left".equals(swipeType) && !"FriendRequestLeft".equals(swipeType);
    }

    private static boolean isLike(Like like) {
        return like != null && isLike(like.swipeType);
    }

    /**
     * Match ids are "m" plus a counter that only grows, so ids are never reused after an unmatch.
     */
    private Match createMatch(String a, String b, String source) {
        Match m = new Match();
        m.id = "m" + nextMatchId++;
        m.a = a;
        m.b = b;
        m.source = source;
        m.lastActivity = System.currentTimeMillis();
        matches.put(m.id, m);
        return m;
    }

    /**
     * Checks both orders with a linear scan over all matches.
     */
    private Match matchBetween(String a, String b) {
        for (Match m : matches.values()) {
            if (m.a.equals(a) && m.b.equals(b) || m.a.equals(b) && m.b.equals(a)) {
                return m;
            }
        }
        return null;
    }

    private boolean blocked(String a, String b) {
        return blocks.contains(a + "|" + b) || blocks.contains(b + "|" + a);
    }

    /**
     * Matches with a block either way are hidden but kept. The rest are newest activity first,
     * each with its first message page. The friend request lists are always empty.
     */
    private JsonObject matchesOf(User me) {
        List<Match> mine = new ArrayList<>();
        for (Match m : matches.values()) {
            if ((m.a.equals(me.id) || m.b.equals(me.id)) && !blocked(m.a, m.b)) {
                mine.add(m);
            }
        }
        mine.sort(Comparator.comparingLong((Match m) -> m.lastActivity).reversed());
        JsonArray matchList = new JsonArray();
        for (Match m : mine) {
            JsonObject dto = new JsonObject();
            dto.addProperty("matchId", m.id);
            dto.add("userProfileDTO", publicView(users.get(m.other(me.id)), me));
            dto.addProperty("source", m.source);
            JsonObject page = page(m, 0, MESSAGE_PAGE);
            dto.add("messages", page.get("messageList"));
            // With 25 messages the first page holds 20, nextMessageOffset is 20 and messageEnd
            // false; when all messages fit, the offset is null.
            dto.add("nextMessageOffset", page.get("end").getAsBoolean() ? null : page.get("nextOffset"));
            dto.add("messageEnd", page.get("end"));
            dto.addProperty("online", online.contains(m.other(me.id)));
            dto.addProperty("isTyping", false);
            matchList.add(dto);
        }
        JsonArray likedBy = new JsonArray();
        for (User other : users.values()) {
            if (other != me && hasProfile(other) && isLike(swipe(other.id, me.id)) && swipe(me.id, other.id) == null
                    && matchBetween(me.id, other.id) == null && !blocked(me.id, other.id)) {
                likedBy.add(publicView(other, me));
            }
        }
        JsonObject r = code("200", "OK");
        r.add("matchList", matchList);
        r.add("likedByProfiles", likedBy);
        r.add("friendRequestReceived", new JsonArray());
        r.add("friendRequestSent", new JsonArray());
        return r;
    }

    private JsonObject unmatch(User me, String matchId) {
        Match m = matchId == null ? null : matches.get(matchId);
        // Only a member of the match may remove it; its messages also leave the status index.
        if (m == null || !m.a.equals(me.id) && !m.b.equals(me.id)) {
            return code("404", "No such match");
        }
        matches.remove(matchId);
        m.messages.forEach(msg -> messagesById.remove(msg.get("messageId").getAsLong()));
        return code("200", "Unmatched");
    }

    /**
     * Creating an existing match answers success and keeps the old match and its source; without a
     * source it is RANDOM_CHAT.
     */
    private JsonObject createMatch(User me, String userId, String source) {
        if (!users.containsKey(userId) || userId.equals(me.id)) {
            return code("404", "No such user");
        }
        if (matchBetween(me.id, userId) == null) {
            createMatch(me.id, userId, source == null ? "RANDOM_CHAT" : source);
        }
        return code("200", "Match created");
    }

    private JsonObject activeUsers(User me) {
        long now = System.currentTimeMillis();
        List<User> active = new ArrayList<>();
        for (User other : users.values()) {
            // the app shows each active user's first photo, so users without one are left out
            if (other != me && hasProfile(other) && !other.images.isEmpty() && !blocked(me.id, other.id)
                    && (online.contains(other.id) || now - other.lastSeen < DAY_MS)) {
                active.add(other);
            }
        }
        // Online users sort as Long.MAX_VALUE and so come first; the rest follow by most recent
        // lastSeen.
        active.sort(Comparator.comparingLong((User u) -> online.contains(u.id) ? Long.MAX_VALUE : u.lastSeen).reversed());
        JsonArray list = new JsonArray();
        for (User other : active) {
            JsonObject view = publicView(other, me);
            long minutes = (now - other.lastSeen) / 60_000;
            // Under 2 minutes counts as online; 45 minutes gives "Active 45m ago" and 130 minutes
            // "Active 2h ago", the hours rounded down.
            view.addProperty("activeTag", online.contains(other.id) || minutes < 2 ? "Online now"
                    : minutes < 60 ? "Active " + minutes + "m ago" : "Active " + minutes / 60 + "h ago");
            list.add(view);
        }
        JsonObject r = code("200", "OK");
        r.add("userProfileDTOList", list);
        return r;
    }

    // ---------------------------------------------------------------- messages

    private JsonObject messagePage(User me, String matchId, String offset, String size) {
        Match m = matchId == null ? null : matches.get(matchId);
        if (m == null || !m.a.equals(me.id) && !m.b.equals(me.id)) {
            return code("404", "No such match");
        }
        // Missing or unreadable offset and size fall back to 0 and MESSAGE_PAGE.
        return page(m, intOr(offset, 0), intOr(size, MESSAGE_PAGE));
    }

    /** Newest first: skips offset messages and returns up to size. */
    private JsonObject page(Match m, int offset, int size) {
        JsonArray list = new JsonArray();
        int total = m.messages.size();
        for (int i = total - 1 - offset; i >= 0 && list.size() < size; i--) {
            list.add(m.messages.get(i).deepCopy());
        }
        JsonObject r = code("200", "OK");
        r.add("messageList", list);
        r.addProperty("nextOffset", (long) offset + list.size());
        r.addProperty("end", offset + list.size() >= total);
        return r;
    }

    private JsonObject saveMessages(User me, JsonElement body) {
        // Accepts one message object or an array of them; anything else saves nothing and still
        // answers "Saved".
        JsonArray in = new JsonArray();
        if (body != null && body.isJsonArray()) {
            in = body.getAsJsonArray();
        } else if (body != null && body.isJsonObject()) {
            in.add(body);
        }
        JsonArray saved = new JsonArray();
        for (JsonElement e : in) {
            JsonObject msg = e.getAsJsonObject();
            Match m = matches.get(str(msg, "matchId"));
            // The first message for a missing, foreign or blocked match ends the call with 404;
            // messages before it in the array stay saved.
            if (m == null || !m.a.equals(me.id) && !m.b.equals(me.id) || blocked(m.a, m.b)) {
                return code("404", "No such match");
            }
            // A message without messageContentType is saved as TEXT.
            saved.add(addMessage(me, m, msg.has("messageContentType") ? str(msg, "messageContentType") : "TEXT",
                    str(msg, "text"), str(msg, "imageUrl")));
        }
        JsonObject r = code("200", "Saved");
        r.add("messageDTOList", saved);
        return r;
    }

    private JsonObject saveImageMessage(User me, String matchId, byte[] file) {
        Match m = matchId == null ? null : matches.get(matchId);
        if (m == null || !m.a.equals(me.id) && !m.b.equals(me.id) || blocked(m.a, m.b)) {
            return code("404", "No such match");
        }
        if (file == null) {
            return code("400", "No file");
        }
        JsonArray saved = new JsonArray();
        saved.add(addMessage(me, m, "IMAGE", null, storeFile(file)));
        JsonObject r = code("200", "Saved");
        r.add("messageDTOList", saved);
        return r;
    }

    /**
     * The stored object is shared with messagesById and the caller gets a copy. messageTime is
     * local time without a zone, status starts at SENT, and the match moves to the top of the
     * match list.
     */
    private JsonObject addMessage(User me, Match m, String type, String text, String imageUrl) {
        JsonObject msg = new JsonObject();
        msg.addProperty("matchId", m.id);
        msg.addProperty("senderId", me.id);
        msg.addProperty("receiverId", m.other(me.id));
        msg.addProperty("messageId", nextMessageId++);
        msg.addProperty("messageContentType", type);
        msg.addProperty("imageUrl", imageUrl);
        msg.addProperty("text", text);
        msg.addProperty("messageTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        msg.addProperty("status", "SENT");
        m.messages.add(msg);
        m.lastActivity = System.currentTimeMillis();
        messagesById.put(msg.get("messageId").getAsLong(), msg);
        return msg.deepCopy();
    }

    private JsonObject messageStatus(User me, String messageId, String status) {
        // Only the receiver may change a message's status.
        JsonObject msg = messageId == null ? null : messagesById.get(Long.parseLong(messageId));
        List<String> order = List.of("SENT", "DELIVERED", "SEEN");
        if (msg == null || !me.id.equals(str(msg, "receiverId")) || !order.contains(status)) {
            return code("404", "No such message");
        }
        // Status only moves forward along SENT, DELIVERED, SEEN; a step back is ignored but still
        // answered as updated.
        if (order.indexOf(status) > order.indexOf(str(msg, "status"))) {
            msg.addProperty("status", status);
        }
        return code("200", "Status updated");
    }

    // ---------------------------------------------------------------- config

    private JsonObject appConfig() {
        // Every value is a string, numbers and flags included; the URLs are built on baseUrl so
        // they point at the files this server serves.
        JsonObject c = new JsonObject();
        c.addProperty("showRandomChatWithoutLogin", "true");
        c.addProperty("eligibleVersionMatchRequest", "46");
        c.addProperty("eligibleVersionImageRandomChat", "56");
        c.addProperty("blurredImageUrl", baseUrl + "/files/blurred.png");
        c.addProperty("flagMatchAcceptedTextMsg", "true");
        c.addProperty("qualityProfileImage", "75");
        c.addProperty("qualityMessageImage", "50");
        c.addProperty("nativeAdPlacementPositionActiveUser", "2,5");
        c.addProperty("profileSwipedNativeAd", "4");
        c.addProperty("clicksRandomChatInterstitialAd", "4");
        c.addProperty("showOnlineFlag", "true");
        c.addProperty("webServerClientID", "stand-in-web-client.apps.googleusercontent.com");
        c.addProperty("inAppProductId", "five_coins,ten_coins,twenty_coins");
        c.addProperty("subsProductId", SUBSCRIPTION);
        c.addProperty("subsBenefits", "Unlimited swipes,Get to know who liked your profile,Get 5 bonus coins,No Ads");
        c.addProperty("coinsBenefits", "Superlike someone,Send match request,More chances of getting matches");
        c.addProperty("subsTnCMessage", "This is an auto-renewable subscription. You can manage or cancel it in Google Play.");
        c.addProperty("addCoinDialogTitle", "!!Insufficient coin balance, Add now");
        c.addProperty("subsDialogTitle", "Subscribe to avail unlimited benefits!!");
        c.addProperty("matchSuccessDialogText", "Start chat?");
        c.addProperty("maxCharDirectMsg", "200");
        c.addProperty("headingFragmentActiveOrOnlineUser", "Active Users");
        c.addProperty("locationAccessRational", "Allow app to access location,App needs your device location to show nearby matches");
        c.addProperty("notificationRational", "Allow app to send notifications,Notification permission is required to send latest matches and messages");
        c.addProperty("imageAccessRationalSignIn", "Allow app to access images,App needs permission for sending/setting images here");
        c.addProperty("imageAccessRationalSignUp", "Allow app to access images,App needs at least 1 photo of yours");
        c.addProperty("goToSettings", "Allow app to access external storage,Go to App's permissions and allow");
        c.addProperty("blurImageRadius", "20");
        c.addProperty("blurImageSample", "2");
        c.addProperty("privacyPolicyUrl", baseUrl + "/files/privacy.html");
        c.addProperty("tncUrl", baseUrl + "/files/terms.html");
        c.addProperty("defaultStrangerName", "Stranger");
        c.addProperty("defaultStrangerImage", baseUrl + "/files/stranger.png");
        c.addProperty("strangerMatchAcceptMessage", "HURRAY.. MATCH ACCEPTED!!");
        c.addProperty("otplessRemoved", "false");
        c.addProperty("otplessDisabled", "false");
        c.addProperty("otplessDisabledDialogText", "!! Whatsapp login has been disabled, continue with Truecaller instead");
        c.addProperty("truecallerRemoved", "false");
        return c;
    }

    private JsonObject versionCheck(String version) {
        // A missing or unreadable version counts as 82. With the defaults 60 and 82, version 59 is
        // forced and recommended to update, 70 only recommended, and 82 neither.
        int v = intOr(version, 82);
        JsonObject r = new JsonObject();
        r.addProperty("forceUpdate", v < forceUpdateBelow);
        r.addProperty("recommendUpdate", v < recommendUpdateBelow);
        // The pop-up text is sent only when an update is recommended.
        if (v < recommendUpdateBelow) {
            r.addProperty("messagePopUp", "A new version of the app is available.");
        }
        return r;
    }

    /**
     * admob is always present and fan only when the client reports it installed. Each vendor gets
     * the same ten slots, and disabling a slot name disables it for every vendor.
     */
    private JsonObject adsConfig(boolean fbInstalled) {
        String[][] slots = {{"interstitial_ad", "interstitial"}, {"swipe_profile_feed_native_ad", "native"},
                {"active_user_native_ad", "native"}, {"swipe_activity_top_banner", "banner"},
                {"swipe_activity_bottom_banner", "banner"}, {"random_chat_activity_top_banner", "banner"},
                {"random_chat_logged_in_top_banner", "banner"}, {"main_activity_bottom_banner", "banner"},
                {"user_detail_activity_top_banner", "banner"}, {"user_detail_activity_bottom_banner", "banner"}};
        JsonObject r = new JsonObject();
        for (String vendor : fbInstalled ? new String[]{"admob", "fan"} : new String[]{"admob"}) {
            JsonArray units = new JsonArray();
            for (String[] slot : slots) {
                JsonObject unit = new JsonObject();
                unit.addProperty("id", vendor + "-" + slot[0]);
                unit.addProperty("name", slot[0]);
                unit.addProperty("format", slot[1]);
                unit.addProperty("disabled", disabledAds.contains(slot[0]));
                units.add(unit);
            }
            JsonObject ad = new JsonObject();
            ad.addProperty("appId", vendor + "-stand-in-app");
            ad.add("ads", units);
            r.add(vendor, ad);
        }
        return r;
    }

    // ---------------------------------------------------------------- views

    private static boolean hasProfile(User u) {
        // A non-empty name is the completeness test used for isSignUp, the deck, the liked-by and
        // active lists, and the seeds' automatic likes.
        return str(u.profile, "name") != null && !str(u.profile, "name").isEmpty();
    }

    private JsonObject ownView(User me) {
        JsonObject view = baseView(me);
        // Only the user's own view carries the coin balance.
        JsonObject balance = new JsonObject();
        balance.addProperty("coins", me.coins);
        view.add("coinBalance", balance);
        return view;
    }

    /** Another user's profile as the viewer sees it: no private fields, plus the like the user gave the viewer. */
    private JsonObject publicView(User u, User viewer) {
        // Drops fcmToken and lastSessionTime, adds the distance to the viewer when both have a
        // location, and adds likeDTO only when the shown user's latest swipe on the viewer is a
        // like.
        JsonObject view = baseView(u);
        view.remove("fcmToken");
        view.remove("lastSessionTime");
        Integer distance = distance(viewer, u);
        if (distance != null) {
            view.addProperty("distance", distance);
        }
        Like like = swipe(u.id, viewer.id);
        if (isLike(like)) {
            JsonObject likeDTO = new JsonObject();
            likeDTO.addProperty("message", like.message);
            likeDTO.addProperty("type", like.source);
            view.add("likeDTO", likeDTO);
        }
        return view;
    }

    private JsonObject baseView(User u) {
        // Starts from a copy of the client fields; the computed fields set after it overwrite any
        // same-named keys. passions defaults to an empty array, and imageUrls follow position
        // order.
        JsonObject view = u.profile.deepCopy();
        view.addProperty("userId", u.id);
        if (age(u) != null) {
            view.addProperty("age", age(u));
        }
        if (!view.has("passions")) {
            view.add("passions", new JsonArray());
        }
        JsonArray images = new JsonArray();
        u.images.values().forEach(i -> images.add(i.deepCopy()));
        view.add("imageUrls", images);
        view.addProperty("premiumUser", u.premium);
        view.addProperty("lastOnlineAt", u.lastSeen);
        return view;
    }

    private static Integer age(User u) {
        try {
            // dob must be an ISO yyyy-MM-dd date; a missing or unreadable value is caught and
            // gives null. Years are whole, so a birthday not yet reached this year counts one
            // less.
            return Period.between(LocalDate.parse(str(u.profile, "dob")), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Whole kilometres between the two users' locations (GeoJSON [lng, lat]), or null when one has none. */
    private static Integer distance(User a, User b) {
        double[] p = coordinates(a);
        double[] q = coordinates(b);
        if (p == null || q == null) {
            return null;
        }
        double dLat = Math.toRadians(q[1] - p[1]);
        double dLng = Math.toRadians(q[0] - p[0]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p[1])) * Math.cos(Math.toRadians(q[1])) * Math.pow(Math.sin(dLng / 2), 2);
        return (int) Math.round(2 * 6371 * Math.asin(Math.sqrt(h)));
    }

    private static double[] coordinates(User u) {
        JsonObject location = obj(u.profile, "location");
        // A missing location, a non-array or a short coordinates array, or a null entry gives
        // null, which the filters and views treat as unknown distance.
        if (location == null || !location.has("coordinates") || !location.get("coordinates").isJsonArray()) {
            return null;
        }
        JsonArray c = location.getAsJsonArray("coordinates");
        if (c.size() < 2 || c.get(0).isJsonNull() || c.get(1).isJsonNull()) {
            return null;
        }
        return new double[]{c.get(0).getAsDouble(), c.get(1).getAsDouble()};
    }

    // ---------------------------------------------------------------- files

    private JsonObject storeImage(int position, byte[] bytes, String extension) {
        // Each call takes a new id, so the url is baseUrl/files/ followed by id and extension,
        // e.g. ".../files/12.jpg".
        int id = nextImageId++;
        String name = id + "." + extension;
        files.put(name, bytes);
        JsonObject image = new JsonObject();
        image.addProperty("position", position);
        image.addProperty("id", id);
        image.addProperty("url", baseUrl + "/files/" + name);
        return image;
    }

    private String storeFile(byte[] bytes) {
        // Chat files are stored as images at position 0; only the url is kept.
        return storeImage(0, bytes, extension(bytes)).get("url").getAsString();
    }

    /** A plain solid-colour placeholder photo. */
    private static byte[] png(int rgb) {
        // A 240 by 320 image filled with one colour.
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String extension(byte[] bytes) {
        // Bytes that begin with the PNG signature are named png; all others are named jpg,
        // whatever they contain.
        return bytes.length > 3 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "png" : "jpg";
    }

    private static String fileName(String url) {
        // The part after the last slash, which is the key used in files.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Result ok(JsonObject body) {
        return new Result(200, body);
    }

    /**
     * The code and message pair that starts nearly every JSON answer.
     */
    static JsonObject code(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or JSON null both give null.
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static int intOr(JsonObject o, String key, int fallback) {
        return intOr(str(o, key), fallback);
    }

    private static int intOr(String value, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12; null, "1.5" or text fall back.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
