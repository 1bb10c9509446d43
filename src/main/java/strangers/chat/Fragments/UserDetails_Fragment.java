/*
 * Shows one user's profile screen: a photo pager on top, a draggable bottom sheet with a detail
 * list, and, depending on who is shown, an edit button, a like/dislike/super-like/direct-message
 * panel or an unmatch entry in an overflow menu. onCreateView inflates and binds the views, fills
 * them through setUserDetails, attaches the handlers in setListeners, and defers the
 * size-dependent setImageParams and setBottomSheetParams until after layout. A shimmer placeholder
 * covers the content for 300 ms before the real layout is shown. Report, block and the swipe
 * actions go to the ILikeDislikeListener when one was given and otherwise call
 * SwipeActivityNetworkCalls or DialogBoxUtil directly, passing ivStamp and a fragment tag.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import strangers.chat.Adapters.Adapter_User_Details;
import strangers.chat.ListenerInterfaces.ILikeDislikeListener;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.R;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

/**
 * Built with one of three constructors; the fields they set (userProfileDTO, matchId,
 * likeDislikeListener) decide which controls appear and where the actions are sent.
 */
public class UserDetails_Fragment extends Fragment {

    private ImageView iv_userImage, ivStamp, ivDirectMsg;
    private ImageView ivCollapseExpand;
    private RelativeLayout rl_parentLayout, rl_bgExtendedBottomSheet;
    private RelativeLayout rl_btnLikeDislike;
    private RelativeLayout rl_leftArrow;
    private RelativeLayout rl_rightArrow;
    private RelativeLayout rl_bottomSheetLayout;
    private CardView cv_btnEdit, cv_btnLike, cv_btnDislike, cv_btnSuperLike, cvBtnDirectMsg, cvBtnCollapseExpand;
    private TextView tv_nameNAge, tv_location, tv_distance;
    private RecyclerView rv_userDetails;
    private Activity activity;
    private ShimmerFrameLayout sfl_userDetails;
    /**
     * Set in onCreateView from the sheet view, but its peek height is only set later in
     * setBottomSheetParams, once the parent has a measured height.
     */
    private BottomSheetBehavior<View> behavior;
    private LinearLayout ll_numPhotoIndicator, llDirectMsg;

    /**
     * cv_overFlowMenu is the button and rl_overflowMenuLayout the popup it toggles; the touch
     * listeners close that popup on taps outside it.
     */
    private CardView cv_overFlowMenu;
    private RelativeLayout rl_overflowMenuLayout;
    /**
     * Profile being shown; when null, as with the no-arg constructor, setUserDetails binds nothing
     * and the photo arrows stay hidden.
     */
    private UserProfileDTO userProfileDTO;
    private LinearLayout ll_report, ll_block, ll_unMatch;
    private CoordinatorLayout cl_bottomSheetLayoutParent;
    private static final String TAG = "UserDetails_Fragment";
    /**
     * Non-empty only when opened for an existing match; that switches setUserDetails to matched
     * mode and is the id sent by the unmatch action.
     */
    private String matchId;
    private ImageView iv_btnBack;
    private View viewLastLine, viewFirstLine;

    /**
     * Leaves the profile, matchId and listener all null, so no profile data is bound and actions
     * use the direct fallbacks.
     */
    public UserDetails_Fragment() {
    }

    /**
     * Used when the caller wants the action buttons routed back to it instead of being sent from
     * here; matchId stays null, so the like panel is offered.
     */
    public UserDetails_Fragment(UserProfileDTO userProfileDTO, ILikeDislikeListener likeDislikeListener) {
        this.userProfileDTO = userProfileDTO;
        this.likeDislikeListener = likeDislikeListener;
    }

    /**
     * Null unless set by the listener constructor; each action handler checks it and falls back to
     * a direct network call or dialog when it is null.
     */
    private ILikeDislikeListener likeDislikeListener;

    /**
     * Used for a matched profile; the listener stays null, so report, block and the swipe buttons
     * call SwipeActivityNetworkCalls and DialogBoxUtil directly.
     */
    public UserDetails_Fragment(UserProfileDTO userProfileDTO, String matchId) {
        this.userProfileDTO = userProfileDTO;
        this.matchId = matchId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details_, container, false);

