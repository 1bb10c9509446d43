/*
 * Shows the user's matches in three lists, each built over collections held in InMemoryCache:
 * profiles that liked the user and new matches in horizontal rows, and older matches in a vertical
 * list. onCreateView builds the adapters over those shared collections and then subscribes to
 * AllMatchesFragObserver. Every emission re-sorts the old matches, shows or hides the liked-by
 * section and refreshes the existing adapters instead of rebuilding them. Unless the fragment was
 * opened from a notification, onCreateView also asks SwipeActivityNetworkCalls to fetch matches
 * for the user.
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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.Collections;

import strangers.chat.Adapters.Adapter_NewMatches;
import strangers.chat.Adapters.Adapter_OldMatches;
import strangers.chat.Adapters.Adapter_ProfilesLikedUser;
import strangers.chat.Comparator.MatchComparator;
import strangers.chat.NetworkCalls.SwipeActivityNetworkCalls;
import strangers.chat.Observers.AllMatchesFragObserver;
import strangers.chat.R;
import strangers.chat.memory_cache.InMemoryCache;

public class AllMatchesFragment extends Fragment {

    private static final String TAG = "AllMatchesFragment";
    /**
     * Set only by the one-argument constructor; when true, onCreateView skips the match fetch.
     */
    private boolean isNotification;
    /**
     * Assigned in onCreateView only while the fragment is attached; the adapters, layout managers
     * and back button all depend on it.
     */
    private Activity activity;
    private RecyclerView rvNewMatches, rvOldMatches, rvProfilesLikedUser;
    private CardView cv_btnBack;
    private Adapter_OldMatches adapterOldMatches;
    private Adapter_NewMatches adapterNewMatches;
    private Adapter_ProfilesLikedUser adapterProfilesLikedUser;
    private boolean isLiskedListChanged = false;
    private TextView tvProfilesLikedUserTitle;

    public AllMatchesFragment() {
    }

    public AllMatchesFragment(boolean isNotification) {
        this.isNotification = isNotification;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_matches, container, false);

        rvNewMatches = view.findViewById(R.id.rv_new_matches);
        rvOldMatches = view.findViewById(R.id.rv_old_matches);
        rvProfilesLikedUser = view.findViewById(R.id.rvProfilesLikedUser);
        cv_btnBack = view.findViewById(R.id.cv_btnBackMatches);
        tvProfilesLikedUserTitle = view.findViewById(R.id.tvProfilesLikedUserTitle);

        // The setup below needs an attached host activity; otherwise the view is returned with
        // lists that have no adapters.
        if (isAdded()) {
            activity = requireActivity();
            if (!isNotification) {
                SwipeActivityNetworkCalls.getMatchesForUser((FragmentActivity) activity);
            }

            // The three adapters must exist before setListeners registers the observer, because
            // updateMatchProfiles calls notifyDataSetChanged on each of them.
            setRvProfilesLikedUser();
            setRvNewMatch();
            setRvOldMatch();
            setListeners();

        }

        return view;
    }



    /**
     * Runs on each observer emission. Old matches are sorted in place with MatchComparator. The
     * liked-by row and its title are hidden together when InMemoryCache.likedByProfiles is null or
     * empty, so no empty header stays on screen.
     */
    private void updateMatchProfiles() {

        if (!CollectionUtils.isEmpty(InMemoryCache.localMatchDTO.getOldMatchesList()))
            Collections.sort(InMemoryCache.localMatchDTO.getOldMatchesList(), new MatchComparator());

        if (CollectionUtils.isEmpty(InMemoryCache.likedByProfiles)){
            rvProfilesLikedUser.setVisibility(View.GONE);
            tvProfilesLikedUserTitle.setVisibility(View.GONE);
        }else{
            rvProfilesLikedUser.setVisibility(View.VISIBLE);
            tvProfilesLikedUserTitle.setVisibility(View.VISIBLE);
        }
        adapterProfilesLikedUser.notifyDataSetChanged();
        adapterOldMatches.notifyDataSetChanged();

        // The new-matches row refreshes only when the shared flag asks for it. Resetting the flag
        // means a later emission without a fresh request leaves that row untouched.
        if (InMemoryCache.notifyRecentMatchesAdapter) {
            adapterNewMatches.notifyDataSetChanged();
            InMemoryCache.notifyRecentMatchesAdapter = false;
        }
        // After re-sorting, the old-matches list jumps back to its first item.
        rvOldMatches.scrollToPosition(0);
    }

    private void setListeners() {
        // The observer is bound to the view lifecycle, so updates stop when the view is destroyed.
        // The emitted Integer is ignored, and any value triggers a full refresh.
        AllMatchesFragObserver.getInstance().getObserver().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateMatchProfiles();
            }
        });

        // Pops the top back stack entry, returning to the screen that added this fragment.
        cv_btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });


    }

    private void setRvOldMatch() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        // Old matches scroll vertically, and their adapter reads the list that getOldMatchesList
        // returns from the cache.
        adapterOldMatches = new Adapter_OldMatches(activity, InMemoryCache.localMatchDTO.getOldMatchesList());
        rvOldMatches.setLayoutManager(mLayoutManager);
        rvOldMatches.setAdapter(adapterOldMatches);
    }

    private void setRvNewMatch() {
        adapterNewMatches = new Adapter_NewMatches(activity, InMemoryCache.localMatchDTO.getNewMatchesList());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        rvNewMatches.setLayoutManager(mLayoutManager);
        rvNewMatches.setAdapter(adapterNewMatches);
    }

    private void setRvProfilesLikedUser() {
        adapterProfilesLikedUser = new Adapter_ProfilesLikedUser(activity, InMemoryCache.likedByProfiles);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        rvProfilesLikedUser.setLayoutManager(mLayoutManager);
        rvProfilesLikedUser.setAdapter(adapterProfilesLikedUser);
    }
}
