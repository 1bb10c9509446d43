/*
 * Drives the app from its launcher through the deck into the premium page, the coin shop, the
 * subscription plans and the ad slots, checking both what the screens show and what the server
 * stores. Each test makes a fresh user through the REST helpers, and start signs it in and waits
 * for cards. Screens built by open are collected so unpaidAndClosed can pause, stop and destroy
 * them and reset both billing switches to unpaid. Paid tests flip BillingClient and the server to
 * paid only just before the buy tap, so every screen before it loads unpaid.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import strangers.chat.Activities.InAppProducts;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.Subscription;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Coins, premium and ads (J30–J32): a fresh user signed in as the login screens leave one starts the app and goes on from
 * the deck. The billing stand-in and the server's purchase verify answer unpaid unless a test sets them paid.
 */
public class CoinsAdsTest extends AppTestBase {
    /**
     * Added to the clock in each phone number, so two users made within the same microsecond still
     * get different numbers.
     */
    private static int people;
    /**
     * Controllers built by open, closed after the test; the process-death test removes its
     * destroyed entry and adds the recreated one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The deck screen that deck(), fragment() and the taps act on; start sets it.
     */
    private SwipeActivity app;

    /**
     * JUnit runs this before the base class's closeScreens, which then skips these activities
     * because they are already DESTROYED.
     */
    @After
    public void unpaidAndClosed() {
        // Reset here rather than in each test so a failed assertion still leaves the next test's
        // purchases unpaid.
        BillingClient.setPaidForTests(false);
        server.setPurchasesPaid(false);
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /** Like next(...), keeping the screen to close it after the test (its observers of the shared balance go with it). */
    private <T extends Activity> T open(Class<T> type) {
        Intent[] intent = new Intent[1];
        waitFor("start of " + type.getSimpleName(), () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents for other screens are consumed and dropped while waiting for the wanted one.
            if (i != null && i.getComponent().getClassName().equals(type.getName())) intent[0] = i;
            return intent[0] != null;
        });
        ActivityController<T> screen = Robolectric.buildActivity(type, intent[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** A fresh man who wants to see everyone, with the given coins spent; returns the token. */
    private static String person(int spent) {
        // The number is the microsecond clock plus the counter, cut to eight digits: 123456789012
        // with people at 0 gives 56789012, so "+91 6656789012".
        String token = login("+91 66" + (System.nanoTime() / 1000 + people++) % 100000000L);
        call("POST", "/stranger/user/", token, Map.of("name", "Dev", "dob", "1994-04-04", "iam", "Man", "showMe", "Everyone",
                "passions", List.of("Music", "Travel")));
        // Each debit is one match-request spend;
        // withoutPaymentTheAddCoinsDialogsPackCreditsNothing spends five to reach the "Coin
        // Balance = 0" dialog.
        for (int i = 0; i < spent; i++) call("POST", "/stranger/user/coins/debit/?purpose=MATCH_REQUEST", token, null);
        return token;
    }

    private static JsonObject profile(String token) {
        return call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO");
    }

    /** Token in memory and stored, as after login; the app starts from its launcher and shows the deck. */
    private SwipeActivity start(String token) {
        // Drops the previous test's cached user so the app loads this token's profile.
        InMemoryCache.logout();
        Constants.LOGIN_TOKEN = token;
        SecuredSharedPref.getInstance(RuntimeEnvironment.getApplication(), "SharedPreference").putString("login-token", token);
        // Granted up front so no permission prompt stands between SplashScreen and the deck.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        // SplashScreen is not kept in screens; with the token stored it goes on to SwipeActivity,
        // which open then builds.
        Robolectric.buildActivity(SplashScreen.class).setup();
        app = open(SwipeActivity.class);
        until("the deck", () -> !deck().isEmpty());
        return app;
    }

    /** Waits, letting the clock run so that the app's animations end. */
    private static void until(String what, BooleanSupplier condition) {
        // idleFor moves the looper clock 200 ms on each poll; a plain idle runs only tasks already
        // due, so timed animations would never end.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The profile cards still in place, top card first. */
    private List<View> deck() {
        List<View> cards = new ArrayList<>();
        ViewGroup parent = app.findViewById(R.id.parentLayout);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View card = parent.getChildAt(i);
            // A card counts only while it shows a name, is visible and has not moved sideways, so
            // a swiped card drops out as soon as its exit starts, and ad views, which lack
            // tv_nameNAge, never count.
            if (card.findViewById(R.id.tv_nameNAge) != null && card.isShown() && card.getTranslationX() == 0) cards.add(card);
        }
        return cards;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private View fragment(String tag) {
        // Two waits: first the transaction adds the fragment, then its view must exist and be
        // shown.
        until(tag, () -> app.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment fragment = app.getSupportFragmentManager().findFragmentByTag(tag);
        until(tag + " shown", () -> fragment.getView() != null && fragment.getView().isShown());
        return fragment.getView();
    }

    @Test
    public void premiumPageLeadsToTheCoinPacksAndAPaidPackRaisesTheBalance() {
        String me = person(0);
        start(me);
        app.findViewById(R.id.rlPremiumPlan).performClick();
        View page = fragment("fragment_premiumPlan");
        // "5" is the new user's starting coin balance as the page shows it.
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("5", "Subscribe", "Unlimited swipes", "No Ads",
                "Superlike someone", "Send match request")));

        page.findViewById(R.id.cv_btnAddCoin).performClick();
        InAppProducts shop = open(InAppProducts.class);
        assertTrue(texts(shop).toString(), texts(shop).containsAll(List.of("five coins", "$0.99", "ten coins", "$2.99",
                "twenty coins", "$4.99", "5")));

        // Both switches are needed: the billing client reports the purchase and the server's
        // verify credits it.
        BillingClient.setPaidForTests(true);
        server.setPurchasesPaid(true);
        ((ViewGroup) shop.findViewById(R.id.packages_inApp)).getChildAt(2).performClick();
        shop.findViewById(R.id.btnAddCoins).performClick();
        // Both the shop and the premium page beneath it must show 25, since both observe the
        // shared balance.
        until("the new balance", () -> text(shop.getWindow().getDecorView(), R.id.tvCoin).equals("25") && text(page, R.id.tvCoin).equals("25"));
        assertEquals(25, profile(me).getAsJsonObject("coinBalance").get("coins").getAsInt());
        // Coins alone do not make the user premium.
        assertFalse(profile(me).get("premiumUser").getAsBoolean());
    }

    /** The system ended the process while the premium page showed: the app comes back from the saved screen. */
    @Test
    public void theScreenComesBackFromThePremiumPageAfterTheProcessEnded() {
        start(person(0));
        app.findViewById(R.id.rlPremiumPlan).performClick();
        fragment("fragment_premiumPlan");
        Bundle saved = new Bundle();
        // Saves the deck screen's state, then destroys it; it leaves screens because it is already
        // closed.
        screens.remove(screens.size() - 1).pause().saveInstanceState(saved).stop().destroy();
        InMemoryCache.logout(); // a new process has no cached user yet
        // setup(saved) recreates the screen from the bundle, with the premium page among its saved
        // fragments.
        ActivityController<SwipeActivity> again = Robolectric.buildActivity(SwipeActivity.class).setup(saved);
        screens.add(again);
        app = again.get();
        until("the deck", () -> !deck().isEmpty());
    }

    @Test
    public void withoutPaymentTheAddCoinsDialogsPackCreditsNothing() {
        String me = person(5);
        start(me);
        deck().get(0).findViewById(R.id.cvSuperLike).performClick();
        // Five coins spent leave a balance of 0, so the super-like opens the add-coins dialog
        // instead.
        until("the add-coins dialog", () -> dialogTexts().contains("Coin Balance = 0"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cvAddCoin).performClick();
        InAppProducts shop = open(InAppProducts.class);

        // First tap with billing unpaid; the second has billing paid but the server's verify still
        // unpaid, so neither may credit.
        shop.findViewById(R.id.btnAddCoins).performClick();
        BillingClient.setPaidForTests(true);
        shop.findViewById(R.id.btnAddCoins).performClick();
        // A condition that is already true gives one 200 ms turn of the looper for late replies.
        until("the app to settle", () -> true);
        assertEquals("0", text(shop.getWindow().getDecorView(), R.id.tvCoin));
        assertEquals(0, profile(me).getAsJsonObject("coinBalance").get("coins").getAsInt());
    }

    @Test
    public void aPaidSubscriptionOpensTheLikedByPhotos() {
        String me = person(0);
        start(me);
        app.findViewById(R.id.cv_btnMsg).performClick();
        RecyclerView likedBy = fragment("fragment_match").findViewById(R.id.rvProfilesLikedUser);
        until("the liked-by row", () -> likedBy.getChildCount() > 0);
        likedBy.getChildAt(0).performClick();
        // Without premium, tapping a liked-by photo offers the subscription instead of the
        // profile.
        until("the subscribe dialog", () -> dialogTexts().contains("Subscribe to avail unlimited benefits!!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cvSubscribe).performClick();
        Subscription plans = open(Subscription.class);
        assertTrue(texts(plans).toString(), texts(plans).containsAll(List.of("1 Week", "$1.99", "1 Month", "$4.99",
                "Flat 40% Off", "$2.99", "3 Months", "$11.99")));

        BillingClient.setPaidForTests(true);
        server.setPurchasesPaid(true);
        plans.findViewById(R.id.btn_subs).performClick();
        // A paid subscription finishes the plans screen.
        until("the subscription screen to close", plans::isFinishing);
        assertTrue(profile(me).get("premiumUser").getAsBoolean());
        // The same row, now tapped by a premium user, opens the profile details fragment.
        likedBy.getChildAt(0).performClick();
        fragment("fragment_userDetails");
    }

    @Test
    public void theDeckShowsTheNativeAdAfterTheConfiguredSwipesAndBannersShow() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registers a package named com.facebook.katana with the package manager before the app
        // starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        start(person(0));
        assertTrue(texts(app.findViewById(R.id.adViewBottom)).contains("Ad"));
        ViewGroup cards = app.findViewById(R.id.parentLayout);
        View ad = null;
        // The ad is the deck child without a name view; if several match, the last one wins.
        for (int i = 0; i < cards.getChildCount(); i++)
            if (cards.getChildAt(i).findViewById(R.id.tv_nameNAge) == null) ad = cards.getChildAt(i);
        // Five dislikes, each waited out until the card leaves; the ad must stay hidden before
        // each one and show after the fifth.
        for (int swiped = 0; swiped < 5; swiped++) {
            assertFalse(ad.isShown());
            View top = deck().get(0);
            top.findViewById(R.id.cv_dislike).performClick();
            until("the card to leave", () -> !deck().contains(top));
        }
        View card = ad;
        until("the native ad", card::isShown);
        assertTrue(texts(ad).toString(), texts(ad).containsAll(List.of("Ad", "Sponsored", "Placeholder ad", "Open")));
    }

    @Test
    public void aDisabledAdUnitIsNotShown() {
        // Only the bottom banner unit is disabled; the finally restores it even if start fails, so
        // later tests see it.
        server.setAdDisabled("swipe_activity_bottom_banner", true);
        try {
            start(person(0));
        } finally {
            server.setAdDisabled("swipe_activity_bottom_banner", false);
        }
        // The disabled unit leaves its container empty.
        assertEquals(0, ((ViewGroup) app.findViewById(R.id.adViewBottom)).getChildCount());
        app.findViewById(R.id.rlPremiumPlan).performClick();
        fragment("fragment_premiumPlan");
        // The premium page's top banner is a different unit and still shows.
        assertTrue(texts(app.findViewById(R.id.adViewTop)).contains("Ad"));
    }
}
