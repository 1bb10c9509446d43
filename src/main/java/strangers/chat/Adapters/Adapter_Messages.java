/*
 * Shows a chat thread that mixes date separators, text and image bubbles from either side, and
 * match-request rows. getItemViewType turns each row's date text, content type and sender into one
 * of eight codes, and onCreateViewHolder inflates the layout for that code. onBindViewHolder then
 * sets the bubble shape, the tick icon and the click actions, and setMessageContent fills in the
 * text, time or image. Marking incoming messages seen and accepting a match request both run on
 * the shared thread pool. Accepted-match messages are handed back to the hosting
 * RandomChatActivity on the UI thread. The adapter and its caller share one message list, which
 * updateMessageList refills in place.
 */
package strangers.chat.Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import strangers.chat.Activities.RandomChatActivity;
import strangers.chat.Activities.SwipeActivity;
import strangers.chat.CustomObjects.CustomMessageDTO;
import strangers.chat.Fragments.Fragment_Full_Image;
import strangers.chat.Message_Objects.MessageStatus;
import strangers.chat.Model.ServiceResponse;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.MessageContentType;
import strangers.chat.Model.common.MessageDTO;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.ThreadUtil.CustomThreadPoolInstance;
import strangers.chat.Utils.DataUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.Utils.ViewUtil;
import strangers.chat.socket.AllSocketEvents;
import strangers.chat.socket.SocketUtil;

public class Adapter_Messages extends RecyclerView.Adapter<Adapter_Messages.RecyclerViewHolder>{
    private Context context;
    private List<CustomMessageDTO> customMessageDTOList;
    private String userId;
    /**
     * maxMsgWidth caps text width and sets the fixed width of image bubbles. maxImageHeight caps
     * image height. targetImageHeight is rewritten by each image load before it is applied to that
     * image's view.
     */
    private int maxMsgWidth, maxImageHeight, targetImageHeight;

    public Adapter_Messages(Context context, List<CustomMessageDTO> customMessageDTOList, String userId) {
        this.context = context;
        this.customMessageDTOList = customMessageDTOList;
        this.userId = userId;
        // The bubble width is about 2/3.1 of the screen. For a screenWidth of 1080 this is 2160 /
        // 3.1 = 696.77, cast to 696. maxImageHeight is then 696 * 4 / 3 = 928 pixels.
        maxMsgWidth = (int)(MeasureUtils.screenWidth * 2 / 3.1f);
        maxImageHeight = maxMsgWidth * 4 / 3;
    }

