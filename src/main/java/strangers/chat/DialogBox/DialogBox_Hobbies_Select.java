/*
 * Shows a dialog, three fifths of the screen tall, holding a three-column grid of hobbies built
 * from the user's current list, and hands the adapter's resulting list to the caller's listener
 * when Save is tapped. onCreate sets up the window and the grid before wiring the button, so the
 * save handler only exists once the dialog has been created.
 */
package strangers.chat.DialogBox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import strangers.chat.Adapters.Adapter_EditProfile;
import strangers.chat.Adapters.Adapter_Hobbies;
import strangers.chat.ListenerInterfaces.IListener_AdapterHobbies;
import strangers.chat.R;
import strangers.chat.Utils.MeasureUtils;

public class DialogBox_Hobbies_Select extends Dialog{

    private Context context;
    private Adapter_Hobbies adapter_hobbies;
    private Adapter_EditProfile.hobbyListener hobbyListener;
    private RecyclerView rv_hobbies;
    private CardView cv_btnSave;
    private TextView tv_save;
    private ProgressBar pb_save;
    private ArrayList<String> userHobbyList;

    /**
     * Only stores its arguments; the list is passed to the adapter in onCreate and the listener is
     * called from the Save button.
     */
    public DialogBox_Hobbies_Select(Context context,ArrayList<String> userHobbyList,Adapter_EditProfile.hobbyListener hobbyListener){
        super(context);
        this.context = context;
        this.userHobbyList = userHobbyList;
        this.hobbyListener = hobbyListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_box_select_hobbies);


        Window window = getWindow();
        // The height is integer arithmetic on the shared screen measure: a screenHeight of 2000
        // gives 2000*3/5 = 1200.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, MeasureUtils.screenHeight*3/5);
        // Transparent, so the default dialog background does not show around the inflated layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        rv_hobbies = findViewById(R.id.rv_hobbies);
        cv_btnSave = findViewById(R.id.cv_btnSave);
        tv_save = findViewById(R.id.tv_save);
        pb_save = findViewById(R.id.pbSave);

        adapter_hobbies = new Adapter_Hobbies(context, new IListener_AdapterHobbies() {
            @Override
            public void itemSelected(int numberOfHobbiesSelected) {

            }
        },userHobbyList);

        GridLayoutManager layoutManager = new GridLayoutManager(context,3,GridLayoutManager.VERTICAL,false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter's view type is used directly as the number of columns an item takes
                // out of 3, so a type of 3 fills a whole row and a type of 1 takes one column.
                return adapter_hobbies.getItemViewType(position);
            }
        });
        rv_hobbies.setLayoutManager(layoutManager);
        rv_hobbies.setAdapter(adapter_hobbies);

        setListeners();

    }

    private void setListeners() {

        cv_btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_save.setVisibility(View.VISIBLE);
                tv_save.setVisibility(View.INVISIBLE);
                // The caller receives the adapter's current selection before the dialog is closed
                // below.
                hobbyListener.setHobbies(adapter_hobbies.getHobbies());
                pb_save.setVisibility(View.INVISIBLE);
                tv_save.setVisibility(View.VISIBLE);
                cancel();
            }
        });


    }
}
