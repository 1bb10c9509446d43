package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.ConnectionPool;
import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.DialogBox.BottomSheet_Filter_Swipe_Activity;
import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.NetworkCalls.CreateCallable;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * The swipe screen (J10–J19): a user signed in as the login screens leave one, near Bengaluru, goes through SplashScreen to
 * SwipeActivity; other people are fresh users played through the server's REST API.
 */
@Config(shadows = SwipeTest.BengaluruGeocoder.class)
public class SwipeTest extends AppTestBase {
    /** The device's geocoder: every point is in Bengaluru. */
    @Implements(Geocoder.class)
    public static class BengaluruGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setSubAdminArea("Bangalore Division");
            address.setAdminArea("Karnataka");
            address.setCountryCode("IN");
            return Collections.singletonList(address);
        }
    }

    private SwipeActivity app;
    /** Whether the device has a location fix before the app starts. */
    private boolean located = true;

    private static String userId(String token) {
        return call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO").get("userId").getAsString();
    }

    /** The like that the person with this token received from userId, or null. */
    private static JsonObject likeFrom(String token, String userId) {
        for (JsonElement p : call("GET", "/stranger/dating/matches", token, null).getAsJsonArray("likedByProfiles"))
            if (p.getAsJsonObject().get("userId").getAsString().equals(userId)) return p.getAsJsonObject().getAsJsonObject("likeDTO");
        return null;
    }

    /** The ids of the people the server would show next. */
    private static List<String> serverDeck(String token) {
        List<String> ids = new ArrayList<>();
        for (JsonElement p : call("GET", "/stranger/dating/swipe?reload=true", token, null).getAsJsonArray("profiles"))
            ids.add(p.getAsJsonObject().get("userId").getAsString());
        return ids;
    }

    /**
     * Signs in as the login screens leave it (token in memory and stored), at 12.97N 77.59E, and starts the app. The user
     * has passed on everyone but the seed users and the given people before (other tests leave people behind).
     */
    private void start(String token, String... others) {
        List<String> keep = new ArrayList<>();
        for (String other : others) keep.add(userId(other));
        for (boolean outsiders = true; outsiders; ) {
            outsiders = false;
            for (String id : serverDeck(token))
                if (!id.startsWith("seed-") && !keep.contains(id)) {
                    outsiders = true;
                    call("POST", "/stranger/dating/swipe", token, Map.of("userId", id, "swipeType", "Left"));
                }
        }
        InMemoryCache.logout();
        signIn(token);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        if (located) locate(12.9716, 77.5946);
        Robolectric.buildActivity(SplashScreen.class).setup();
        app = next(SwipeActivity.class);
        until("the deck", () -> !deck().isEmpty() || !message().isEmpty());
    }

    /** The device's location provider reports a fix (the fused location stand-in hands on to it). */
    private static void locate(double latitude, double longitude) {
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        }
    }

    /** Waits, letting the clock run so that the app's animations end. */
    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private ViewGroup cards() {
        return app.findViewById(R.id.parentLayout);
    }

    /** The names on the cards still in place, top card first. */
    private List<String> deck() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cards().getChildCount(); i++) {
            View card = cards().getChildAt(i);
            TextView name = card.findViewById(R.id.tv_nameNAge);
            if (name != null && card.isShown() && card.getTranslationX() == 0) names.add(name.getText().toString().split(",")[0]);
        }
        return names;
    }

    private View card(String name) {
        for (int i = 0; i < cards().getChildCount(); i++) {
            TextView text = cards().getChildAt(i).findViewById(R.id.tv_nameNAge);
            if (text != null && text.getText().toString().startsWith(name + ",")) return cards().getChildAt(i);
        }
        throw new AssertionError("no card of " + name + " in " + deck());
    }

    private void tap(String name, int button) {
        card(name).findViewById(button).performClick();
    }

    private String message() {
        return ((TextView) app.findViewById(R.id.tvShowErrorMessage)).getText().toString();
    }

    private String coins() {
        return ((TextView) app.findViewById(R.id.tvCoin)).getText().toString();
    }

    /**
     * Waits for the app's loading cover to go: while a call such as the location update or the matches runs, the app covers
     * the screen and takes neither touches nor Back.
     */
    private void untilUncovered() {
        until("the loading cover to go", () -> !app.findViewById(R.id.cvProgressBar).isShown());
    }

    /** A finger on the top card moves dx pixels in ms milliseconds, with few moves, and rests before it lifts. */
    private void drag(float dx, long ms) {
        untilUncovered();
        View top = card(deck().get(0)), screen = app.getWindow().getDecorView();
        int[] at = new int[2];
        top.getLocationOnScreen(at);
        float x = at[0] + top.getWidth() / 2f, y = at[1] + top.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++)
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 4, MotionEvent.ACTION_MOVE, x + dx * i / 3, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void startShowsOwnProfileUnseenMessagesAndTheDeckForShowMe() {
        String me = newUser("Vikram", "Man", "Women"), nisha = newUser("Nisha", "Woman", "Men");
        call("POST", "/stranger/dating/swipe", nisha, Map.of("userId", userId(me), "swipeType", "Right", "type", "ORGANIC"));
        call("POST", "/stranger/dating/swipe", me, Map.of("userId", userId(nisha), "swipeType", "Right", "type", "ORGANIC"));
        String matchId = call("GET", "/stranger/dating/matches", nisha, null).getAsJsonArray("matchList").get(0)
                .getAsJsonObject().get("matchId").getAsString();
        call("POST", "/stranger/dating/messages", nisha, List.of(Map.of("matchId", matchId, "text", "Hello!")));
        located = false;
        start(me);

        assertEquals("5", coins());
        assertEquals(List.of("Aisha", "Meera", "Priya"), deck().subList(0, 3));
        assertFalse(deck().contains("Rohan") || deck().contains("Kabir") || deck().contains("Nisha"));
        List<String> aisha = texts(card("Aisha"));
        assertTrue(aisha.toString(), aisha.containsAll(List.of("Koramangala, India", "Hiking, Coffee")));
        card("Aisha").findViewById(R.id.rl_rightArrow).performClick();
        assertEquals(View.VISIBLE, card("Aisha").findViewById(R.id.rl_leftArrow).getVisibility());
        assertEquals(View.INVISIBLE, card("Aisha").findViewById(R.id.rl_rightArrow).getVisibility());
        until("the unseen badge", () -> "1".equals(((TextView) app.findViewById(R.id.tvNumOfUnseenMsg)).getText().toString()));
        assertTrue(app.findViewById(R.id.cvNumOfUnseenMsg).isShown());

        locate(12.9716, 77.5946);
        until("the saved location", () -> call("GET", "/stranger/user", me, null).getAsJsonObject("userProfileDTO").has("location"));
        JsonObject location = call("GET", "/stranger/user", me, null).getAsJsonObject("userProfileDTO").getAsJsonObject("location");
        assertEquals("Bangalore", location.get("city").getAsString());
        assertEquals(12.9716, location.getAsJsonArray("coordinates").get(1).getAsDouble(), 1e-6);

        // the screen's location updates end with it
        closeScreens();
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void aLikeReachesTheOtherPersonsLikedBy() {
        String nisha = newUser("Nisha", "Woman", "Men"), me = newUser("Vikram", "Man", "Women");
        start(me, nisha);
        tap("Nisha", R.id.cv_like);
        until("the like", () -> likeFrom(nisha, userId(me)) != null && !deck().contains("Nisha"));
        assertEquals("ORGANIC", likeFrom(nisha, userId(me)).get("type").getAsString());
    }

    @Test
    public void aDragPastAQuarterOrAFlingSwipesTheTopCardOnceAndAShortDragPutsItBack() {
        String me = newUser("Vikram", "Man", "Women");
        start(me);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        drag(width / 5f, 1500);
        until("the card to go back", () -> card("Aisha").getTranslationX() == 0);
        assertEquals(0, app.getProfilesSwiped());

        drag(width / 3f, 1500);
        until("the match dialog", () -> dialogTexts().contains("It's a match!") && app.getProfilesSwiped() > 0);
        dialog().findViewById(R.id.cvBtnNo).performClick();
        drag(-width / 3f, 60);
        until("the dislike", () -> !serverDeck(me).contains("seed-meera") && app.getProfilesSwiped() > 1);
        drag(-width / 5f, 60);
        until("the short fling's dislike", () -> !serverDeck(me).contains("seed-priya") && app.getProfilesSwiped() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, app.getProfilesSwiped());
        assertFalse(deck().contains("Aisha") || deck().contains("Meera") || deck().contains("Priya"));
    }

    @Test
    public void dislikingEveryCardRunsOutIntoTheServersMessage() {
        String me = newUser("Vikram", "Man", "Women");
        start(me);
        for (int i = 0; i < 40 && !deck().isEmpty(); i++) {
            String top = deck().get(0);
            tap(top, R.id.cv_dislike);
            until(top + "'s card to leave", () -> !deck().contains(top));
        }
        until("the server's message", () -> message().equals("No more profiles around you. Try again later."));
        assertEquals(List.of(), serverDeck(me));
    }

    @Test
    public void pastTheDailySwipeLimitTheDeckCountsDownUnlessPremium() {
        server.setDailySwipeLimit(2);
        try {
            String paid = newUser("Arjun", "Man", "Women"), me = newUser("Vikram", "Man", "Women");
            server.setPurchasesPaid(true);
            call("POST", "/stranger/user/purchaseToken/verify", paid, Map.of("purchaseToken", "t-" + paid, "productId", "premium_access"));
            for (String token : new String[]{paid, me})
                for (String seed : new String[]{"seed-aisha", "seed-meera"})
                    call("POST", "/stranger/dating/swipe", token, Map.of("userId", seed, "swipeType", "Left"));
            assertFalse(serverDeck(paid).isEmpty());

            start(me);
            until("the countdown", () -> message().matches("You have used today's free swipes\\. More in \\d+:\\d+:\\d+"));
            String shown = message();
            until("the countdown to run", () -> !message().equals(shown));
            assertTrue(deck().isEmpty());
        } finally {
            server.setDailySwipeLimit(100);
            server.setPurchasesPaid(false);
        }
    }

    @Test
    public void superLikeDebitsACoinAndWithoutCoinsAsksToAddCoins() {
        String nisha = newUser("Nisha", "Woman", "Men"), me = newUser("Vikram", "Man", "Women");
        for (int i = 0; i < 4; i++) call("POST", "/stranger/user/coins/debit/?purpose=MATCH_REQUEST", me, null);
        start(me, nisha);
        assertEquals("1", coins());

        tap("Nisha", R.id.cvSuperLike);
        until("the new balance", () -> coins().equals("0") && !deck().contains("Nisha"));
        assertEquals("SUPER_LIKE", likeFrom(nisha, userId(me)).get("type").getAsString());

        tap("Priya", R.id.cvSuperLike);
        until("the add-coins dialog", () -> dialogTexts().contains("Coin Balance = 0"));
        assertTrue(deck().contains("Priya"));
    }

    @Test
    public void directMessageReachesTheOtherPersonWithItsText() {
        String nisha = newUser("Nisha", "Woman", "Men"), me = newUser("Vikram", "Man", "Women");
        start(me, nisha);
        tap("Nisha", R.id.cvDirectMsg);
        EditText text = dialog().findViewById(R.id.etDirectMsg);
        text.setText("H");
        dialog().findViewById(R.id.cvBtnSendMsg).performClick();
        assertEquals("Min Length:2", ShadowToast.getTextOfLatestToast());

        text.setText("Hi Nisha, coffee?");
        dialog().findViewById(R.id.cvBtnSendMsg).performClick();
        until("the new balance", () -> coins().equals("4") && !deck().contains("Nisha"));
        JsonObject like = likeFrom(nisha, userId(me));
        assertEquals("DIRECT_MESSAGE", like.get("type").getAsString());
        assertEquals("Hi Nisha, coffee?", like.get("message").getAsString());
    }

    private UserDetails_Fragment details(String name) {
        card(name).findViewById(R.id.rl_userDetail).performClick();
        until("the details", () -> app.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe) instanceof UserDetails_Fragment);
        UserDetails_Fragment details = (UserDetails_Fragment) app.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe);
        details.requireView().findViewById(R.id.cv_popUp).performClick();
        return details;
    }

    @Test
    public void detailsShowThePersonAndReportAndBlockRemoveThemFromTheDeck() {
        String nisha = newUser("Nisha", "Woman", "Men"), tara = newUser("Tara", "Woman", "Men");
        String me = newUser("Vikram", "Man", "Women");
        start(me, nisha, tara);
        assertTrue(texts(card("Aisha")).contains("5.2 km away"));
        UserDetails_Fragment details = details("Aisha");
        List<String> shown = texts(details.requireView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Koramangala, Karnataka, India", "Hiking", "Photography")));
        details.requireView().findViewById(R.id.cvBtnCollapseExpand).performClick();
        View likeAndPass = details.requireView().findViewById(R.id.rl_likeNDislike);
        until("the like and pass buttons", () -> likeAndPass.isShown() && likeAndPass.getScaleY() == 1 && likeAndPass.getAlpha() == 1);
        untilUncovered();
        app.onBackPressed();
        until("the deck again", () -> !details.isAdded());

        details("Nisha").requireView().findViewById(R.id.ll_report).performClick();
        EditText reason = dialog().findViewById(R.id.etReport);
        reason.setText(" spam ");
        dialog().findViewById(R.id.cvUpdate).performClick();
        assertEquals("Min Length:5", ShadowToast.getTextOfLatestToast());
        reason.setText("Fake profile");
        dialog().findViewById(R.id.cvUpdate).performClick();
        until("Nisha's card to leave", () -> !deck().contains("Nisha"));
        assertFalse(serverDeck(me).contains(userId(nisha)));

        details("Tara").requireView().findViewById(R.id.ll_block).performClick();
        until("Tara's card to leave", () -> !deck().contains("Tara"));
        assertFalse(serverDeck(me).contains(userId(tara)));
        assertFalse(serverDeck(tara).contains(userId(me)));
    }

    @Test
    public void aNarrowerAgeFilterReloadsTheDeckWithoutThePeopleOutsideIt() {
        String me = newUser("Vikram", "Man", "Women");
        start(me);
        assertTrue(deck().contains("Meera"));
        app.findViewById(R.id.cv_btnFilter).performClick();
        until("the filter sheet", () -> sheet() != null);
        dragUpperAge(sheet(), me, 50, 30);
        sheet().requireDialog().cancel();
        until("the reloaded deck", () -> !deck().contains("Meera") && deck().contains("Priya"));
        assertTrue(deck().contains("Aisha"));
    }

    /** A profile without show-me opens the sheet; a sheet the framework makes anew (no-arg constructor) closes after a change. */
    @Test
    public void theFilterSheetOpensWithoutShowMeAndASheetMadeAnewClosesAfterAChange() {
        String me = login("+91 55" + System.nanoTime() % 100000000L);
        call("POST", "/stranger/user/", me, Map.of("name", "Kabir", "dob", "1995-01-01", "iam", "Man"));
        start(me);
        app.findViewById(R.id.cv_btnFilter).performClick();
        until("the filter sheet", () -> sheet() != null && sheet().isResumed());
        assertTrue(texts(sheet().requireView()).contains("18 - 50 yr"));
        sheet().requireDialog().cancel();
        until("the sheet closed", () -> sheet() == null);

        new BottomSheet_Filter_Swipe_Activity().show(app.getSupportFragmentManager(), "BottomSheetDialog");
        until("the sheet made anew", () -> sheet() != null && sheet().isResumed());
        dragUpperAge(sheet(), me, 50, 30);
        sheet().requireDialog().cancel();
        until("the sheet closed", () -> sheet() == null);
    }

    private BottomSheet_Filter_Swipe_Activity sheet() {
        return (BottomSheet_Filter_Swipe_Activity) app.getSupportFragmentManager().findFragmentByTag("BottomSheetDialog");
    }

    /** Drags the upper thumb of the sheet's age slider and waits until the server and the app keep the new age. */
    private static void dragUpperAge(BottomSheet_Filter_Swipe_Activity sheet, String token, int from, int to) {
        dragAge(sheet.requireView().findViewById(R.id.range_slider_age), from, to);
        until("the saved range", () -> call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO")
                .getAsJsonObject("ageRangeFilter").get("upper").getAsInt() == to
                && InMemoryCache.myself.getAgeRangeFilter().getUpper() == to);
    }

    @Test
    public void aStoredTokenTheServerNoLongerKnowsLogsOut() {
        InMemoryCache.logout();
        signIn("expired");
        Robolectric.buildActivity(SplashScreen.class).setup();
        SwipeActivity swipe = next(SwipeActivity.class);
        next(MainActivity.class);
        assertTrue(swipe.isFinishing());
        // the connections of the refused calls go back to the app's pool
        ConnectionPool pool = CreateCallable.client.connectionPool();
        waitFor("the app's connections back in its pool", () -> pool.connectionCount() == pool.idleConnectionCount());
    }
}
