package strangers.chat;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list drawn from the bottom up (reverse layout), so position 0, the newest message,
 * sits at the bottom and the end of the list is the oldest message. Scrolling can be switched
 * off while the list is being changed.
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private boolean isScrollEnabled = true;

    public CustomLayoutManager(Context context) {
        super(context, RecyclerView.VERTICAL, true);
    }

    public void enableScroll(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
