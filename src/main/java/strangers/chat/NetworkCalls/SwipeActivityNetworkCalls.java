/*
 * Runs the swipe screen's server calls and the card, stamp and ad animations that follow them.
 * Most network methods submit a Runnable to the shared thread pool, make a blocking APIService
 * call there, then use runOnUiThread to act on the reply: a code containing "200" succeeds,
 * exactly "401" logs out, and anything else, a null reply included, shows an error. Shared state
 * lives in InMemoryCache: the signed-in user, the cached swipe profiles and the match lists read
 * by observers. Actions on the swipe card chain a stamp animation, a card slide and
 * changeInUISequence, while actions on the details screen stamp an ImageView and pop the back
 * stack.
 */
package strangers.chat.NetworkCalls;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.Interface.IUIChangeSwipeFrag;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.BlockAction;
import strangers.chat.Model.BlockedUserRequest;
import strangers.chat.Model.GetUserProfileResponse;
import strangers.chat.Model.MatchResponse;
import strangers.chat.Model.ReportUserRequest;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.SwipeRequest;
import strangers.chat.Model.SwipeResponse;
import strangers.chat.Model.SwipeType;
import strangers.chat.Model.SwipeUserProfileResponse;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.UIObjects.SwipeFragObject;
import strangers.chat.Observers.AllMatchesFragObserver;
import strangers.chat.Observers.UnseenMsgObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.monetisation.impl.AdServiceImpl;
import strangers.chat.monetisation.model.AdConstant;
import strangers.chat.socket.AllSocketEvents;

public class SwipeActivityNetworkCalls {
    private static final String TAG = "SwipeActivityNetworkCalls";

    //This function:
        //gets all my matches
        //Separates the matches into two lists. One for messaging, one for just viewing matches
        //Updates the current messages in peer's phone to mark it as DELIVERED
        //Notifies the observers that the match lists have changed
    public static void getMatchesForUser(final Activity activity) {
        // The reply is fetched on the pool, and the lists on screen are reset and refilled on the
        // UI thread, so an adapter never sees them change while it draws them.
        final MatchResponse[] reply = new MatchResponse[1];
        // Runs on the UI thread once the pool task below has stored the reply. It clears both
        // match lists and likedByProfiles before anything else, so a failed or logged-out fetch
        // leaves them empty rather than stale.
        Runnable task_getNewMatches = new Runnable() {
            @Override
            public void run() {
                //reset old lists
                InMemoryCache.localMatchDTO.getNewMatchesList().clear();
                InMemoryCache.localMatchDTO.getOldMatchesList().clear();
                InMemoryCache.likedByProfiles.clear();

                // Filled by the pool task before runOnUiThread posts this runnable, so it is
                // already set when read here. It is null when APIService.getMatches returned
                // nothing.
                MatchResponse matchResponse = reply[0];

                // Checked after the clear, so with no signed-in user the lists stay empty and no
                // observer is told.
                if (InMemoryCache.myself == null)
                    return;

                // Uses contains rather than equals, so a code such as "200.12.002" also counts as
                // success here.
                if (matchResponse != null && matchResponse.getCode().contains("200") && matchResponse.getMatchList() != null){
                    InMemoryCache.likedByProfiles.addAll(matchResponse.getLikedByProfiles());

                    // Tracks match IDs already sorted. Example: IDs A, B, A give A and B once
                    // each. The second A is skipped, so the first A's messages decide which list
                    // it joins.
                    Set<String> matchIDAlreadyAdded = new HashSet<String>();
                    //for each item in matchesList, check if the person has sent a message or not to segregate them
                    for (MatchDTO matchDTOItem : matchResponse.getMatchList()){

                        //If there is any duplicate in the backend, the duplicate is ignored
                        if(matchIDAlreadyAdded.contains(matchDTOItem.getMatchId()))
                            continue;

                        //Sort into the two lists
                        if ((matchDTOItem.getMessages()==null) || matchDTOItem.getMessages().isEmpty()){        //Message is empty
                            // A null or empty message list puts the match among the new matches,
                            // and no status update is made for it.
                            InMemoryCache.localMatchDTO.getNewMatchesList().add(matchDTOItem);
                        } else{         //There is some message
                            // A match with any message goes to the old-matches list, whoever sent
                            // it. updateMessageStatus then starts its own pool task for this
                            // match.
                            InMemoryCache.localMatchDTO.getOldMatchesList().add(matchDTOItem);

                            //There is some message which has been sent, and the status of that message need to be updated to delivered
                            updateMessageStatus(matchDTOItem, activity);
                        }
                        // Recorded only after sorting, so the first occurrence of an ID is the one
                        // that reaches a list.
                        matchIDAlreadyAdded.add(matchDTOItem.getMatchId());
                    }

                    // inform chat fragment of the number of new matches
                    UnseenMsgObserver.getInstance().getObserver().postValue(new Random().nextInt());

                    // inform chat fragment to show current list
                    AllMatchesFragObserver.getInstance().getObserver().postValue(new Random().nextInt());

                    //Get all friends status after getting matches
                    if(InMemoryCache.myself != null)
                        AllSocketEvents.triggerGetFrndsStatus(InMemoryCache.myself.getUserId());

                }
                else if (matchResponse != null && matchResponse.getCode().equals("401")){
                    //user logged out due to login details being incorrect
                    ViewUtil.logout(activity);
                }
                else
                    activity.runOnUiThread(() -> Toast.makeText(activity,"Error getting matches",Toast.LENGTH_SHORT).show());
            }
        };

        // The blocking fetch runs on the pool and only the list handling goes to the UI thread.
        // The method returns at once without waiting.
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(() -> {
            // A one-element array carries the result, because the lambda can only capture
            // effectively final locals.
            reply[0] = APIService.getMatches(activity);
            activity.runOnUiThread(task_getNewMatches);
        });
    }

