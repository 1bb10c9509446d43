/*
 * Drives the swipe screen: after the layout is inflated and the user card is attached, it builds
 * the UI helper and asks SwipeActivityNetworkCalls to load the user's own profile into
 * userProfileDTO, and only that load's callback runs initializeSequence. That sequence asks for
 * notification and coarse location permission, starts location tracking, shows the coin balance
 * and photo, wires the buttons and loads the profiles to swipe. Permission results, location
 * updates and the coin-balance LiveData all write back into the same profile object and views.
 * Results from the account and random chat screens decide whether profiles reload, the matches
 * list opens or the activity finishes.
 */
package strangers.chat.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Activities.User_Account_Activity;
import strangers.chat.DialogBox.BottomSheet_Filter_Swipe_Activity;
import strangers.chat.Interface.ILocationUtil;
import strangers.chat.Interface.IUIChangeSwipeFrag;
import strangers.chat.ListenerInterfaces.ILocationChangeListener;
import strangers.chat.ListenerInterfaces.IReloadProfilesListener;
import strangers.chat.Model.common.RangeFilter;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.Observers.UserCoinBalanceObserver;
import strangers.chat.R;
import strangers.chat.UI.UIChangeSwipeFrag;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.LocationUtil;
import strangers.chat.Utils.UserInfoUtil;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.notification.AppVisibility;

public class Swipe_Fragment extends Fragment {

   public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
   /**
    * Request codes for startActivityForResult; onActivityResult branches on them, and any other
    * code, or a non-OK result from the account screen, finishes the activity.
    */
   private static final int CHECK_PREF_CHANGED = 100;
   private static final int RANDOM_CHAT_MATCH = 200;

   private IReloadProfilesListener reloadProfilesListener;
   private Activity activity;
   private RelativeLayout rl_parentLayout, rl_likeDislike;
   private ShimmerFrameLayout sfl_otherUserProfile;
   private TextView tvShowErrorMessage;
   /**
    * Snapshot of the filters taken when the account screen is opened, compared with the cached
    * profile on return to decide whether to reload.
    */
   private RangeFilter initialRfAge, initialRfDistance;
   private String initialShowMe;
   /**
    * The same AtomicBoolean instance is handed to the profile load in onCreateView and returned by
    * getLogOut, so both sides see one flag.
    */
   private AtomicBoolean logout = new AtomicBoolean(false);
   private ImageView iv_accountPic;
   private CardView cvNativeAd;
   private CardView cv_swipeUserPhoto, cv_swipeUserCard, cv_btnFilter, cv_btnMatch, cv_btnAccount, cv_btnActiveUsers, cv_btnUserDetails;
   /**
    * Static so other code can update the unseen-message badge without a reference to this
    * fragment; each onCreateView points them at the newest view.
    */
   public static CardView cvNumOfUnseenMsg;
   public static TextView tvNumOfUnseenMsg;
   private CoordinatorLayout cv_btnStrangerChat;
   private RelativeLayout rlPremiumPlan;
   private TextView tvCoinBalance;

   private UserProfileDTO userProfileDTO;
   private ILocationUtil locationUtil;
   private IUIChangeSwipeFrag uiChangeSwipeFrag;
   private int randomChatClicks;