        //inits
        rl_parentLayout = view.findViewById(R.id.rl_mainLayout);
        iv_userImage = view.findViewById(R.id.iv_userImage);
        // Passed to every fallback network or dialog call below; what those helpers do with it is
        // decided inside them.
        ivStamp = view.findViewById(R.id.ivStamp);
        ivDirectMsg = view.findViewById(R.id.ivDirectMsgIcon);
        rl_bgExtendedBottomSheet = view.findViewById(R.id.rl_bgForExtendedBottomSheet);
        ll_numPhotoIndicator = view.findViewById(R.id.ll_num_photo_indicator);
        cl_bottomSheetLayoutParent = view.findViewById(R.id.cl_bottomSheetLayoutParent);
        rv_userDetails = view.findViewById(R.id.rv_userDetails);
        iv_btnBack = view.findViewById(R.id.iv_btnBack);
        rl_leftArrow = view.findViewById(R.id.rl_leftArrow);
        rl_rightArrow = view.findViewById(R.id.rl_rightArrow);
        tv_nameNAge = view.findViewById(R.id.tv_nameNAge);
        tv_location = view.findViewById(R.id.tv_locationName);
        tv_distance = view.findViewById(R.id.tv_userDistance);
        cv_btnEdit = view.findViewById(R.id.cv_btnEdit);
        cv_btnLike = view.findViewById(R.id.cv_like);
        cv_btnDislike = view.findViewById(R.id.cv_dislike);
        cv_btnSuperLike = view.findViewById(R.id.cvSuperLike);
        cvBtnDirectMsg = view.findViewById(R.id.cvDirectMsg);
        cvBtnCollapseExpand = view.findViewById(R.id.cvBtnCollapseExpand);
        ivCollapseExpand = view.findViewById(R.id.ivCollapseExpand);
        cv_overFlowMenu = view.findViewById(R.id.cv_popUp);
        ll_report = view.findViewById(R.id.ll_report);
        ll_block = view.findViewById(R.id.ll_block);
        ll_unMatch = view.findViewById(R.id.ll_unMatch);
        llDirectMsg = view.findViewById(R.id.llDirectMessage);
        rl_overflowMenuLayout = view.findViewById(R.id.rl_overflowMenuLayout);
        viewLastLine = view.findViewById(R.id.lastLine);
        viewFirstLine = view.findViewById(R.id.firstLine);
        sfl_userDetails = view.findViewById(R.id.sfl_userDetail);

        rl_btnLikeDislike = view.findViewById(R.id.rl_likeNDislike);
        // Puts the pivot at the panel's bottom edge so the scaleY animations grow and shrink it
        // from the bottom; posted because the measured height is still zero before the first
        // layout pass.
        rl_btnLikeDislike.post(() -> rl_btnLikeDislike.setPivotY(rl_btnLikeDislike.getMeasuredHeight()));
        rl_bottomSheetLayout = view.findViewById(R.id.bottomSheet);
        behavior = BottomSheetBehavior.from(rl_bottomSheetLayout);

        // The shimmer runs while the content is prepared and is stopped by the delayed runnable
        // below.
        sfl_userDetails.startShimmerAnimation();

        // Kept in a field because every listener and helper uses it as context, and some cast it
        // to AppCompatActivity for fragment transactions.
        activity = requireActivity();

        if (isAdded()) {
            // Posted so it runs after layout, when rl_parentLayout.getHeight() returns the real
            // height that both size calculations divide; run immediately it would read zero.
            rl_parentLayout.post(new Runnable() {
                @Override
                public void run() {
                    setImageParams();
                    setBottomSheetParams();
                }
            });

            // The adapter gets the same profile object, so the detail list and the header show the
            // same data.
            Adapter_User_Details details = new Adapter_User_Details(activity, userProfileDTO);
            LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);

            rv_userDetails.setLayoutManager(manager);
            rv_userDetails.setAdapter(details);

            setUserDetails();
            // setListeners also reads the image list to decide whether the photo arrows appear at
            // all.
            setListeners();

