// Stand-in for the outside swipe-reveal-layout library (no Maven registry here serves it), written
// from the app's use: the notification row's container, with setLockDrag and the View members.
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row container with two children: the first is the secondary layer, the last is the main layer
 * drawn above it. A horizontal drag moves the main layer sideways to uncover the secondary one, up
 * to the secondary's width and towards the side away from it; on release the main layer settles
 * open when it was dragged past half of that width, else closed. While drag is locked it behaves
 * like a plain FrameLayout.
 */
public class SwipeRevealLayout extends FrameLayout {

    private static final int SETTLE_DURATION_MS = 200;

    private final int touchSlop;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    private float downY;
    private int downOffset;
    // Current horizontal shift of the main layer from its laid-out place.
    private int offset;
    private ValueAnimator settleAnimator;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() < 2) {
            offset = 0;
            return;
        }
        // Layout puts the main layer back in place; keep it where the drag left it.
        int kept = offset;
        offset = 0;
        moveTo(kept);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || checkDragStart(ev)) {
                    moveTo(downOffset + (int) (ev.getX() - downX));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private boolean canDrag() {
        return !lockDrag && getChildCount() >= 2;
    }

    private void startGesture(MotionEvent ev) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    /** Starts a drag once the finger has moved mostly sideways by more than the touch slop. */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            downX = ev.getX();
            downOffset = offset;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void settle() {
        int open = openOffset();
        final int target = Math.abs(offset) * 2 > Math.abs(open) ? open : 0;
        settleAnimator = ValueAnimator.ofInt(offset, target);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    private void moveTo(int newOffset) {
        newOffset = clamp(newOffset);
        mainView().offsetLeftAndRight(newOffset - offset);
        offset = newOffset;
        invalidate();
    }

    private int clamp(int value) {
        int open = openOffset();
        return Math.max(Math.min(0, open), Math.min(Math.max(0, open), value));
    }

    /** Offset of the fully open main layer: negative when the secondary layer sits on the right. */
    private int openOffset() {
        View secondary = getChildAt(0);
        View main = mainView();
        int secondaryCenter = secondary.getLeft() + secondary.getRight();
        int mainCenter = main.getLeft() + main.getRight() - 2 * offset;
        return secondaryCenter >= mainCenter ? -secondary.getWidth() : secondary.getWidth();
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }
}
