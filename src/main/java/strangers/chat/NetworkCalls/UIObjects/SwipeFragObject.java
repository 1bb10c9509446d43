/*
 * Groups view references (coin balance, user cards, native ad cards, stamp image) and a Runnable
 * run after profiles end; Lombok @Data generates accessors and equality.
 */
package strangers.chat.NetworkCalls.UIObjects;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;

import lombok.Data;
import lombok.Getter;

@Data
public class SwipeFragObject
{
	@Getter
	TextView tvCoinBalance;
	@Getter
	CardView cv_userCard;
	@Getter
	ArrayList<CardView> cv_userFullCardList;
	@Getter
	CardView cvNativeAdParent;
	@Getter
	CardView cvNativeAd;
	@Getter
	Runnable runnableAfterProfilesEnd;
	@Getter
	ImageView ivStamp;
}
