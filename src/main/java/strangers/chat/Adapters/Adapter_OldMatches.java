/*
 * Lists matches that already have messages as conversation rows. The message at index 0 of each
 * match is shown as the last message and drives the row. It picks the layout, the preview text,
 * the time, the unread highlight and the delivery ticks. Bind reads the profile and that message
 * without null or size checks, so every match needs a profile and at least one message. Tapping a
 * row opens the conversation, and tapping the photo opens the user's details. Both are added over
 * the swipe container with a back-stack entry.
 */
package strangers.chat.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.Fragments.OldMatchConversation_Fragment;
import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.MatchDTO;
import strangers.chat.Model.common.MessageContentType;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.socket.AllSocketEvents;

public class Adapter_OldMatches extends RecyclerView.Adapter<Adapter_OldMatches.RecyclerViewHolder>
{
    private Context context;
    private List<MatchDTO> matchDTOList;

    /**
     * Taken from MeasureUtils at construction and used to turn the 10 dp top padding into pixels.
     */
    private float dpToPx;
    public Adapter_OldMatches(Context context, List<MatchDTO> matchDTOList)
    {
        this.context=context;
        this.matchDTOList =matchDTOList;
        dpToPx= MeasureUtils.dpToPx;
    }


    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_name;
        private TextView tv_msgTime;
        private TextView tv_lastMsg;
        private ImageView iv_oldMatchPic;
        private ImageView iv_msgStatus;
        private RelativeLayout rl_conversation;
        private CardView cv_onlineStatus;
        private ImageView ivIconLikeDTO;

