/*
 * A bottom sheet dialog fragment that inflates a fixed layout under the bottom sheet theme
 * overlay; it fills in no data and sets no listeners.
 */
package strangers.chat.DialogBox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import strangers.chat.R;

public class BottomSheet_User_Details extends BottomSheetDialogFragment {

    private View bottomSheet;
    private BottomSheetBehavior<View> behavior;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set here, before the dialog is built, for the overlay to take
        // effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlay_Demo_BottomSheetDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.bottom_sheet_user_details, container, false);
    }
}
