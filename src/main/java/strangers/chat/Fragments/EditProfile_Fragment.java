/*
 * Lets the user edit their profile through one RecyclerView. Its Adapter_EditProfile receives the
 * permission launcher, so image-access requests start in the adapter but their results come back
 * here. A granted permission calls the adapter's pickImage, and an image returned through
 * onActivityResult is passed to its setImage. A denial shows a rationale dialog or, after repeated
 * denials without one, a settings dialog.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import strangers.chat.Adapters.Adapter_EditProfile;
import strangers.chat.R;
import strangers.chat.Utils.DialogBoxUtil;

public class EditProfile_Fragment extends Fragment {

    private Activity activity;
    private Adapter_EditProfile adapterEditProfile;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 100;
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    /**
     * Records that one denial without a rationale has already happened; the next such denial opens
     * the settings dialog.
     */
    private boolean imageAccessAlreadyDenied = false;

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created; registering later, such as from a click, throws.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean result) {
                    if (Boolean.TRUE.equals(result)) {
                        adapterEditProfile.pickImage();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.shouldShowRequestPermissionRationale("android.permission.READ_MEDIA_IMAGES")) {
                        DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && activity.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        DialogBoxUtil.showImageAccessRational(activity, permissionLauncher);
                    } else { // nevershow

                        // The first denial that offers no rationale only sets the flag. A second
                        // one opens the settings dialog, where the user can grant access by hand.
                        if (imageAccessAlreadyDenied)
                            DialogBoxUtil.showGoToSettingsDialog(activity);
                        else
                            imageAccessAlreadyDenied = true;

                    }
                }
            });


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_profile_, container, false);

        RecyclerView rv_EditProfile = view.findViewById(R.id.rv_editProfile);
        if (isAdded()) {
            activity = requireActivity();
            // adapterEditProfile is created only here, so the permission callback and
            // onActivityResult both depend on onCreateView having run while the fragment was
            // attached.
            adapterEditProfile = new Adapter_EditProfile(activity, permissionLauncher);
            LinearLayoutManager llm = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            rv_EditProfile.setLayoutManager(llm);
            rv_EditProfile.setAdapter(adapterEditProfile);
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 1 and RESULT_OK are handled, so cancellations and other
        // codes fall through silently. An OK result without a Uri shows a toast.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri selectedImageUri = data.getData();
                adapterEditProfile.setImage(selectedImageUri);
            } else {
                Toast.makeText(activity, "Error fetching image", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
