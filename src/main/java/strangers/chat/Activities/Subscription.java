/*
 * Shows a subscription purchase screen. It fetches plans from the billing service, builds one card
 * per plan in a row, lists benefit strings from remote config, and lets the user pick a card and
 * start a purchase. onCreate binds the views, and then, only when plans exist, runs screen
 * measurement, card building, listeners and benefits in that order: card sizes come from
 * screenWidth, and the listeners index into the card list. The selected card index is state shared
 * by the card click handlers and the subscribe button, which hands that plan's product details and
 * offer token to the billing flow.
 */
package strangers.chat.Activities;

import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import strangers.chat.Observers.UserCoinBalanceObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.billing.BillingException;
import strangers.chat.billing.BillingServiceImpl;
import strangers.chat.billing.IBillingService;
import strangers.chat.billing.SubscriptionPlan;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.notification.AppVisibility;

public class Subscription extends AppCompatActivity {

    /**
     * noOfCards sets how many cards are built and looped over. selectedCard holds the index of the
     * enlarged card, which the subscribe button reads. screenWidth drives every card dimension.
     */
    int noOfCards = 3, screenWidth, screenHeight, selectedCard;
    List<String> stringBenefits = new ArrayList<>();
    /**
     * cvSubsCards and rlSubsCards are filled side by side, so index i in each matches plan i.
     */
    List<CardView> cvSubsCards = new ArrayList<>();
    List<RelativeLayout> rlSubsCards = new ArrayList<>();
    private LinearLayout llAllSubscription, llBenefits;
    private RelativeLayout btnSubs;
    private ImageView imgBackArrow;
    private AppBarLayout appBarLayout;
    private TextView textViewTNC;
    private TextView tvCoinBalance;
    private static final String TAG = "Subscription";

    /**
     * Stays null until onCreate reads it from the billing service. Card building and purchase both
     * read plan i from it.
     */
    private List<SubscriptionPlan> subscriptionPlans = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        getSupportActionBar().hide();
        // Puts this activity in the shared cache as its context.
        InMemoryCache.context = this;

        if (noOfCards == 0) {
            finish();
        }

        llAllSubscription = findViewById(R.id.packages_subs);
        imgBackArrow = findViewById(R.id.back_arrow_subscription);
        btnSubs = findViewById(R.id.btn_subs);
        llBenefits = findViewById(R.id.benefits);
        textViewTNC = findViewById(R.id.subs1);
        tvCoinBalance = findViewById(R.id.tvCoin);
        textViewTNC.setText(RemoteConfigService.getInstance().getSubsTnCMessage());

        // With no cached user or balance, the coin label keeps whatever text the layout gives it.
        if (null != InMemoryCache.myself && InMemoryCache.myself.getCoinBalance() != null) {
            tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
        }

