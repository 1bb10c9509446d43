/*
 * Drives a single-item edit-profile screen in a RecyclerView: the one item holds a six-slot photo
 * grid, name, about, date of birth, location, gender and interests. The item's views are stored in
 * adapter fields when the holder is created, and binding posts its work to run after layout so the
 * photo slots can be sized from measured widths. Profile data comes from InMemoryCache.myself or
 * from a background API call. Uploads, deletes and saves run on the shared thread pool and post
 * their results back to the UI thread, where the cache is replaced on success and a "401" code
 * logs the user out. posImageClicked and posImageDelete carry the chosen slot from a tap to the
 * background task that acts on it.
 */
package strangers.chat.Adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Constants;
import strangers.chat.DialogBox.DialogBox_Hobbies_Select;
import strangers.chat.Fragments.Fragment_Full_Image;
import strangers.chat.Model.GetUserProfileResponse;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.UploadProfileImageResponse;
import strangers.chat.Model.common.Image;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.FileUtils;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * getItemCount returns 1, so onCreateViewHolder is expected to run once and every view field below
 * refers to that single item's views; a second holder would overwrite them.
 */
public class Adapter_EditProfile extends RecyclerView.Adapter<Adapter_EditProfile.RecyclerViewHolder> {

    private final static int READ_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    /**
     * Passed with the chooser in pickImage; the result is delivered to the fragment that contains
     * the photo views.
     */
    private final static int PICK_IMAGE_REQUEST_CODE = 1;
    private Context context;
    /**
     * Slot indexes from 0 to 5 of the last tapped photo and delete button. setImage and
     * deleteImage read these fields at each step of their background work, so they must stay
     * unchanged until that work ends.
     */
    private int posImageClicked, posImageDelete;
    private ActivityResultLauncher<String> permissionLauncher;
    private ProgressBar pb_saveChanges;
    /**
     * Filled by addHobbies with one text view per interest chip.
     */
    private TextView[] tv_interests = new TextView[5];
    private LinearLayout ll_photos;
    private GridLayout gl_interests;
    private TextView tv_dob, tv_location, tv_gender, tv_editInterests, tv_saveChanges, tv_numOfChars_inAbout;
    private CardView cv_btnBackEdit, cv_btnSaveChanges;
    private EditText et_name, et_about;
    private ShimmerFrameLayout sfl_editDetails;
    private RelativeLayout rl_parentLayout;
    private FileUtils fileUtils;

    /**
     * userProfileDTO mirrors the whole profile on screen and becomes InMemoryCache.myself after a
     * successful call. updateUserProfileDTO holds only the fields edited on this screen and is
     * what updateUserProfileAndSave sends.
     */
    private UserProfileDTO userProfileDTO, updateUserProfileDTO;

    /**
     * Parallel arrays indexed by photo slot and filled in createUploadPhotoBox: slot 0 is the
     * large photo, slots 1 and 2 sit beside it, and slots 3 to 5 form the bottom row.
     */
    private ImageView[] iv_userImages = new ImageView[6], iv_userIcons = new ImageView[6];
    private ProgressBar[] pb_images = new ProgressBar[6];
    private CardView[] cv_btnAddPhotos = new CardView[6], cv_btnDeletePhotos = new CardView[6];
    /**
     * Set in onAttachedToRecyclerView; disabled while an upload or delete runs and enabled again
     * when it ends.
     */
    private RecyclerView parentRecyclerView;
    /**
     * Pixels per dp, copied from MeasureUtils when the holder is created and used for the interest
     * chip margins.
     */
    private float dpToPx;


    public Adapter_EditProfile(Context context, ActivityResultLauncher<String> permissionLauncher) {
        this.context = context;
        fileUtils = new FileUtils(context);//to get image path from uri
        this.permissionLauncher = permissionLauncher;
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.adapter_item_recycler_view_edit_profile, null);
        dpToPx = MeasureUtils.dpToPx;

