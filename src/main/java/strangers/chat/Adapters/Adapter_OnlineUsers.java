/*
 * Fills a grid of online users mixed with ad views. The list holds either UserProfileDTO entries
 * or ready-made CardView ads, and each position is bound by its class. The item id and the view
 * type both equal the position, so a holder is only ever reused for the same index.
 * updateOnlineUserList refills the list given to the constructor and redraws every item. Ads are
 * moved into the matching holder and tracked in adAlreadyShown, and profile binds strip those ads
 * back out. Non-premium users get blurred photos and a subscribe dialog when they tap.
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
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.ListenerInterfaces.ILikeDislikeListener;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.memory_cache.InMemoryCache;

public class Adapter_OnlineUsers extends RecyclerView.Adapter<Adapter_OnlineUsers.RecyclerViewHolder>
{
    private static final String TAG = "Adapter_OnlineUsers";

    private Context context;
    /**
     * Each element is a CardView ad or a UserProfileDTO. A null or any other element matches
     * neither branch in onBindViewHolder, so the holder is left as it was.
     */
    private List<Object> activeUsersWithAdsList;
    /**
     * Cards are two and a half across with a 3:4 aspect ratio, so a 1080 px screen gives 432 × 576
     * px.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Keyed by the ad view itself. Once an ad is put in, it stays true, and the check against the
     * ad's parent in bind handles later moves.
     */
    private Map<CardView, Boolean> adAlreadyShown = new HashMap<>();

    public Adapter_OnlineUsers(Context context, List<Object> activeUsersWithAdsList)
    {
        this.context=context;
        this.activeUsersWithAdsList = activeUsersWithAdsList;

        itemWidth=(int)(MeasureUtils.screenWidth/2.5f);
        itemHeight = (int)(itemWidth * 1.3333334f);

        // With stable ids equal to the position, ids only follow the index and not the item that
        // sits there.
        setHasStableIds(true);
    }

    public void updateOnlineUserList(List<Object> activeUsersWithAdsList){
        // Empties and refills the list passed to the constructor rather than swapping it, so the
        // adapter keeps its reference.
        this.activeUsersWithAdsList.clear();
        this.activeUsersWithAdsList.addAll(activeUsersWithAdsList);

        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps RecyclerView from handing one position's holder,
        // which may contain an attached ad, to another position.
        return position;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder
    {
        private CardView cvOtherUser;
        private ImageView ivOtherUserProfilePic;
        private TextView tvActiveTag;
        private CardView cvActiveTag;
        private RelativeLayout rlProfileOtherUser;

        public RecyclerViewHolder(View itemView)
        {
            super(itemView);

            ivOtherUserProfilePic = itemView.findViewById(R.id.ivOtherUserProfilePic);
            tvActiveTag = itemView.findViewById(R.id.tvActiveTag);
            cvOtherUser = itemView.findViewById(R.id.cvOtherUser);
            cvActiveTag = itemView.findViewById(R.id.cvActiveTag);
            rlProfileOtherUser = itemView.findViewById(R.id.rlProfileOtherUser);
            // The profile card is sized once, when the holder is made. Binds only change its
            // visibility.
            setItemsParameters(cvOtherUser);
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = View.inflate(context, R.layout.adapter_item_recycler_view_profiles_online_users,null);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position)
    {
        if(activeUsersWithAdsList.get(position) instanceof CardView){
            CardView cv = (CardView) activeUsersWithAdsList.get(position);

            // an ad view can only be attached to one parent, so it is added once, and moved here
            // from the holder it was in when a list update put it at another position
            if(Boolean.FALSE.equals(adAlreadyShown.getOrDefault(cv, false)) || cv.getParent() != holder.rlProfileOtherUser){
                // A view with a parent cannot be added to another one; addView throws in that
                // case. The ad is therefore detached from its previous holder before being
                // attached here.
                if(cv.getParent() != null) ((ViewGroup) cv.getParent()).removeView(cv);
                setItemsParameters(cv);
                holder.rlProfileOtherUser.addView(cv);
                // The ad takes the place of the profile card and its active tag in this cell.
                holder.cvOtherUser.setVisibility(View.GONE);
                holder.cvActiveTag.setVisibility(View.GONE);
                adAlreadyShown.put(cv, true);

                // Replaces any profile click listener left on a reused holder, so a tap on an ad
                // cell does nothing at the item level.
                holder.itemView.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
        else if(activeUsersWithAdsList.get(position) instanceof UserProfileDTO){
            final UserProfileDTO userProfileDTO = (UserProfileDTO) activeUsersWithAdsList.get(position);

            // A holder that showed an ad before a list update drops it and shows the profile card.
            for(CardView ad : adAlreadyShown.keySet()) holder.rlProfileOtherUser.removeView(ad);
            holder.cvOtherUser.setVisibility(View.VISIBLE);
            holder.cvActiveTag.setVisibility(View.VISIBLE);

            if(userProfileDTO != null) {
                // The tag text comes from the profile, and the click handler below also needs it.
                holder.tvActiveTag.setText(userProfileDTO.getActiveTag());
            }
            else{
                holder.cvActiveTag.setVisibility(View.GONE);
            }

            // The premium flag must be non-null here. Premium users see the photo sharp. Others see
            // it blurred with the remote-config radius and sampling.
            if(userProfileDTO != null
               && userProfileDTO.getImageUrls() != null && !userProfileDTO.getImageUrls().isEmpty() && userProfileDTO.getImageUrls().get(0) != null)
               if (InMemoryCache.myself.getPremiumUser())
                    Glide.with(context.getApplicationContext()).load(userProfileDTO.getImageUrls().get(0).getUrl()).centerCrop().into(holder.ivOtherUserProfilePic);
                else
                    Glide.with(context.getApplicationContext()).load(userProfileDTO.getImageUrls().get(0).getUrl()).centerCrop().apply(RequestOptions.bitmapTransform(new BlurTransformation(RemoteConfigService.getInstance().getBlurTransformRadiusParam(), RemoteConfigService.getInstance().getBlurTransformSampleParam()))).into(holder.ivOtherUserProfilePic);
            else
                Glide.with(context.getApplicationContext()).load(R.drawable.main_pic).centerCrop().apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 1))).into(holder.ivOtherUserProfilePic);

            holder.itemView.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // A null premium flag counts as non-premium. The subscribe dialog opens
                    // instead of the details.
                    if(InMemoryCache.myself.getPremiumUser() == null || !InMemoryCache.myself.getPremiumUser()){
                        DialogBoxUtil.showSubscribeNowDialog(context);
                        return;
                    }

                    // Profiles without an active tag do not open details, even for premium users.
                    if(userProfileDTO == null || userProfileDTO.getActiveTag() == null)
                        return;

                    UserDetails_Fragment fragmentUserDetails;
                    // The null is cast to ILikeDislikeListener to pick that constructor overload.
                    // It opens the details with no like or dislike callback.
                    fragmentUserDetails = new UserDetails_Fragment (userProfileDTO, (ILikeDislikeListener) null);

                    ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_swipe , fragmentUserDetails, "fragment_userDetails").addToBackStack(null).commit();
                }
            });
        }
    }

    @Override
    public int getItemCount(){ return activeUsersWithAdsList.size();}

    private void setItemsParameters(CardView cv){
        // Ads and profile cards share this shape. The size comes from itemWidth and itemHeight,
        // with 10 dp corners, 1 dp margins at the sides and 20 dp above and below.
        cv.setRadius(10 * MeasureUtils.dpToPx);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        relativeLayoutParams.setMargins((int)(1 * MeasureUtils.dpToPx), (int)(20 * MeasureUtils.dpToPx), (int)(1 * MeasureUtils.dpToPx), (int)(20 * MeasureUtils.dpToPx));
        cv.setLayoutParams(relativeLayoutParams);
    }
}
