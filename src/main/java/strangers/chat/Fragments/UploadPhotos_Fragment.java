/*
 * Manages three photo slots: builds one large and two small slot views at runtime, asks for the
 * image-read permission that fits the Android version, opens an image picker, then compresses and
 * uploads the chosen image on a background pool and shows the returned URL. Slot state lives in
 * five parallel arrays indexed 0 to 2, and posImageClicked and posImageDelete record which slot an
 * upload or delete targets. Images returned by uploads are kept in listImageUrls. The shared
 * OnBoardQuesFragObserver receives true after each successful upload and false once a delete
 * empties the list. The parent layout is disabled while a task runs and enabled again when its
 * result is posted back to the UI thread.
 */
package strangers.chat.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.UploadProfileImageResponse;
import strangers.chat.Model.common.Image;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.FileUtils;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;

public class UploadPhotos_Fragment extends Fragment {
    /**
     * Parallel arrays indexed by slot: 0 is the large slot, 1 and 2 the small ones.
     * createUploadPhotoBox fills them, so they hold nulls until that posted task has run.
     */
    private ImageView iv_userImages[] = new ImageView[3];
    private ImageView iv_userIcons[] = new ImageView[3];
    private ProgressBar pb_images[] = new ProgressBar[3];
    private CardView cv_btnAddPhotos[] = new CardView[3];
    private CardView cv_btnDeletePhotos[] = new CardView[3];
    private LinearLayout ll_addPhotos;
    private RelativeLayout rl_parentLayout;
    /**
     * Slot index set by the last tap on an image; setImage reads it on both the worker and the UI
     * thread to decide which slot to update.
     */
    private int posImageClicked = 0;
    /**
     * Slot index of the last delete tap, read by both the worker and the UI steps of deleteImage.
     */
    private int posImageDelete = 0;
    private Activity activity;
    /**
     * Set after the first denial for which no rationale is due; a later denial of the same kind
     * opens the settings dialog instead.
     */
    private boolean imageAccessAlreadyDenied = false;
    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    /**
     * Images returned by successful uploads, created lazily on the first one; deleteImage searches
     * it by position.
     */
    private List<Image> listImageUrls;
    public UploadPhotos_Fragment() {
        // Required empty public constructor
    }