        public RecyclerViewHolder(View itemView)
        {
            super(itemView);
            rl_conversation = itemView.findViewById(R.id.rl_itemsBox);
            tv_lastMsg=itemView.findViewById(R.id.tv_lastMsg);
            iv_oldMatchPic=itemView.findViewById(R.id.iv_otherUserPic);
            tv_name=itemView.findViewById(R.id.tv_otherUser_name);
            tv_msgTime=itemView.findViewById(R.id.tv_time);
            iv_msgStatus=itemView.findViewById(R.id.iv_msgStatus);
            cv_onlineStatus = itemView.findViewById(R.id.cv_onlineStatus);
            ivIconLikeDTO = itemView.findViewById(R.id.ivIconLikeDTO);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder( ViewGroup parent, int viewType)
    {
        View v;
        // Type 0 is a row whose last message was sent by the current user, and type 1 is a row
        // whose last message came from the other user. Each type inflates its own layout.
        if(viewType==0) {
            v = View.inflate(context, R.layout.adapter_item_recycler_view_converstions_self_msg,null);
        }
        else {
            v = View.inflate(context, R.layout.adapter_item_recycler_view_converstions_other_user_msg,null);
        }

        return new RecyclerViewHolder(v);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The sender id is compared with InMemoryCache.myself ignoring case, so myself must be set
        // before the list is laid out.
        if(matchDTOList.get(position).getMessages().get(0).getSenderId().equalsIgnoreCase(InMemoryCache.myself.getUserId()))
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position)
    {
        if(position == 0){
            // The first row drops its top padding. Other rows keep the padding from the layout
            // (10 dp), which a reused first row gets back.
            holder.rl_conversation.setPadding(holder.rl_conversation.getPaddingLeft(), 0, holder.rl_conversation.getPaddingRight(), holder.rl_conversation.getPaddingBottom());
        }
        else
            holder.rl_conversation.setPadding(holder.rl_conversation.getPaddingLeft(), (int) (10 * dpToPx), holder.rl_conversation.getPaddingRight(), holder.rl_conversation.getPaddingBottom());
        holder.tv_name.setText(matchDTOList.get(position).getUserProfileDTO().getName());

        // ViewUtil.setMainPhoto chooses and loads the picture from the profile.
        ViewUtil.setMainPhoto(context, holder.iv_oldMatchPic, matchDTOList.get(position).getUserProfileDTO());

        // A reused row that hid the icon shows it again for SUPER_LIKE and DIRECT_MESSAGE.
        if(matchDTOList.get(position).getSource() != null) {
            holder.ivIconLikeDTO.setVisibility(View.VISIBLE);
            if (matchDTOList.get(position).getSource() == SourceType.SUPER_LIKE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.star_icon_swipe_activity);
            else if (matchDTOList.get(position).getSource() == SourceType.DIRECT_MESSAGE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.direct_msg_white);
            else holder.ivIconLikeDTO.setVisibility(View.INVISIBLE);
        }
        else
            holder.ivIconLikeDTO.setVisibility(View.INVISIBLE);

        // Same rule as the new-matches tiles, except that the profile is used without a null
        // check. The dot shows only for a TRUE entry under this user id in the shared socket map,
        // and only when the remote flag is on.
        if(RemoteConfigService.getInstance().getShowOnlineFlag()){
            if(AllSocketEvents.onlineMatchesList.containsKey(matchDTOList.get(position).getUserProfileDTO().getUserId())
                    && (Boolean.TRUE.equals(AllSocketEvents.onlineMatchesList.get(matchDTOList.get(position).getUserProfileDTO().getUserId())))){
                holder.cv_onlineStatus.setVisibility(View.VISIBLE);
            }else{
                holder.cv_onlineStatus.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.cv_onlineStatus.setVisibility(View.INVISIBLE);
        }

        List<MessageDTO> messageDTOList=matchDTOList.get(position).getMessages();

        // Image messages have no text to preview, so the fixed word PHOTO stands in for them.
        if(messageDTOList.get(0).getMessageContentType()==MessageContentType.IMAGE){
            holder.tv_lastMsg.setText("PHOTO");
        }else{
            holder.tv_lastMsg.setText(messageDTOList.get(0).getText());
        }

        // The server time has no zone or milliseconds. It is shown as day-month-year, two spaces,
        // then 24-hour time. Both formats are built again on each bind.
        SimpleDateFormat fromServer = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy  HH:mm");

        // DataUtil.getDateInFormat is given the raw string with both formats and returns the text
        // shown.
        holder.tv_msgTime.setText(DataUtil.getDateInFormat(messageDTOList.get(0).getMessageTime(), fromServer, targetFormat));

        // highlight the last message if it came from the other user and is not yet seen
        if(!(messageDTOList.get(0).getSenderId().equalsIgnoreCase(InMemoryCache.myself.getUserId())) && ((messageDTOList.get(0).getStatus()==MessageStatus.DELIVERED || messageDTOList.get(0).getStatus()==MessageStatus.SENT)))
            holder.tv_lastMsg.setTextAppearance(R.style.magenta_dark_bold_14);
        else
            holder.tv_lastMsg.setTextAppearance(R.style.dark_grey_regular_14);

        // Own messages show a tick that steps from one grey tick (SENT) to two grey (DELIVERED) to
        // two blue (SEEN). Any other status keeps whatever image the reused view last held.
        if(messageDTOList.get(0).getSenderId().equalsIgnoreCase(InMemoryCache.myself.getUserId()))
        {
            holder.iv_msgStatus.setVisibility(View.VISIBLE);
            if(messageDTOList.get(0).getStatus()==MessageStatus.SENT)
            {
                Glide.with(context.getApplicationContext()).load(R.drawable.single_tick_grey).into(holder.iv_msgStatus);
            }

            else if(messageDTOList.get(0).getStatus()==MessageStatus.DELIVERED)
            {
                Glide.with(context.getApplicationContext()).load(R.drawable.double_tick_grey).into(holder.iv_msgStatus);
            }

            else if(messageDTOList.get(0).getStatus()==MessageStatus.SEEN)
            {
                Glide.with(context.getApplicationContext()).load(R.drawable.double_tick_blue).into(holder.iv_msgStatus);
            }
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OldMatchConversation_Fragment oldMatchFragment = new OldMatchConversation_Fragment(matchDTOList.get(position));
                ((SwipeActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe , oldMatchFragment, "fragment_message").addToBackStack(null).commit();
            }
        });

        // This listener casts to AppCompatActivity, while the row listener casts to SwipeActivity.
        // The details fragment also receives the match id.
        holder.iv_oldMatchPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetails_Fragment userDetailsFragment = new UserDetails_Fragment (matchDTOList.get(position).getUserProfileDTO(), matchDTOList.get(position).getMatchId());

                ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe , userDetailsFragment, "fragment_userDetails").addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // One row per match, in list order.
        return matchDTOList.size();
    }
}
