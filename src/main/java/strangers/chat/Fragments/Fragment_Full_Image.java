/*
 * Shows one image full screen with pinch zoom. The URL comes from the constructor and is kept in
 * the fragment arguments, which onCreateView reads back. The view then switches the window to
 * immersive full screen, starts a shimmer placeholder and submits a download task to the shared
 * thread pool. The task decodes the bitmap off the main thread and posts back to the image view to
 * show either the image or an error toast. onPause restores the normal system bars, and onResume
 * hides any open keyboard.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import strangers.chat.R;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;

import uk.co.senab.photoview.PhotoViewAttacher;

public class Fragment_Full_Image extends Fragment {

        /**
         * Filled by the constructor, then overwritten in onCreateView from the arguments, the copy
         * that survives a recreation.
         */
        private String imageUrl;
        private ImageView iv_fullImage;
        private Activity activity;
        private ShimmerFrameLayout sfl_image;
        private CardView cv_btnBack;

        public Fragment_Full_Image() {
        }

        public Fragment_Full_Image(String imageUrl) {
                this.imageUrl = imageUrl;
                //constructor for the fragment; the url is also kept in the arguments, which the
                //framework hands to the instance it recreates through the no-arg constructor.
                Bundle arguments = new Bundle();
                arguments.putString("imageUrl", imageUrl);
                setArguments(arguments);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for this fragment
                View view = inflater.inflate(R.layout.fragment_full_image, container, false);

                // A detached fragment returns the bare layout without loading anything.
                if(!isAdded())
                        return view;

                activity = requireActivity();
                if (getArguments() != null)
                        imageUrl = getArguments().getString("imageUrl");
                // Immersive-sticky mode hides the status and navigation bars and lets a swipe show
                // them briefly; onPause undoes both settings.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

                iv_fullImage = view.findViewById(R.id.customFullImageView_News);
                sfl_image = view.findViewById(R.id.sfl_image);
                cv_btnBack = view.findViewById(R.id.cv_btnBack);

                // The shimmer stands in for the image until the download task posts its result.
                sfl_image.startShimmerAnimation();

                Runnable imageLoaderTask = new Runnable() {
                        @Override
                        public void run() {
                                try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                                        // Network reads and decoding run off the main thread,
                                        // where blocking network I/O is not allowed. BitmapFactory
                                        // returns null for data it cannot decode. The stream is
                                        // closed once read.
                                        Bitmap image = BitmapFactory.decodeStream(in);

                                        // Views may only be touched on the main thread, so the
                                        // result is posted through the image view. A null bitmap
                                        // from a failed decode is still set, which leaves the view
                                        // empty.
                                        iv_fullImage.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                        iv_fullImage.setImageBitmap(image);
                                                        // PhotoViewAttacher adds zoom and pan to the
                                                        // ImageView. update is called after the bitmap is
                                                        // set so the attacher picks up the new drawable.
                                                        PhotoViewAttacher attacher = new PhotoViewAttacher(iv_fullImage);
                                                        attacher.update();
                                                        sfl_image.stopShimmerAnimation();
                                                        sfl_image.setVisibility(View.GONE);
                                                        // The image view becomes visible only after the
                                                        // placeholder has been removed.
                                                        iv_fullImage.setVisibility(View.VISIBLE);
                                                }
                                        });
                                } catch (IOException e) {
                                        System.out.println(e);
                                        // The shimmer gives way to an error message.
                                        iv_fullImage.post(() -> {
                                                sfl_image.stopShimmerAnimation();
                                                sfl_image.setVisibility(View.GONE);
                                                Toast.makeText(activity, "Error loading image", Toast.LENGTH_SHORT).show();
                                        });
                                }

                        }
                };

                // The task runs on CustomThreadPoolInstance's executor. This call returns at once,
                // and the image appears later through the posted runnables.
                CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(imageLoaderTask);

                // Pops this fragment off the back stack, returning to the screen that opened it.
                cv_btnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
                        }
                });

                return view;
        }

        @Override
        public void onResume() {
                super.onResume();
                // Hides a soft keyboard left open by the previous screen. getCurrentFocus is null
                // when nothing has focus, and then nothing is done.
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
        }

        @Override
        public void onPause() {
                super.onPause();
                // Clears the full-screen flag and system UI flags set in onCreateView whenever
                // this fragment leaves the foreground, so the next screen gets its bars back.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }


}
