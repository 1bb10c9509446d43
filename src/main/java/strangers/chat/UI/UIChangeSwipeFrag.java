/*
 * Builds a stack of swipeable profile cards inside a parent RelativeLayout, plus one hidden
 * native-ad card created when the object is constructed. setSwipeProfileDetails saves the response
 * in InMemoryCache, inflates one card per profile, fills in its text and photo and stacks the
 * cards by elevation. It then wires each card's photo arrows, buttons, detail panel and drag
 * gestures to SwipeActivityNetworkCalls through a per-card SwipeFragObject, which also carries the
 * shared card list and the ad card views. clearCurrentProfilesFromUI removes those cards and stops
 * the Timer, and handleProfilesLimit shows the server's limit message and may start a countdown.
 */
package strangers.chat.UI;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;

import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.Interface.IUIChangeSwipeFrag;
import strangers.chat.ListenerInterfaces.ILikeDislikeListener;
import strangers.chat.Model.SwipeUserProfileResponse;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.NetworkCalls.UIObjects.SwipeFragObject;
import strangers.chat.OnSwipeTouchListener;
import strangers.chat.R;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.Timer;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;

public class UIChangeSwipeFrag implements IUIChangeSwipeFrag {

    /**
     * Views from the hosting screen: the coin label and error label are handed on to network calls
     * and the Timer, and the placeholder card, photo and like/dislike bar serve only as size
     * templates for each inflated card.
     */
    private TextView tvCoinBalance, tvShowErrorMessage;
    private CardView cv_swipeUserCard, cv_swipeUserPhoto;
    private RelativeLayout rl_likeDislike, rl_parentLayout;
    private Activity activity;
    /**
     * Cards currently shown, in profile order. The same list object goes into every
     * SwipeFragObject and the ad swipe calls, so it is only ever changed in place.
     */
    private ArrayList<CardView> cv_userFullCardList;

    /**
     * Inner and outer views of the native-ad card made in setSwipeForNativeAds; each
     * SwipeFragObject is given both.
     */
    private CardView cvNativeAd, cvNativeAdParent;

    /**
     * Leaves every field null, including the card list; only the seven-argument constructor builds
     * the ad card.
     */
    public UIChangeSwipeFrag() {
    }

    /**
     * The fields must be assigned before setSwipeForNativeAds runs, because it reads activity,
     * cv_swipeUserCard and rl_parentLayout. As a result the ad card joins the parent before any
     * profile card.
     */
    public UIChangeSwipeFrag(TextView tvCoinBalance, TextView tvShowErrorMessage, CardView cv_swipeUserCard, CardView cv_swipeUserPhoto,
                             RelativeLayout rl_likeDislike, RelativeLayout rl_parentLayout, Activity activity) {

        this.tvCoinBalance = tvCoinBalance;
        this.tvShowErrorMessage = tvShowErrorMessage;
        this.cv_swipeUserCard = cv_swipeUserCard;
        this.cv_swipeUserPhoto = cv_swipeUserPhoto;
        this.rl_likeDislike = rl_likeDislike;
        this.rl_parentLayout = rl_parentLayout;
        this.activity = activity;

        cv_userFullCardList = new ArrayList<>();
        setSwipeForNativeAds();
    }

