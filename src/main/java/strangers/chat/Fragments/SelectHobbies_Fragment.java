/*
 * Lets the user pick hobbies from a grid list and signals whether at least one is picked. The
 * adapter reports the count through its listener, which writes it into tv_numHobbiesSelected. A
 * TextWatcher on that label then posts true to OnBoardQuesFragObserver when the count is above
 * zero, and false otherwise. getHobbiesList reads the picks directly from the adapter.
 */
package strangers.chat.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import strangers.chat.Adapters.Adapter_Hobbies;
import strangers.chat.ListenerInterfaces.IListener_AdapterHobbies;
import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;

public class SelectHobbies_Fragment extends Fragment {
    private Adapter_Hobbies adapter_hobbies;
    private RecyclerView rv_hobbies;
    private Activity activity;
    private TextView tv_numHobbiesSelected;

    public SelectHobbies_Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_hobbies_, container, false);

        rv_hobbies = view.findViewById(R.id.rv_hobbies);
        tv_numHobbiesSelected = view.findViewById(R.id.tv_numHobbiesSelected);

        tv_numHobbiesSelected.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The count is parsed from the label text, not taken from the callback value, so
                // the text must be a whole number; "3" posts true and "0" posts false.
                if (Integer.parseInt(tv_numHobbiesSelected.getText().toString()) > 0) {
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(true);
                } else {
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // If the fragment is not attached yet, adapter setup is tried once more after 500 ms
        // through the label's message queue; requireActivity throws if the fragment is still
        // detached then.
        if (isAdded()) {
            activity = requireActivity();
            setAdapter();
        } else {
            tv_numHobbiesSelected.postDelayed(() -> {
                activity = requireActivity();
                setAdapter();
            }, 500);
        }

        return view;
    }

    private void setAdapter() {

        adapter_hobbies = new Adapter_Hobbies(activity, new IListener_AdapterHobbies() {
            @Override
            public void itemSelected(int numberOfHobbiesSelected) {
                tv_numHobbiesSelected.setText(String.valueOf(numberOfHobbiesSelected));
            }
        },null);
        // The grid has three spans per row; the lookup below gives each item as many spans as its
        // view type, so a type of 3 fills a row and a type of 1 takes a third of it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter_hobbies.getItemViewType(position);
            }
        });

        rv_hobbies.setLayoutManager(gridLayoutManager);
        rv_hobbies.setAdapter(adapter_hobbies);

    }

    /**
     * adapter_hobbies is null until setAdapter has run, so call this only after that.
     */
    public ArrayList<String> getHobbiesList() {
        return adapter_hobbies.getHobbies();
    }
}