        // A BillingException here leaves the screen as an empty plan list does: no cards, no
        // benefits and no listeners, so even the back arrow gets no click handler.
        try {
            this.subscriptionPlans = BillingServiceImpl.getInstance().getSubscriptionPlans();
            if(this.subscriptionPlans != null && !this.subscriptionPlans.isEmpty()) {
                // Must run before card building, which sizes cards from screenWidth.
                setScreenWidthAndHeight();
                setRelativeLayoutCards();
                setListeners();
                setBenefitStrings();
            }
        } catch (BillingException e) {

        }
    }

    /**
     * For each index, inflates a card, fills it from plan i, adds it to the row, and then resizes
     * all cards so the middle one starts selected.
     */
    private void setRelativeLayoutCards() {
        for (int i = 0; i < noOfCards; i++) {
            CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.subscription_card, null);
            TextView tvDuration = cardView.findViewById(R.id.tvSubsDuration);
            LinearLayout llPrice = cardView.findViewById(R.id.llSubsPrice);
            RelativeLayout rlCard = cardView.findViewById(R.id.rlCard);

            TextView tvDescription = cardView.findViewById(R.id.tvSubsDescription);
            tvDuration.setText(this.subscriptionPlans.get(i).getBillingPeriod());

            // Default price area is one label holding the original price.
            TextView tvPrice = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_discounted_price, null);
            tvPrice.setText(this.subscriptionPlans.get(i).getOriginalPriceFormatted());
            llPrice.addView(tvPrice);

            // With a discount, the single label is cleared and replaced by three labels in order:
            // the original price struck through, a "Flat N% Off" label and the discounted price.
            if(this.subscriptionPlans.get(i).getDiscountPercentageFormatted() != null) {
                llPrice.removeAllViews();

                TextView tvBasePrice = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_base_price, null);
                tvBasePrice.setText(this.subscriptionPlans.get(i).getOriginalPriceFormatted());
                llPrice.addView(tvBasePrice);
                tvBasePrice.setPaintFlags(tvBasePrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


                TextView tvOffPercent = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_off_percent, null);
                tvOffPercent.setText("Flat " + this.subscriptionPlans.get(i).getDiscountPercentageFormatted() + "% Off");
                llPrice.addView(tvOffPercent);

                TextView tvFinalPrice = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_discounted_price, null);
                tvFinalPrice.setText(this.subscriptionPlans.get(i).getDiscountedPriceFormatted());
                llPrice.addView(tvFinalPrice);
            }


            // Width 0 with weight 1 splits the row equally until the second loop sets explicit
            // widths.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(20, 25, 20, 25);
            cardView.setLayoutParams(params);

            cvSubsCards.add(cardView);
            rlSubsCards.add(rlCard);
            llAllSubscription.addView(cardView);

        }
        for (int i = 0; i < noOfCards; i++) {
            ViewGroup.LayoutParams layoutParams = cvSubsCards.get(i).getLayoutParams();
            // With 3 cards, noOfCards / 2 is 1, so the middle card starts selected. For
            // screenWidth 1080, it becomes 459 tall and 308 wide (1080 / 3.5 truncated), and the
            // others become 405 tall and 270 wide.
            if (i == noOfCards / 2) {
                layoutParams.height = (int) (screenWidth * 1.7 / 4);
                layoutParams.width = (int) (screenWidth / 3.5);
                cvSubsCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.colorBright99));
                selectedCard = i;
            } else {
                layoutParams.height = (int) (screenWidth * 1.5 / 4);
                layoutParams.width = screenWidth / 4;
                cvSubsCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.yellow));
            }
            // Reassigning the params makes the card lay out again at the new size.
            cvSubsCards.get(i).setLayoutParams(layoutParams);
        }
    }

    private void setListeners() {
        //Listening to Coin Balance Updates
        UserCoinBalanceObserver.getInstance().getObserver().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // The label grows to 1.5x over 300 ms. The new text is set only at the end of that
                // growth, and it then shrinks back over 200 ms, but only when a balance is cached.
                tvCoinBalance
                        .animate()
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                        .setDuration(300)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                if (null != InMemoryCache.myself && InMemoryCache.myself.getCoinBalance() != null) {
                                    tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
                                    tvCoinBalance
                                            .animate()
                                            .scaleX(1f)
                                            .scaleY(1f)
                                            .setDuration(200);
                                }
                            }
                        });
            }
        });

        for (int i = 0; i < noOfCards; i++) {
            // Copies the loop index into a final local so each listener knows which card it
            // belongs to.
            final int finalI = i;
            cvSubsCards.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeats the initial sizing with the tapped card as the enlarged one, and
                    // records it as selectedCard for the subscribe button.
                    for (int i = 0; i < noOfCards; i++) {
                        ViewGroup.LayoutParams layoutParams = cvSubsCards.get(i).getLayoutParams();
                        if (i == finalI) {
                            layoutParams.height = (int) (screenWidth * 1.7 / 4);
                            layoutParams.width = (int) (screenWidth / 3.5);
                            cvSubsCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.colorBright99));
                            selectedCard = i;
                        } else {
                            layoutParams.height = (int) (screenWidth * 1.5 / 4);
                            cvSubsCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.yellow));
                            layoutParams.width = screenWidth / 4;
                        }
                        cvSubsCards.get(i).setLayoutParams(layoutParams);
                    }
                }
            });
        }

        imgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches billing only when a cached user exists and is not already premium.
                // Otherwise the tap does nothing.
                if(null != InMemoryCache.myself && !InMemoryCache.myself.getPremiumUser()){
                    try {
                        IBillingService billingService = BillingServiceImpl.getInstance(Subscription.this);
                        // Buys the plan at selectedCard, which is the middle card until another is
                        // tapped.
                        billingService.launchBillingFlow(Subscription.this, subscriptionPlans.get(selectedCard).getProductDetails(), subscriptionPlans.get(selectedCard).getOfferToken());
                    } catch (BillingException e) {
                        // Wraps the checked BillingException in an unchecked one, so it propagates
                        // out of the click handler.
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    private void setBenefitStrings() {
        // Replaces the field's initial empty list with the remote config list; each entry becomes
        // one row.
        stringBenefits = RemoteConfigService.getInstance().getSubscriptionBenefits();
        for (int i = 0; i < stringBenefits.size(); i++) {
            LinearLayout llBenefitPerPoint = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.benifits_text_layout, null);
            // Height 0 with weight 1 gives every benefit row an equal share of the benefits
            // container's height.
            LinearLayout.LayoutParams llWrapParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            llWrapParams.weight = 1;
            llBenefitPerPoint.setLayoutParams(llWrapParams);
            ImageView ivBenefitIcon = llBenefitPerPoint.findViewById(R.id.ivBenefits);
            TextView benefitTextsView = llBenefitPerPoint.findViewById(R.id.tvBenefits);
            benefitTextsView.setTextColor(getColor(R.color.white));
            benefitTextsView.setText(stringBenefits.get(i));
            llBenefits.addView(llBenefitPerPoint);
        }
    }

    private void setScreenWidthAndHeight() {
        // Reads the default display's pixel size; card sizing uses only the width.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    protected void onResume( ) {
        super.onResume();
        // Reports this activity as visible; onPause reports it hidden, keeping AppVisibility in
        // step with the lifecycle.
        AppVisibility.activityResumed(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }
}
