/*
 * Drives the account screen under Robolectric against the test server, checking each outcome
 * through the server's REST API rather than through the app alone. Each test calls start() first:
 * it creates and profiles a user over REST, leaves that user's token in the app's storage and
 * follows the splash screen to the swipe deck. openAccount() then opens the account activity from
 * the intent the deck sent, and returnToDeck() hands that activity's result back to the deck. The
 * fields carry that state between the helpers, so the calls must come in that order. until() polls
 * a condition while advancing the main looper, which lets the tests wait on network replies.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import strangers.chat.Activities.MainActivity;
import strangers.chat.Activities.SplashScreen;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Activities.User_Account_Activity;
import strangers.chat.Activities.WebViewActivity;
import strangers.chat.SharedPref.SecuredSharedPref;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * The account screen (J26–J29, J36): a fresh user with the profile onboarding leaves (filters 18–50 and 0–80 km, one
 * photo, in Bengaluru) starts the app signed in and opens the account screen with the deck's account button.
 */
public class AccountTest extends AppTestBase {
    /**
     * Static so it keeps counting across tests: two phone numbers made in the same microsecond
     * still differ.
     */
    private static int people;
    private String phone, token;
    private SwipeActivity deck;
    private IntentForResult asked;
    private User_Account_Activity account;

