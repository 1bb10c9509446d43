/*
 * Shows users who liked the current user as fixed-size cards in a RecyclerView. Card size comes
 * from the screen width at construction and is applied to each card in a runnable posted from
 * onBindViewHolder. Each bind also picks the like-type icon, loads the first photo (blurred unless
 * the current user is premium) and shows an online dot from the socket presence map. A tap opens
 * the profile details for premium users and the subscribe dialog for everyone else.
 */
package strangers.chat.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import strangers.chat.Fragments.UserDetails_Fragment;
import strangers.chat.ListenerInterfaces.ILikeDislikeListener;
import strangers.chat.Model.SourceType;
import strangers.chat.Model.common.UserProfileDTO;
import strangers.chat.R;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.Utils.DialogBoxUtil;
import strangers.chat.Utils.MeasureUtils;
import strangers.chat.memory_cache.InMemoryCache;
import strangers.chat.socket.AllSocketEvents;

public class Adapter_ProfilesLikedUser extends RecyclerView.Adapter<Adapter_ProfilesLikedUser.RecyclerViewHolder> {

    private Context context;
    private List<UserProfileDTO> profilesLikedUser;
    private int itemWidth, itemHeight;
    private float dpToPx;

    private static final String TAG = "Adapter_Matches";


    public Adapter_ProfilesLikedUser(Context context, List<UserProfileDTO> profilesLikedUser) {

        this.context = context;
        this.profilesLikedUser = profilesLikedUser;
        this.dpToPx = MeasureUtils.dpToPx;
        // Five cards span the screen width, and the height is 4/3 of the width: a 1080 px screen
        // gives 216 px wide and 288 px tall.
        this.itemWidth = (int) (MeasureUtils.screenWidth / 5.0f);
        this.itemHeight = (int) (itemWidth * 1.3333333333333333f);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, so setItemsParameters
        // supplies the card's size and margins.
        View view = View.inflate(context, R.layout.adapter_item_recycler_view_profiles_liked_user, null);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {

        // The runnable captures the position from bind time, and only the first position gets the
        // wider leading margin.
        holder.cvOtherUser.post(new Runnable() {
           @Override
           public void run() {
               setItemsParameters(holder, position);
           }
        });

        // A reused item that hid the icon shows it again for SUPER_LIKE and DIRECT_MESSAGE.
        if (profilesLikedUser.get(position).getLikeDTO() != null) {
            holder.ivIconLikeDTO.setVisibility(View.VISIBLE);

            // Like types other than SUPER_LIKE and DIRECT_MESSAGE hide the icon but keep its
            // space.
            if (profilesLikedUser.get(position).getLikeDTO().getType() == SourceType.SUPER_LIKE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.star_icon_swipe_activity);

            else if (profilesLikedUser.get(position).getLikeDTO().getType() == SourceType.DIRECT_MESSAGE)
                holder.ivIconLikeDTO.setImageResource(R.drawable.direct_msg_white);

            else holder.ivIconLikeDTO.setVisibility(View.INVISIBLE);
        }

        // Each check runs before the next call, so a missing list, an empty list or a null first
        // image falls through to the placeholder.
        if (profilesLikedUser.get(position) != null &&
        profilesLikedUser.get(position).getImageUrls()!=null &&
        !profilesLikedUser.get(position).getImageUrls().isEmpty() &&
        profilesLikedUser.get(position).getImageUrls().get(0)!=null) {

            // Premium users see the photo sharp; everyone else gets a blur whose radius and
            // sampling come from remote config.
            if (InMemoryCache.myself.getPremiumUser()) {

                Glide.with(context.getApplicationContext())
                        .load(profilesLikedUser.get(position).getImageUrls().get(0).getUrl())
                        .centerCrop()
                        .into(holder.ivOtherUserProfilePic);
            }
            else {

                Glide.with(context.getApplicationContext())
                        .load(profilesLikedUser.get(position).getImageUrls().get(0).getUrl())
                        .centerCrop()
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(RemoteConfigService.getInstance().getBlurTransformRadiusParam(), RemoteConfigService.getInstance().getBlurTransformSampleParam())))
                        .into(holder.ivOtherUserProfilePic);
            }

        }
        else {
            // The bundled placeholder always uses a fixed blur of radius 20 and sample 1, whatever
            // the premium state.
            Glide.with(context.getApplicationContext())
                    .load(R.drawable.main_pic)
                    .centerCrop()
                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 1)))
                    .into(holder.ivOtherUserProfilePic);
        }


        // Setting Online status
        if (RemoteConfigService.getInstance().getShowOnlineFlag()
                && AllSocketEvents.onlineMatchesList.containsKey(profilesLikedUser.get(position).getUserId())
                && Boolean.TRUE.equals(AllSocketEvents.onlineMatchesList.get(profilesLikedUser.get(position).getUserId())))
            holder.cv_onlineStatus.setVisibility(View.VISIBLE);
        else {
            holder.cv_onlineStatus.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check runs before unboxing, so an unset premium flag leads to the
                // subscribe dialog.
                if (InMemoryCache.myself.getPremiumUser() != null && InMemoryCache.myself.getPremiumUser()) {

                    if (profilesLikedUser.get(position) == null)
                        return;

                    // The details fragment is added over fl_fragment_swipe and put on the back
                    // stack, so Back closes it. The cast requires an AppCompatActivity as the
                    // adapter's context.
                    UserDetails_Fragment userDetailFragment = new UserDetails_Fragment(profilesLikedUser.get(position), (ILikeDislikeListener) null);

                    ((AppCompatActivity) context).getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.fl_fragment_swipe, userDetailFragment, "fragment_userDetails")
                            .addToBackStack(null)
                            .commit();
                } else {
                    DialogBoxUtil.showSubscribeNowDialog(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so any change to it needs a notify call before the view
        // matches it.
        return profilesLikedUser.size();
    }

    private void setItemsParameters(RecyclerViewHolder holder, int position) {

        // Fresh params replace those from inflation, which assumes cvOtherUser sits inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        holder.cvOtherUser.setRadius(10 * dpToPx);
        // With dpToPx at 3, the first card's left margin is 72 px against 30 px for the others,
        // and every corner radius is 30 px.
        if (position == 0) {
            itemParams.setMargins((int) (24 * dpToPx), (int) (10 * dpToPx), (int) (10 * dpToPx), (int) (10 * dpToPx));

        } else itemParams.setMargins((int) (10 * dpToPx), (int) (10 * dpToPx), (int) (10 * dpToPx), (int) (10 * dpToPx));

        holder.cvOtherUser.setLayoutParams(itemParams);
    }


    /**
     * Caches the card's child views once per inflated item, so rebinding skips the findViewById
     * lookups.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private CardView cvOtherUser;
        private CardView cv_onlineStatus;
        private ImageView ivOtherUserProfilePic;
        private RelativeLayout rlProfileOtherUser;
        private ImageView ivIconLikeDTO;

        public RecyclerViewHolder(View itemView) {
            super(itemView);

            cvOtherUser = itemView.findViewById(R.id.cvOtherUser);
            cv_onlineStatus = itemView.findViewById(R.id.cv_onlineStatus);
            ivOtherUserProfilePic = itemView.findViewById(R.id.ivOtherUserProfilePic);
            ivIconLikeDTO = itemView.findViewById(R.id.ivIconLikeDTO);
            rlProfileOtherUser = itemView.findViewById(R.id.rlProfileOtherUser);
        }

    }
}
