/*
 * Gallery that moves one item per fling. onFling turns the fling direction into a left or right
 * D-pad key and passes it to showNext, which feeds it to onKeyDown with sound effects off so the
 * step is silent. onScroll passes mostly horizontal drags to Gallery and returns false for
 * vertical ones.
 */
package com.weldarix.tymarket.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只切换一项的gallery
 */

public class DetialGallery extends Gallery {
    public DetialGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int kEvent;
        // A rightward finger movement gives DPAD_LEFT, which moves to the previous item.
        if (isScrollingLeft(e1, e2)) { // Check if scrolling left
            kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else { // Otherwise scrolling right
            kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        showNext(kEvent);
        // Gallery's own fling is never called, so a fast swipe cannot skip several items.
        return true; // Consumed
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 上下滑动时不处理;
        if (Math.abs(distanceY) < Math.abs(distanceX)) {
            super.onScroll(e1, e2, distanceX, distanceY);
            return true;
        } else
            return false;
    }

    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        // True when the finger moved rightwards; leftward flings count as right.
        return (e2.getX() - e1.getX()) > 0;
    }

    public void showNext(int event) {
        setSoundEffectsEnabled(false);
        // The KeyEvent is null, so only the key code decides the move.
        onKeyDown(event, null);
        setSoundEffectsEnabled(true);
    }
}
