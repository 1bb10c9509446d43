/*
 * Shows new matches as a row of circular avatar tiles. Each bind fills in the name and first
 * photo, an icon for how the match was made, and an online dot. The dot reads the shared
 * AllSocketEvents.onlineMatchesList map and is gated by a RemoteConfigService flag. Tile size and
 * the dot position are applied later, in a Runnable posted to the card, so they run after the card
 * has a position and size. Tapping a tile opens the conversation fragment inside SwipeActivity, so
 * the context passed in must be that activity.
 */
package strangers.chat.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.OldMatchConversation_Fragment;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.socket.AllSocketEvents;

public class Adapter_NewMatches extends RecyclerView.Adapter<Adapter_NewMatches.RecyclerViewHolder>
{
    private static final String TAG="Adapter_Matches";
    private Context context;
    private List<MatchDTO> matchDTOList;
    /**
     * Copied once from MeasureUtils at construction and used as the dp-to-pixel factor for the
     * tile margins.
     */
    private float dpToPx;
    private int itemWidth;

    public Adapter_NewMatches(Context context, List<MatchDTO> matchDTO)
    {
        this.context=context;
        this.matchDTOList =matchDTO;

        dpToPx= MeasureUtils.dpToPx;

        // Fits five tiles across the screen, so a 1080 px wide screen gives 216 px tiles, which
        // setItemsParameters turns into circles of radius 108.
        itemWidth=(int)(MeasureUtils.screenWidth/5.0f);
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_matchName;
        private ImageView iv_matchPic;
        private CardView cv_match;
        private CardView cv_onlineStatus;
        private RelativeLayout rl_match;
        private ImageView ivIconLikeDTO;

        public RecyclerViewHolder(View itemView)
        {
            super(itemView);
            cv_match=itemView.findViewById(R.id.cv_match);
            cv_onlineStatus=itemView.findViewById(R.id.cv_onlineStatus);
            tv_matchName=itemView.findViewById(R.id.tv_matchName);
            iv_matchPic=itemView.findViewById(R.id.iv_matchPic);
            rl_match=itemView.findViewById(R.id.rl_match);
            ivIconLikeDTO = itemView.findViewById(R.id.ivIconLikeDTO);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v= View.inflate(context, R.layout.adapter_item_recycler_view_matches,null);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position)
    {
        // Marks the holder as not reusable, so a holder that leaves the screen is not rebound to
        // another position while its posted layout Runnable may still be pending.
        holder.setIsRecyclable(false);
        // Posting defers the work until after the current layout pass, when getX, getY and
        // getWidth of the card hold real values instead of zero.
        holder.cv_match.post(new Runnable() {
            @Override
            public void run() {
                setItemsParameters(holder, position);
            }
        });
        // Element 0 is read only from a non-empty image list.
        if(matchDTOList.get(position).getUserProfileDTO()!=null &&
           matchDTOList.get(position).getUserProfileDTO().getImageUrls()!=null && !matchDTOList.get(position).getUserProfileDTO().getImageUrls().isEmpty() && matchDTOList.get(position).getUserProfileDTO().getImageUrls().get(0)!=null) {
            holder.tv_matchName.setText(matchDTOList.get(position).getUserProfileDTO().getName());

            // Loads through the application context, so the request is not tied to a single
            // activity's lifecycle.
            Glide.with(context.getApplicationContext()).load(matchDTOList.get(position).getUserProfileDTO().getImageUrls().get(0).getUrl()).centerCrop().into(holder.iv_matchPic);
        }
        else
        {
            // Placeholder picture, used when the profile or its first image is missing. The
            // placeholder name is used only when the profile is missing.
            holder.tv_matchName.setText(matchDTOList.get(position).getUserProfileDTO()!=null ? matchDTOList.get(position).getUserProfileDTO().getName() : "Alison");
            holder.iv_matchPic.setImageResource(R.drawable.main_pic_test);
        }

        // SUPER_LIKE gets a star and DIRECT_MESSAGE a message icon. Any other source, or none,
        // hides the icon but keeps its space.
        if(matchDTOList.get(position).getSource() != null) {
            if (matchDTOList.get(position).getSource() == SourceType.SUPER_LIKE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.star_icon_swipe_activity);
            else if (matchDTOList.get(position).getSource() == SourceType.DIRECT_MESSAGE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.direct_msg_white);
            else holder.ivIconLikeDTO.setVisibility(View.INVISIBLE);
        }
        else
            holder.ivIconLikeDTO.setVisibility(View.INVISIBLE);

        // The dot shows only when the remote flag is on, the match has a profile and the socket
        // map holds TRUE for this user id. A missing key, false or null all hide it.
        if(RemoteConfigService.getInstance().getShowOnlineFlag()){
            if(matchDTOList.get(position).getUserProfileDTO()!=null && AllSocketEvents.onlineMatchesList.containsKey(matchDTOList.get(position).getUserProfileDTO().getUserId())
                && (Boolean.TRUE.equals(AllSocketEvents.onlineMatchesList.get(matchDTOList.get(position).getUserProfileDTO().getUserId())))){
                holder.cv_onlineStatus.setVisibility(View.VISIBLE);
            }else{
                holder.cv_onlineStatus.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.cv_onlineStatus.setVisibility(View.INVISIBLE);
        }

        // The match is read from the list when the tile is tapped, so the conversation opens for
        // whatever entry sits at this index at that moment. The fragment is added over the swipe
        // container and pushed on the back stack, so Back closes it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OldMatchConversation_Fragment messageFragment = new OldMatchConversation_Fragment(matchDTOList.get(position));
                ((SwipeActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe , messageFragment, "fragment_message").addToBackStack(null).commit();
            }
        });
    }


