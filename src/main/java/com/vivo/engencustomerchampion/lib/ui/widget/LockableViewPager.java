/*
 * A ViewPager whose touch paging can be switched off. While locked, both touch handlers return
 * false without calling the pager's own handling. OnPageLockListener is the callback a page uses
 * to ask its host to unlock the pager again.
 */
package com.vivo.engencustomerchampion.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager that does not swipe while locked. */
public class LockableViewPager extends ViewPager {

    /** Told when the pager may swipe again. */
    public interface OnPageLockListener {
        void unlockPager();
    }

    private boolean locked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While locked, super is never called and false is returned, so the pager does not take
        // the gesture and the touch goes to the page's child views.
        return !locked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch is blocked; page changes made from code, such as setCurrentItem, still work
        // while locked.
        return !locked && super.onTouchEvent(event);
    }
}