    /**
     * Marks as DELIVERED each message in the match that the peer sent and that is still SENT, with
     * one blocking APIService call per message on the pool. Example: three messages, two from the
     * peer, one SENT and one already DELIVERED, give a single call. On success the sender is told
     * over the socket and the cached copy found by DataUtil gets the new status.
     */
    public static void updateMessageStatus(MatchDTO matchDTO, final Activity activity){
        Runnable task_updateMessageStatus = new Runnable() {
            @Override
            public void run() {

                for (int i =0;i<matchDTO.getMessages().size();i++){
                    MessageDTO messageDTO = matchDTO.getMessages().get(i);
                    // Sender IDs are compared ignoring case, and messages sent by the signed-in
                    // user are skipped. InMemoryCache.myself must be set when this runs.
                    if (!messageDTO.getSenderId().equalsIgnoreCase(InMemoryCache.myself.getUserId())){
                        // Only SENT moves forward. Messages already DELIVERED, or in any other
                        // status, make no call.
                        if (messageDTO.getStatus() == MessageStatus.SENT){
                            ServiceResponse updateMessageStatusResponse = APIService.updateMessageStatus(messageDTO.getMessageId(),MessageStatus.DELIVERED);
                            if ((updateMessageStatusResponse!=null) && updateMessageStatusResponse.getCode().contains("200")) {
                                // The socket event is sent only after the server accepted the
                                // change, so the sender is not told DELIVERED for an update the
                                // server rejected.
                                AllSocketEvents.triggerFriendMessageStatus(messageDTO.getMessageId(), MessageStatus.DELIVERED, messageDTO.getSenderId());
                                // Null when the message is not in the local cache. In that case
                                // only the server and the peer learn the new status.
                                MessageDTO localMessageDTO = DataUtil.getMessageDTOByMessageId(messageDTO.getMessageId());
                                if (localMessageDTO!=null)
                                    localMessageDTO.setStatus(MessageStatus.DELIVERED);     //Keep the locally cached message in sync
                            }
                            else if (updateMessageStatusResponse!=null && updateMessageStatusResponse.getCode().equals("401")){
                                //user logged out due to login details being incorrect
                                ViewUtil.logout(activity);
                            }
                        }
                    }
                }
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_updateMessageStatus);
    }

    //view is required for animation at the end
    public static void unMatch(final Activity activity, final String matchId, ImageView ivStamp){
        // A successful unmatch swaps in the unmatched stamp and tells SwipeActivity its list
        // changed. It then runs the details-screen stamp animation, which pops the back stack; the
        // null response passed there means no match dialog. activity must be a SwipeActivity or
        // the cast throws.
        Runnable task_unMatch = new Runnable() {
            @Override
            public void run() {
                ServiceResponse serviceResponse = APIService.unMatch(activity, matchId);
                // The reply is handled on the UI thread, where the ImageView and the activity's
                // views may be changed.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceResponse != null && serviceResponse.getCode().contains("200")){
                            //stamp animation works here
                            ivStamp.setImageResource(R.drawable.stamp_unmatched);
                            ((SwipeActivity)activity).listChanged();
                            stampAnimationUserDetailsFrag(activity, ivStamp,null);
                        }
                        else if (serviceResponse != null && serviceResponse.getCode().equals("401")){
                            ViewUtil.logout(activity);
                        }
                        else{

                            Toast.makeText(activity, "Error Unmatching",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_unMatch);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void report(Activity activity, final UserProfileDTO otherUserProfileDTO, String description, final Object stampObject, String tagFragment){
        // Reports the other user with the given description. On success from the swipe screen
        // ("fragment_swipe", any case), the back stack is popped and the card's stamp animation
        // slides the card left as a removed profile. Any other tag treats stampObject as an
        // ImageView on the details screen, so a mismatched type throws ClassCastException.
        Runnable task_report = new Runnable() {
            @Override
            public void run() {
                ServiceResponse reportUserResponse = APIService.report(activity, new ReportUserRequest(otherUserProfileDTO.getUserId(),description));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (reportUserResponse!=null && reportUserResponse.getCode().contains("200")) {

                            if (tagFragment.equalsIgnoreCase("fragment_swipe")) {
                                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
                                // The pop comes first so the top back-stack entry is gone before
                                // the card's stamp plays. The stamp then slides the card left,
                                // which counts it as swiped and drops it from the cache.
                                stampAnimationSwipeFragBlockNReport(activity, otherUserProfileDTO, (SwipeFragObject)stampObject);
                            }
                            else{
                                //meaning right now in Userdetails fragment, so next card would not appear.
                                //Logic for that is here
                                ImageView imageView = (ImageView) stampObject;
                                // The image is set before listChanged and the animation, so the
                                // enlarging stamp shows the reported mark.
                                imageView.setImageResource(R.drawable.stamp_reported);
                                ((SwipeActivity)activity).listChanged();

                                stampAnimationUserDetailsFrag(activity, imageView,null);
                            }
                        }
                        else if (reportUserResponse != null && reportUserResponse.getCode().equals("401")){
                            //user logged out due to login details being incorrect
                            ViewUtil.logout(activity);
                        }
                        else{
                            Toast.makeText(activity, "Error Reporting",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_report);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void block(final Activity activity, final UserProfileDTO otherUserProfileDTO, final Object stampObject, String tagFragment){
        // Same flow as report, but with a BlockedUserRequest, the blocked stamp and its own error
        // toast.
        Runnable task_block = new Runnable() {
            @Override
            public void run() {
                ServiceResponse blockUserResponse = APIService.block(activity, new BlockedUserRequest(otherUserProfileDTO.getUserId(), BlockAction.Block));

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blockUserResponse!=null && blockUserResponse.getCode().contains("200")) {
                            if (tagFragment.equalsIgnoreCase("fragment_swipe")) {
                                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
                                // Blocking from the swipe screen ends like a report: the stamp
                                // scales, then a left slide removes the profile from the cached
                                // list.
                                stampAnimationSwipeFragBlockNReport(activity,otherUserProfileDTO,(SwipeFragObject) stampObject);
                            } else {
                                //meaning right now in Userdetails fragment, so next card would not appear.
                                //Logic for that is here
                                ImageView imageView = (ImageView) stampObject;
                                imageView.setImageResource(R.drawable.stamp_blocked);
                                ((SwipeActivity)activity).listChanged();

                                stampAnimationUserDetailsFrag(activity, imageView,null);
                            }
                        }
                        else if (blockUserResponse != null && blockUserResponse.getCode().equals("401")){
                            //user logged out due to login details being incorrect
                            ViewUtil.logout(activity);
                        }
                        else
                            Toast.makeText(activity, "Error Blocking",
                                    Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_block);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void swipeSuperLike(final Activity activity, final UserProfileDTO otherUserProfileDTO, final Object stampObject,String tagFragment){
        // Super-likes cost coins. "400.19.002" opens the add-coins dialog and "401" logs out,
        // while success needs a code containing "200" plus a debit above zero. Example: code "200"
        // with coinsDebited 0 or null falls through to the error toast, while coinsDebited 5 goes
        // to updateCoinsAndUI.
        Runnable task_swipeSuperLike = new Runnable() {
            @Override
            public void run() {
                SwipeResponse swipeResponse = APIService.superLike(new SwipeRequest(otherUserProfileDTO.getUserId(),SwipeType.Right,SourceType.SUPER_LIKE,null),activity);

                activity.runOnUiThread(() -> {
                    // Checked first and with equals, so this code never reaches updateCoinsAndUI
                    // even though it is a reply the server did send.
                    if (swipeResponse != null && swipeResponse.getCode().equals("400.19.002"))
                        DialogBoxUtil.showAddCoinsDialog(activity);
                    else if (swipeResponse != null && swipeResponse.getCode().equals("401")){
                        //user logged out due to login details being incorrect
                        ViewUtil.logout(activity);
                    }
                    else if (swipeResponse!=null && swipeResponse.getCode().contains("200") && swipeResponse.getCoinBalance()!=null && swipeResponse.getCoinBalance().getCoinsDebited()!=null && swipeResponse.getCoinBalance().getCoinsDebited()>0) {
                        // Reached only with a non-null CoinBalance, which updateCoinsAndUI and the
                        // balance update read without their own check.
                        updateCoinsAndUI(activity, swipeResponse, stampObject, otherUserProfileDTO,tagFragment);
                    }
                    else
                        Toast.makeText(activity, "Error Superlike", Toast.LENGTH_SHORT).show();
                });
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_swipeSuperLike);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void swipeLikeWithDirectMsg(final Activity activity, final UserProfileDTO otherUserProfileDTO, String directMsg, final Object stampObject, String tagFragment){

        // Same paid flow as a super-like, but the request carries SourceType.DIRECT_MESSAGE and
        // the message text. Success goes through updateCoinsAndUI, so the details screen shows the
        // super-like stamp here too.
        Runnable task_swipeLikeWithDirectMsg = new Runnable() {
            @Override
            public void run() {
                SwipeResponse swipeResponse = APIService.sendDirectMsg(new SwipeRequest(otherUserProfileDTO.getUserId(),SwipeType.Right,SourceType.DIRECT_MESSAGE,directMsg),activity);

                activity.runOnUiThread(() -> {
                    if (swipeResponse != null && swipeResponse.getCode().equals("400.19.002"))
                        DialogBoxUtil.showAddCoinsDialog(activity);
                    else if (swipeResponse != null && swipeResponse.getCode().equals("401")){
                        //user logged out due to login details being incorrect
                        ViewUtil.logout(activity);
                    }
                    else if (swipeResponse!=null && swipeResponse.getCode().contains("200") && swipeResponse.getCoinBalance()!=null && swipeResponse.getCoinBalance().getCoinsDebited()!=null && swipeResponse.getCoinBalance().getCoinsDebited()>0){
                        updateCoinsAndUI(activity, swipeResponse, stampObject, otherUserProfileDTO,tagFragment);
                    }
                    else
                        Toast.makeText(activity, "Error Sending Msg", Toast.LENGTH_SHORT).show();
                });

            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_swipeLikeWithDirectMsg);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void swipeRight(final Activity activity, final UserProfileDTO otherUserProfileDTO, final Object stampObject, String tagFragment){
        // The swipe-screen path starts the card slide before the server call and never reads its
        // result, so translateUserCardRight gets null and no match dialog can appear there. The
        // details path waits with swipeAndWait and treats any non-null reply other than 401 as
        // done. The match dialog then depends on the code being "200.12.002".
        Runnable task_swipeRight = new Runnable() {
            @Override
            public void run() {

                if (tagFragment.equalsIgnoreCase("fragment_swipe")){
                    //meaning right now in Swipe fragment.
                    //Logic for that is here
                    activity.runOnUiThread(() -> translateUserCardRight(activity,otherUserProfileDTO, (SwipeFragObject)stampObject,null));

                    // Runs on the pool thread right after the animation is posted, so the request
                    // and the slide proceed at the same time.
                    APIService.swipe(activity, new SwipeRequest(otherUserProfileDTO.getUserId(), SwipeType.Right,SourceType.ORGANIC,null));
                }
                else{
                    //meaning right now in UserDetails fragment, so next card would not appear.
                    //Logic for that is here

                    ServiceResponse swipeResponse = APIService.swipeAndWait(new SwipeRequest(otherUserProfileDTO.getUserId(), SwipeType.Right,SourceType.ORGANIC,null));

                    activity.runOnUiThread(() -> {

                        if (swipeResponse != null && swipeResponse.getCode().equals("401")){
                            //user logged out due to login details being incorrect
                            ViewUtil.logout(activity);
                        }
                        else if (swipeResponse!=null) {
                            // Any non-null reply reaches this branch, including codes other than
                            // "200" or "401".
                            ImageView imageView = (ImageView) stampObject;
                            imageView.setImageResource(R.drawable.like_drag_6);
                            ((SwipeActivity)activity).listChanged();
                            //dialog box for match also appears in this function
                            stampAnimationUserDetailsFrag(activity, imageView, swipeResponse);
                        }
                        else
                            Toast.makeText(activity, "Error Right swipe", Toast.LENGTH_SHORT).show();
                    });

                }
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_swipeRight);
    }

    //To be called from either SwipeActivity or UserDetailsFrag
    //stamp object is either SwipeFragObject or ImageView
    public static void swipeLeft(final Activity activity, final UserProfileDTO otherUserProfileDTO, final Object stampObject, String tagFragment){
        // Mirror of swipeRight with SwipeType.Left and the dislike stamp. On the swipe screen,
        // translateUserCardLeft has no response argument; on the details screen, the dialog check
        // in stampAnimationUserDetailsFrag fires only for code "200.12.002".
        Runnable task_swipeLeft = new Runnable() {
            @Override
            public void run() {

                if (tagFragment.equalsIgnoreCase("fragment_swipe")){
                    //meaning right now in Swipe fragment.
                    //Logic for that is here

                    //calling the animation function (the same UI change happens as when we swipe a card)
                    activity.runOnUiThread(() -> translateUserCardLeft(activity, otherUserProfileDTO,(SwipeFragObject)stampObject));

                    // Sent after the slide is posted, with its result ignored, the same as the
                    // right swipe.
                    APIService.swipe(activity, new SwipeRequest(otherUserProfileDTO.getUserId(), SwipeType.Left,SourceType.ORGANIC,null));
                }
                else{
                    //meaning right now in UserDetails fragment, so next card would not appear.
                    //Logic for that is here

                    ServiceResponse swipeResponse = APIService.swipeAndWait(new SwipeRequest(otherUserProfileDTO.getUserId(), SwipeType.Left,SourceType.ORGANIC,null));

                    activity.runOnUiThread(() -> {
                        if (swipeResponse != null && swipeResponse.getCode().equals("401")){
                            //user logged out due to login details being incorrect
                            ViewUtil.logout(activity);
                        }
                        else if (swipeResponse!=null) {
                            ImageView imageView = (ImageView) stampObject;
                            imageView.setImageResource(R.drawable.dislike_drag_4);
                            ((SwipeActivity)activity).listChanged();
                            stampAnimationUserDetailsFrag(activity, imageView,swipeResponse);
                        }
                        else
                            Toast.makeText(activity, "Error Left swipe", Toast.LENGTH_SHORT).show();
                    });

                }
            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_swipeLeft);
    }

    /**
     * Slides the native ad card off the left edge by one screen width over 500 ms while fading it
     * to 0.2 alpha. When that ends, every user card is shown again and the ad is hidden.
     */
    public static void swipeAdLeft(CardView cvNativeAd, ArrayList<CardView> cv_userFullCardList){

        //set the animation on cvNativeAd
        cvNativeAd.animate()
                .setDuration(500)
                .translationX(-MeasureUtils.screenWidth)
                .alpha(0.2f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < cv_userFullCardList.size(); i++) {
                            cv_userFullCardList.get(i).setVisibility(View.VISIBLE);
                        }
                        // The ad is hidden first, then its alpha and position are restored, so the
                        // reset runs unseen and the card sits at full opacity at its origin for
                        // its next showing.
                        cvNativeAd.setVisibility(View.INVISIBLE);
                        cvNativeAd.animate()
                                .alpha(1.0f)
                                .translationX(0f);
                    }
                });
    }

    /**
     * Same as swipeAdLeft, but the card leaves toward the right edge by one screen width.
     */
    public static void swipeAdRight(CardView cvNativeAdParent, ArrayList<CardView> cv_userFullCardList){

        //set the animation on cvNativeAd
        cvNativeAdParent.animate()
                .setDuration(500)
                .translationX(MeasureUtils.screenWidth)
                .alpha(0.2f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < cv_userFullCardList.size(); i++) {
                            cv_userFullCardList.get(i).setVisibility(View.VISIBLE);
                        }
                        // Hidden before the reset, as in swipeAdLeft, so the return to alpha 1 and
                        // offset 0 is not visible.
                        cvNativeAdParent.setVisibility(View.INVISIBLE);
                        cvNativeAdParent.animate()
                                .alpha(1.0f)
                                .translationX(0f);
                    }
                });
    }

    /**
     * Sends the profile update on the pool and runs one outcome on the UI thread. rOkResponse runs
     * for a code containing "200"; for "401" neither callback runs and the user is logged out
     * instead; rElseResponse runs for a null reply or any other code.
     */
    public static void updateUserProfileDTO(Activity activity, UserProfileDTO updateUserProfileDTO, Runnable rOkResponse, Runnable rElseResponse){
       Runnable task = new Runnable() {
           @Override
           public void run() {

               ServiceResponse serviceResponse = APIService.updateUserProfile(activity, updateUserProfileDTO);

               activity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if (serviceResponse!=null && serviceResponse.getCode().contains("200"))
                           rOkResponse.run();
                       else if (serviceResponse != null && serviceResponse.getCode().equals("401")){
                            //user logged out due to login details being incorrect
                           ViewUtil.logout(activity);
                       }
                       else
                           rElseResponse.run();
                   }
               });
           }
       };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task);
    }

    /**
     * Loads swipe cards from the server when isReload is set or the cached response is missing or
     * has no profiles. Otherwise it shows the cached profiles without a call. It returns at once
     * if activity or uiChangeSwipeFrag is null.
     */
    public static void getSwipeUserProfiles(Activity activity,IUIChangeSwipeFrag uiChangeSwipeFrag, TextView tvShowErrorMessage, ShimmerFrameLayout sfl_otherUserProfile,boolean isReload){
        if (activity == null || uiChangeSwipeFrag == null)
            return;

        // Callback handed to the fragment. When run, it calls this method again without reload and
        // without a shimmer, so it reuses the cache while any profiles remain and fetches
        // otherwise.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SwipeActivityNetworkCalls.getSwipeUserProfiles(activity,uiChangeSwipeFrag,tvShowErrorMessage,null,false);
            }
        };

        // Example: isReload false with three cached profiles takes the cache branch, while
        // isReload true, or a null or empty profile list, makes the call.
        if (isReload || InMemoryCache.swipeUserProfileResponse ==null || CollectionUtils.isEmpty(InMemoryCache.swipeUserProfileResponse.getProfiles())) {
            Runnable task_getInitialSwipeCardData = new Runnable() {
                @Override
                public void run() {
                    SwipeUserProfileResponse swipeUserProfileResponse = APIService.getUserProfilesForSwipe(isReload);

                    //go to UI thread and set net call results
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before every outcome, so an error or a logout also leaves no
                            // old cards on screen.
                            uiChangeSwipeFrag.clearCurrentProfilesFromUI();

                            // A 200 with profiles shows them, and a 200 with a null or empty list
                            // goes to handleProfilesLimit instead. Both get the reload callback.
                            if (swipeUserProfileResponse!=null && swipeUserProfileResponse.getCode().contains("200") && !CollectionUtils.isEmpty(swipeUserProfileResponse.getProfiles()))
                                uiChangeSwipeFrag.setSwipeProfileDetails(swipeUserProfileResponse,task);
                            else if (swipeUserProfileResponse!=null && swipeUserProfileResponse.getCode().contains("200") && CollectionUtils.isEmpty(swipeUserProfileResponse.getProfiles()))
                                uiChangeSwipeFrag.handleProfilesLimit(swipeUserProfileResponse,task);
                            else if (swipeUserProfileResponse != null && swipeUserProfileResponse.getCode().equals("401")){
                                //user logged out due to login details being incorrect
                                ViewUtil.logout(activity);
                            }
                            else
                                tvShowErrorMessage.setText("Error Fetching Profiles");

                            // Null when this runs through the reload callback, and then there is
                            // no shimmer to stop. It is hidden whatever the reply was.
                            if (sfl_otherUserProfile!=null) {
                                sfl_otherUserProfile.stopShimmerAnimation();
                                sfl_otherUserProfile.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            };

            //submit the network request to be done in bg
            CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_getInitialSwipeCardData);
        }
        else {
            // runOnUiThread runs this at once when already on the UI thread, and posts it when
            // called from a pool thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    uiChangeSwipeFrag.setSwipeProfileDetails(InMemoryCache.swipeUserProfileResponse,task);
                    if (sfl_otherUserProfile!=null) {
                        sfl_otherUserProfile.stopShimmerAnimation();
                        sfl_otherUserProfile.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Makes sure userProfileDTO holds the signed-in user's fields before running task. With no
     * cached user it fetches the profile on the pool; a null reply, a code without "200", or a
     * missing or empty name sets logout to true and task never runs, so callers must check the
     * flag. With a cached user it copies the fields and runs task on the calling thread.
     */
    public static void getUserProfileAndInitializeSequence(Activity activity, UserProfileDTO userProfileDTO, AtomicBoolean logout, Runnable task){
        if (InMemoryCache.myself == null) {

            Runnable task_getUserProfileForSwipe = new Runnable() {
                @Override
                public void run() {
                    GetUserProfileResponse getUserProfileResponse = APIService.getUserProfile(activity, null);
                    if (getUserProfileResponse == null || !getUserProfileResponse.getCode().contains("200") ||
                            getUserProfileResponse.getUserProfileDTO() == null ||
                            getUserProfileResponse.getUserProfileDTO().getName() == null ||
                            getUserProfileResponse.getUserProfileDTO().getName().isEmpty()) {
                        //user is not logged in or there is no user profileDTO available
                        logout.set(true);
                    }
                    else{
                        userProfileDTO.copyFields(userProfileDTO,getUserProfileResponse.getUserProfileDTO());
                        // The cache now refers to the caller's own object, so later changes to
                        // userProfileDTO also change InMemoryCache.myself.
                        InMemoryCache.myself = userProfileDTO;

                        //go to UI thread and set net call results
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On this path task runs on the UI thread. The cached path below
                                // runs it on whichever thread called.
                                task.run();
                            }
                        });
                    }
                }
            };

            //submit the network request to be done in bg
            CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(task_getUserProfileForSwipe);
        }
        else{
            userProfileDTO.copyFields(userProfileDTO,InMemoryCache.myself);
            task.run();
        }

    }

    //small functions after swiping began:
    private static void changeInUISequence(Activity activity,UserProfileDTO otherUserProfileDTO,SwipeFragObject stampObject){
        //Count the swiped profile towards the native ad threshold
        if (otherUserProfileDTO!=null)
            ((SwipeActivity)activity).setProfilesSwiped(((SwipeActivity)activity).getProfilesSwiped() + 1);

        //change ad animation if ad is queued to be put
        if (((SwipeActivity)activity).getProfilesSwiped()> RemoteConfigService.getInstance().getProfilesSwipedNativeAds() && AdServiceImpl.getInstance().isNativeAdReady(AdConstant.SWIPE_PROFILE_NATIVE_AD))
        { //show an ad
            //inflate ad to layout
            AdServiceImpl.getInstance().inflateNativeAd(activity,stampObject.getCvNativeAd(),AdConstant.SWIPE_PROFILE_NATIVE_AD);

            // Every user card is hidden so only the ad shows. Example: with a remote threshold of
            // 5, the sixth counted swipe is the first that can show an ad, and each later swipe
            // shows one whenever an ad is ready, since the count is not reset here. A null profile
            // is not counted.
            for (int i = 0; i< stampObject.getCv_userFullCardList().size(); i++){
                stampObject.getCv_userFullCardList().get(i).setVisibility(View.INVISIBLE);
            }

            // The container becomes visible after the ad is inflated into its card. swipeAdLeft
            // and swipeAdRight later hide the ad and bring the user cards back.
            stampObject.getCvNativeAdParent().setVisibility(View.VISIBLE);
        }

        //Updates the arraylist
        if (InMemoryCache.swipeUserProfileResponse != null && !CollectionUtils.isEmpty(InMemoryCache.swipeUserProfileResponse.getProfiles()))
        InMemoryCache.swipeUserProfileResponse.getProfiles().remove(otherUserProfileDTO);

        //If all profiles have been swiped, run the end-of-profiles callback
        if (InMemoryCache.swipeUserProfileResponse!=null && CollectionUtils.isEmpty(InMemoryCache.swipeUserProfileResponse.getProfiles()))
            stampObject.getRunnableAfterProfilesEnd().run();
    }

    /**
     * Slides the current card one screen width to the right over 500 ms while fading it to 0.2
     * alpha. The match check and the list bookkeeping wait for the slide to end.
     */
    private static void translateUserCardRight(final Activity activity, final UserProfileDTO otherUserProfileDTO, final SwipeFragObject stampObject,final ServiceResponse serviceResponse){
        stampObject.getCv_userCard().animate()
                .setDuration(500)
                .translationX(MeasureUtils.screenWidth)
                .alpha(0.2f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // serviceResponse is null when called from swipeRight. Only paid swipes
                        // passed through stampAnimationSwipeFragSuperLike can show the match
                        // dialog here, and only for code "200.12.002".
                        if (serviceResponse!=null && serviceResponse.getCode().equals("200.12.002"))
                            DialogBoxUtil.showSwipeMatchSuccessDialog(activity,serviceResponse);

                        // Runs after the slide: the profile is counted, possibly replaced on
                        // screen by an ad, and removed from the cached list. When that list is
                        // then empty, or was already empty, the end-of-profiles callback runs.
                        changeInUISequence(activity, otherUserProfileDTO, stampObject);
                    }
                });
    }

    /**
     * Left-hand twin of translateUserCardRight with no match check. It is used by left swipes and
     * by the report and block stamps.
     */
    private static void translateUserCardLeft(final Activity activity, final UserProfileDTO otherUserProfileDTO, final SwipeFragObject stampObject){

        stampObject.getCv_userCard().animate()
                .setDuration(500)
                .translationX(-MeasureUtils.screenWidth)
                .alpha(0.2f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        changeInUISequence(activity, otherUserProfileDTO, stampObject);
                    }
                });
    }

    /**
     * Shows the debited amount, so coinsDebited 10 gives "- 10 coin", floating up half the screen
     * height over 1000 ms. Only when the float ends is the coin balance updated and, for the swipe
     * screen, the super-like stamp started. The label is then hidden and its offset reset over 200
     * ms.
     */
    private static void animateCoinsUsedSuperLike(final Activity activity, final SwipeResponse swipeResponse, final SwipeFragObject stampObject, final UserProfileDTO otherUserProfileDTO,String tagFragment){
        //show the coins used by the super like
        TextView tvCoinUsed = ((SwipeActivity)activity).getTvCoinsUsed();

        tvCoinUsed.setText("- "+swipeResponse.getCoinBalance().getCoinsDebited()+" coin");
        tvCoinUsed.setVisibility(View.VISIBLE);
        tvCoinUsed.animate()
                .translationY(-MeasureUtils.screenHeight/2)
                .alpha(1.0f)
                .setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        InMemoryCache.updateMyCoinBalanceNNotify(swipeResponse.getCoinBalance());
                        if (tagFragment.equalsIgnoreCase("fragment_swipe"))
                            stampAnimationSwipeFragSuperLike(activity,otherUserProfileDTO,stampObject,swipeResponse);

                        tvCoinUsed.setVisibility(View.GONE);
                        tvCoinUsed.animate().translationY(0).setDuration(200);
                    }
                });
    }

    /**
     * Applies a paid swipe's result. On the swipe screen the balance is updated and the card stamp
     * and right slide follow. On the details screen the super-like stamp is set, SwipeActivity is
     * told the list changed, the balance is updated and the details stamp plays; that stamp pops
     * the fragment and may show the match dialog.
     */
    private static void updateCoinsAndUI(Activity activity, SwipeResponse swipeResponse, Object stampObject, UserProfileDTO otherUserProfileDTO,String tagFragment){
        if (tagFragment.equalsIgnoreCase("fragment_swipe")){
                //meaning right now in Swipe fragment.
                //popping User details frag if need be
                AppCompatActivity appCompatActivity = ((AppCompatActivity)activity);
                // Without this check, popBackStack would remove whatever entry is on top even when
                // no details fragment is in fl_fragment_swipe.
                if (appCompatActivity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_swipe) instanceof UserDetails_Fragment) {
                    appCompatActivity.getSupportFragmentManager().popBackStack();
                }

                // The balance is updated before the animation starts, so the new total is in place
                // while the stamp plays.
                InMemoryCache.updateMyCoinBalanceNNotify(swipeResponse.getCoinBalance());
                stampAnimationSwipeFragSuperLike(activity,otherUserProfileDTO,(SwipeFragObject)stampObject,swipeResponse);

            }
            else{
                //meaning right now in UserDetails fragment, so next card would not appear.
                //Logic for that is here
                ((ImageView)stampObject).setImageResource(R.drawable.stamp_superlike_purple);
                ((SwipeActivity)activity).listChanged();

                InMemoryCache.updateMyCoinBalanceNNotify(swipeResponse.getCoinBalance());
                stampAnimationUserDetailsFrag(activity, (ImageView) stampObject, swipeResponse);
            }
    }

    /**
     * The stamp grows to 1.3x over 400 ms, then shrinks back over 200 ms. The 800 ms delay starts
     * together with the shrink, so the card slides left about 1200 ms after the stamp first grows.
     * The left slide then runs changeInUISequence, removing the reported or blocked profile.
     */
    private static void stampAnimationSwipeFragBlockNReport(Activity activity,UserProfileDTO otherUserProfileDTO,SwipeFragObject swipeFragObject) {
        //add the animations
        swipeFragObject.getIvStamp().animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(400)
                .withEndAction(() -> {
                    swipeFragObject.getIvStamp().animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200);
                    swipeFragObject.getIvStamp().postDelayed(() -> {
                        //Remove the current card and load the next guy
                        translateUserCardLeft(activity,otherUserProfileDTO,swipeFragObject);
                    },800);
                });
    }

    /**
     * Same timing as the block and report stamp, but it ends with a right slide that carries
     * serviceResponse. A match code can therefore open the match dialog when the slide ends.
     */
    private static void stampAnimationSwipeFragSuperLike(Activity activity,UserProfileDTO otherUserProfileDTO,SwipeFragObject swipeFragObject, ServiceResponse serviceResponse){
        //add the animations
        swipeFragObject.getIvStamp().animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(400)
                .withEndAction(() -> {
                    swipeFragObject.getIvStamp().animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200);
                    swipeFragObject.getIvStamp().postDelayed(() -> {
                        //Remove the current card and load the next guy
                        translateUserCardRight(activity,otherUserProfileDTO, swipeFragObject,serviceResponse);
                    },800);
                });
    }

    /**
     * Same grow and shrink as the card stamps, but 300 ms into the shrink it pops the back stack,
     * closing the details screen, and then shows the match dialog for code "200.12.002". The 200
     * ms shrink has already ended by the time the pop happens.
     */
    private static void stampAnimationUserDetailsFrag(Activity activity,ImageView ivStamp, ServiceResponse swipeResponse){

        //add the animations
        ivStamp.animate()
                .scaleX(1.3f)
                .scaleY(1.3f)
                .setDuration(400)
                .withEndAction(() -> {
                    ivStamp.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(200);
                    ivStamp.postDelayed(() -> {
                        //close the user details fragment and show the match dialog if it was a match
                        ((AppCompatActivity)activity).getSupportFragmentManager().popBackStack();
                        if (swipeResponse!=null && swipeResponse.getCode().equals("200.12.002"))
                            DialogBoxUtil.showSwipeMatchSuccessDialog(activity,swipeResponse);
                    },300);
                });
    }
}