    @Override
    public int getItemCount()
    {
        // One tile per match. An empty list shows an empty row.
        return matchDTOList.size();
    }

    private void setItemsParameters(RecyclerViewHolder holder,final int position)
    {
        // A square of itemWidth with a corner radius of half that width draws the card as a
        // circle.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        holder.cv_match.setRadius((itemWidth)/2);
        holder.cv_match.setLayoutParams(layoutParams);

        // The circle's centre, in the parent's coordinates, is the card's top-left corner plus
        // half the tile size.
        int centerX = (int) (holder.cv_match.getX()) + (itemWidth)/2;
        int centerY = (int) (holder.cv_match.getY()) + (itemWidth)/2;

        // place the online indicator on the circle's edge at 45 degrees (bottom-right)
        double angle = (Math.toRadians(45.0f));
        // The dot is placed at the circle's radius times sin 45° and cos 45° from the centre, then
        // shifted back by three quarters of its own size so that it overlaps the rim. With a 216
        // px card the offset is 108 × 0.707 ≈ 76 px, and a 24 px dot moves back 18 px. The halves
        // and quarters use integer division.
        holder.cv_onlineStatus.setX((float) ((centerX + (holder.cv_match.getWidth()/2) * Math.sin(angle)) - holder.cv_onlineStatus.getWidth() * 3/4));
        holder.cv_onlineStatus.setY((float) ((centerY + (holder.cv_match.getHeight()/2) * Math.cos(angle)) - holder.cv_onlineStatus.getHeight() * 3/4));

        RelativeLayout.LayoutParams layoutParams1= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The first tile gets a 24 dp left margin to line up with the screen edge. Every other
        // tile gets 5 dp. All tiles get 4 dp above and below and 5 dp on the right.
        if(position==0)
        {
            layoutParams1.setMargins((int) (24*dpToPx), (int) (4*dpToPx), (int) (5*dpToPx), (int) (4*dpToPx));
        }

        else
        {
            layoutParams1.setMargins((int) (5*dpToPx), (int) (4*dpToPx), (int) (5*dpToPx), (int) (4*dpToPx));
        }

        holder.rl_match.setLayoutParams(layoutParams1);
    }
}