    /**
     * On grant it goes straight to pickImage. On denial, if a rationale is due for the permission
     * that fits the version (READ_MEDIA_IMAGES on API 33 and up, READ_EXTERNAL_STORAGE below), a
     * rationale dialog is shown and handed this launcher so it can ask again; otherwise the first
     * such denial is only recorded.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean result) {
            // Boolean.TRUE.equals treats a null result as a denial without unboxing it.
            if(Boolean.TRUE.equals(result)){
                pickImage();
            }
            else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES)))) {
                DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && (activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
            }
            else if(imageAccessAlreadyDenied){
                DialogBoxUtil.showGoToSettingsDialog(activity);
            }
            else{
                imageAccessAlreadyDenied = true;
            }
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_photo, container, false);

        ll_addPhotos = view.findViewById(R.id.ll_photos);
        rl_parentLayout = view.findViewById(R.id.parentLayout);
        // Cached for the background runnables, which use it for runOnUiThread, FileUtils and
        // Glide.
        activity = requireActivity();

        // Slot views are built in a posted task, not inline; setListeners must run after
        // createUploadPhotoBox because it reads the arrays that call fills. When the fragment is
        // not yet added, the same work waits 500 ms.
        if(isAdded()){
            ll_addPhotos.post(() ->{
                createUploadPhotoBox();
                setListeners();
            });
        }
        else{
            ll_addPhotos.postDelayed(() ->{
                createUploadPhotoBox();
                setListeners();
            },500);
        }

        return view;
    }

    /**
     * Wires every slot: tapping the image starts a pick only while that slot's add button is
     * visible, and tapping the delete card deletes only while the card is visible.
     */
    private void setListeners() {
        for(int i = 0; i<cv_btnAddPhotos.length; i++){
            final int finalI = i;
            iv_userImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the visibility check, so even a tap on a filled slot changes the
                    // target slot.
                    posImageClicked = finalI;

                    if(cv_btnAddPhotos[finalI].getVisibility() == View.VISIBLE){
                        pickImage();
                    }
                }
            });
            cv_btnDeletePhotos[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    posImageDelete = finalI;

                    if(cv_btnDeletePhotos[finalI].getVisibility() == View.VISIBLE){
                        deleteImage();
                    }
                }
            });
        }
    }

    /**
     * Checks the read permission for the running API level. If it is missing, the request is
     * launched and the method returns; the launcher callback calls back here on grant. With the
     * permission held, a picker chooser is opened.
     */
    public void pickImage() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permissionLauncher.launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);

            // Create an intent to open the photo picker
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            // Create a chooser intent with the picker intent
            Intent chooserIntent = Intent.createChooser(intent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent});

            // Start the activity for the result
            startActivityForResult(chooserIntent, PICK_IMAGE_REQUEST_CODE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving the slot unchanged.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Handle the selected image from the picker or gallery
            Uri selectedImageUri;
            if (data != null && data.getData() != null) {
                selectedImageUri = data.getData();
                setImage(selectedImageUri);
            } else {
                // No image data was returned
                Toast.makeText(requireActivity(),"Error fetching image",Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uploads an image into the slot in posImageClicked. On a pool thread it shows the spinner,
     * turns the URI into a file path, decodes the bitmap and applies EXIF handling, compresses it
     * to a file, calls APIService synchronously and posts the result to the UI thread. Views are
     * disabled here, and every outcome path enables them again.
     */
    public void setImage(Uri selectedImageUri){
        ViewUtil.enableViews(rl_parentLayout, false);
        Runnable imageUpload = new Runnable() {
            @Override
            public void run() {
                ll_addPhotos.post(new Runnable() {
                    @Override
                    public void run() {
                        pb_images[posImageClicked].setVisibility(View.VISIBLE);
                        iv_userIcons[posImageClicked].setVisibility(View.INVISIBLE);
                        cv_btnAddPhotos[posImageClicked].setVisibility(View.INVISIBLE);
                    }
                });
                FileUtils fileUtils = new FileUtils(activity);
                String path = fileUtils.getPath(selectedImageUri);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // When the EXIF check returns a bitmap it replaces the decoded one; a null result
                // keeps the original.
                if(path!=null && DataUtil.checkExifData(path,bitmap)!=null)
                    bitmap = DataUtil.checkExifData(path,bitmap);
                File file = null;
                if(path!=null && bitmap!=null){
                    // The starting quality comes from remote config.
                    int quality = RemoteConfigService.getInstance().getCompressQualityProfileImage();
                    file = ViewUtil.getFileFromBitmap(activity,bitmap,quality, path);
                    // Lower the quality until the file is at most 600 KB
                    while(isAdded() && file!=null && file.length()/1024 > 600){
                        quality -= 5;
                        file = ViewUtil.getFileFromBitmap(activity,bitmap,quality,path);
                    }
                }

                if(path != null && bitmap != null && file!=null){
                    // Blocking network call on the pool thread; the slot index is sent with the
                    // file.
                    final UploadProfileImageResponse uploadProfileImageResponse = APIService.uploadImage(file, posImageClicked);

                    ll_addPhotos.post(new Runnable() {
                        @Override
                        public void run() {
                            // Success needs a returned Image with a URL. The slot then shows it at
                            // full opacity and gets a delete button, and the Image is stored.
                            if(uploadProfileImageResponse != null && uploadProfileImageResponse.getImage()!=null && uploadProfileImageResponse.getImage().getUrl() != null){
                                iv_userImages[posImageClicked].setAlpha(1f);
                                Glide.with(activity).load(uploadProfileImageResponse.getImage().getUrl()).centerCrop().into(iv_userImages[posImageClicked]);
                                cv_btnDeletePhotos[posImageClicked].setVisibility(View.VISIBLE);
                                if(listImageUrls==null)
                                    listImageUrls = new LinkedList<>();
                                listImageUrls.add(uploadProfileImageResponse.getImage());
                                // postValue may be called from any thread; it delivers true to the
                                // shared observer.
                                OnBoardQuesFragObserver.getInstance().getObserver().postValue(true);
                            }
                            else if(uploadProfileImageResponse!=null && uploadProfileImageResponse.getCode().equals("401")){
                                // A "401" response code ends the session through ViewUtil.logout.
                                ViewUtil.logout(activity);
                            }
                            else
                            {
                                // Slot 0 keeps its person icon hidden; the small slots show theirs
                                // again.
                                if(posImageClicked!=0)
                                    iv_userIcons[posImageClicked].setVisibility(View.VISIBLE);

                                cv_btnAddPhotos[posImageClicked].setVisibility(View.VISIBLE);
                                Toast.makeText(activity,"Error while uploading image",Toast.LENGTH_SHORT).show();
                            }
                            ViewUtil.enableViews(rl_parentLayout,true);
                            pb_images[posImageClicked].setVisibility(View.INVISIBLE);
                        }
                    });
                }
                else {
                    // Reached when no path, bitmap or file could be produced; the slot goes back
                    // to its empty look.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(posImageClicked!=0)
                                iv_userIcons[posImageClicked].setVisibility(View.VISIBLE);
                            cv_btnAddPhotos[posImageClicked].setVisibility(View.VISIBLE);
                            ViewUtil.enableViews(rl_parentLayout,true);
                            pb_images[posImageClicked].setVisibility(View.INVISIBLE);
                            Toast.makeText(activity, "Error occurred",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }

        };
        // Queued on the shared thread pool, so this method returns at once.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(imageUpload);
    }

    /**
     * Deletes the image in slot posImageDelete. The worker picks the stored Image whose position
     * matches the slot, or else the list element at that index. It calls APIService.deleteImage
     * with its id, and on success resets the slot and removes the Image from the list.
     */
    private void deleteImage() {
        ViewUtil.enableViews(rl_parentLayout, false);
        Runnable deletePhoto = new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        pb_images[posImageDelete].setVisibility(View.VISIBLE);
                    }
                });
                Image imageDelete = null;
                for(Image image :listImageUrls){
                    // The position is unboxed only after the null check; when several Images
                    // match, the last one found is kept.
                    if(image.getPosition()!=null && image.getPosition()==posImageDelete){
                        imageDelete = image;
                    }
                }
                if(imageDelete == null)
                    imageDelete = listImageUrls.get(posImageDelete);

                final Image imageToRemove = imageDelete;
                final ServiceResponse serviceResponse = APIService.deleteImage(imageToRemove.getId());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // contains("200") accepts any response code that contains that substring.
                        if(serviceResponse!=null && serviceResponse.getCode().contains("200")){
                            // Reset the slot to its empty state
                            if(posImageDelete == 0){
                                // Slot 0 goes back to the faded add_photo drawable; the small
                                // slots clear their bitmap and show the person icon.
                                iv_userImages[posImageDelete].setAlpha(0.4f);
                                iv_userImages[posImageDelete].setImageResource(R.drawable.add_photo);
                            }else{
                                iv_userIcons[posImageDelete].setVisibility(View.VISIBLE);
                                iv_userImages[posImageDelete].setImageBitmap(null);
                            }

                            cv_btnAddPhotos[posImageDelete].setVisibility(View.VISIBLE);
                            cv_btnDeletePhotos[posImageDelete].setVisibility(View.INVISIBLE);

                            listImageUrls.remove(imageToRemove);
                            // The observer receives false only when no uploaded images remain.
                            if(listImageUrls.size() == 0) {
                                OnBoardQuesFragObserver.getInstance().getObserver().postValue(false);
                            }
                        }
                        else if(serviceResponse!=null && serviceResponse.getCode().equals("401")){
                            ViewUtil.logout(activity);
                        }
                        else{
                            Toast.makeText(activity,"Error while deleting",Toast.LENGTH_SHORT).show();
                        }

                        ViewUtil.enableViews(rl_parentLayout, true);
                        pb_images[posImageDelete].setVisibility(View.INVISIBLE);
                    }
                });
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(deletePhoto);
    }

    /**
     * Slot 0 uses the large layout at twice the base width and goes straight into ll_addPhotos.
     * Slots 1 and 2 use the small layout, 5 dp narrower, stacked in a vertical LinearLayout added
     * after it. Example: with a 1080 px screen and dpToPx 3, the base is (int)(1080/3.25)=332, so
     * slot 0 is 664 px square and each small slot is 332-15=317 px.
     */
    private void createUploadPhotoBox() {
        int widthOfImg_small = (int) ((MeasureUtils.screenWidth/3.25f));
        LinearLayout ll_contentParent2 = new LinearLayout(activity);
        ll_contentParent2.setOrientation(LinearLayout.VERTICAL);
        ll_contentParent2.setGravity(Gravity.CENTER);
        for(int i=0; i<3;i++){
            View view = null;
            int width;
            if(i==0){
                view = getLayoutInflater().inflate(R.layout.large_photos_contents, null);
                width = widthOfImg_small*2;
            }
            else{
                view = getLayoutInflater().inflate(R.layout.small_photos_contents, null);
                width = widthOfImg_small-(int)(5*MeasureUtils.dpToPx);
            }
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width);
            // Each slot gets a 5 dp margin on every side.
            linearParams.setMargins((int)(5*MeasureUtils.dpToPx),(int)(5*MeasureUtils.dpToPx),(int)(5*MeasureUtils.dpToPx),(int)(5*MeasureUtils.dpToPx));

            view.setLayoutParams(linearParams);
            // Each inflated slot layout must contain all five ids, or later array accesses fail
            // with null views.
            iv_userImages[i] = view.findViewById(R.id.iv_image);
            pb_images[i] = view.findViewById(R.id.progressBar_imageChange);
            iv_userIcons[i] = view.findViewById(R.id.iv_personIcon);
            cv_btnAddPhotos[i] = view.findViewById(R.id.cv_btnAddPhoto);
            cv_btnDeletePhotos[i] = view.findViewById(R.id.cv_btnDeletePhoto);
            if(i==0)
                ll_addPhotos.addView(view);
            else
                ll_contentParent2.addView(view);

        }
        ll_addPhotos.addView(ll_contentParent2);

    }

    /**
     * Reads the MediaStore DATA column for a URI. It returns null when the query gives no cursor
     * or no rows, and closes the cursor before returning; getColumnIndexOrThrow throws if the
     * column is absent.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        String path = null;
        if(cursor.moveToFirst()){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }
}
