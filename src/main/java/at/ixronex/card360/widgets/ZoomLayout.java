package at.ixronex.card360.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose content (its first child) is zoomed with two fingers, between 1x and 4x, and
 * moved with one finger while zoomed in. While it zooms or is zoomed in it takes the touches;
 * otherwise they go on to the content. A CustomViewPager inside it asks onTouchEvent whether to
 * intercept.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;

    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX;
    private float lastY;

    public ZoomLayout(Context context) {
        this(context, null);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                View content = getContent();
                if (content != null) {
                    content.setScaleX(scale);
                    content.setScaleY(scale);
                    moveContent(0, 0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isZooming(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Feeds the gesture to the zoom and tells whether the zoom takes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && scale > 1f) {
            moveContent(event.getX() - lastX, event.getY() - lastY);
        }
        int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
        return isZooming(event);
    }

    private boolean isZooming(MotionEvent event) {
        return scale > 1f || event.getPointerCount() > 1 || scaleDetector.isInProgress();
    }

    /**
     * Moves the content by the given distance, but never so far that an edge of the zoomed
     * content comes inside the layout.
     */
    private void moveContent(float dx, float dy) {
        View content = getContent();
        if (content == null) {
            return;
        }
        float maxX = content.getWidth() * (scale - 1f) / 2f;
        float maxY = content.getHeight() * (scale - 1f) / 2f;
        content.setTranslationX(Math.max(-maxX, Math.min(maxX, content.getTranslationX() + dx)));
        content.setTranslationY(Math.max(-maxY, Math.min(maxY, content.getTranslationY() + dy)));
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }
}