    private void start() throws Exception {
        // The number is "+91 66" plus the microsecond clock mod 10^8. For example, 123456789012345
        // µs with people = 0 gives "+91 6689012345". Leading zeros are dropped, so the suffix can
        // be shorter than eight digits.
        phone = "+91 66" + (System.nanoTime() / 1000 + people++) % 100000000L;
        token = login(phone);
        // The coordinates are GeoJSON Point order, longitude first. The filters set here (18–50,
        // 0–80 km, show me Women) and passions Travel and Music are what the tests later assert
        // against.
        call("POST", "/stranger/user/", token, Map.of("name", "Ravi", "dob", "1994-04-04", "iam", "Man", "showMe", "Women",
                "passions", List.of("Travel", "Music"), "ageRangeFilter", Map.of("lower", 18, "upper", 50),
                "distanceRangeFilter", Map.of("lower", 0, "upper", 80), "location", Map.of("type", "Point",
                        "coordinates", List.of(77.5946, 12.9716), "city", "Bengaluru", "state", "Karnataka", "country", "India")));
        // The image goes in the multipart field "file" as a PNG, which is the form the profile
        // image endpoint is called with here.
        RequestBody photo = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), png())).build();
        // position=0 fills the first of the six photo slots. The reply is closed unread; tests
        // later read the photos back through profile().
        new OkHttpClient().newCall(new Request.Builder().url(server.hostUrl() + "/stranger/user/profileImage?position=0")
                .header("login-token", token).post(photo).build()).execute().close();
        // The cache is reset and the token written under the same key that AppTestBase.signIn
        // uses, but Constants.LOGIN_TOKEN is left alone. The app therefore has to pick the login
        // up from storage on the splash screen.
        InMemoryCache.logout();
        SecuredSharedPref.getInstance(RuntimeEnvironment.getApplication(), "SharedPreference").putString("login-token", token);
        Robolectric.buildActivity(SplashScreen.class).setup();
        deck = next(SwipeActivity.class);
        // The deck is ready once the app holds its own profile and at least one card is shown.
        until("the deck", () -> InMemoryCache.myself != null && !deck().isEmpty());
    }

    /** The deck's account button, and the activity it asked for built from its intent, as Android would. */
    private void openAccount() {
        deck.findViewById(R.id.cv_btnAccount).performClick();
        asked = shadowOf(deck).getNextStartedActivityForResult();
        assertEquals(User_Account_Activity.class.getName(), asked.intent.getComponent().getClassName());
        // Robolectric only records started intents, so the activity is built here from the
        // recorded one. That way it receives the same extras the deck put in.
        account = Robolectric.buildActivity(User_Account_Activity.class, asked.intent).setup().get();
    }

    /** The account screen closed: its result goes back to the deck. */
    private void returnToDeck() {
        assertTrue(account.isFinishing());
        // This delivers the account screen's result code and data to the deck's onActivityResult.
        // Idling then runs whatever the deck posts in response, such as a reload.
        shadowOf(deck).receiveResult(asked.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a button of the account card and waits for the screen it opens. */
    private View open(int button, String tag) {
        account.findViewById(button).performClick();
        // Fragment transactions commit asynchronously, so both the fragment and its view must
        // exist before requireView() is called.
        until(tag, () -> fragment(tag) != null && fragment(tag).getView() != null);
        return fragment(tag).requireView();
    }

    private Fragment fragment(String tag) {
        return account.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void until(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves simulated time 100 ms ahead, so delayed posts fire too. waitFor adds
            // its own idle, a 20 ms real sleep and a 15 s timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private List<String> deck() {
        List<String> names = new ArrayList<>();
        ViewGroup cards = deck.findViewById(R.id.parentLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = cards.getChildAt(i).findViewById(R.id.tv_nameNAge);
            // Keeps the text before the first comma of each shown card, so "Aisha, 27" gives
            // "Aisha". Hidden or text-less children are skipped.
            if (name != null && cards.getChildAt(i).isShown()) names.add(name.getText().toString().split(",")[0]);
        }
        return names;
    }

    private JsonObject profile() {
        // Reads the saved profile from the server, so the assertions check what was persisted, not
        // what the screen shows.
        return call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO");
    }

    /** The views with this id under a view, in the order they are laid out (the six photo slots). */
    private static List<View> all(View view, int id) {
        // Walks the tree depth first with parents before children, so slots come back in layout
        // order and index i of the slots matches index i of the delete buttons.
        List<View> out = new ArrayList<>();
        if (view.getId() == id) out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(all(((ViewGroup) view).getChildAt(i), id));
        return out;
    }

    /** The active users' tags as the server gives them now, the minutes as N. */
    private List<String> activeTags() {
        List<String> tags = new ArrayList<>();
        for (JsonElement user : call("GET", "/stranger/dating/activeUsers", token, null).getAsJsonArray("userProfileDTOList"))
            tags.add(user.getAsJsonObject().get("activeTag").getAsString().replaceAll("\\d+", "N"));
        return tags;
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 60×40 RGB image is enough for upload and for the picker.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void theCardShowsMeAndBackLeavesInnerScreensThenReturnsToTheDeck() throws Exception {
        start();
        openAccount();
        // Two children in each container means the completion rings have been added to both.
        until("the completion rings", () -> ((ViewGroup) account.findViewById(R.id.rl_profilePic)).getChildCount() == 2
                && ((ViewGroup) account.findViewById(R.id.rl_profileCompletion)).getChildCount() == 2);
        // The age comes from the server because it derives from the birth date and today's date.
        assertTrue(texts(account).containsAll(List.of("Ravi, " + profile().get("age").getAsInt(), "Bengaluru, Karnataka, India")));

        open(R.id.cv_btnSetting, "fragment_settings");
        // The first back only pops the settings fragment, so the activity must not finish yet. The
        // second back closes the account screen.
        account.onBackPressed();
        until("the card again", () -> fragment("fragment_settings") == null);
        assertFalse(account.isFinishing());
        account.onBackPressed();
        returnToDeck();
        assertFalse(deck.isFinishing());
    }

    @Test
    public void aNameAnAboutTextAndAHobbySavedInEditProfileAreOnTheServer() throws Exception {
        start();
        openAccount();
        View edit = open(R.id.cv_secondBtnEdit, "fragment_editProfile");
        until("the form", () -> edit.findViewById(R.id.parentLayout).isShown());
        ((EditText) edit.findViewById(R.id.et_Name)).setText("Ravi Kumar");
        ((EditText) edit.findViewById(R.id.et_about)).setText("Chai, books and long walks");
        edit.findViewById(R.id.cv_btnSaveChanges).performClick();
        // Waiting on "about" alone is enough, because name and about are saved by the same button
        // press.
        until("the saved about", () -> profile().has("about"));
        assertEquals("Chai, books and long walks", profile().get("about").getAsString());
        assertEquals("Ravi Kumar", profile().get("name").getAsString());

        edit.findViewById(R.id.tv_editInterests).performClick();
        Dialog hobbies = ShadowDialog.getLatestDialog();
        RecyclerView list = hobbies.findViewById(R.id.rv_hobbies);
        // More than four rows bound means the hobby list has loaded.
        until("the hobbies", () -> list.getChildCount() > 4);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains("Yoga")) list.getChildAt(i).findViewById(R.id.rl_bgHobbyItem).performClick();
        // the picked rows scroll out of sight and back, their views reused meanwhile: the picked ones alone show selected
        int last = list.getAdapter().getItemCount() - 1, white = account.getColor(R.color.white);
        list.scrollToPosition(last);
        // Position 0 having no holder proves the first rows were recycled before scrolling back.
        until("the last hobby", () -> list.findViewHolderForAdapterPosition(last) != null && list.findViewHolderForAdapterPosition(0) == null);
        list.scrollToPosition(0);
        until("the first hobby", () -> list.findViewHolderForAdapterPosition(0) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_hobbyName);
            String hobby = name.getText().toString();
            // Travel and Music come from start() and Yoga was just tapped. Every other visible row
            // must not be white.
            assertEquals(hobby, List.of("Travel", "Music", "Yoga").contains(hobby), name.getCurrentTextColor() == white);
        }
        hobbies.findViewById(R.id.cv_btnSave).performClick();
        until("the saved hobbies", () -> profile().getAsJsonArray("passions").size() == 3);
        // The order is checked too: the new hobby is appended after the existing ones.
        assertEquals("[\"Travel\",\"Music\",\"Yoga\"]", profile().getAsJsonArray("passions").toString());
        until("the new interests", () -> texts(edit).contains("Yoga"));
    }

    @Test
    public void aPhotoUploadedIntoAnEmptySlotIsOnTheServerAndTheLastPhotoCannotBeDeleted() throws Exception {
        start();
        // With the permission already granted, tapping a slot opens the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        openAccount();
        View edit = open(R.id.cv_secondBtnEdit, "fragment_editProfile");
        until("the form", () -> edit.findViewById(R.id.parentLayout).isShown());
        List<View> slots = all(edit, R.id.iv_image), delete = all(edit, R.id.cv_btnDeletePhoto);
        assertEquals(6, slots.size());

        slots.get(1).performClick();
        IntentForResult picker = shadowOf(account).getNextStartedActivityForResult();
        File picked = new File(account.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png());
        // Feeds a file URI back as the picker's result, as a gallery app would.
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The server must hold two photos, and slot 1 must show its delete button, before going
        // on.
        until("the upload", () -> profile().getAsJsonArray("imageUrls").size() == 2 && delete.get(1).isShown());
        JsonArray images = profile().getAsJsonArray("imageUrls");
        assertEquals(1, images.get(1).getAsJsonObject().get("position").getAsInt());

        delete.get(0).performClick();
        // After deleting slot 0, its delete button hides, leaving slot 1 as the only photo.
        until("the delete", () -> profile().getAsJsonArray("imageUrls").size() == 1 && !delete.get(0).isShown());
        delete.get(1).performClick();
        until("the warning", () -> dialogTexts().toString().contains("at least one photo"));
        // The remaining photo is compared as a whole JSON element with the one uploaded into slot
        // 1, so the refused delete changed nothing.
        assertEquals(images.get(1), profile().getAsJsonArray("imageUrls").get(0));

        ShadowDialog.getLatestDialog().dismiss();
        slots.get(1).performClick();
        // Tapping a slot that holds a photo opens it full screen instead of the picker.
        until("the photo full screen", () -> fragment("fragment_photo") != null && fragment("fragment_photo").isResumed());
    }

    @Test
    public void aChangedAgeRangeAndShowMeAreSavedAndTheDeckReloadsWithThem() throws Exception {
        start();
        assertTrue(deck().contains("Aisha"));
        openAccount();
        View settings = open(R.id.cv_btnSetting, "fragment_settings");
        until("the settings", () -> texts(settings).containsAll(List.of("18 - 50 yr", "0 - 80 km", "Women")));

        // Moves the upper thumb from 50 to 30. dragAge maps ages 18..100 across the track width.
        dragAge(settings.findViewById(R.id.range_slider_age), 50, 30);
        until("the saved range", () -> profile().getAsJsonObject("ageRangeFilter").get("upper").getAsInt() == 30);
        assertTrue(texts(settings).contains("18 - 30 yr"));

        settings.findViewById(R.id.rl_showMePreference).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_men).performClick();
        until("the saved show-me", () -> profile().get("showMe").getAsString().equals("Men")
                && !account.findViewById(R.id.cvProgressBar).isShown());

        account.onBackPressed();
        until("the card again", () -> fragment("fragment_settings") == null);
        account.onBackPressed();
        returnToDeck();
        // The deck reloads only after returnToDeck delivers the result. The new filters (Men,
        // 18–30) bring in Kabir and leave out Aisha and Rohan.
        until("the reloaded deck", () -> deck().contains("Kabir"));
        assertFalse(deck().contains("Aisha") || deck().contains("Rohan"));
    }

    @Test
    public void privacyPolicyOpensTheConfigsPageInAWebView() throws Exception {
        start();
        openAccount();
        open(R.id.cv_btnSetting, "fragment_settings").findViewById(R.id.rl_btnPrivacyPolicy).performClick();
        WebViewActivity page = next(WebViewActivity.class);
        // The expected URL is fetched without a token, from the same config the app reads.
        assertEquals(call("GET", "/app-config", null, null).get("privacyPolicyUrl").getAsString(),
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsTheTokenOpensMainActivityAndTheNextStartStaysLoggedOut() throws Exception {
        start();
        openAccount();
        open(R.id.cv_btnSetting, "fragment_settings").findViewById(R.id.cvLogout).performClick();
        next(MainActivity.class);
        assertEquals(null, Constants.LOGIN_TOKEN);
        assertEquals(null, SecuredSharedPref.getInstance(RuntimeEnvironment.getApplication(), "SharedPreference").getString("login-token"));
        // The old token now gets code 401 from the server, so logout was also done server side.
        assertEquals("401", call("GET", "/stranger/user", token, null).get("code").getAsString());
        returnToDeck();
        // The deck finishes when it receives the account screen's result after logout.
        assertTrue(deck.isFinishing());

        // A fresh splash screen with nothing stored must send the user to MainActivity again.
        Robolectric.buildActivity(SplashScreen.class).setup();
        next(MainActivity.class);
    }

    @Test
    public void deleteAccountConfirmedRemovesTheUserOnTheServer() throws Exception {
        start();
        openAccount();
        View settings = open(R.id.cv_btnSetting, "fragment_settings");
        settings.findViewById(R.id.rl_deleteAccount).performClick();
        // cvUpdate is the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cvUpdate).performClick();
        next(MainActivity.class);
        assertEquals("401", call("GET", "/stranger/user", token, null).get("code").getAsString());
        token = login(phone);
        // The same phone logs in again as a new user with no profile, so the old one was deleted.
        assertFalse(profile().has("name"));
    }

    @Test
    public void reloadBuildsTheOnlineUsersGridAfterAFailedFirstLoad() throws Exception {
        start();
        ThreadPoolExecutor pool = CustomThreadPoolInstance.threadPoolExecutor;
        // Settled means no queued or running jobs in the app's pool. Waiting for this first keeps
        // the deck's own loads from using the bad token set below.
        BooleanSupplier settled = () -> pool.getQueue().isEmpty() && pool.getActiveCount() == 0;
        until("the app settled", settled);
        // The server rejects this token, so the online-users load fails and the grid stays empty.
        Constants.LOGIN_TOKEN = "expired"; // the first load fails
        deck.findViewById(R.id.cv_btnActiveUsers).performClick();
        until("the failed load", () -> deck.findViewById(R.id.rvOnlineUsers) != null && settled.getAsBoolean());
        RecyclerView grid = deck.findViewById(R.id.rvOnlineUsers);
        assertEquals(0, grid.getChildCount());
        Constants.LOGIN_TOKEN = token;
        // Reload must fetch again with the restored token and fill the same grid.
        deck.findViewById(R.id.cvBtnReload).performClick();
        until("the grid", () -> grid.getChildCount() > 0);
    }

    @Test
    public void onlineUsersShowTheServersActiveUsersWithAdsAndATapWithoutPremiumAsksToSubscribe() throws Exception {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // The package is installed before start() so the app sees it from launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        start();
        // Tags are read before and after the grid loads, because the minute counts can change in
        // between. Each shown tag must match one of the two reads.
        List<String> before = activeTags();
        deck.findViewById(R.id.cv_btnActiveUsers).performClick();
        until("the grid", () -> deck.findViewById(R.id.rvOnlineUsers) != null
                && ((RecyclerView) deck.findViewById(R.id.rvOnlineUsers)).getChildCount() > 0);
        List<String> after = activeTags();
        RecyclerView grid = deck.findViewById(R.id.rvOnlineUsers);
        // The two extra items are the ads at positions 2 and 5.
        assertEquals(after.size() + 2, grid.getAdapter().getItemCount());
        // Item 1 sits on the same row as item 0 and to its right, so the grid has more than one
        // column.
        assertTrue(grid.getChildAt(1).getTop() == grid.getChildAt(0).getTop() && grid.getChildAt(1).getLeft() >= grid.getChildAt(0).getRight());
        View first = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            // Subtracts the ads placed before the item: position 4 → user 3, position 7 → user 5.
            int position = grid.getChildAdapterPosition(item), user = position - (position > 5 ? 2 : position > 2 ? 1 : 0);
            // An ad item hides the user card view, which is how ads are told apart here.
            boolean ad = !item.findViewById(R.id.cvOtherUser).isShown();
            assertEquals("item " + position, position == 2 || position == 5, ad);
            if (ad) continue;
            if (first == null) first = item;
            String tag = ((TextView) item.findViewById(R.id.tvActiveTag)).getText().toString().replaceAll("\\d+", "N");
            assertTrue(tag, tag.equals(before.get(user)) || tag.equals(after.get(user)));
        }
        first.performClick();
        // Without premium, tapping a user shows the subscribe dialog and stays on the online-users
        // fragment.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cvSubscribe));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("fragment_onlineUsers", deck.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe).getTag());
    }
}
