package strangers.chat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a swipe card. Subclasses override the hooks they need:
 * onActionDown / onActionMove / onActionUp follow a drag, with the horizontal offset from the
 * touch-down point (screen coordinates, so a card that follows the finger does not change it);
 * onSwipeRight / onSwipeLeft / onSwipeTop / onSwipeBottom report a fling. A release that ends
 * in a fling calls only the fling hook, not onActionUp, so one gesture acts once.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private float downX, downY;
    private boolean flung;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, in screen coordinates: the card follows the finger,
        // so in the card's own coordinates a horizontal fling would have no speed. On ACTION_UP it
        // calls onFling before the switch below decides about onActionUp.
        MotionEvent screenEvent = MotionEvent.obtain(event);
        screenEvent.setLocation(event.getRawX(), event.getRawY());
        gestureDetector.onTouchEvent(screenEvent);
        screenEvent.recycle();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                flung = false;
                onActionDown(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event.getRawX() - downX);
                break;
            case MotionEvent.ACTION_UP:
                if (!flung) {
                    onActionUp(event.getRawX() - downX);
                }
                break;
        }
        return true;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e2 is the copy placed at screen coordinates, like downX and downY.
            float deltaX = e2.getX() - downX;
            float deltaY = e2.getY() - downY;
            if (Math.abs(deltaX) > Math.abs(deltaY)) {
                if (Math.abs(deltaX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    flung = true;
                    if (deltaX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                }
            } else if (Math.abs(deltaY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                flung = true;
                if (deltaY > 0) {
                    onSwipeBottom(deltaX);
                } else {
                    onSwipeTop(deltaX);
                }
            }
            return flung;
        }
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    /**
     * deltaX is the horizontal offset of the drag, so the card can be put back.
     */
    public void onSwipeTop(float deltaX) {
    }

    public void onSwipeBottom(float deltaX) {
    }

    /**
     * x is the touch-down position on the screen.
     */
    public void onActionDown(float x) {
    }

    /**
     * dx is the horizontal offset from the touch-down position.
     */
    public void onActionMove(float dx) {
    }

    /**
     * dx is the horizontal offset from the touch-down position at release.
     */
    public void onActionUp(float dx) {
    }
}
