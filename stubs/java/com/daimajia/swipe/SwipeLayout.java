// Stand-in for daimajia AndroidSwipeLayout (not served): a row whose top view slides left to show the view under it.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first child is the bottom view (e.g. a delete button at the right edge), the last child the
 * surface over it. Opening slides the surface left by the bottom view's width; a horizontal drag
 * opens it past half way and closes it otherwise. A tap in an AdapterView is an item click.
 */
public class SwipeLayout extends FrameLayout {

    public enum Status {
        Open, Close, Middle
    }

    /**
     * Only onOpen and onClose exist here, whereas the library's listener also gets start-open,
     * start-close, update and hand-release events.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int touchSlop;
    private Status status = Status.Close;
    private float downX;
    private float downY;
    private float downTranslation;
    private boolean dragging = false;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public Status getOpenStatus() {
        return status;
    }

    /**
     * Moves the surface at once and tells the listeners, whereas the library's open() slides the
     * surface there with an animation.
     */
    public void open() {
        getSurfaceView().setTranslationX(-getDragDistance());
        setStatus(Status.Open);
    }

    /**
     * Snaps the surface back at once, whereas the library's close() slides it closed.
     */
    public void close() {
        getSurfaceView().setTranslationX(0);
        setStatus(Status.Close);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return startDown(event) || isHorizontalDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDown(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || isHorizontalDrag(event)) {
                    float x = downTranslation + event.getX() - downX;
                    getSurfaceView().setTranslationX(Math.max(-getDragDistance(), Math.min(0, x)));
                    status = Status.Middle;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    release();
                } else {
                    performItemClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** Records a touch-down; returns false, so a down alone is never taken from the children. */
    private boolean startDown(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTranslation = getSurfaceView().getTranslationX();
            dragging = false;
        }
        return false;
    }

    /** True once a move goes sideways past the touch slop; the parent list then stops scrolling. */
    private boolean isHorizontalDrag(MotionEvent event) {
        if (!dragging && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return dragging;
    }

    private void release() {
        dragging = false;
        if (getSurfaceView().getTranslationX() < -getDragDistance() / 2f) {
            open();
        } else {
            close();
        }
    }

    private void performItemClick() {
        if (getParent() instanceof AdapterView) {
            AdapterView<?> parent = (AdapterView<?>) getParent();
            int position = parent.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                parent.performItemClick(this, position, parent.getItemIdAtPosition(position));
            }
        }
    }

    private void setStatus(Status newStatus) {
        boolean changed = status != newStatus;
        status = newStatus;
        if (!changed) {
            return;
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (newStatus == Status.Open) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // Only a leftward drag over the first child's width is supported, whereas the library can
        // show bottom views at any of the four edges.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }
}