    @Override
    public void setSwipeProfileDetails(SwipeUserProfileResponse swipeUserProfileResponse, Runnable runnableAfterProfilesEnd) {

        // Kept in the cache so that clearCurrentProfilesFromUI can later empty this same
        // response's profile list.
        InMemoryCache.swipeUserProfileResponse = swipeUserProfileResponse;

        // Parallel lists, one entry per profile in order, so that index i in the second loop
        // reaches the views of the card built for profile i.
        ArrayList<CardView> listLike = new ArrayList<>();
        ArrayList<CardView> listDislike = new ArrayList<>();
        ArrayList<CardView> listSuperLike = new ArrayList<>();
        ArrayList<CardView> listDirectMsg = new ArrayList<>();
        ArrayList<RelativeLayout[]> listArrowRightLeft = new ArrayList<>();
        ArrayList<ImageView> listProfilePics = new ArrayList<>();
        ArrayList<ImageView> listStamps = new ArrayList<>();
        ArrayList<ImageView> listLikeDrag = new ArrayList<>();
        ArrayList<ImageView> listDislikeDrag = new ArrayList<>();
        ArrayList<LinearLayout> listPhotoIndicator = new ArrayList<>();
        ArrayList<RelativeLayout> listUserDetail = new ArrayList<>();

        // Elevation starts at 1 + 0.2 × n and drops by 0.2 before each card is set. With n = 3 the
        // cards get 1.4, 1.2 and 1.0, which puts the first profile on top.
        float simpleCardElevation = 1, newCardElevation = 0.2f;
        simpleCardElevation += (newCardElevation * swipeUserProfileResponse.getProfiles().size());

        for (int i = 0; i < swipeUserProfileResponse.getProfiles().size(); i++) {

            final UserProfileDTO otherUserProfileDTO = swipeUserProfileResponse.getProfiles().get(i);

            //Create cardview, need to keep the id of views same as xml
            final CardView cv_userCard = (CardView) activity.getLayoutInflater().inflate(R.layout.user_card_swipe_profile, null);
            final CardView cv_userPhoto = cv_userCard.findViewById(R.id.cv_mainInfo);
            final CardView cv_like = cv_userCard.findViewById(R.id.cv_like);
            final CardView cv_dislike = cv_userCard.findViewById(R.id.cv_dislike);
            final CardView cvSuperLike = cv_userCard.findViewById(R.id.cvSuperLike);
            final CardView cvDirectMsg = cv_userCard.findViewById(R.id.cvDirectMsg);
            final RelativeLayout rl_likeDislike = cv_userCard.findViewById(R.id.rl_likeDislike);
            final TextView tv_nameNAge = cv_userCard.findViewById(R.id.tv_nameNAge);
            final TextView tv_locationName = cv_userCard.findViewById(R.id.tv_locationName);
            final ImageView iv_photoOtherUser = cv_userCard.findViewById(R.id.iv_photoOtherUser);
            final ImageView iv_stamp = cv_userCard.findViewById(R.id.ivStamp);
            final ImageView iv_likeDrag = cv_userCard.findViewById(R.id.ivLikeDrag);
            final ImageView iv_dislikeDrag = cv_userCard.findViewById(R.id.ivDislikeDrag);
            final TextView tv_percentageProfileMatch = cv_userCard.findViewById(R.id.tv_percentageProfileMatch);
            final RelativeLayout rlMatchIndicator = cv_userCard.findViewById(R.id.rl_matchPercentageIndicator);
            final LinearLayout llPhotoIndicator = cv_userCard.findViewById(R.id.ll_num_photo_indicator);
            final TextView tvUserDistance = cv_userCard.findViewById(R.id.tv_userDistance);
            final TextView tvHobbies = cv_userCard.findViewById(R.id.tv_hobbies);
            final RelativeLayout rightArrow = cv_userCard.findViewById(R.id.rl_rightArrow);
            final RelativeLayout leftArrow = cv_userCard.findViewById(R.id.rl_leftArrow);
            final RelativeLayout rlUserDetail = cv_userCard.findViewById(R.id.rl_userDetail);

            // The card was inflated with no parent, so it has no layout params from its XML root.
            // Copying the template views' params makes every card match the placeholder's size.
            cv_userCard.setLayoutParams(cv_swipeUserCard.getLayoutParams());
            cv_userPhoto.setLayoutParams(cv_swipeUserPhoto.getLayoutParams());
            rl_likeDislike.setLayoutParams(this.rl_likeDislike.getLayoutParams());

            listArrowRightLeft.add(new RelativeLayout[]{leftArrow, rightArrow});
            listProfilePics.add(iv_photoOtherUser);
            listStamps.add(iv_stamp);
            listLikeDrag.add(iv_likeDrag);
            listDislikeDrag.add(iv_dislikeDrag);
            listPhotoIndicator.add(llPhotoIndicator);
            listLike.add(cv_like);
            listDislike.add(cv_dislike);
            listSuperLike.add(cvSuperLike);
            listDirectMsg.add(cvDirectMsg);
            listUserDetail.add(rlUserDetail);

            // Both name and age must be present; otherwise the text from the layout stays.
            if (otherUserProfileDTO.getName() != null && otherUserProfileDTO.getAge() != null)
                tv_nameNAge.setText(otherUserProfileDTO.getName() + ", " + otherUserProfileDTO.getAge());

            if (otherUserProfileDTO.getLocation() != null) {

                String city = otherUserProfileDTO.getLocation().getCity();
                String state = otherUserProfileDTO.getLocation().getState();
                String country = otherUserProfileDTO.getLocation().getCountry();

                // City with country is preferred, then state with country. For example, city
                // empty, state "Ontario" and country "Canada" gives "Ontario, Canada". If neither
                // pair is complete, the country is shown as it stands, which may be null or empty.
                if (city != null && !city.isEmpty() && country != null && !country.isEmpty()) {
                    country = city + ", " + country;
                } else if (state != null && !state.isEmpty() && country != null && !country.isEmpty()) {
                    country = state + ", " + country;
                }

                tv_locationName.setText(country);

            } else tv_locationName.setText("Location Unknown");


            // Expects a non-null passions list and shows at most its first two entries, joined by
            // a comma.
            if (otherUserProfileDTO.getPassions().size() > 0) {
                String passionsAsString = otherUserProfileDTO.getPassions().get(0);
                if (otherUserProfileDTO.getPassions().size() > 1)
                    passionsAsString += ", " + otherUserProfileDTO.getPassions().get(1);

                tvHobbies.setText(passionsAsString);
            }


            // Without image URLs no main photo is loaded and the indicator is drawn for 0 photos.
            // Otherwise one indicator slot is drawn per URL, with position 0 selected.
            if (otherUserProfileDTO.getImageUrls() != null) {

                ViewUtil.setMainPhoto(activity, listProfilePics.get(i), otherUserProfileDTO);
                setCardsOtherParameters(
                        tvUserDistance, otherUserProfileDTO, llPhotoIndicator, otherUserProfileDTO.getImageUrls().size());
            } else {
                setCardsOtherParameters(
                        tvUserDistance, otherUserProfileDTO, llPhotoIndicator, 0);
            }

            simpleCardElevation -= newCardElevation;
            cv_userCard.setCardElevation(simpleCardElevation);
            // The list and the parent receive cards in the same order, and the second loop depends
            // on that order.
            cv_userFullCardList.add(cv_userCard);
            rl_parentLayout.addView(cv_userCard);
        }

        // Listeners are wired only after every card exists, because each SwipeFragObject needs the
        // complete shared card list. Card i still matches profile i.
        for (int i = 0; i < cv_userFullCardList.size(); i++) {

            final UserProfileDTO otherUserProfileDTO = swipeUserProfileResponse.getProfiles().get(i);
            final RelativeLayout rl_rightArrow = listArrowRightLeft.get(i)[1];
            final RelativeLayout rl_leftArrow = listArrowRightLeft.get(i)[0];
            final int finalI = i;

            // Arrows appear only for two or more images. currImagePosition is a one-element array
            // so that both arrow listeners can read and change the same index. At index 0 only the
            // right arrow shows.
            if (otherUserProfileDTO.getImageUrls() != null && otherUserProfileDTO.getImageUrls().size() > 1) {

                final int[] currImagePosition = {0};
                rl_rightArrow.setVisibility(View.VISIBLE);
                rl_leftArrow.setVisibility(View.INVISIBLE);

                rl_leftArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each arrow hides itself at its end of the range, which keeps the index
                        // inside 0 to size − 1. With 3 images, index 0 shows only the right arrow,
                        // 1 shows both and 2 shows only the left.
                        currImagePosition[0]--;

                        if (currImagePosition[0] == 0) {//Left done

                            rl_rightArrow.setVisibility(View.VISIBLE);
                            rl_leftArrow.setVisibility(View.INVISIBLE);
                        } else if (currImagePosition[0] == otherUserProfileDTO.getImageUrls().size() - 1) {//Right done

                            rl_rightArrow.setVisibility(View.INVISIBLE);
                            rl_leftArrow.setVisibility(View.VISIBLE);

                        } else {
                            rl_rightArrow.setVisibility(View.VISIBLE);
                            rl_leftArrow.setVisibility(View.VISIBLE);
                        }

                        // Moves the selected dot, then loads the URL at the new index into this
                        // card's photo through Glide, center-cropped and tied to the application
                        // context.
                        ViewUtil.setPhotoIndicator(activity, listPhotoIndicator.get(finalI), otherUserProfileDTO.getImageUrls().size(), currImagePosition[0]);

                        Glide.with(activity.getApplicationContext())
                                .load(DataUtil.getUrlAtPosition(otherUserProfileDTO.getImageUrls(), currImagePosition[0]))
                                .centerCrop()
                                .into(listProfilePics.get(finalI));
                    }
                });