            // A fixed 300 ms delay, not tied to any loading: the shimmer is swapped for the
            // content at that time regardless of what has finished.
            rl_parentLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sfl_userDetails.stopShimmerAnimation();
                    sfl_userDetails.setVisibility(View.GONE);
                    rl_parentLayout.setVisibility(View.VISIBLE);
                }
            }, 300);
        }

        return view;
    }

    /**
     * Binds the header and picks the visible controls in three modes: own profile, matched profile
     * (matchId non-empty) or a profile still to be swiped. InMemoryCache.myself and the profile's
     * user id are dereferenced, so both must be non-null.
     */
    private void setUserDetails() {
        if (userProfileDTO != null) {
            //set the edit button and overflow menu
            if (userProfileDTO.getUserId().equals(InMemoryCache.myself.getUserId())) { //it's myself
                // Own profile: edit button only, with no distance, no like panel or its toggle,
                // and no overflow menu.
                cv_btnEdit.setVisibility(View.VISIBLE);
                tv_distance.setVisibility(View.GONE);
                cvBtnCollapseExpand.setVisibility(View.GONE);
                rl_btnLikeDislike.setVisibility(View.GONE);
                cv_overFlowMenu.setVisibility(View.GONE);
            } else {
                cv_btnEdit.setVisibility(View.GONE);
                tv_distance.setVisibility(View.VISIBLE);
                cv_overFlowMenu.setVisibility(View.VISIBLE);

                if (matchId != null && !matchId.isEmpty()) { //matched
                    // Matched: the unmatch entry and its divider line are shown, and the like
                    // panel and its toggle are hidden, so no swipe action can be sent for this
                    // profile from here.
                    ll_unMatch.setVisibility(View.VISIBLE);
                    viewLastLine.setVisibility(View.VISIBLE);
                    //set other user specific views
                    cvBtnCollapseExpand.setVisibility(View.GONE);
                    rl_btnLikeDislike.setVisibility(View.GONE);
                } else {
                    ll_unMatch.setVisibility(View.GONE);
                    viewLastLine.setVisibility(View.GONE);
                    //set other user specific views
                    cvBtnCollapseExpand.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps its space; the toggle expands it later and
                    // reads scaleY, not visibility, to know its state.
                    rl_btnLikeDislike.setVisibility(View.INVISIBLE);
                }
            }

            // The direct-message entry, its icon and the divider above it appear only when the
            // like carries a message and its source is DIRECT_MESSAGE, so getLikeDTO() is non-null
            // whenever llDirectMsg is shown.
            if (userProfileDTO.getLikeDTO() != null && userProfileDTO.getLikeDTO().getMessage() != null &&
                    userProfileDTO.getLikeDTO().getType() == SourceType.DIRECT_MESSAGE) {
                //has a direct msg
                ivDirectMsg.setVisibility(View.VISIBLE);
                llDirectMsg.setVisibility(View.VISIBLE);
                viewFirstLine.setVisibility(View.VISIBLE);
            } else {
                ivDirectMsg.setVisibility(View.GONE);
                llDirectMsg.setVisibility(View.GONE);
                viewFirstLine.setVisibility(View.GONE);
            }

            //set photo
            if (userProfileDTO.getImageUrls() != null) {
                // The indicator starts at index 0, matching the starting value of currentImagePos
                // in setListeners.
                ViewUtil.setPhotoIndicator(activity, ll_numPhotoIndicator, userProfileDTO.getImageUrls().size(), 0);
            }
            ViewUtil.setMainPhoto(activity, iv_userImage, userProfileDTO);
            // If either name or age is null the text is left as the layout set it.
            if (userProfileDTO.getName() != null && userProfileDTO.getAge() != null) {
                tv_nameNAge.setText(userProfileDTO.getName() + ", " + userProfileDTO.getAge());
            }

            if (userProfileDTO.getLocation() != null) {
                String city = userProfileDTO.getLocation().getCity();
                String state = userProfileDTO.getLocation().getState();
                String country = userProfileDTO.getLocation().getCountry();
                String locationStr = "";
                // Picks the fullest combination of non-empty parts: city, state and country, then
                // city and country, then state and country, else the country value as it is. E.g.
                // city "A", empty state and country "C" give "A, C".
                if (city != null && !city.isEmpty() && state != null && !state.isEmpty() && country != null && !country.isEmpty())
                    locationStr = city + ", " + state + ", " + country;
                else if (city != null && !city.isEmpty() && country != null && !country.isEmpty())
                    locationStr = city + ", " + country;
                else if (state != null && !state.isEmpty() && country != null && !country.isEmpty())
                    locationStr = state + ", " + country;
                else
                    locationStr = country;
                tv_location.setText(locationStr);
            } else {
                tv_location.setText("Location unknown");
            }

            // A distance needs both locations and both coordinate sets; if any is missing the
            // distance text is hidden.
            if (userProfileDTO.getLocation() != null && InMemoryCache.myself.getLocation() != null &&
                    userProfileDTO.getLocation().getCoordinates() != null && InMemoryCache.myself.getLocation().getCoordinates() != null) {
                if (userProfileDTO.getLocation() != null && InMemoryCache.myself.getLocation() != null) {
                    Double distance = MeasureUtils.distance(InMemoryCache.myself.getLocation().getCoordinates(), userProfileDTO.getLocation().getCoordinates());
                    // Exactly 0 shows "few meters away"; above 10 the value is truncated by
                    // intValue, e.g. 12.9 gives "12 km away"; otherwise one decimal is kept, e.g.
                    // 3.46 gives "3.5 km away", with the default locale's decimal separator.
                    if (distance.floatValue() == 0) {
                        tv_distance.setText("few meters away");
                    } else if (distance.floatValue() > 10) {
                        tv_distance.setText(distance.intValue() + " km away");
                    } else {
                        tv_distance.setText(String.format("%.1f", distance.floatValue()) + " km away");
                    }
                }
            } else {
                tv_distance.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attaches every click and touch handler; the arrow handlers are added only when the profile
     * has more than one image at the time this runs.
     */
    private void setListeners() {
        cvBtnCollapseExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanded or collapsed state is read from scaleY, not visibility: 0 means
                // collapsed, as the layout starts it.
                if (rl_btnLikeDislike.getScaleY() == 0) {
                    rl_btnLikeDislike.setVisibility(View.VISIBLE);
                    // Overshoots to 1.2 and then settles to 1 for a bounce; the icon turns by -180
                    // here and +180 on collapse, so each expand and collapse pair returns it to
                    // its start angle.
                    rl_btnLikeDislike.animate().scaleY(1.2f).alpha(1.0f).setDuration(300).withEndAction(
                            () -> rl_btnLikeDislike.animate().scaleY(1f).setDuration(200));
                    ivCollapseExpand.animate().rotationBy(-180).setDuration(300);
                } else {
                    // Visibility switches to INVISIBLE only after the shrink ends, so the fade
                    // stays visible while it runs.
                    rl_btnLikeDislike.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).withEndAction(
                            () -> rl_btnLikeDislike.setVisibility(View.INVISIBLE));
                    ivCollapseExpand.animate().rotationBy(180).setDuration(300);
                }
            }
        });

        // A touch outside the open overflow menu closes it and is consumed; raw screen coordinates
        // are compared with the menu's global visible rect, which is in the same screen space.
        // Other touches pass on.
        rl_parentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                rl_overflowMenuLayout.getGlobalVisibleRect(rect);
                if (rl_overflowMenuLayout.getVisibility() == View.VISIBLE && !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    rl_overflowMenuLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // Same outside-tap dismissal for touches that land on the detail list.
        rv_userDetails.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect rect = new Rect();
                rl_overflowMenuLayout.getGlobalVisibleRect(rect);
                if (rl_overflowMenuLayout.getVisibility() == View.VISIBLE && !rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    rl_overflowMenuLayout.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        iv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });

        cv_overFlowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain toggle; taps elsewhere close the menu through the touch listeners above.
                if (rl_overflowMenuLayout.getVisibility() == View.VISIBLE) {
                    rl_overflowMenuLayout.setVisibility(View.GONE);
                } else {
                    rl_overflowMenuLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        llDirectMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_overflowMenuLayout.setVisibility(View.GONE);
                // Closes the menu, then shows the stored message; getLikeDTO() is non-null here
                // because this entry is only shown when the like has a direct message.
                DialogBoxUtil.showMessageFromOtherUser(activity, userProfileDTO.getLikeDTO().getMessage());
            }
        });

        cv_btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the content of fl_fragment_swipe and adds to the back stack, so Back
                // returns to this profile; the hosting activity's layout must contain that
                // container.
                EditProfile_Fragment fragment = new EditProfile_Fragment();
                ((AppCompatActivity) activity).getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_fragment_swipe, fragment, "fragment_editProfile")
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Arrows and their handlers exist only for two or more images; with one or none both
        // arrows stay hidden.
        if (userProfileDTO != null && userProfileDTO.getImageUrls() != null && userProfileDTO.getImageUrls().size() > 1) {
            // A one-element array so both anonymous listeners can change the same index, which a
            // captured local int cannot be. Arrow visibility keeps it in range: left is hidden at
            // 0 and right at the last index. With three images: start 0, right gives 1 (both
            // shown), right gives 2 (right hidden), left gives 1.
            final int[] currentImagePos = {0};
            rl_rightArrow.setVisibility(View.VISIBLE);
            rl_leftArrow.setVisibility(View.INVISIBLE);
            rl_leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentImagePos[0]--;
                    if (currentImagePos[0] == 0) { //first photo
                        rl_rightArrow.setVisibility(View.VISIBLE);
                        rl_leftArrow.setVisibility(View.INVISIBLE);
                    } else if (currentImagePos[0] == userProfileDTO.getImageUrls().size() - 1) { //last photo
                        rl_rightArrow.setVisibility(View.INVISIBLE);
                        rl_leftArrow.setVisibility(View.VISIBLE);
                    } else { //other photos
                        rl_rightArrow.setVisibility(View.VISIBLE);
                        rl_leftArrow.setVisibility(View.VISIBLE);
                    }
                    ViewUtil.setPhotoIndicator(activity, ll_numPhotoIndicator, userProfileDTO.getImageUrls().size(), currentImagePos[0]);
                    // Loads with the application context, so the Glide request follows the app's
                    // lifecycle rather than this fragment's.
                    Glide.with(activity.getApplicationContext()).load(DataUtil.getUrlAtPosition(userProfileDTO.getImageUrls(),
                            currentImagePos[0])).centerCrop().into(iv_userImage);
                }
            });

            rl_rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentImagePos[0]++;
                    if (currentImagePos[0] == 0) { //first photo
                        rl_rightArrow.setVisibility(View.VISIBLE);
                        rl_leftArrow.setVisibility(View.INVISIBLE);
                    } else if (currentImagePos[0] == userProfileDTO.getImageUrls().size() - 1) { //last photo
                        rl_rightArrow.setVisibility(View.INVISIBLE);
                        rl_leftArrow.setVisibility(View.VISIBLE);
                    } else { //other photos
                        rl_rightArrow.setVisibility(View.VISIBLE);
                        rl_leftArrow.setVisibility(View.VISIBLE);
                    }
                    ViewUtil.setPhotoIndicator(activity, ll_numPhotoIndicator, userProfileDTO.getImageUrls().size(), currentImagePos[0]);
                    Glide.with(activity.getApplicationContext()).load(DataUtil.getUrlAtPosition(userProfileDTO.getImageUrls(),
                            currentImagePos[0])).centerCrop().into(iv_userImage);
                }
            });
        } else {
            rl_leftArrow.setVisibility(View.INVISIBLE);
            rl_rightArrow.setVisibility(View.INVISIBLE);
        }

        // Report, block and the swipe buttons below follow one pattern: with a listener the caller
        // handles the action; without one this fragment calls the network or dialog helper itself
        // with ivStamp and the tag "fragment_userDetails".
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_overflowMenuLayout.setVisibility(View.GONE);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.report();
                } else {
                    DialogBoxUtil.showReportDialogBox(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });

        ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_overflowMenuLayout.setVisibility(View.GONE);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.block();
                } else {
                    SwipeActivityNetworkCalls.block(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });

        ll_unMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_overflowMenuLayout.setVisibility(View.GONE);
                // Always sent directly with matchId; this entry is visible only in matched mode,
                // where matchId is non-empty.
                SwipeActivityNetworkCalls.unMatch(activity, matchId, ivStamp);
            }
        });

        cv_btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action button collapses the panel and turns the icon by +180 before
                // sending, like the toggle's collapse branch, so once the animation ends scaleY is
                // 0 and the next toggle tap expands again.
                rl_btnLikeDislike.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).withEndAction(
                        () -> rl_btnLikeDislike.setVisibility(View.INVISIBLE));
                ivCollapseExpand.animate().rotationBy(180).setDuration(300);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.like();
                } else {
                    SwipeActivityNetworkCalls.swipeRight(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });

        cv_btnDislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_btnLikeDislike.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).withEndAction(
                        () -> rl_btnLikeDislike.setVisibility(View.INVISIBLE));
                ivCollapseExpand.animate().rotationBy(180).setDuration(300);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.dislike();
                } else {
                    SwipeActivityNetworkCalls.swipeLeft(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });

        cv_btnSuperLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_btnLikeDislike.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).withEndAction(
                        () -> rl_btnLikeDislike.setVisibility(View.INVISIBLE));
                ivCollapseExpand.animate().rotationBy(180).setDuration(300);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.superLike();
                } else {
                    SwipeActivityNetworkCalls.swipeSuperLike(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });

        cvBtnDirectMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_btnLikeDislike.animate().scaleY(0.0f).alpha(0.0f).setDuration(300).withEndAction(
                        () -> rl_btnLikeDislike.setVisibility(View.INVISIBLE));
                ivCollapseExpand.animate().rotationBy(180).setDuration(300);
                if (likeDislikeListener != null) { //call back to the calling component
                    likeDislikeListener.directMessage();
                } else {
                    DialogBoxUtil.showDirectMsgDialog(activity, userProfileDTO, ivStamp, "fragment_userDetails");
                }
            }
        });
    }

    /**
     * Runs after layout. Peek height is a third of the parent height plus 24 times
     * MeasureUtils.dpToPx; the third uses integer division, e.g. 1800 px gives 600 and 1801 px
     * also gives 600, and the sum is cut to an int.
     */
    private void setBottomSheetParams() {
        behavior.setPeekHeight((int) (rl_parentLayout.getHeight() / 3 + (MeasureUtils.dpToPx * 24)));
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Recomputed on every collapse so the peek follows the parent's current height,
                // and the dimming background is cleared.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setPeekHeight((int) (rl_parentLayout.getHeight() / 3 + (MeasureUtils.dpToPx * 24)));
                    rl_bgExtendedBottomSheet.setAlpha(0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Gap between the sheet's y and its coordinator parent's y, which shrinks as the
                // sheet is dragged up.
                float diffY = rl_bottomSheetLayout.getY() - cl_bottomSheetLayoutParent.getY();
                if (diffY < 20) { //range is 20
                    // Below a gap of 20 the background is shown at 1 - diffY/100, so 0 gives 1, 10
                    // gives 0.9 and 19 gives 0.81; from 20 up it is hidden, so alpha drops from
                    // about 0.8 straight to 0.
                    rl_bgExtendedBottomSheet.setAlpha(1 - diffY / 100);
                } else {
                    rl_bgExtendedBottomSheet.setAlpha(0);
                }
            }
        });
    }

    /**
     * Called from the post in onCreateView after layout. Sizes the main photo to two thirds of the
     * parent height with integer arithmetic, e.g. 1800 px gives 1200 and 1000 px gives 666.
     */
    public void setImageParams() {
        int height = rl_parentLayout.getHeight();

        //two thirds of the parent height
        height = (height * 2) / 3;
        // New params replace the image's existing layout params, so any margins or layout rules on
        // the old params are not carried over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        iv_userImage.setLayoutParams(layoutParams);
    }
}
