/*
 * Shows a two-column grid of online users fetched from the server, with native ads spliced in at
 * positions from remote config. The first load runs on the thread pool when the view is created
 * and builds the grid on the UI thread. Reload repeats that first load until the grid exists;
 * after that it fetches again and hands the new list to the existing adapter. The back button pops
 * the fragment back stack.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import strangers.chat.Adapters.Adapter_OnlineUsers;
import strangers.chat.Model.ActiveUsersResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.monetisation.impl.AdServiceImpl;
import strangers.chat.monetisation.model.AdConstant;

public class Fragment_OnlineUsers extends Fragment {

    RecyclerView rvOnlineUsers;
    Activity activity;
    CardView cvBtnReload, cvBtnBack;
    Adapter_OnlineUsers adapterOnlineUsers;
    TextView tvHeading;
    private boolean isListChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment__online_users, container, false);
        activity = requireActivity();

        cvBtnBack = view.findViewById(R.id.cvBtnBackOnlineUsers);
        cvBtnReload = view.findViewById(R.id.cvBtnReload);
        rvOnlineUsers = view.findViewById(R.id.rvOnlineUsers);
        tvHeading = view.findViewById(R.id.tvOnlineUser);
        // The heading text comes from remote config, not from a string resource.
        tvHeading.setText(RemoteConfigService.getInstance().getHeadingFragActiveUsers());

        // The reload listener reuses this runnable for as long as no grid has been built.
        Runnable runnable = () -> {
            ActiveUsersResponse activeUsersResponse = APIService.getOnlineUsers(activity);
            // Any code containing "200" counts as success. Otherwise the grid stays unset until
            // Reload builds it.
            if (activeUsersResponse != null && activeUsersResponse.getCode().contains("200")) {
                // The profiles are copied into a mutable List<Object> so ad views can be mixed in
                // beside them.
                List<Object> onlineUserList = new ArrayList<>(activeUsersResponse.getUserProfileDTOList());

                activity.runOnUiThread(() -> {
                    // Positions are applied in config order, and each insert shifts later items.
                    // With 10 users and positions [2, 5], an ad goes to index 2, making 11 items,
                    // then another to index 5 of that new list. A position is skipped when the
                    // list is not longer than it: with 3 users, position 4 gets no ad. Ad
                    // readiness is checked again for each position.
                    for (int i = 0; i < RemoteConfigService.getInstance().getNativeAdPlacementPosition().size(); i++) {
                        if (AdServiceImpl.getInstance().isNativeAdReady(AdConstant.ACTIVE_USER_NATIVE_AD) && onlineUserList.size() > RemoteConfigService.getInstance().getNativeAdPlacementPosition().get(i)) {
                            CardView nativeAdView = (CardView) View.inflate(activity, R.layout.layout_ad_active_user, null);
                            AdServiceImpl.getInstance().inflateNativeAd(activity, nativeAdView, AdConstant.ACTIVE_USER_NATIVE_AD);
                            onlineUserList.add(RemoteConfigService.getInstance().getNativeAdPlacementPosition().get(i), nativeAdView);
                        }
                    }

                    // The grid is created only on a successful first load.
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
                    adapterOnlineUsers = new Adapter_OnlineUsers(activity, onlineUserList);
                    rvOnlineUsers.setAdapter(adapterOnlineUsers);
                    rvOnlineUsers.setLayoutManager(gridLayoutManager);
                });

            }
        };

        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);

        cvBtnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a load has built the grid, Reload runs the first load (runnable above) again.
                if (adapterOnlineUsers == null) {
                    CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
                    return;
                }
                // This local runnable shadows the first-load one and updates the existing adapter
                // instead of creating a new one.
                Runnable runnable = () -> {
                    ActiveUsersResponse activeUsersResponse = APIService.getOnlineUsers(activity);
                    // The adapter is checked again on the worker thread before its list is rebuilt
                    // with ads placed at the same positions as in the first load.
                    if (adapterOnlineUsers != null && activeUsersResponse != null && activeUsersResponse.getCode().contains("200")) {
                        final List<Object> onlineUserList = new ArrayList<>(activeUsersResponse.getUserProfileDTOList());
                        activity.runOnUiThread(() -> {
                            for (int i = 0; i < RemoteConfigService.getInstance().getNativeAdPlacementPosition().size(); i++) {
                                if (AdServiceImpl.getInstance().isNativeAdReady(AdConstant.ACTIVE_USER_NATIVE_AD) && onlineUserList.size() > RemoteConfigService.getInstance().getNativeAdPlacementPosition().get(i)) {
                                    CardView nativeAdView = (CardView) View.inflate(activity, R.layout.layout_ad_active_user, null);
                                    AdServiceImpl.getInstance().inflateNativeAd(activity, nativeAdView, AdConstant.ACTIVE_USER_NATIVE_AD);
                                    onlineUserList.add(RemoteConfigService.getInstance().getNativeAdPlacementPosition().get(i), nativeAdView);
                                }
                            }
                            // The rebuilt list, ads included, goes to the existing adapter; the
                            // grid and its layout manager are kept.
                            adapterOnlineUsers.updateOnlineUserList(onlineUserList);
                        });
                    }
                };
                CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(runnable);
            }
        });

        // The host must be an AppCompatActivity. Back pops its fragment back stack instead of
        // finishing the activity.
        cvBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });

        return view;
    }


}
