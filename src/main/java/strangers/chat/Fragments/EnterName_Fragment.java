/*
 * Collects the user's name during onboarding. The field takes focus when the view is built, and
 * each text change posts to OnBoardQuesFragObserver whether the trimmed name is long enough to
 * continue.
 */
package strangers.chat.Fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import strangers.chat.Observers.OnBoardQuesFragObserver;
import strangers.chat.R;

public class EnterName_Fragment extends Fragment {


    private EditText et_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_enter_name_, container, false);
        et_name = view.findViewById(R.id.et_Name);
        et_name.requestFocus();
        setListeners();
        return view;
    }

    private void setListeners() {
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = et_name.getText().toString().trim();
                // A trimmed name needs at least four characters, so "Ann" posts false and "Anna"
                // posts true. postValue delivers the latest value on the main thread.
                if (name.isEmpty() || name.length() <=3)
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(false);
                else
                    OnBoardQuesFragObserver.getInstance().getObserver().postValue(true);
                }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Returns the text as typed, with leading and trailing spaces kept, even though the length
     * check trimmed them.
     */
    public  String getName(){
        return et_name.getText().toString();
    }
}