                rl_rightArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Mirror of the left arrow: the index goes up, and the same three-way
                        // check sets which arrows show.
                        currImagePosition[0]++;

                        if (currImagePosition[0] == 0) {//Left done

                            rl_rightArrow.setVisibility(View.VISIBLE);
                            rl_leftArrow.setVisibility(View.INVISIBLE);
                        } else if (currImagePosition[0] == otherUserProfileDTO.getImageUrls().size() - 1) {//Right done

                            rl_rightArrow.setVisibility(View.INVISIBLE);
                            rl_leftArrow.setVisibility(View.VISIBLE);

                        } else {
                            rl_rightArrow.setVisibility(View.VISIBLE);
                            rl_leftArrow.setVisibility(View.VISIBLE);

                        }

                        ViewUtil.setPhotoIndicator(activity, listPhotoIndicator.get(finalI), otherUserProfileDTO.getImageUrls().size(), currImagePosition[0]);

                        Glide.with(activity.getApplicationContext())
                                .load(DataUtil.getUrlAtPosition(otherUserProfileDTO.getImageUrls(), currImagePosition[0]))
                                .centerCrop()
                                .into(listProfilePics.get(finalI));
                    }
                });
            } else {
                // With zero or one image there is nothing to page through, so both arrows stay
                // hidden.
                rl_leftArrow.setVisibility(View.INVISIBLE);
                rl_rightArrow.setVisibility(View.INVISIBLE);
            }

            // One SwipeFragObject per card, shared by all of that card's listeners. It hands the
            // network and dialog code this card, its stamp, the shared card list, the ad views,
            // the coin label and the callback to run when the profiles run out.
            final SwipeFragObject swipeFragObject = new SwipeFragObject();
            swipeFragObject.setTvCoinBalance(tvCoinBalance);
            swipeFragObject.setCv_userCard(cv_userFullCardList.get(finalI));
            swipeFragObject.setCv_userFullCardList(cv_userFullCardList);
            swipeFragObject.setCvNativeAd(cvNativeAd);
            swipeFragObject.setCvNativeAdParent(cvNativeAdParent);
            swipeFragObject.setIvStamp(listStamps.get(finalI));
            swipeFragObject.setRunnableAfterProfilesEnd(runnableAfterProfilesEnd);

            // Tapping the detail area opens UserDetails_Fragment over the swipe screen, with
            // callbacks that act on this same card and profile.
            listUserDetail.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserDetails_Fragment userDetails = new UserDetails_Fragment(otherUserProfileDTO, new ILikeDislikeListener() {
                        @Override
                        public void like() {
                            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();

                            SwipeActivityNetworkCalls.swipeRight(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }

                        @Override
                        public void dislike() {
                            ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();

                            SwipeActivityNetworkCalls.swipeLeft(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }

                        @Override
                        public void superLike() {
                            // Super like, direct message, block and report change the card's stamp
                            // image before their call or dialog, and they leave the details
                            // fragment open.
                            swipeFragObject.getIvStamp().setImageResource(R.drawable.stamp_superlike_purple);

                            SwipeActivityNetworkCalls.swipeSuperLike(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }

                        @Override
                        public void directMessage() {
                            swipeFragObject.getIvStamp().setImageResource(R.drawable.stamp_superlike_purple);

                            DialogBoxUtil.showDirectMsgDialog(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }

                        @Override
                        public void block() {
                            swipeFragObject.getIvStamp().setImageResource(R.drawable.stamp_blocked);

                            SwipeActivityNetworkCalls.block(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }

                        @Override
                        public void report() {
                            swipeFragObject.getIvStamp().setImageResource(R.drawable.stamp_reported);

                            DialogBoxUtil.showReportDialogBox(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                        }
                    });

                    ((AppCompatActivity) activity).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fl_fragment_swipe, userDetails, "fragment_userDetails")
                            .addToBackStack(null)
                            .commit();
                }
            });


            // The buttons send the same calls as the swipe gestures, all tagged "fragment_swipe".
            listLike.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SwipeActivityNetworkCalls.swipeRight(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");

                }
            });

            listDislike.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SwipeActivityNetworkCalls.swipeLeft(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");

                }
            });

            listSuperLike.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SwipeActivityNetworkCalls.swipeSuperLike(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                }
            });

            listDirectMsg.get(finalI).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    DialogBoxUtil.showDirectMsgDialog(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                }
            });

            // Per-card state for the drag: the card's X at touch-down, so that each move places
            // the card relative to where it started.
            final float[] swipeXCardStartPosition = {0};
            final float[] swipeXStartPosition = {0};

            // Each callback works on this card only, found through finalI in the shared list.
            cv_userFullCardList.get(i).setOnTouchListener(new OnSwipeTouchListener(activity) {

                public void onSwipeRight() {
                    SwipeActivityNetworkCalls.swipeRight(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                }

                public void onSwipeLeft() {
                    SwipeActivityNetworkCalls.swipeLeft(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                }

                // A vertical swipe cancels the drag by animating the card back by its horizontal
                // offset over 200 ms.
                public void onSwipeTop(float deltaX) {
                    cv_userFullCardList.get(finalI).animate().setDuration(200).translationXBy(-deltaX);
                }

                public void onSwipeBottom(float deltaX) {
                    cv_userFullCardList.get(finalI).animate().setDuration(200).translationXBy(-deltaX);
                }

                public void onActionDown(float x) {
                    swipeXStartPosition[0] = x;
                    swipeXCardStartPosition[0] = cv_userFullCardList.get(finalI).getX();
                }

                // x is the horizontal offset from touch-down. Past a quarter of the screen width
                // the like or dislike icon appears and grows. For a 1080 px screen the threshold
                // is 270, and x = 405 gives coeff 0.5, alpha 1.0 and scale 0.925.
                public void onActionMove(float x) {
                    cv_userFullCardList.get(finalI).setX(swipeXCardStartPosition[0] + x);

                    if (x > MeasureUtils.screenWidth / 4) {
                        float drawOverCoeff = (x - (MeasureUtils.screenWidth / 4)) / (MeasureUtils.screenWidth / 4);

                        listLikeDrag.get(finalI).setVisibility(View.VISIBLE);
                        listLikeDrag.get(finalI).setAlpha(0.5f + drawOverCoeff);
                        listLikeDrag.get(finalI).setScaleX(0.8f + (drawOverCoeff / 4));
                        listLikeDrag.get(finalI).setScaleY(0.8f + (drawOverCoeff / 4));

                    } else if (x < -1 * MeasureUtils.screenWidth / 4) {

                        float drawOverCoeff = (Math.abs(x) - (MeasureUtils.screenWidth / 4)) / (MeasureUtils.screenWidth / 4);

                        listDislikeDrag.get(finalI).setVisibility(View.VISIBLE);
                        listDislikeDrag.get(finalI).setAlpha(0.5f + drawOverCoeff);
                        listDislikeDrag.get(finalI).setScaleX(0.8f + (drawOverCoeff / 4));
                        listDislikeDrag.get(finalI).setScaleY(0.8f + (drawOverCoeff / 4));

                    } else {
                        listLikeDrag.get(finalI).setVisibility(View.GONE);
                        listDislikeDrag.get(finalI).setVisibility(View.GONE);
                    }
                }

                // On release the same ±quarter-width threshold decides the result: right swipe,
                // left swipe, or a 200 ms slide back to the start. Both drag icons are hidden in
                // every case.
                public void onActionUp(float x) {//x is delta now

                    if (x > MeasureUtils.screenWidth / 4) {
                        SwipeActivityNetworkCalls.swipeRight(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                    } else if (x < -1 * MeasureUtils.screenWidth / 4) {
                        SwipeActivityNetworkCalls.swipeLeft(activity, otherUserProfileDTO, swipeFragObject, "fragment_swipe");
                    } else {
                        cv_userFullCardList.get(finalI).animate().setDuration(200).translationXBy(-x);
                    }

                    listLikeDrag.get(finalI).setVisibility(View.GONE);
                    listDislikeDrag.get(finalI).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Makes the single ad card: it is sized like the placeholder, added to the parent hidden, and
     * its views are stored in fields for each SwipeFragObject. Its dislike button and gestures
     * call the ad swipe methods with the shared card list. It has no drag icons and makes no
     * profile network calls.
     */
    private void setSwipeForNativeAds() {

        final CardView cardView = (CardView) activity.getLayoutInflater().inflate(R.layout.layout_native_ads_swipe_profile, null);
        final CardView cvNativeAdMain = cardView.findViewById(R.id.cv_mainInfo);
        final CardView cv_dislike = cardView.findViewById(R.id.cv_dislike);

        cardView.setLayoutParams(cv_swipeUserCard.getLayoutParams());
        // Elevation 3 sits above every profile card while there are at most 10 of them, since the
        // top card gets 1 + 0.2 × (n − 1). At n = 11 the two are equal.
        cardView.setCardElevation(3);
        cvNativeAd = cvNativeAdMain;
        cvNativeAdParent = cardView;
        rl_parentLayout.addView(cardView);
        // Starts invisible, so the profile cards are what the user sees at first.
        cvNativeAdParent.setVisibility(View.INVISIBLE);

        cv_dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwipeActivityNetworkCalls.swipeAdLeft(cardView, cv_userFullCardList);
            }
        });

        final float[] swipeXCardStartPosition = {0};
        final float[] swipeXStartPosition = {0};

        cardView.setOnTouchListener(new OnSwipeTouchListener(activity) {

            public void onSwipeRight() {
                SwipeActivityNetworkCalls.swipeAdRight(cardView, cv_userFullCardList);
            }

            public void onSwipeLeft() {
                SwipeActivityNetworkCalls.swipeAdLeft(cardView, cv_userFullCardList);
            }

            public void onSwipeTop(float deltaX) {
                cardView.animate().setDuration(200).translationXBy(-deltaX);
            }

            public void onSwipeBottom(float deltaX) {
                cardView.animate().setDuration(200).translationXBy(-deltaX);
            }

            public void onActionDown(float x) {
                swipeXStartPosition[0] = x;
                swipeXCardStartPosition[0] = cardView.getX();
            }

            public void onActionMove(float x) {
                cardView.setX(swipeXCardStartPosition[0] + x);
            }

            // Same quarter-width rule as the profile cards: past it the ad is swiped away,
            // otherwise it slides back to where it started.
            public void onActionUp(float x) {//x is delta now

                if (x > MeasureUtils.screenWidth / 4) {
                    SwipeActivityNetworkCalls.swipeAdRight(cardView, cv_userFullCardList);
                } else if (x < -1 * MeasureUtils.screenWidth / 4) {
                    SwipeActivityNetworkCalls.swipeAdLeft(cardView, cv_userFullCardList);
                } else {
                    cardView.animate().setDuration(200).translationXBy(-x);
                }
            }
        });
    }

    @Override
    public void clearCurrentProfilesFromUI() {

        // The cards are removed only when a cached response with a profile list exists and some
        // cards are shown. The ad card is never removed. The timer stop and message reset below
        // run in every case.
        if (InMemoryCache.swipeUserProfileResponse != null
                && InMemoryCache.swipeUserProfileResponse.getProfiles() != null
                && !CollectionUtils.isEmpty(cv_userFullCardList)) {
            // Empties the cached response's list in place, so any other holder of that response
            // also sees no profiles.
            InMemoryCache.swipeUserProfileResponse.getProfiles().clear();

            for (CardView cardView : cv_userFullCardList) {
                rl_parentLayout.removeView(cardView);
            }
            // Cleared in place, not replaced, because every SwipeFragObject and the ad listeners
            // hold this same list object.
            cv_userFullCardList.clear();
        }

        //stop timer and ui update
        Timer.stopTimer();
        tvShowErrorMessage.setText("");
    }

    @Override
    public void handleProfilesLimit(SwipeUserProfileResponse swipeUserProfileResponse, Runnable runnable) {
        // The message is always shown. A countdown starts only when timeRemaining parses to a
        // positive integer. A non-numeric value makes parseInt throw NumberFormatException.
        tvShowErrorMessage.setText(swipeUserProfileResponse.getMessage());

        if (swipeUserProfileResponse.getTimeRemaining() != null && Integer.parseInt(swipeUserProfileResponse.getTimeRemaining()) > 0) {
            Timer.startTimer(activity, tvShowErrorMessage, swipeUserProfileResponse.getMessage(), swipeUserProfileResponse.getTimeRemaining(), runnable);
        }
    }

    private void setCardsOtherParameters(TextView tvDistance, UserProfileDTO otherUserProfileDTO, LinearLayout llPhotosIndicator, int numPhotos) {

        // Draws the photo indicator with position 0 selected for numPhotos photos.
        ViewUtil.setPhotoIndicator(activity, llPhotosIndicator, numPhotos, 0);

        // Distance needs both this user's and the other user's location. Without them the distance
        // label is removed from the layout.
        if (InMemoryCache.myself != null
                && InMemoryCache.myself.getLocation() != null
                && otherUserProfileDTO.getLocation() != null) {
            Double distanceAway = MeasureUtils.distance(
                    InMemoryCache.myself.getLocation().getCoordinates(), otherUserProfileDTO.getLocation().getCoordinates());

            // Only exactly 0 reads "few meters away": 0.04 km becomes "0.0 km away". Above 10 km
            // the value is truncated, so 12.7 gives "12 km away". From just above 0 to 10 km one
            // decimal is shown, so 3.46 gives "3.5 km away", using the default locale's decimal
            // separator.
            if (distanceAway.floatValue() == 0) {
                tvDistance.setText("few meters away");
            } else if (distanceAway.floatValue() > 10) {
                tvDistance.setText(distanceAway.intValue() + " km away");
            } else {
                tvDistance.setText(String.format("%.1f", distanceAway.floatValue()) + " km away");
            }
        } else {
            tvDistance.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the placeholder photo from the placeholder card's measured size, which is 0 before
     * layout. Width is the card's width minus 10 dp. Height is the card's height minus the
     * like/dislike bar and 60 dp. With dpToPx 3, a 1000×1500 card and a 200 px bar, the photo is
     * 970×1120 with a 15 px top margin.
     */
    private void setCardParameters() {
        int widthInPixels = (int) (cv_swipeUserCard.getWidth() - (MeasureUtils.dpToPx * 10));
        int heightInPixels = (int) (cv_swipeUserCard.getHeight() - rl_likeDislike.getHeight() - (MeasureUtils.dpToPx * 60));

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(widthInPixels, heightInPixels);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        relativeLayoutParams.setMargins(0, (int) (MeasureUtils.dpToPx * 5), 0, 0);

        cv_swipeUserPhoto.setLayoutParams(relativeLayoutParams);
    }
}
