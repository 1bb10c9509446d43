package strangers.chat.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import strangers.chat.Constants;
import strangers.chat.ListenerInterfaces.IListener_AdapterHobbies;
import strangers.chat.R;
import strangers.chat.Utils.MeasureUtils;

/**
 * Lists every name in Constants.HOBBIES_NAME. The selection is kept as the hobby names, in the
 * order they were picked, and the click handler caps it at five. Views are reused for other rows
 * while scrolling, so each bind shows its row's own state.
 */
public class Adapter_Hobbies extends RecyclerView.Adapter<Adapter_Hobbies.RecyclerViewHolder>
{
    private Context context;
    private IListener_AdapterHobbies listener_adapterHobbies;
    private ArrayList<String> userHobbiesList;
    private ArrayList<String> hobbiesListTotal;
    private ArrayList<String> selectedHobbies;

    private static final int VIEW_TYPE_NORMAL = 1;
    private static final int VIEW_TYPE_WIDE = 2;

    public Adapter_Hobbies(Context context, IListener_AdapterHobbies listener_adapterHobbies, ArrayList<String> userHobbiesList)
    {
        this.context = context;
        this.listener_adapterHobbies = listener_adapterHobbies;
        this.userHobbiesList = userHobbiesList;

        // Copies the names into a new list, so item count and order come from
        // Constants.HOBBIES_NAME.
        this.hobbiesListTotal = new ArrayList<String>();
        this.hobbiesListTotal.addAll(Arrays.asList(Constants.HOBBIES_NAME));

        this.selectedHobbies = new ArrayList<String>();

        // Saved hobbies start selected, once each, in list order. Names match case-insensitively.
        if(userHobbiesList != null && userHobbiesList.size() > 0)
        {
            for (String hobby : hobbiesListTotal)
            {
                for (String userHobby : userHobbiesList)
                {
                    if(hobby.equalsIgnoreCase(userHobby) && !selectedHobbies.contains(hobby))
                        selectedHobbies.add(hobby);
                }
            }
        }
    }


    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_recycler_view_hobbies, parent, false);
        view.setBackgroundColor(context.getColor(R.color.transparent));

        // Wide items stretch to the full width with horizontal margins
        if (viewType == VIEW_TYPE_WIDE)
        {
            RelativeLayout rl_bgHobbyItem = view.findViewById(R.id.rl_bgHobbyItem);

            ViewGroup.LayoutParams params = rl_bgHobbyItem.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // This casts the same params object again, so the parent must supply margin-capable
            // layout params. Each side gets a 20 dp margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)rl_bgHobbyItem.getLayoutParams();
            layoutParams.setMargins((int)(20 * MeasureUtils.dpToPx), 0, (int)(20 * MeasureUtils.dpToPx), 0);

            rl_bgHobbyItem.setLayoutParams(params);
            rl_bgHobbyItem.setLayoutParams(layoutParams);
        }


        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position)
    {
        holder.tv_hobbyName.setText(hobbiesListTotal.get(position));

        // A reused view shows whether this row's hobby is selected, not the row it showed before.
        if(selectedHobbies.contains(hobbiesListTotal.get(position)))
        {
            holder.rl_bgHobbyItem.setBackground(context.getDrawable(R.drawable.bg_hobbies_item_selected));
            holder.tv_hobbyName.setTextColor(context.getColor(R.color.white));
        }
        else
        {
            holder.rl_bgHobbyItem.setBackground(context.getDrawable(R.drawable.bg_hobbies_item_not_selected));
            holder.tv_hobbyName.setTextColor(context.getColor(R.color.heading));
        }

        holder.rl_bgHobbyItem.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click selects only while under five, deselects an already selected hobby, and
                // otherwise shows the limit toast. The listener gets the current count after every
                // click, including rejected ones.
                if(! selectedHobbies.contains(hobbiesListTotal.get(position)) && selectedHobbies.size() < 5)
                {
                    holder.rl_bgHobbyItem.setBackground(context.getDrawable(R.drawable.bg_hobbies_item_selected));
                    selectedHobbies.add(hobbiesListTotal.get(position));
                    holder.tv_hobbyName.setTextColor(context.getColor(R.color.white));
                }
                else if(selectedHobbies.contains(hobbiesListTotal.get(position)) && selectedHobbies.size() <= 5)
                {
                    holder.rl_bgHobbyItem.setBackground(context.getDrawable(R.drawable.bg_hobbies_item_not_selected));
                    selectedHobbies.remove(hobbiesListTotal.get(position));
                    holder.tv_hobbyName.setTextColor(context.getColor(R.color.heading));
                }
                else
                {
                    Toast.makeText(context, "Max 5 hobbies", Toast.LENGTH_SHORT).show();
                }
                listener_adapterHobbies.itemSelected(selectedHobbies.size());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return hobbiesListTotal.size();
    }

    /**
     * The selected names, in selection order.
     */
    public ArrayList<String> getHobbies()
    {
        return new ArrayList<>(selectedHobbies);
    }

    // The positions of the long hobby names get the wide view type
    @Override public int getItemViewType(int position)
    {
        if(position == 3 || position == 6 || position == 7 || position == 15 || position == 20 || position == 23 || position == 24 || position == 29)
        {
            return VIEW_TYPE_WIDE;
        }
        else
        {
            return VIEW_TYPE_NORMAL;
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private RelativeLayout rl_bgHobbyItem;
        private TextView tv_hobbyName;

        public RecyclerViewHolder(@NonNull View itemView)
        {
            super(itemView);

            this.rl_bgHobbyItem = itemView.findViewById(R.id.rl_bgHobbyItem);
            this.tv_hobbyName = itemView.findViewById(R.id.tv_hobbyName);
        }
    }

}
