/*
 * Walks a freshly logged-in user through onboarding under Robolectric: name, date of birth,
 * gender, show-me, hobbies and photos. Each step is a fragment in frameLayout, reached by tapping
 * the next arrow once it is enabled. Controls are found by their visible text through a recursive
 * search of the window, and the image chooser is answered through Robolectric's shadow. The result
 * is checked on screen and by reading the profile back from the server with the user's token.
 * Native graphics mode makes Bitmap fill and JPEG compression run for real.
 */
package strangers.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import strangers.chat.Activities.OnBoard_Questions_Activity;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.EnterDOB_Fragment;
import strangers.chat.Fragments.SelectGender_Fragment;
import strangers.chat.Fragments.SelectHobbies_Fragment;
import strangers.chat.Fragments.ShowMe_Fragment;
import strangers.chat.Fragments.UploadPhotos_Fragment;

/** Issue #6: a new user's six onboarding steps, saved to the server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnboardingTest extends AppTestBase {
    /**
     * Static and incremented for each login, so every test in a run uses a number not used before;
     * the clock term keeps separate runs apart.
     */
    private static long mobile = 6000000000L + System.currentTimeMillis() % 1000000000L;

    @Test
    public void aNewUserWalksTheSixStepsAndLandsOnSwipe() throws Exception {
        String token = newUserSignedIn();
        OnBoard_Questions_Activity a = atHobbies();
        tapText(a, "Music");
        tapText(a, "Yoga");
        tapNext(a, UploadPhotos_Fragment.class);
        for (int i = 0; i < 5; i++)
            assertEquals(a.getColor(R.color.purple), ((CardView) a.findViewById(STEPS[i])).getCardBackgroundColor().getDefaultColor());
        assertEquals(a.getColor(R.color.transparent), ((CardView) a.findViewById(STEPS[5])).getCardBackgroundColor().getDefaultColor());
        // The arrow stays disabled until at least one photo is uploaded.
        assertFalse(a.findViewById(R.id.cv_btnArrowForward).isEnabled());

        // a gallery photo (content Uri) for the big slot, a file Uri for a small one, which is then removed again
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "red.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Inserting into MediaStore yields a content Uri, as a gallery pick would, while the
        // second slot gets a file Uri, so the upload is tried with both schemes.
        Uri gallery = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = a.getContentResolver().openOutputStream(gallery)) {
            jpeg(Color.RED, out);
        }
        pick(a, slot(a, 0), gallery);
        File file = new File(a.getCacheDir(), "blue.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg(Color.BLUE, out);
        }
        pick(a, slot(a, 1), Uri.fromFile(file));
        // Each pick uploads at once, so the server already lists two images before any further
        // step.
        assertEquals(2, images(token).size());
        slot(a, 1).findViewById(R.id.cv_btnDeletePhoto).performClick();
        waitFor("photo removed", () -> slot(a, 1).findViewById(R.id.cv_btnAddPhoto).getVisibility() == View.VISIBLE);
        // Deleting the slot also removes the image on the server, leaving one.
        assertEquals(1, images(token).size());

        tapNext(a, UploadPhotos_Fragment.class);
        waitFor("SwipeActivity", () -> {
            // getNextStartedActivity removes each intent it returns, so the poll consumes earlier
            // starts until SwipeActivity appears.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(SwipeActivity.class.getName());
        });
        JsonObject me = call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO");
        assertEquals("Zoya Khan", me.get("name").getAsString());
        assertEquals("1995-06-15", me.get("dob").getAsString());
        assertEquals("Woman", me.get("iam").getAsString());
        assertEquals("Men", me.get("showMe").getAsString());
        // Passions are saved in the order they were tapped.
        assertEquals("[\"Music\",\"Yoga\"]", me.get("passions").toString());
        JsonObject photo = images(token).get(0).getAsJsonObject();
        // The remaining photo is the one from the big slot, at position 0.
        assertEquals(0, photo.get("position").getAsInt());
        try (InputStream in = new URL(photo.get("url").getAsString()).openStream()) {
            byte[] head = in.readNBytes(2);
            // The first two bytes must be 0xFF 0xD8, the JPEG start marker, so the server stored
            // the compressed JPEG.
            assertTrue("a JPEG", (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xD8);
        }
    }

    @Test
    public void aNameUnderFourLettersKeepsTheNextArrowDisabled() {
        newUserSignedIn();
        OnBoard_Questions_Activity a = Robolectric.buildActivity(OnBoard_Questions_Activity.class).setup().get();
        EditText name = a.findViewById(R.id.et_Name);
        View next = a.findViewById(R.id.cv_btnArrowForward);
        // " Ana " is five characters with its spaces, yet the arrow stays disabled, so the spaces
        // are not counted; "Anna" (4) enables it and "Ann" (3) disables it again.
        name.setText(" Ana ");
        waitFor("arrow state", () -> !next.isEnabled());
        name.setText("Anna");
        waitFor("arrow enabled", next::isEnabled);
        name.setText("Ann");
        waitFor("arrow disabled", () -> !next.isEnabled());
        // Back on the first step leaves onboarding
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSixthHobbyIsRefused() {
        newUserSignedIn();
        OnBoard_Questions_Activity a = atHobbies();
        // Six taps; the sixth, "Gym", is refused with a toast.
        for (String hobby : List.of("Travel", "Music", "Movies", "Yoga", "Dance", "Gym")) tapText(a, hobby);
        assertEquals("Max 5 hobbies", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ((TextView) a.findViewById(R.id.tv_numHobbiesSelected)).getText().toString());
        assertEquals(List.of("Travel", "Music", "Movies", "Yoga", "Dance"),
                ((SelectHobbies_Fragment) step(a)).getHobbiesList());
    }

    // ---- helpers

    private static final int[] STEPS = {R.id.cv_q1, R.id.cv_q2, R.id.cv_q3, R.id.cv_q4, R.id.cv_q5, R.id.cv_q6};

    /** A phone number just logged in for the first time, as the login leaves the app. */
    private static String newUserSignedIn() {
        // Uses the current number and then advances it, so the next call logs in as a different
        // user.
        String token = login(String.valueOf(mobile++));
        signIn(token);
        // Granting the media permission here lets a photo slot open the chooser at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return token;
    }

    /** Name, date of birth (picked in the date picker), gender and show-me, up to the hobbies step. */
    private static OnBoard_Questions_Activity atHobbies() {
        OnBoard_Questions_Activity a = Robolectric.buildActivity(OnBoard_Questions_Activity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_Name)).setText("Zoya Khan");
        tapNext(a, EnterDOB_Fragment.class);
        a.findViewById(R.id.et_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 is June and the profile is saved as
        // 1995-06-15.
        picker.updateDate(1995, 5, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapNext(a, SelectGender_Fragment.class);
        tapText(a, "Woman");
        tapNext(a, ShowMe_Fragment.class);
        tapText(a, "Men");
        tapNext(a, SelectHobbies_Fragment.class);
        return a;
    }

    private static Fragment step(OnBoard_Questions_Activity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /** Waits until the next arrow is enabled, taps it and waits for the step that follows. */
    private static void tapNext(OnBoard_Questions_Activity a, Class<? extends Fragment> following) {
        View next = a.findViewById(R.id.cv_btnArrowForward);
        waitFor("next arrow enabled", next::isEnabled);
        next.performClick();
        // The step is identified by the class of the fragment now in frameLayout.
        waitFor(following.getSimpleName(), () -> following.isInstance(step(a)));
    }

    /** Taps the view that shows the text (or its nearest clickable parent). */
    private static void tapText(Activity a, String text) {
        View[] found = new View[1];
        // The lambda stores the view in an array slot, because it cannot assign a local variable.
        waitFor("\"" + text + "\"", () -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        View v = found[0];
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        waitFor("tap", () -> true);
    }

    private static View find(View view, String text) {
        // Depth-first, returning the first match in child order; hidden views are skipped, so a
        // label of an earlier step that is no longer shown is not picked.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Photo slot 0 (big) is the first child of ll_photos; slots 1 and 2 are in the column after it. */
    private static View slot(Activity a, int position) {
        ViewGroup photos = a.findViewById(R.id.ll_photos);
        return position == 0 ? photos.getChildAt(0) : ((ViewGroup) photos.getChildAt(1)).getChildAt(position - 1);
    }

    /** Taps the slot, and answers the image chooser the app starts as the gallery would. */
    private static void pick(Activity a, View slot, Uri image) {
        slot.findViewById(R.id.iv_image).performClick();
        IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(a).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The delete button becomes visible once the slot holds an uploaded photo.
        waitFor("photo uploaded", () -> slot.findViewById(R.id.cv_btnDeletePhoto).getVisibility() == View.VISIBLE);
    }

    private static void jpeg(int colour, OutputStream out) {
        // A 60 by 80 bitmap filled with one colour and compressed as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    private static JsonArray images(String token) {
        // Reads the profile's imageUrls, the list of uploaded photos with their position and url.
        return call("GET", "/stranger/user", token, null).getAsJsonObject("userProfileDTO").getAsJsonArray("imageUrls");
    }
}