   private ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(
           new ActivityResultContracts.RequestPermission(),
           new ActivityResultCallback<Boolean>() {
              @Override
              public void onActivityResult(Boolean isGranted) {
                 // handle permission state.
                 // checks if permission is granted.
                 if(Boolean.FALSE.equals(isGranted)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                       shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
                    }
                 }
              }
           });

   /**
    * Launchers are registered as field initializers because registerForActivityResult must run
    * while the fragment is being initialized, before it is created.
    */
   private ActivityResultLauncher<String> locationPermissionLauncher = registerForActivityResult(
           new ActivityResultContracts.RequestPermission(),
           new ActivityResultCallback<Boolean>() {
              @Override
              public void onActivityResult(Boolean isGranted) {
                 // handle permission state.
                 // checks if permission is granted.
                 if(Boolean.TRUE.equals(isGranted)) {
                    // On grant, network-provider updates start, and the last known location is
                    // read only if the profile has no location yet.
                    locationUtil.locationUsingNetworkProvider();
                    if(userProfileDTO.getLocation() == null)
                       fetchCurrentLocation(null, activity);
                    tvShowErrorMessage.setText("");
                 } else {
                    // A denial where no rationale should be shown leaves the message in place,
                    // since asking again would not show a prompt.
                    if(!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                       tvShowErrorMessage.setText("Location access denied");
                    }
                 }
              }
           });
   /**
    * Handles the combined request from initializeSequence and the re-requests made by the
    * rationale dialogs, which receive this same launcher.
    */
   private ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(
           new ActivityResultContracts.RequestMultiplePermissions(),
           new ActivityResultCallback<Map<String, Boolean>>() {
              @Override
              public void onActivityResult(Map<String, Boolean> isGrantedMap) {
                 // handle permission state.
                 for (String permission : isGrantedMap.keySet()) {
                    // Each permission in the result map is handled on its own, so one denial does
                    // not stop handling of the other.
                    if (Objects.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                       if (Boolean.TRUE.equals(isGrantedMap.get(permission))) {
                          // checks if permission is granted.
                          locationUtil.locationUsingNetworkProvider();
                          // Mirrors the single-permission launcher: start updates, then fill the
                          // location from the last known fix only when none is stored.
                          if(userProfileDTO.getLocation() == null)
                             fetchCurrentLocation(null ,activity);
                          tvShowErrorMessage.setText("");
                       } else {
                          // checks if he has not selected do not ask again option.
                          if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION))
                             DialogBoxUtil.showLocationRational(activity , permissionsLauncher);
                          else {
                             tvShowErrorMessage.setText("Location access denied");
                          }
                       }
                    } else if (Objects.equals(permission, Manifest.permission.POST_NOTIFICATIONS)) {
                       // checks if permission is granted.
                       if(Boolean.FALSE.equals(isGrantedMap.get(permission))) {
                          // The rationale check only applies from Android 13, where notifications
                          // need a runtime permission.
                          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                             // checks if he has not selected do not ask again option
                             if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                                // show rational dialog to allow notification permission.
                                DialogBoxUtil.showNotificationRational(activity, permissionsLauncher);
                             }
                          }
                       }
                    }
                 }
              }
           });
   private static final String TAG = "Swipe_Fragment";


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(R.layout.fragment_swipe_, container, false);
      
      rl_parentLayout = v.findViewById(R.id.parentLayout);
      cv_swipeUserPhoto = v.findViewById(R.id.cv_mainInfo);
      iv_accountPic = v.findViewById(R.id.iv_profilePic);
      cv_swipeUserCard = v.findViewById(R.id.cv_otherUser);
      rl_likeDislike = v.findViewById(R.id.rl_likeDislike);
      cv_btnFilter = v.findViewById(R.id.cv_btnFilter);
      cv_btnMatch = v.findViewById(R.id.cv_btnMsg);
      cv_btnAccount = v.findViewById(R.id.cv_btnAccount);
      cv_btnUserDetails = v.findViewById(R.id.cv_btnUserDetails);
      cv_btnActiveUsers = v.findViewById(R.id.cv_btnActiveUsers);

      // The shimmer keeps running until getSwipeUserProfiles receives it in initializeSequence.
      sfl_otherUserProfile = v.findViewById(R.id.sfl_otherUserProfile);
      tvShowErrorMessage = v.findViewById(R.id.tvShowErrorMessage);
      // starts shimmer while data is loading.
      sfl_otherUserProfile.startShimmerAnimation();

      cv_btnStrangerChat = v.findViewById(R.id.cv_btnStrangerChat);
      tvNumOfUnseenMsg = v.findViewById(R.id.tvNumOfUnseenMsg);
      cvNumOfUnseenMsg = v.findViewById(R.id.cvNumOfUnseenMsg);
      cvNativeAd = v.findViewById(R.id.native_ad_container);

      rlPremiumPlan = v.findViewById(R.id.rlPremiumPlan);
      tvCoinBalance = v.findViewById(R.id.tvCoin);

      // Starts empty; the profile load in the posted runnable fills it before initializeSequence
      // reads it.
      userProfileDTO = new UserProfileDTO();

      // Captured once and reused by every callback, so callbacks that fire later still have a
      // context to work with.
      activity = requireActivity();

      // post defers the work until the card is attached, typically after its first layout pass, so
      // UIChangeSwipeFrag receives views that have been measured.
      cv_swipeUserCard.post(new Runnable() {
         @Override
         public void run() {
            uiChangeSwipeFrag = new UIChangeSwipeFrag(tvCoinBalance, tvShowErrorMessage, cv_swipeUserCard, cv_swipeUserPhoto, rl_likeDislike, rl_parentLayout, activity);

            // initializeSequence runs from the load's callback rather than here because it reads
            // the coin balance and photo from the loaded profile.
            SwipeActivityNetworkCalls.getUserProfileAndInitializeSequence(activity, userProfileDTO, logout, new Runnable() {
               @Override
               public void run() {
                  initializeSequence();
               }
            });
         }
      });

      return v;
   }

   /**
    * Nothing is set up unless the cached own profile exists: no permission prompt, listeners or
    * profile list.
    */
   private void initializeSequence() {
      if(userProfileDTO != null && InMemoryCache.myself != null) {
         // Both permissions are asked in one prompt; the outcome arrives in permissionsLauncher.
         permissionsLauncher.launch(new String[] { Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION  });


         // Location changes are written to the profile only while the fragment is attached, since
         // updates can arrive after it leaves its activity.
         locationUtil = new LocationUtil(activity, new ILocationChangeListener() {
            @Override
            public void onLocationChange(Location location) {
               if(isAdded())
                  UserInfoUtil.updateUserLocationInfo(location, userProfileDTO, activity);
            }
         });

         // set coin balance
         tvCoinBalance.setText(String.valueOf(userProfileDTO.getCoinBalance().getCoins()));

         // Uses userProfileDTO as filled by the profile load above.
         ViewUtil.setMainPhoto(activity, iv_accountPic, userProfileDTO);

         UserInfoUtil.setAgeNDistanceRangeIfNotInitialized(activity, userProfileDTO);

         // If permission was granted earlier the location is read now; otherwise the permission
         // callbacks do it after the user answers.
         if(isLocationPermissionAllowed())
            fetchCurrentLocation(null, activity);

         // Listeners are attached only here, so buttons do nothing until the own profile has
         // loaded.
         setListeners();

         // First load: the shimmer layout is passed in and the reload flag is false, unlike the
         // reloads from the filter sheet and account screen.
         SwipeActivityNetworkCalls.getSwipeUserProfiles(activity, uiChangeSwipeFrag, tvShowErrorMessage, sfl_otherUserProfile, false);
      }
   }

   @Override
   public void onResume() {
      // The posted random number is only a trigger; the observer in setListeners ignores it and
      // reads the balance from InMemoryCache.myself.
      super.onResume();

      // hide the top ad view again.
      ((SwipeActivity)activity).setRlAdViewTopInvisible();
      // set coins balance
      UserCoinBalanceObserver.getInstance().getObserver().postValue(new Random().nextInt());
   }

   @Override
   public void onDestroyView() {
      // The location updates that initializeSequence started for this view end with it; a new
      // view starts them again.
      if(locationUtil != null) locationUtil.removeLocationUpdates();
      super.onDestroyView();
   }

   // checks if location permission is given during app's run.
   private void fetchCurrentLocation(Location location, Activity activity)  {
      // before fragment loads onDestroyView this function is called so added a null check.
      if(!isAdded() || activity == null)
         return;

      // Returns silently without permission; the permission callbacks call this again once access
      // is granted.
      if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
         return;

      if(location == null) {
         // The cheapest source is tried first; when no last known fix exists, fused location is
         // requested instead.
         location = locationUtil.getLastKnowLocationUsingBestProvider();
         if(location != null) {
            // before fragment loads onDestroyView this function is called so added a null check.
            if(isAdded())
               UserInfoUtil.updateUserLocationInfo(location, userProfileDTO, activity);

         }
         else {
            locationUtil.locationUsingFusedLocation();
         }
      }

      // Clears any earlier error text once permission is confirmed and a lookup has been made or
      // requested.
      tvShowErrorMessage.setText("");
   }

   private void setListeners() {

      // Observing with the view lifecycle owner removes the observer when the view is destroyed,
      // so a new view does not stack observers. The balance grows to 1.5x over 300 ms, then the
      // text is updated and shrinks back over 200 ms; if the cached profile or balance is null the
      // text stays enlarged.
      tvCoinBalance.post(() -> UserCoinBalanceObserver.getInstance().getObserver().observe(getViewLifecycleOwner(), new Observer<Integer>() {
         @Override
         public void onChanged(Integer coins) {
            // animate change of coin balance.
            tvCoinBalance.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300)
                  .withEndAction(new Runnable() {
                     @Override
                     public void run() {
                        if(InMemoryCache.myself != null && InMemoryCache.myself.getCoinBalance() != null) {
                           tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
                           tvCoinBalance.animate().scaleX(1f).scaleY(1f).setDuration(200);
                        }
                     }
                  });
         }
      }));

      // Screens opened from here are added, not replaced, on fl_fragment_swipe with a back-stack
      // entry, so this fragment stays underneath and back returns to it.
      rlPremiumPlan.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Fragment fragment = new PremiumPlanFragment();
            ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, fragment, "fragment_premiumPlan").addToBackStack(null).commit();
         }
      });

      // Passed to the filter sheet; reloads with the reload flag true and no shimmer, the same
      // call used after account changes.
      reloadProfilesListener = new IReloadProfilesListener() {
         @Override
         public void reloadGetSwipeProfiles() {
            SwipeActivityNetworkCalls.getSwipeUserProfiles(activity, uiChangeSwipeFrag, tvShowErrorMessage, null, true);
         }
      };

      cv_btnStrangerChat.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The flag is set before leaving for another activity.
            AppVisibility.isSwipeActivityVisible = true;
            Intent intent = new Intent(activity, RandomChatActivity.class);
            startActivityForResult(intent, RANDOM_CHAT_MATCH);
         }
      });

      cv_btnFilter.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            BottomSheet_Filter_Swipe_Activity bsdFragment = new BottomSheet_Filter_Swipe_Activity(reloadProfilesListener);
            bsdFragment.show(((AppCompatActivity)activity).getSupportFragmentManager(), "BottomSheetDialog");
         }
      });

      cv_btnMatch.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Fragment fragment = new AllMatchesFragment();
            ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, fragment, "fragment_match").addToBackStack(null).commit();
         }
      });

      cv_btnAccount.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The snapshot is taken only when all four values exist, and new RangeFilter objects
            // are built, so the snapshot is a separate pair of objects from the cached filters.
            if(InMemoryCache.myself != null && InMemoryCache.myself.getAgeRangeFilter() != null && InMemoryCache.myself.getDistanceRangeFilter() != null && InMemoryCache.myself.getShowMe() != null) {
               initialRfAge = new RangeFilter(InMemoryCache.myself.getAgeRangeFilter().getLower(), InMemoryCache.myself.getAgeRangeFilter().getUpper());
               initialRfDistance = new RangeFilter(InMemoryCache.myself.getDistanceRangeFilter().getLower(), InMemoryCache.myself.getDistanceRangeFilter().getUpper());
               initialShowMe = InMemoryCache.myself.getShowMe().toString();
            }
            AppVisibility.isSwipeActivityVisible = true;
            Intent intent = new Intent(activity, User_Account_Activity.class);
            startActivityForResult(intent, CHECK_PREF_CHANGED);
         }
      });

      cv_btnActiveUsers.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Fragment fragment = new Fragment_OnlineUsers();
            ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, fragment, "fragment_onlineUsers").addToBackStack(null).commit();
         }
      });

      cv_btnUserDetails.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Opens the details screen for the user's own cached profile, with an empty string as
            // the second argument.
            Fragment fragment = new UserDetails_Fragment(InMemoryCache.myself, "");
            ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, fragment, "fragment_userDetails").addToBackStack(null).commit();
         }
      });
   }

   /**
    * Reads the activity field, so it is meaningful only after onCreateView has set it.
    */
   public boolean isLocationPermissionAllowed() {
      return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Reload happens only when show-me or any of the four bounds differ; for example, age 18–30
      // before and 18–35 after differ in the upper bound, so profiles reload, while unchanged
      // values skip the network call.
      if(requestCode == CHECK_PREF_CHANGED && resultCode == Activity.RESULT_OK) {
         // if preferences have changed get users again.
         if(InMemoryCache.myself != null && (!initialShowMe.equals(InMemoryCache.myself.getShowMe().toString()) || !initialRfAge.getLower().equals(InMemoryCache.myself.getAgeRangeFilter().getLower()) || !initialRfAge.getUpper().equals(InMemoryCache.myself.getAgeRangeFilter().getUpper()) || !initialRfDistance.getLower().equals(InMemoryCache.myself.getDistanceRangeFilter().getLower()) || !initialRfDistance.getUpper().equals(InMemoryCache.myself.getDistanceRangeFilter().getUpper())))
            SwipeActivityNetworkCalls.getSwipeUserProfiles(activity, uiChangeSwipeFrag, tvShowErrorMessage, null, true);
      } else if(requestCode == RANDOM_CHAT_MATCH) {
         // A non-OK result from random chat does nothing and stays on this screen.
         if(resultCode == Activity.RESULT_OK) {
            // a match was made in random chat, so show the matches.
            Fragment fragment = new AllMatchesFragment();
            ((AppCompatActivity)activity).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe, fragment, "fragment_match").addToBackStack(null).commit();

         }
      } else {
         // called when user logs out from user account activity.
         activity.finish();
      }
   }

   /**
    * Returns the shared flag itself, not a copy, so changes made by the profile load are visible
    * to the caller.
    */
   public AtomicBoolean getLogOut() {
      return logout;
   }
}