        //Get components here
        ll_photos = view.findViewById(R.id.ll_photos);
        gl_interests = view.findViewById(R.id.gl_interests);
        cv_btnBackEdit = view.findViewById(R.id.cv_btnBackEdit);
        cv_btnSaveChanges = view.findViewById(R.id.cv_btnSaveChanges);
        et_name = view.findViewById(R.id.et_Name);
        tv_dob = view.findViewById(R.id.tv_dob);
        et_about = view.findViewById(R.id.et_about);
        tv_numOfChars_inAbout = view.findViewById(R.id.tv_numOfChars);
        tv_location = view.findViewById(R.id.tv_location);
        tv_gender = view.findViewById(R.id.tv_gender);
        tv_editInterests = view.findViewById(R.id.tv_editInterests);
        tv_saveChanges = view.findViewById(R.id.tv_saveChanges);
        rl_parentLayout = view.findViewById(R.id.parentLayout);
        sfl_editDetails = view.findViewById(R.id.sfl_editProfile);

        // A fresh partial DTO each time the holder is built, so a save sends only the edits made
        // on this screen.
        updateUserProfileDTO = new UserProfileDTO();

        //Start shimmering
        sfl_editDetails.startShimmerAnimation();

        //setListeners
        setListeners();

        //return viewHolder
        return new RecyclerViewHolder(view);
    }

    /**
     * Fills the form from the cache when it holds the profile, otherwise fetches the profile on
     * the thread pool. Both paths end by replacing the shimmer with the content layout: 500 ms
     * after cached data is applied, or once the response arrives, even when it is null or carries
     * an unexpected code.
     */
    private void getUserInfoCall() {
        if (InMemoryCache.myself != null) {
            userProfileDTO = InMemoryCache.myself;
            setUserProfileInfo();
            // Reveals the content 500 ms after the cached data has been applied.
            ll_photos.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Stop shimmering and load views
                    sfl_editDetails.stopShimmerAnimation();
                    sfl_editDetails.setVisibility(View.GONE);
                    rl_parentLayout.setVisibility(View.VISIBLE);
                }
            }, 500);
            return;
        }
        Runnable getUserProfileTask = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread; the result is handed to the UI thread through
                // ll_photos.post because views may only be touched there.
                GetUserProfileResponse userProfileResponse = APIService.getUserProfile((Activity) context, null);
                ll_photos.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any code containing "200" counts as success and only an exact "401" logs
                        // out. A null response leaves the form empty but still reveals it.
                        if (userProfileResponse != null && userProfileResponse.getCode().contains("200")) {
                            if (userProfileResponse.getUserProfileDTO() != null) {
                                userProfileDTO = userProfileResponse.getUserProfileDTO();
                                setUserProfileInfo();
                            }
                        } else if (userProfileResponse != null && userProfileResponse.getCode().equals("401")) {
                            ViewUtil.logout((Activity) context);
                        }
                        //Stop shimmering and load views
                        sfl_editDetails.stopShimmerAnimation();
                        sfl_editDetails.setVisibility(View.GONE);
                        rl_parentLayout.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Submitted without waiting; this method returns at once.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(getUserProfileTask);
    }

    //set Info about user
    private void setUserProfileInfo() {
        // Images that carry a position go to that slot; those without one fall back to their list
        // index. Only the first six list entries are read. Example: a list [position 3, no
        // position] fills slot 3, then slot 1.
        if (userProfileDTO.getImageUrls() != null && userProfileDTO.getImageUrls().size() > 0) {
            int numOfImages = Math.min(6, userProfileDTO.getImageUrls().size());
            for (int i = 0; i < numOfImages; i++) {
                if (userProfileDTO.getImageUrls().get(i) != null && userProfileDTO.getImageUrls().get(i).getPosition() != null) {
                    // Loads the URL, center-cropped, into the slot's image view and swaps that
                    // slot's add button for a delete button.
                    Glide.with(context.getApplicationContext()).load(userProfileDTO.getImageUrls().get(i).getUrl()).centerCrop().into(iv_userImages[userProfileDTO.getImageUrls().get(i).getPosition()]);
                    iv_userImages[userProfileDTO.getImageUrls().get(i).getPosition()].setAlpha(1.0f);
                    iv_userIcons[userProfileDTO.getImageUrls().get(i).getPosition()].setVisibility(View.INVISIBLE);
                    cv_btnAddPhotos[userProfileDTO.getImageUrls().get(i).getPosition()].setVisibility(View.INVISIBLE);
                    cv_btnDeletePhotos[userProfileDTO.getImageUrls().get(i).getPosition()].setVisibility(View.VISIBLE);
                } else {
                    iv_userImages[i].setAlpha(1.0f);
                    Glide.with(context.getApplicationContext()).load(userProfileDTO.getImageUrls().get(i).getUrl()).centerCrop().into(iv_userImages[i]);
                    iv_userIcons[i].setVisibility(View.INVISIBLE);
                    cv_btnAddPhotos[i].setVisibility(View.INVISIBLE);
                    cv_btnDeletePhotos[i].setVisibility(View.VISIBLE);
                }
            }
        }
        // Empty or null name, date of birth and about values leave the layout's existing text in
        // place.
        if (userProfileDTO.getName() != null && !userProfileDTO.getName().isEmpty())
            et_name.setText(userProfileDTO.getName());
        if (userProfileDTO.getDob() != null && !userProfileDTO.getDob().isEmpty())
            tv_dob.setText(userProfileDTO.getDob());
        if (userProfileDTO.getAbout() != null && !userProfileDTO.getAbout().isEmpty()) {
            et_about.setText(userProfileDTO.getAbout());
        }
        // Chips are built in a posted runnable because addHobbies sizes them from
        // gl_interests.getWidth(), which needs a finished layout pass.
        if (userProfileDTO.getPassions() != null) {
            gl_interests.removeAllViews();
            gl_interests.post(new Runnable() {
                @Override
                public void run() {
                    addHobbies();
                }
            });

        }
        if (userProfileDTO.getLocation() != null) {
            // Shown as "city, country".
            tv_location.setText(userProfileDTO.getLocation().getCity() + ", " + userProfileDTO.getLocation().getCountry());
        }
        if (userProfileDTO.getIam() != null) tv_gender.setText(userProfileDTO.getIam().toString());
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        parentRecyclerView = recyclerView;
    }


    /**
     * Posting defers the work until ll_photos has been measured, since createUploadPhotoBox sizes
     * the slots from its width. The slots must exist before getUserInfoCall fills them and before
     * the listeners below are attached to them, hence this order.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        //add Photos
        ll_photos.post(new Runnable() {
            @Override
            public void run() {
                createUploadPhotoBox();
                getUserInfoCall();
                for (int counter = 0; counter < iv_userImages.length; counter++) {

                    final int finalI = counter;
                    iv_userImages[counter].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A visible add button marks an empty slot, so the tap opens the
                            // picker; on a filled slot the tap opens the full-size image instead.
                            posImageClicked = finalI;
                            if (cv_btnAddPhotos[posImageClicked].getVisibility() == View.VISIBLE) pickImage();
                            else if (!CollectionUtils.isEmpty(userProfileDTO.getImageUrls())) {

                                // Maps the slot index to the matching index in the profile's image
                                // list.
                                int imagePos = DataUtil.getPositionInImgURLs(userProfileDTO.getImageUrls(), finalI);

                                Fragment fragment_photo = new Fragment_Full_Image(userProfileDTO.getImageUrls().get(imagePos).getUrl());
                                int container;

                                // The full-image fragment is added to the container of whichever
                                // host activity holds this adapter.
                                if (context instanceof SwipeActivity) container = R.id.fl_fragment_swipe;
                                else container = R.id.fl_fragment_userAccount;

                                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                        .add(container, fragment_photo, "fragment_photo")
                                        .addToBackStack(null).commit();
                            }
                        }
                    });

                    // Deletion only proceeds while the slot's delete button is shown, that is,
                    // while the slot holds an image.
                    cv_btnDeletePhotos[counter].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            posImageDelete = finalI;
                            if (cv_btnDeletePhotos[finalI].getVisibility() == View.VISIBLE) deleteImage();
                        }
                    });
                }
            }
        });
    }


    public void setListeners() {
        // Consumes ACTION_DOWN on the background to close the keyboard; other actions pass through
        // untouched.
        rl_parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        // Leaves the edit screen by popping the host's fragment back stack; nothing is saved.
        cv_btnBackEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) context).getSupportFragmentManager().popBackStack();
            }
        });

        cv_btnSaveChanges.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUserProfileAndSave();
            }
        });

        // Gender is not editable here; the click does nothing.
        tv_gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        tv_editInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog returns the new list. Both DTOs receive it so the save sends
                // passions, and the grid is cleared before it is rebuilt so chips are not
                // duplicated. The cast requires getPassions to return an ArrayList or null.
                DialogBox_Hobbies_Select dialog_hobbies_select = new DialogBox_Hobbies_Select(context, (ArrayList<String>) userProfileDTO.getPassions(), new hobbyListener() {
                    @Override
                    public void setHobbies(ArrayList<String> passions) {
                        userProfileDTO.setPassions(passions);
                        updateUserProfileDTO.setPassions(passions);
                        updateUserProfileAndSave();
                        gl_interests.removeAllViews();
                        addHobbies();
                    }
                });
                dialog_hobbies_select.show();
            }
        });

        // Caps the about text at 150 characters by restoring the text captured before each change.
        et_about.addTextChangedListener(new TextWatcher() {

            String previousString = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before every edit, so an over-long change, including a paste, can
                // be undone as a whole.
                previousString = et_about.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is only refreshed for non-empty text, so clearing the field leaves
                // the last count shown.
                if (et_about.length() > 0) {
                    tv_numOfChars_inAbout.setText(String.valueOf(et_about.length()));
                }
                // setText here fires the watcher again with the restored text, which is at most
                // 150 characters, so the second pass does not revert again. Example: pasting 20
                // characters into 140 gives 160, so the 140-character text returns, the cursor
                // moves to its end and the counter pulses to 1.4x and back over 400 ms.
                if (et_about.length() > 150) {
                    et_about.setText(previousString);
                    et_about.setSelection(et_about.getText().length());
                    tv_numOfChars_inAbout.animate().setDuration(200).scaleX(1.4f).scaleY(1.4f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            tv_numOfChars_inAbout.animate().setDuration(200).scaleX(1).scaleY(1);
                        }
                    });
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Callback from DialogBox_Hobbies_Select carrying the chosen interests.
     */
    public interface hobbyListener {
        void setHobbies(ArrayList<String> passions);
    }


    /**
     * Needs READ_MEDIA_IMAGES from Android 13 and READ_EXTERNAL_STORAGE before it. A missing
     * permission is requested through permissionLauncher instead of opening the picker; with
     * permission, a chooser offers both a content picker and the MediaStore image picker.
     */
    public void pickImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);

        } else {
            Intent getPhotoFromGalleryIntent = new Intent();
            getPhotoFromGalleryIntent.setType("image/*");
            getPhotoFromGalleryIntent.setAction(Intent.ACTION_GET_CONTENT);

            // Added as an extra initial choice next to the ACTION_GET_CONTENT picker.
            Intent getImageFromAnyIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            getImageFromAnyIntent.setType("image/*");

            Intent intentChooser = Intent.createChooser(getPhotoFromGalleryIntent, "Select Image");
            intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{getImageFromAnyIntent});


            // The slot also travels as an extra on the chooser; setImage itself reads the
            // posImageClicked field.
            intentChooser.putExtra("ImageClickedNumber", posImageClicked);
            // The fragment is found from slot 0's view, so the result goes to that fragment's
            // onActivityResult; FragmentManager.findFragment throws if the view is not inside a
            // fragment.
            FragmentManager.findFragment(iv_userImages[0]).startActivityForResult(intentChooser, PICK_IMAGE_REQUEST_CODE);


        }

    }

    /**
     * Sends only updateUserProfileDTO, with the current name (unless emptied) and about text
     * added. The cached profile is replaced only on a 200 response.
     */
    private void updateUserProfileAndSave() {

        // Runs on a pool thread and reads the text fields there; the response is applied on the UI
        // thread.
        Runnable updateUserProfileTask = new Runnable() {
            @Override
            public void run() {
                // An emptied name is not sent: a profile without a name is logged out on start.
                if (et_name.length() > 0) {
                    userProfileDTO.setName(et_name.getText().toString());
                    updateUserProfileDTO.setName(et_name.getText().toString());
                }
                // About is sent even when empty, so clearing it is saved.
                userProfileDTO.setAbout(et_about.getText().toString());
                updateUserProfileDTO.setAbout(et_about.getText().toString());
                ServiceResponse serviceResponse = APIService.updateUserProfile((Activity) context, updateUserProfileDTO);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On any failure the local userProfileDTO keeps the edits, but the cache
                        // is not replaced.
                        if (serviceResponse != null && serviceResponse.getCode().contains("200")) {
                            InMemoryCache.myself = userProfileDTO;
                        } else if (serviceResponse != null && serviceResponse.getCode().equals("401")) {
                            ViewUtil.logout((Activity) context);
                        } else {
                            Toast.makeText(context, "Error while updating", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        };
        // Submitted without waiting; the result arrives through runOnUiThread.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(updateUserProfileTask);
    }

    /**
     * Builds one chip per interest, or the first five default names from Constants.HOBBIES_NAME
     * when there is no profile or no list. Each chip is the grid width divided by 2.3 wide, which
     * fits two per row with margins: a 1000 px grid gives 434 px chips.
     */
    private void addHobbies() {

        int sizeGridLayout = gl_interests.getWidth();
        int count = ((userProfileDTO != null && userProfileDTO.getPassions() != null) ? userProfileDTO.getPassions().size() : 5);
        for (int i = 0; i < count; i++) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width = (int) (sizeGridLayout / 2.3f);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.setGravity(Gravity.CENTER);
            // Margins are 5 dp left and right and 4 dp top and bottom, converted with dpToPx.
            layoutParams.setMargins((int) (5 * dpToPx), (int) (4 * dpToPx), (int) (5 * dpToPx), (int) (4 * dpToPx));

            String hobbyName = (userProfileDTO != null && userProfileDTO.getPassions() != null ? userProfileDTO.getPassions().get(i) : Constants.HOBBIES_NAME[i]);

            @SuppressLint("InflateParams")
            View adapter_view = ((Activity) context).getLayoutInflater().inflate(R.layout.adapter_item_recycler_view_hobbies, null);
            tv_interests[i] = adapter_view.findViewById(R.id.tv_hobbyName);
            RelativeLayout rl_bgHobbyItem = adapter_view.findViewById(R.id.rl_bgHobbyItem);
            tv_interests[i].setText(hobbyName);

            adapter_view.setLayoutParams(layoutParams);
            // The inner background is stretched to the chip's width so it fills the whole chip.
            ViewGroup.LayoutParams params = rl_bgHobbyItem.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rl_bgHobbyItem.setLayoutParams(params);
            gl_interests.addView(adapter_view);
        }

    }


    /**
     * Builds the six photo slots in code from ll_photos' measured width, so it must run after
     * layout. One unit is width / 3.2; slot 0 is two units square, the others one unit less a 5 dp
     * margin. Example: 960 px wide at 3 px per dp gives 300, so slot 0 is 600 px and slots 1 to 5
     * are 285 px, each with 15 px margins.
     */
    private void createUploadPhotoBox() {

        int sizeOfLargestParentLayout = (int) (ll_photos.getWidth() / 3.2f);
        float dpToPx = MeasureUtils.dpToPx;

        LinearLayout ll_subMain = new LinearLayout(context);
        ll_subMain.setOrientation(LinearLayout.HORIZONTAL);
        ll_subMain.setGravity(Gravity.CENTER);

        LinearLayout ll_contentsUpperMain = new LinearLayout(context);
        ll_contentsUpperMain.setOrientation(LinearLayout.VERTICAL);
        ll_contentsUpperMain.setGravity(Gravity.CENTER);

        LinearLayout ll_contentsBottomMain = new LinearLayout(context);
        ll_contentsBottomMain.setOrientation(LinearLayout.HORIZONTAL);
        ll_contentsBottomMain.setGravity(Gravity.CENTER);

        int sizeOfEachBlock;
        float marginDp = 5;

        for (int counter = 0; counter < 6; counter++) {

            View subContents;
            if (counter == 0) {
                // Slot 0 uses the large layout and every later slot uses the small one, each
                // bringing its own image, spinner, icon and add and delete buttons.
                subContents = ((Activity) context).getLayoutInflater().inflate(R.layout.large_photos_contents, null);
                sizeOfEachBlock = sizeOfLargestParentLayout * 2;
            } else {
                subContents = ((Activity) context).getLayoutInflater().inflate(R.layout.small_photos_contents, null);
                sizeOfEachBlock = sizeOfLargestParentLayout - (int) (marginDp * dpToPx);
            }

            iv_userImages[counter] = subContents.findViewById(R.id.iv_image);
            pb_images[counter] = subContents.findViewById(R.id.progressBar_imageChange);
            iv_userIcons[counter] = subContents.findViewById(R.id.iv_personIcon);
            cv_btnAddPhotos[counter] = subContents.findViewById(R.id.cv_btnAddPhoto);
            cv_btnDeletePhotos[counter] = subContents.findViewById(R.id.cv_btnDeletePhoto);

            LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(sizeOfEachBlock, sizeOfEachBlock);
            photoParams.setMargins((int) (marginDp * dpToPx), (int) (marginDp * dpToPx), (int) (marginDp * dpToPx), (int) (marginDp * dpToPx));
            subContents.setLayoutParams(photoParams);

            // large photo on the left, two small ones stacked beside it, the rest in a bottom row
            if (counter > 0 && counter < 3) {
                ll_contentsUpperMain.addView(subContents);
            } else if (counter > 2) {
                ll_contentsBottomMain.addView(subContents);
            }

            // Slot 0 is added first, and the column of slots 1 and 2 is added once slot 2 exists,
            // putting the large photo to the left of its two neighbours.
            if (counter == 0) {
                ll_subMain.addView(subContents);
            }
            if (counter == 2) {
                ll_subMain.addView(ll_contentsUpperMain);
            }
        }
        // Top block, then bottom row, giving two rows inside ll_photos.
        ll_photos.addView(ll_subMain);
        ll_photos.addView(ll_contentsBottomMain);
    }


    /**
     * Uploads the picked image into slot posImageClicked. The list is disabled first so no other
     * slot can be tapped; the work runs on the pool, with every view change posted back to the UI
     * thread.
     */
    public void setImage(Uri imageData) {

        ViewUtil.enableViews(parentRecyclerView, false);

        Runnable updateUserProfileImageTask = new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the spinner and hides the icon and add button while the file is
                        // prepared and sent.
                        pb_images[posImageClicked].setVisibility(View.VISIBLE);
                        iv_userIcons[posImageClicked].setVisibility(View.INVISIBLE);
                        cv_btnAddPhotos[posImageClicked].setVisibility(View.INVISIBLE);
                    }
                });

                // Resolves the content Uri to a file path and decodes it. checkExifData is called
                // twice, once to test for a result and once to use it; a non-null result replaces
                // the decoded bitmap.
                String filepath = fileUtils.getPath(imageData);
                Bitmap bitmap = BitmapFactory.decodeFile(filepath);
                if (filepath != null && DataUtil.checkExifData(filepath, bitmap) != null)
                    bitmap = DataUtil.checkExifData(filepath, bitmap);


                File file = null;
                if (filepath != null && bitmap != null) {
                    // The starting quality comes from RemoteConfigService, and each pass of the
                    // loop below lowers it by 5: from 80, a file still over the limit is redone at
                    // 75, then 70, and so on.
                    int compressFactor = RemoteConfigService.getInstance().getCompressQualityProfileImage();
                    file = ViewUtil.getFileFromBitmap(context, bitmap, compressFactor, filepath);
                    // recompress with lower quality until the file is at most 600 KB
                    while (file != null && file.length() / 1024 > 600) {
                        file = ViewUtil.getFileFromBitmap(context, bitmap, compressFactor = compressFactor - 5, filepath);
                    }
                }

                // A missing path, bitmap or file restores the empty-slot state and re-enables the
                // list, and the upload is not attempted.
                if (filepath == null || bitmap == null || file == null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
                            ViewUtil.enableViews(parentRecyclerView, true);
                            pb_images[posImageClicked].setVisibility(View.INVISIBLE);
                            // Slot 0 has no person icon to restore, as on a failed upload.
                            if (posImageClicked != 0) iv_userIcons[posImageClicked].setVisibility(View.VISIBLE);
                            cv_btnAddPhotos[posImageClicked].setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }

                // Sends the file with the slot index as its position.
                UploadProfileImageResponse uploadProfileImageResponse = APIService.uploadImage(file, posImageClicked);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs a returned image with a URL. That image is shown in the
                        // slot, appended to the profile's image list (created if absent) and the
                        // cache is replaced.
                        if (uploadProfileImageResponse != null && uploadProfileImageResponse.getImage() != null && uploadProfileImageResponse.getImage().getUrl() != null) {
                            iv_userImages[posImageClicked].setAlpha(1.0f);
                            Glide.with(context.getApplicationContext()).load(uploadProfileImageResponse.getImage().getUrl()).centerCrop().into(iv_userImages[posImageClicked]);
                            cv_btnDeletePhotos[posImageClicked].setVisibility(View.VISIBLE);

                            if (userProfileDTO.getImageUrls() == null) userProfileDTO.setImageUrls(new LinkedList<>());
                            userProfileDTO.getImageUrls().add(uploadProfileImageResponse.getImage());
                            InMemoryCache.myself = userProfileDTO;
                        } else if (uploadProfileImageResponse != null && uploadProfileImageResponse.getCode().equals("401")) {
                            ViewUtil.logout((Activity) context);
                        } else {
                            if (posImageClicked != 0) iv_userIcons[posImageClicked].setVisibility(View.VISIBLE);
                            cv_btnAddPhotos[posImageClicked].setVisibility(View.VISIBLE);
                            Toast.makeText(context, "Error while uploading image", Toast.LENGTH_SHORT).show();
                        }

                        // Runs after every outcome, so the list is re-enabled and the spinner
                        // hidden.
                        ViewUtil.enableViews(parentRecyclerView, true);
                        pb_images[posImageClicked].setVisibility(View.INVISIBLE);
                    }
                });

            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(updateUserProfileImageTask);

    }

    /**
     * Refuses to remove the last remaining image: with exactly one image it only shows a warning
     * dialog and returns.
     */
    private void deleteImage() {
        if (userProfileDTO.getImageUrls() != null && userProfileDTO.getImageUrls().size() == 1) {
            showDialogBox();
            return;
        }
        // Disabled until the response is applied, so no other slot can be tapped meanwhile.
        ViewUtil.enableViews(parentRecyclerView, false);
        Runnable deleteUserProfileImageTask = new Runnable() {
            @Override
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_images[posImageDelete].setVisibility(View.VISIBLE);
                    }
                });

                Image imageToBeDeleted = null;

                // The image is matched by its stored position; when none matches, the slot index
                // is used as a list index.
                for (Image image : userProfileDTO.getImageUrls()) {
                    if (image.getPosition() != null && image.getPosition() == posImageDelete) imageToBeDeleted = image;
                }

                if (imageToBeDeleted == null) imageToBeDeleted = userProfileDTO.getImageUrls().get(posImageDelete);//default

                // Deletes on the server by the image's id; the views change only after a success
                // code.
                ServiceResponse serviceResponse = APIService.deleteImage(imageToBeDeleted.getId());

                Image finalImageToBeDeleted = imageToBeDeleted;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (serviceResponse != null && serviceResponse.getCode().contains("200")) {
                            // Slot 0 gets the add_photo drawable dimmed to 0.4 alpha; other slots
                            // are cleared and show the person icon again.
                            if (posImageDelete == 0) {
                                iv_userImages[posImageDelete].setAlpha(0.4f);
                                iv_userImages[posImageDelete].setImageResource(R.drawable.add_photo);
                            } else {
                                iv_userIcons[posImageDelete].setVisibility(View.VISIBLE);
                                iv_userImages[posImageDelete].setImageBitmap(null);
                            }
                            cv_btnAddPhotos[posImageDelete].setVisibility(View.VISIBLE);
                            cv_btnDeletePhotos[posImageDelete].setVisibility(View.INVISIBLE);
                            // Removed from the local list by object, then the cache is replaced.
                            userProfileDTO.getImageUrls().remove(finalImageToBeDeleted);
                            InMemoryCache.myself = userProfileDTO;
                        } else if (serviceResponse != null && serviceResponse.getCode().equals("401")) {
                            ViewUtil.logout((Activity) context);
                        } else {
                            Toast.makeText(context, "Error while deleting", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every outcome, so the list is re-enabled and the spinner
                        // hidden.
                        ViewUtil.enableViews(parentRecyclerView, true);
                        pb_images[posImageDelete].setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(deleteUserProfileImageTask);
    }

    /**
     * Shows the warning layout as a cancelable dialog.
     */
    private void showDialogBox() {
        Dialog dialog = new Dialog(context, R.style.TransparentDialogTheme);
        dialog.setContentView(R.layout.dialog_box_delete_image_warning);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Reads the MediaStore DATA column for the Uri. Returns null when the query gives no cursor or
     * no rows; otherwise the cursor is closed after reading.
     */
    public String getPath(Uri uri) {

        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor == null) return null;

        String path = null;

        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }

        cursor.close();

        return path;
    }


    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Holds no view references; the adapter fields keep them instead.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public RecyclerViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