    /**
     * The list is cleared and refilled rather than replaced, so the caller's list object stays
     * shared with the adapter. Nothing is notified here, so the caller must trigger a RecyclerView
     * refresh afterwards.
     */
    public void updateMessageList(List<CustomMessageDTO> customMessageDTOList){
        this.customMessageDTOList.clear();
        this.customMessageDTOList.addAll(customMessageDTOList);
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = null;
        // The codes map as follows: 0 is a date separator, 5 and 6 are match requests sent by this
        // user or received, 7 is an accepted match, 1 and 3 are own text and image, and 4 is an
        // incoming image.
        if(viewType==0)
            view = View.inflate(context , R.layout.date_layout_message , null);
        else if(viewType==5)
            view = View.inflate(context , R.layout.send_match_self_message_layout , null);
        else if(viewType==6)
            view = View.inflate(context , R.layout.send_match_other_message_layout , null);
        else if(viewType==7)
            view = View.inflate(context , R.layout.send_match_accepted_message_layout , null);
        else
        {
            if (viewType == 1) {
                view = View.inflate(context, R.layout.self_user_continue_message_layout, null);
            } else if (viewType == 3) {
                view = View.inflate(context, R.layout.self_user_continue_image_message_layout, null);
            } else if (viewType == 4) {
                view = View.inflate(context, R.layout.other_user_continue_image_message_layout, null);
            } else {
                // Code 2, the incoming text bubble, falls through to this layout, as does any
                // unlisted code.
                view = View.inflate(context, R.layout.other_user_continue_message_layout, null);
            }
        }

        return new RecyclerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return customMessageDTOList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Date rows are tested first, so no MessageDTO is read for them. The same check guards
        // onBindViewHolder and setMessageContent. Sender ids compare case-insensitively.
        if(customMessageDTOList.get(position).getDateText()!=null)
        {
            return 0;
        }
        else if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType()==MessageContentType.MATCH_REQUEST)
        {
            // The match-request code depends on the sender, so only code 6, the received request,
            // is the one onBindViewHolder wires to the accept button.
            if(customMessageDTOList.get(position).getMessageDTO().getSenderId().equalsIgnoreCase(userId))
                return 5;
            else
                return 6;
        }
        else if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType()==MessageContentType.MATCH_REQUEST_ACCEPTED)
            return 7;
        else
        {
            // Only IMAGE content gets an image layout; every other content type from either side
            // uses a text bubble layout.
            if(customMessageDTOList.get(position).getMessageDTO().getSenderId().equalsIgnoreCase(userId))
            {
                if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType() == MessageContentType.IMAGE)
                    return 3;
                else
                    return 1;
            }
            else if(!customMessageDTOList.get(position).getMessageDTO().getSenderId().equalsIgnoreCase(userId) && customMessageDTOList.get(position).getMessageDTO().getMessageContentType() == MessageContentType.IMAGE){
                return 4;
            }
            else
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        if(customMessageDTOList.get(position).getDateText()==null)
        {
            if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType()== MessageContentType.MATCH_REQUEST)
            {
                // Only a request from the other user gets an accept action. The user's own request
                // row is left without one.
                if(!customMessageDTOList.get(position).getMessageDTO().getSenderId().equalsIgnoreCase(userId))
                {
                    holder.cvBtnAccept_matchRequest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendAcceptMessage(position);
                        }
                    });
                }
            }
            else if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType()== MessageContentType.MATCH_REQUEST_ACCEPTED)
            {
                // This click casts the context to RandomChatActivity, so accepted-match rows need
                // that activity as host.
                holder.cvBtnAccept_matchRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RandomChatActivity)context).goToMatches();
                    }
                });
            }
            else if(customMessageDTOList.get(position).getMessageDTO().getSenderId().equalsIgnoreCase(userId))
            {
                // Unboxing needs getIsFirstMessage to be non-null for every non-date message. A
                // reused row gets the ordinary bubble back.
                if (customMessageDTOList.get(position).getIsFirstMessage())
                    holder.rl_msg.setBackground(context.getDrawable(R.drawable.bg_self_user_first_message));
                else
                    holder.rl_msg.setBackground(context.getDrawable(R.drawable.bg_self_user_messages_continue));

                // SENT shows a single tick, DELIVERED a white double tick and SEEN a blue one. Any
                // other status, including null, shows the pending icon.
                if (customMessageDTOList.get(position).getMessageDTO().getStatus() == MessageStatus.SENT)
                {
                    holder.iv_msgStatus.setImageDrawable(context.getDrawable(R.drawable.single_tick2));
                }
                else if (customMessageDTOList.get(position).getMessageDTO().getStatus() == MessageStatus.DELIVERED)
                {
                    holder.iv_msgStatus.setImageDrawable(context.getDrawable(R.drawable.double_tick_white));
                }
                else if (customMessageDTOList.get(position).getMessageDTO().getStatus() == MessageStatus.SEEN)
                {
                    holder.iv_msgStatus.setImageDrawable(context.getDrawable(R.drawable.double_tick_blue));
                }
                else
                {
                    holder.iv_msgStatus.setImageDrawable(context.getDrawable(R.drawable.pending_msg_icon));
                }
            }
            else
            {
                if (customMessageDTOList.get(position).getIsFirstMessage())
                    holder.rl_msg.setBackground(context.getDrawable(R.drawable.bg_other_user_first_message));
                else
                    holder.rl_msg.setBackground(context.getDrawable(R.drawable.bg_other_user_messages_continue));

                // Binding an incoming SENT or DELIVERED message marks it SEEN on the server from a
                // pool thread. The local status changes only after a response whose code contains
                // "200". Until then, every rebind submits another update. A "401" code logs the
                // user out. The task keeps the bound message itself, since the list may be
                // refilled on the UI thread while it runs.
                if(customMessageDTOList.get(position).getMessageDTO().getStatus() == MessageStatus.SENT
                || customMessageDTOList.get(position).getMessageDTO().getStatus() == MessageStatus.DELIVERED)
                {
                    // Taken on the UI thread, before the task runs, so the task updates this bound
                    // message whatever the list holds by then.
                    final MessageDTO boundMessage = customMessageDTOList.get(position).getMessageDTO();
                    Runnable eachRunnable = new Runnable()
                    {
                        @Override
                        public void run() {
                            ServiceResponse serviceResponse = APIService.updateMessageStatus(boundMessage.getMessageId(), MessageStatus.SEEN);
                            if (serviceResponse != null && serviceResponse.getCode().contains("200")) {
                                // The sender is told over the socket first. The local status is
                                // then set, so later rebinds skip this branch.
                                AllSocketEvents.triggerFriendMessageStatus(boundMessage.getMessageId(),MessageStatus.SEEN, boundMessage.getSenderId());
                                boundMessage.setStatus(MessageStatus.SEEN);
                                // DataUtil's message for the same id is also marked SEEN, when one
                                // exists, so both places agree.
                                MessageDTO messageDTO = DataUtil.getMessageDTOByMessageId(boundMessage.getMessageId());
                                if (messageDTO != null)
                                    messageDTO.setStatus(MessageStatus.SEEN);
                            } else if (serviceResponse != null && serviceResponse.getCode().equals("401")) {
                                ViewUtil.logout(((Activity)context));
                            }
                        }
                    };
                    CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(eachRunnable);
                }

                // Incoming bubbles never show delivery ticks.
                holder.iv_msgStatus.setVisibility(View.INVISIBLE);
            }
        }
        setMessageContent(holder,position);
    }

    /**
     * The request is accepted on a pool thread. The list entry is read there by position, and the
     * text of the request message is passed to acceptMatchRequest. Nothing further happens unless
     * the response code contains "200".
     */
    private void sendAcceptMessage(int position) {
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                ServiceResponse response = APIService.acceptMatchRequest(customMessageDTOList.get(position).getMessageDTO().getText(), SourceType.RANDOM_CHAT);
                if (response != null && response.getCode().contains("200")) {
                    String receiverId = customMessageDTOList.get(position).getMessageDTO().getSenderId();
                    // Both outgoing messages share this timestamp, formatted in the device time
                    // zone with the pattern setMessageContent parses.
                    String messageTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
                    // When the remote flag is on, a plain TEXT copy of the accept text is added
                    // and broadcast first, so the thread shows it as an ordinary message as well
                    // as the accepted-match row.
                    if (RemoteConfigService.getInstance().getFlagMatchAcceptedText()) {
                        MessageDTO msg = new MessageDTO();
                        msg.setText(RemoteConfigService.getInstance().getMatchRequestAcceptMessage());
                        msg.setSenderId(userId);
                        msg.setReceiverId(receiverId);
                        msg.setStatus(MessageStatus.SEEN);
                        msg.setMessageContentType(MessageContentType.TEXT);
                        msg.setMessageTime(messageTime);
                        ((Activity) context).runOnUiThread(() -> {
                            ((RandomChatActivity) context).updateMessageList(msg);
                        });
                        // Each message is added locally on the UI thread and also emitted as JSON
                        // to the other user over the socket.
                        SocketUtil.socket.emit("broadcast_random_chat_message", new Gson().toJson(msg), receiverId, "");
                    }
                    // The MATCH_REQUEST_ACCEPTED message is always sent after a successful accept,
                    // whatever the flag. It becomes a code 7 row with the button that opens
                    // matches.
                    MessageDTO msg = new MessageDTO();
                    msg.setText(RemoteConfigService.getInstance().getMatchRequestAcceptMessage());
                    msg.setSenderId(userId);
                    msg.setReceiverId(receiverId);
                    msg.setStatus(MessageStatus.SEEN);
                    msg.setMessageTime(messageTime);
                    msg.setMessageContentType(MessageContentType.MATCH_REQUEST_ACCEPTED);
                    ((Activity) context).runOnUiThread(() -> {
                        ((RandomChatActivity) context).updateMessageList(msg);
                    });
                    SocketUtil.socket.emit("broadcast_random_chat_message", new Gson().toJson(msg), receiverId, "");

                }

            }
        };
        CustomThreadPoolInstance.threadPoolExecutor.submitTaskAndLeave(mRunnable);
    }

    private void setMessageContent(RecyclerViewHolder holder, int position) {

        // Date rows only get their text; they have no time, image or click actions.
        if(customMessageDTOList.get(position).getDateText()!=null)
        {
            holder.tv_msg.setText(customMessageDTOList.get(position).getDateText());
        }
        else
        {
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy  HH:mm");
            String formattedTime = DataUtil.getDateInFormat(customMessageDTOList.get(position).getMessageDTO().getMessageTime(), sourceFormat, targetFormat);
            // The target pattern puts two spaces between date and time, so splitting on them
            // leaves the time at index 1. For example, the part "14:07" is kept and the date is
            // dropped.
            String dateNewFormatted[] = formattedTime.split("  ");

            formattedTime = dateNewFormatted[1].trim();

            // Each content type fills a different view. A MATCH_REQUEST row gets neither text nor
            // image here, only the time below.
            if(customMessageDTOList.get(position).getMessageDTO().getMessageContentType() == MessageContentType.IMAGE)
            {
                // The blurred placeholder from remote config shows as a thumbnail until the full
                // image arrives.
                Glide
                        .with(context)
                        .load(customMessageDTOList.get(position).getMessageDTO().getImageUrl())
                        .thumbnail(Glide.with(context).load(RemoteConfigService.getInstance().getBlurredImageUrl()))
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide carry on with its normal failure
                                // handling.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                int originalWidth = resource.getIntrinsicWidth();
                                int originalHeight = resource.getIntrinsicHeight();
                                int targetWidth = maxMsgWidth;
                                // The width is fixed at maxMsgWidth and the height keeps the
                                // aspect ratio, using integer maths. A 1200x800 image at width 696
                                // gives 800 * 696 / 1200 = 464 pixels. A 1000x2000 image gives
                                // 1392, which exceeds 928, so the height is capped and the image
                                // is centre-cropped.
                                int targetHeight = originalHeight * targetWidth / originalWidth;
                                if (targetHeight > maxImageHeight) {
                                    targetImageHeight = maxImageHeight;
                                    holder.ivMsgUser.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    targetImageHeight = targetHeight;
                                }
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(targetWidth , targetImageHeight);
                                holder.ivMsgUser.setLayoutParams(params);


                                // Returning false lets Glide set the drawable into the view itself
                                // once the size has been applied.
                                return false;
                            }
                        })
                        .into(holder.ivMsgUser);

                // The full-screen image is added on top of the host's container, which differs
                // between SwipeActivity and RandomChatActivity. Back removes it again. Any other
                // host does nothing on tap.
                holder.ivMsgUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(context instanceof SwipeActivity)
                        {
                            Fragment_Full_Image fragment_full_image = new Fragment_Full_Image(customMessageDTOList.get(position).getMessageDTO().getImageUrl());
                            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.fl_fragment_swipe, fragment_full_image, "fragment_photo").addToBackStack(null).commit();
                        }
                        else if(context instanceof RandomChatActivity) {
                            Fragment_Full_Image fragment_full_image = new Fragment_Full_Image(customMessageDTOList.get(position).getMessageDTO().getImageUrl());
                            ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction()
                                    .add(R.id.flRandomChat, fragment_full_image, "fragment_photo").addToBackStack(null).commit();
                        }


                    }
                });
            } else if (customMessageDTOList.get(position).getMessageDTO().getMessageContentType() == MessageContentType.TEXT)
            {
                holder.tv_msg.setText(customMessageDTOList.get(position).getMessageDTO().getText());

            }
            else if (customMessageDTOList.get(position).getMessageDTO().getMessageContentType() == MessageContentType.MATCH_REQUEST_ACCEPTED)
            {
                holder.tv_msg.setText(RemoteConfigService.getInstance().getMatchRequestAcceptMessage());
            }
            holder.tv_time.setText(formattedTime);
        }
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_msg,tv_time, tv_btnSendRequest;
        private LinearLayout ll_messages;
        private ImageView iv_msgStatus, ivMsgUser;
        private RelativeLayout rl_msg;
        private CardView cvBtnAccept_matchRequest;
        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tv_msg = itemView.findViewById(R.id.tv_msgUser);
            this.tv_time = itemView.findViewById(R.id.tv_timeMsg);
            this.rl_msg = itemView.findViewById(R.id.msgLayout);
            this.iv_msgStatus = itemView.findViewById(R.id.iv_msgStatus);
            this.ivMsgUser = itemView.findViewById(R.id.ivMsgUser);
            this.cvBtnAccept_matchRequest = itemView.findViewById(R.id.cvBtnAccept);
            this.tv_btnSendRequest = itemView.findViewById(R.id.tv_btnSendRequest);
            // findViewById returns null when the inflated layout has no such view. Only layouts
            // that have the text view get the width cap.
            if(tv_msg!=null){
                tv_msg.setMaxWidth(maxMsgWidth);
            }
        }
    }
}
