/*
 * Shows purchasable coin packs and starts a purchase for the one the user picks. onCreate fetches
 * the plan list from the billing service. When the list is non-empty, it measures the screen,
 * builds one card per slot, wires the listeners and fills the benefit rows from remote config. The
 * card builder and every card click write selectedCard, and the add-coins button reads it to
 * choose which plan's product details go to the billing flow. A coin-balance observer re-reads the
 * cached balance and shows the change with a scale animation.
 */
package strangers.chat.Activities;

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

import java.util.ArrayList;
import java.util.List;

import strangers.chat.Observers.UserCoinBalanceObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.billing.BillingException;
import strangers.chat.billing.BillingServiceImpl;
import strangers.chat.billing.InAppProductPlan;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.notification.AppVisibility;

public class InAppProducts extends AppCompatActivity {

    private static final String TAG = "InAppProducts";
    int screenWidth;
    /**
     * Index shared by cvInAppProdCards, rlInAppProdCards and inAppProductPlans for the highlighted
     * card. It starts at the middle card and is changed only by card clicks.
     */
    int selectedCard;
    int screenHeight;
    /**
     * Every card loop runs this many times and calls inAppProductPlans.get(i), so the plan list
     * must hold at least this many entries or get throws IndexOutOfBoundsException.
     */
    int noOfCards = 3;
    private ImageView imgBackArrow;
    private TextView textViewTNC;
    List<String> stringBenefits = new ArrayList<>();
    /**
     * Filled in the same order as the plans, so position i here matches plan i.
     */
    List<CardView> cvInAppProdCards = new ArrayList<>();
    List<RelativeLayout> rlInAppProdCards = new ArrayList<>();
    private LinearLayout llAllInAppProducts;
    private RelativeLayout btnAddCoins;
    private TextView tvCoinBalance;
    private LinearLayout llBenefits;
    /**
     * Stays null until onCreate fetches it. The add-coins listener reads it later, by
     * selectedCard.
     */
    private List<InAppProductPlan> inAppProductPlans = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_products);
        getSupportActionBar().hide();
        InMemoryCache.context = this;

        // finish() only asks for the activity to close, so onCreate still runs the lines below in
        // the same call.
        if (noOfCards == 0) {
            finish();
        }

        llAllInAppProducts = findViewById(R.id.packages_inApp);
        imgBackArrow = findViewById(R.id.back_arrow_inAppProd);
        btnAddCoins = findViewById(R.id.btnAddCoins);
        llBenefits = findViewById(R.id.llBenefits);
        textViewTNC = findViewById(R.id.subs1);
        textViewTNC.setText(RemoteConfigService.getInstance().getSubsTnCMessage());

        tvCoinBalance = findViewById(R.id.tvCoin);
        // With no cached user or balance, the text keeps whatever the layout gives it.
        if (InMemoryCache.myself != null && InMemoryCache.myself.getCoinBalance() != null) {
            tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
        }

        try {
            // A BillingException is rethrown unchecked, so it escapes onCreate.
            inAppProductPlans = BillingServiceImpl.getInstance().getInAppPlans();
            if (inAppProductPlans != null && !inAppProductPlans.isEmpty()) {
                // Order matters: card sizes are computed from screenWidth, and setListeners
                // iterates cvInAppProdCards, so both must be filled first.
                setScreenWidthAndHeight();
                setRelativeLayoutCards();
                setListeners();
                setBenefitStrings();
            }
        } catch (BillingException e) {
            throw new RuntimeException(e);
        }
    }

    private void setRelativeLayoutCards() {
        for (int i = 0; i < noOfCards; i++) {
            // Inflated with no parent, so the card has no layout params until they are set below.
            CardView cardView = (CardView) LayoutInflater.from(this).inflate(R.layout.in_app_product_card, null);
            LinearLayout linearLayout = cardView.findViewById(R.id.llInAppProdPrice);
            RelativeLayout relativeLayout = cardView.findViewById(R.id.rlCard);
            TextView tvInAppProdDescription = cardView.findViewById(R.id.tvInAppProdDescription);
            TextView tvInAppProdDuration = cardView.findViewById(R.id.tvInAppProdDuration);
            // The price view is a separate inflated layout placed inside the card's price row.
            TextView inAppProdPrice = (TextView) LayoutInflater.from(this).inflate(R.layout.tv_discounted_price, null);

            tvInAppProdDuration.setText(inAppProductPlans.get(i).getTitle());
            inAppProdPrice.setText(inAppProductPlans.get(i).getOriginalPriceFormatted());

            linearLayout.addView(inAppProdPrice);

            // Each card starts with weight 1 and these margins. The second loop changes width and
            // height on this same params object, and the weight and margins stay.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(20, 25, 20, 25);
            cardView.setLayoutParams(params);
            cvInAppProdCards.add(cardView);
            rlInAppProdCards.add(relativeLayout);
            llAllInAppProducts.addView(cardView);
        }

        // The middle card starts out enlarged and selected
        for (int i = 0; i < noOfCards; i++) {
            ViewGroup.LayoutParams params = cvInAppProdCards.get(i).getLayoutParams();
            // For 3 cards, 3 / 2 = 1 picks the middle card. With screenWidth 1080, the selected
            // card gets height (int)(1080*1.7/4) = 459 and width (int)(1080/3.5) = 308, and the
            // others get 405 and 270.
            if (i == noOfCards / 2) {
                params.height = (int) (screenWidth * 1.7 / 4.0);
                params.width = (int) (screenWidth / 3.5);
                cvInAppProdCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.colorBright99));
                selectedCard = i;
            } else {
                params.height = (int) (screenWidth * 1.5 / 4.0);
                cvInAppProdCards.get(i).setCardBackgroundColor(getResources().getColor(R.color.yellow));
                params.width = screenWidth / 4;
            }
            // Setting the params back requests a new layout pass with the changed sizes.
            cvInAppProdCards.get(i).setLayoutParams(params);
        }
    }

    private void setListeners() {
        // The activity is the lifecycle owner, so updates are delivered only while it is active.
        // The coinBalance argument is ignored and the text is re-read from InMemoryCache. The text
        // grows to 1.5x over 300 ms, is updated, then shrinks back over 200 ms. The shrink is
        // inside the cache check, so if the cached balance is gone the text stays enlarged.
        UserCoinBalanceObserver.getInstance().getObserver().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer coinBalance) {
                tvCoinBalance.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (InMemoryCache.myself != null && InMemoryCache.myself.getCoinBalance() != null) {
                            tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
                            tvCoinBalance.animate().scaleX(1f).scaleY(1f).setDuration(200);
                        }
                    }
                });
            }
        });

        for (int i = 0; i < noOfCards; i++) {
            // A fresh local per pass gives each anonymous listener its own effectively final
            // index.
            int index = i;
            cvInAppProdCards.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same sizing as the initial layout, so after any click exactly one
                    // card (the clicked one) is enlarged and highlighted.
                    for (int j = 0; j < noOfCards; j++) {
                        ViewGroup.LayoutParams params = cvInAppProdCards.get(j).getLayoutParams();
                        if (j == index) {
                            params.height = (int) (screenWidth * 1.7 / 4.0);
                            params.width = (int) (screenWidth / 3.5);
                            cvInAppProdCards.get(j).setCardBackgroundColor(getResources().getColor(R.color.colorBright99));
                            selectedCard = index;
                        } else {
                            params.height = (int) (screenWidth * 1.5 / 4.0);
                            cvInAppProdCards.get(j).setCardBackgroundColor(getResources().getColor(R.color.yellow));
                            params.width = screenWidth / 4;
                        }
                        cvInAppProdCards.get(j).setLayoutParams(params);
                    }
                }
            });
        }

        imgBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Buys the plan at selectedCard, which is the middle card if the user never
                    // tapped another one.
                    BillingServiceImpl.getInstance(InAppProducts.this).
                            launchBillingFlow(InAppProducts.this, inAppProductPlans.get(selectedCard).getProductDetails(), null);
                } catch (BillingException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private void setBenefitStrings() {
        // Replaces the field's empty list with the remote config list. Each entry becomes one row.
        stringBenefits = RemoteConfigService.getInstance().getCoinsBenefits();

        for (int i = 0; i < stringBenefits.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.benifits_text_layout, null);
            // Height 0 with weight 1 makes the rows share the container's height evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.weight = 1;
            linearLayout.setLayoutParams(params);
            ImageView ivBenefits = linearLayout.findViewById(R.id.ivBenefits);
            TextView tvBenefits = linearLayout.findViewById(R.id.tvBenefits);
            tvBenefits.setTextColor(getColor(R.color.white));
            tvBenefits.setText(stringBenefits.get(i));
            llBenefits.addView(linearLayout);

        }
    }

    private void setScreenWidthAndHeight() {
        // Display size in pixels. Only the width is used to size the cards.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AppVisibility is told when this screen comes to the foreground, and onPause reports when
        // it leaves.
        AppVisibility.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppVisibility.activityPaused();
    }
}
