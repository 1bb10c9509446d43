/*
 * Shows the settings screen as one vertical RecyclerView. Its Adapter_Settings receives the
 * hosting activity and the cached user, InMemoryCache.myself, at the moment the view is created.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import strangers.chat.Adapters.Adapter_Settings;
import strangers.chat.R;
import strangers.chat.memory_cache.InMemoryCache;

public class Settings_Fragment extends Fragment {
    RecyclerView rv_settings;
    private Activity activity;
    public Settings_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_, container, false);

        rv_settings=view.findViewById(R.id.rv_settings);
        // requireActivity throws if the fragment is not attached, so the isAdded block below is
        // reached only while the fragment is attached.
        activity=requireActivity();

        if (isAdded()) {
            Adapter_Settings adapter_settings = new Adapter_Settings(activity, InMemoryCache.myself);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            rv_settings.setLayoutManager(layoutManager);
            rv_settings.setAdapter(adapter_settings);
        }

        return view;
    }
}
