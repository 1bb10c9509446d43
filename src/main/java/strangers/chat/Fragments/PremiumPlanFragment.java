/*
 * Shows the premium page: the user's coin balance, two lists of benefit rows read from remote
 * config, and buttons to buy coins, subscribe or go back. onCreateView binds the views, fills the
 * balance from InMemoryCache.myself when present, builds both benefit lists and then wires the
 * listeners. Balance and premium state are refreshed through the shared UserCoinBalanceObserver
 * LiveData, which onResume posts to each time the page comes back, so changes made in the purchase
 * screens show on return. The subscribe card and the already-subscribed card are toggled so that
 * only one of them is visible.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.Random;

import strangers.chat.Activities.InAppProducts;
import strangers.chat.Activities.Subscription;
import strangers.chat.Observers.UserCoinBalanceObserver;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.notification.AppVisibility;

public class PremiumPlanFragment extends Fragment {
    CardView cv_btnAddCoins,cvBtnSubs, cv_btnBack,cvBtnAlreadySubs;
    TextView tv_btnSubs, tvCoinBalance;
    private static final String TAG = "PremiumPlanFragment";
    /**
     * The hosting activity, captured in onCreateView; the benefit inflaters, text colors and
     * intents use it, and the back button casts it to AppCompatActivity.
     */
    Activity activity;
    LinearLayout llSubsBenefits,llCoinsBenefits;
    public PremiumPlanFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_plan, container, false);
        activity=requireActivity();

        llCoinsBenefits = view.findViewById(R.id.llCoinsBenefits);
        llSubsBenefits = view.findViewById(R.id.llSubsBenefits);

        cv_btnAddCoins = view.findViewById(R.id.cv_btnAddCoin);
        cvBtnSubs = view.findViewById(R.id.cvBtnSubscribe);
        tvCoinBalance = view.findViewById(R.id.tvCoin);
        tv_btnSubs = view.findViewById(R.id.tvBtnSubs);
        cv_btnBack = view.findViewById(R.id.cv_btnBack);
        cvBtnAlreadySubs = view.findViewById(R.id.cvBtnAlreadySubscribed);

        // If the user or its balance is not cached yet, the label keeps the text from the layout
        // until the observer fills it in.
        if(InMemoryCache.myself != null && InMemoryCache.myself.getCoinBalance() != null)
 tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));

        // Each benefit method appends rows to its container, so they must run only once for each
        // newly inflated view or the rows would repeat.
        setSubsBenefitStrings();
        setCoinsBenefitStrings();
        setListeners();

        return view;
    }

    private void setListeners() {

        // Tied to the view lifecycle owner, so callbacks stop when this view is destroyed and
        // never touch the views of an earlier view hierarchy.
        UserCoinBalanceObserver.getInstance().getObserver().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer coinBalance) {
                // The number is swapped while the label is enlarged (300 ms), then it shrinks back
                // (200 ms), also when there is no balance to show. The incoming Integer is ignored
                // and the balance is reread from the cache.
                tvCoinBalance.animate().scaleX(1.5f).scaleY(1.5f).setDuration(300).withEndAction(new Runnable() {
                    @Override
                    public void run() {

                        if(InMemoryCache.myself != null && InMemoryCache.myself.getCoinBalance() != null){
                            tvCoinBalance.setText(String.valueOf(InMemoryCache.myself.getCoinBalance().getCoins()));
                        }
                        tvCoinBalance.animate().scaleX(1).scaleY(1).setDuration(200);
                    }
                });
                // This branch only switches to the subscribed state; if the cached user stops
                // being premium, the subscribe card returns only when the view is built again.
                if (InMemoryCache.myself != null && InMemoryCache.myself.getPremiumUser()) {
                    cvBtnAlreadySubs.setVisibility(View.VISIBLE);
                    cvBtnSubs.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Without the cached user yet, the page offers the subscription.
        if (InMemoryCache.myself != null && InMemoryCache.myself.getPremiumUser()) {
            cvBtnAlreadySubs.setVisibility(View.VISIBLE);
            cvBtnSubs.setVisibility(View.INVISIBLE);
        } else {
            cvBtnAlreadySubs.setVisibility(View.INVISIBLE);
            cvBtnSubs.setVisibility(View.VISIBLE);
        }


        cv_btnAddCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared AppVisibility flag is set before each purchase screen is started; the
                // subscribe click does the same.
                AppVisibility.isSwipeActivityVisible = true;
                startActivity(new Intent(activity, InAppProducts.class));
            }
        });
        cvBtnSubs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppVisibility.isSwipeActivityVisible = true;
                startActivity(new Intent(activity, Subscription.class));
            }
        });
        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host to be an AppCompatActivity; popBackStack reverts the
                // last back-stack transaction and does nothing when the back stack is empty.
                FragmentManager manager = ((AppCompatActivity) activity).getSupportFragmentManager();
                manager.popBackStack();
            }
        });
    }

    /**
     * Adds one row per subscription benefit string, in list order, to llSubsBenefits with a red
     * tick; an empty list leaves the container empty.
     */
    private void setSubsBenefitStrings() {

        List<String> benefitsList = RemoteConfigService.getInstance().getSubscriptionBenefits();

        for (int index = 0; index < benefitsList.size(); index++) {

            // Inflated without a parent, so the root's layout_ attributes are dropped; that is why
            // the params are set explicitly below.
            LinearLayout llMain = (LinearLayout)
                    LayoutInflater.from(activity).inflate(R.layout.benifits_text_layout, null);

            // The row height is 55 dp in pixels, truncated to int: with dpToPx at 2.75 it is
            // 151.25, which becomes a 151 px row.
            LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , (int) (MeasureUtils.dpToPx * 55)
            );
            llMain.setLayoutParams(linearLayoutparams);

            ImageView ivBenefits = llMain.findViewById(R.id.ivBenefits);
            TextView tvBenefits = llMain.findViewById(R.id.tvBenefits);

            tvBenefits.setTextColor(activity.getColor(R.color.A_sixty_dark_violet));
            tvBenefits.setText(benefitsList.get(index));

            ivBenefits.setImageResource(R.drawable.tick_red);
            llSubsBenefits.addView(llMain);

        }

    }

    /**
     * Same row builder as above, but it reads the coins benefit list and fills llCoinsBenefits
     * with a purple tick.
     */
    private void setCoinsBenefitStrings() {

        List<String> benefitsList = RemoteConfigService.getInstance().getCoinsBenefits();

        for (int index = 0; index < benefitsList.size(); index++) {

            LinearLayout llMain = (LinearLayout)
                    LayoutInflater.from(activity).inflate(R.layout.benifits_text_layout, null);

            LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , (int) (MeasureUtils.dpToPx * 55)
            );
            llMain.setLayoutParams(linearLayoutparams);

            ImageView ivBenefits = llMain.findViewById(R.id.ivBenefits);
            TextView tvBenefits = llMain.findViewById(R.id.tvBenefits);

            tvBenefits.setTextColor(activity.getColor(R.color.A_sixty_dark_violet));
            tvBenefits.setText(benefitsList.get(index));

            ivBenefits.setImageResource(R.drawable.tick_purple);
            llCoinsBenefits.addView(llMain);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer ignores the posted number and rereads the cache, so any value triggers the
        // balance animation and the premium check; postValue delivers it later on the main thread.
        UserCoinBalanceObserver.getInstance().getObserver().postValue(new Random().nextInt());
    }
}
