/*
 * Static helpers for the app's Android screens, sharing no state beyond a log tag. One group works
 * on views: it enables or disables whole view trees, toggles the soft keyboard, loads a user's
 * main photo with Glide, builds photo page indicators, shows a loading overlay and logs out to
 * MainActivity. showLoadingScreen relies on enableViews to lock the content under the overlay. The
 * other group shrinks images and saves them: imageResize decodes a content Uri at a reduced sample
 * size, getResizedBitmap scales a Bitmap to a fixed width, and getFileFromBitmap writes a Bitmap
 * as JPEG into the cache directory, taking the file extension from getImageFormat.
 */
package strangers.chat.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.util.CollectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import strangers.chat.Activities.MainActivity;
import strangers.chat.Model.common.Image;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.R;
import strangers.chat.memory_cache.InMemoryCache;

public class ViewUtil {
    private static final String TAG = "VIEW UTIL";

    /**
     * Sets the flag on v first and then recurses depth-first into every descendant, so a whole
     * layout can be locked or unlocked with one call.
     */
    public static void enableViews(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                enableViews(vg.getChildAt(i), enabled);
            }
        }
    }

    public static void showKeyBoard(Activity activity, View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so if the keyboard is already open for this window the
        // call can hide it; SHOW_FORCED keeps it up until it is explicitly hidden.
        imm.toggleSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns without touching the view when the user or the image list is null. When neither is
     * null, an image with position 0 is preferred, then the first image in the list, and for an
     * empty list the placeholder icon is shown.
     */
    public static void setMainPhoto(Context context, ImageView iv_userImage, UserProfileDTO user) {
        if (user == null || ((user.getImageUrls() == null))) {
            return;
        }

        Image mainImage = null;
        for (Image image : user.getImageUrls()) {
            if (image.getPosition() != null && image.getPosition() == 0) {
                mainImage = image;
                break;
            }
        }

        if (mainImage == null && !CollectionUtils.isEmpty(user.getImageUrls())) {
            mainImage = user.getImageUrls().get(0);
        }

        if (mainImage != null) {
            // The application context ties the Glide request to the app lifecycle rather than to
            // an activity, so the load is not cancelled when the caller's screen stops.
            Glide.with(context.getApplicationContext())
                    .load(mainImage.getUrl())
                    .centerCrop()
                    .listener(new RequestListener<Drawable>() {
                        // Returning true tells Glide the failure is handled, so Glide does not
                        // apply its own error drawable and the placeholder icon set here stays.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.e(TAG, "Failed to load image: " + e.getMessage());
                            e.logRootCauses(TAG);
                            iv_userImage.setImageResource(R.drawable.person_icon);
                            return true;
                        }

                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(iv_userImage);
        } else {
            iv_userImage.setImageDrawable(context.getDrawable(R.drawable.person_icon));
        }
    }

    /**
     * Does nothing for one or zero photos, and then any indicators already in the parent are left
     * unchanged. A currentPosition outside 0..total-1 leaves every indicator dimmed.
     */
    public static void setPhotoIndicator(Context context, LinearLayout ll_photoIndicatorParent, int totalIndicatorCount, int currentPosition) {
        if (totalIndicatorCount > 1) {
            if (ll_photoIndicatorParent.getChildAt(0) != null) {
                ll_photoIndicatorParent.removeAllViews();
            }


            for (int i = 0; i < totalIndicatorCount; i++) {
                CardView cv_indicator = new CardView(context);
                cv_indicator.setRadius(MeasureUtils.dpToPx * 2);
                if (i == currentPosition) {
                    cv_indicator.setCardBackgroundColor(context.getResources().getColor(R.color.white));
                } else {
                    cv_indicator.setCardBackgroundColor(context.getResources().getColor(R.color.A_thirty_white));
                }

                // A width of 0 with weight 1 splits the parent's width equally among the
                // indicators. For example, 4 indicators each take a quarter, less 1.5 dp of margin
                // on each side, and are 3 dp high.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, (int) (MeasureUtils.dpToPx * 3), 1);
                layoutParams.setMargins((int) (1.5 * MeasureUtils.dpToPx), 0, (int) (1.5 * MeasureUtils.dpToPx), 0);
                cv_indicator.setLayoutParams(layoutParams);
                ll_photoIndicatorParent.addView(cv_indicator);
            }
        }
    }

    /**
     * Posts to the UI thread, so it may be called from a background callback. Showing disables
     * every view under rl_parent and reveals rl_buffer; hiding re-enables them and removes
     * rl_buffer from layout with GONE.
     */
    public static void showLoadingScreen(Activity activity, RelativeLayout rl_parent, RelativeLayout rl_buffer, boolean isShow) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    enableViews(rl_parent, false);
                    rl_buffer.setVisibility(View.VISIBLE);
                } else {
                    enableViews(rl_parent, true);
                    rl_buffer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Clears the in-memory session, starts MainActivity and finishes the current activity, so Back
     * does not return to it.
     */
    public static void logout(Activity activity) {
        InMemoryCache.logout();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Scales to a fixed width of 550 px and keeps the aspect ratio, e.g. 1100x800 becomes 550x400.
     * Integer division truncates the height. The input bitmap is recycled, so callers must not use
     * it afterwards, unless it is returned itself (an immutable bitmap already 550 px wide).
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap) {
        int maxSize = 550;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = maxSize;
        int newHeight = (height * maxSize) / width;
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        // Filtering is off, so scaling samples pixels without smoothing.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        Log.i(TAG, "resized: " + resizedBitmap.getByteCount());
        if (resizedBitmap != bitmap) bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Reads the Uri twice, first for the bounds and then for the pixels, because the bounds pass
     * consumes the first stream. Any IOException is printed and turns into a null result.
     */
    public static Bitmap imageResize(Context context, Uri sourceUri) {
        try {
            // Decode image bounds only
            InputStream stream = context.getContentResolver().openInputStream(sourceUri);
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, decodeOptions);
            int opWidth = decodeOptions.outWidth;
            int opHeight = decodeOptions.outHeight;
            stream.close();

            // Sample size derived from half the original dimensions, at least 1 so that a 1 px
            // side or unread bounds (-1) do not divide by zero
            int widthDivisor = Math.max(1, opWidth / 2);
            int heightDivisor = Math.max(1, opHeight / 2);
            // The result is 2 for most images, e.g. 4000x3000 gives divisors 2000 and 1500 and
            // min(2, 2) = 2, so each side is halved. Odd small sides differ: 3x5 gives 3/1 = 3 and
            // 5/2 = 2, so the scale is 2, and 1x1 gives 1.
            int scale = Math.min(opWidth / widthDivisor, opHeight / heightDivisor);

            // Decode with inSampleSize
            stream = context.getContentResolver().openInputStream(sourceUri);
            // The region rectangle covers the full image, so decodeRegion decodes the whole
            // picture but honours inSampleSize from resizeOptions.
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
            Rect rect = new Rect(0, 0, opWidth, opHeight);
            BitmapFactory.Options resizeOptions = new BitmapFactory.Options();
            resizeOptions.inSampleSize = scale;
            Bitmap resized = decoder.decodeRegion(rect, resizeOptions);
            decoder.recycle();
            stream.close();
            return resized;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            return null;
        }
    }

    /**
     * The bytes are always JPEG-encoded at the given quality (0-100); filename only supplies the
     * extension. The name is the current time in milliseconds, so two calls in the same
     * millisecond share a file. Any exception returns null.
     */
    public static File getFileFromBitmap(Context context, Bitmap bitmap, int quality, String filename) {
        try {
            File file = new File(context.getCacheDir(), Long.toString(new Date().getTime()) + "." + getImageFormat(filename));
            file.createNewFile();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byte[] bitmapdata = byteArrayOutputStream.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            // Logs the written size in whole kilobytes; integer division truncates, e.g. 2047
            // bytes logs 1.
            Log.i(TAG, "resizedFile: " + file.length() / 1024);
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the text after the last dot, e.g. "a.photo.jpeg" gives "jpeg"; a null name or one
     * without a dot gives "png".
     */
    public static String getImageFormat(String fileName) {
        if (fileName != null && fileName.contains(".")) {
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return "png";
    }
}
