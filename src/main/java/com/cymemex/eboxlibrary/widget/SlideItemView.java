/*
 * A row of two children where the second is an action area, revealed by sliding the row left. The
 * owner forwards touch events to onRequireTouchEvent. A down stops any animation and closes the
 * previously opened row. Moves pick a direction by touch slop and a 2:1 ratio, and horizontal
 * moves scroll the row within 0..holderWidth. Release snaps open or shut with a Scroller stepped
 * in computeScroll. Setup happens lazily on layout, so events must not come before a layout with
 * two children.
 */
package com.cymemex.eboxlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.lang.ref.WeakReference;

public class SlideItemView extends LinearLayout {
    /**
     * Shared by all instances, so the row that was last opened is closed when another starts
     * sliding. Held weakly, so a closed screen's row does not keep its activity.
     */
    private static WeakReference<SlideItemView> lastSlideView;
    private Scroller scroller;
    int touchSlop;
    private OnSlideListener mOnSlideListener;
    private Context context;
    /**
     * The width of the action child. 120 is only used until initView measures it.
     */
    private int holderWidth = 120;
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * A move counts as horizontal only if it is more than twice as wide as it is tall, and as
     * vertical in the mirrored case.
     */
    private static final int TAN = 2;

    public SlideItemView(Context context) {
        super(context);
    }

    public SlideItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onSlide(SlideItemView slideView, int status) {
        SlideItemView last = lastSlideView == null ? null : lastSlideView.get();
        if (last != null && !last.equals(slideView)) {
            last.shrink();
        }
        lastSlideView = new WeakReference<>(slideView);
        if (mOnSlideListener != null) {
            mOnSlideListener.onSlide(slideView, status);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        initView();
    }

    private void initView() {
        // A null context works as a run-once flag, so setup happens on the first layout that has
        // exactly two children.
        if (getChildCount() == 2 && context == null) {
            context = getContext();
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            scroller = new Scroller(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // Slide distance equals the last child's width, so a 180 px action area lets the row
            // open at most 180 px.
            holderWidth = getChildAt(getChildCount() - 1).getWidth();
        }
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    public interface OnSlideListener {
        static final int SLIDE_STATUS_OFF = 0;
        static final int SLIDE_STATUS_START_SCROLL = 1;
        static final int SLIDE_STATUS_ON = 2;

        void onSlide(SlideItemView view, int status);
    }

    public interface SlideItem {
        SlideItemView getSlideView();
    }

    public void shrink() {
        if (getScrollX() != 0) {
            this.smoothScrollTo(0, 0);
        }
    }

    int downx, downy;
    boolean yScrollable = true;
    boolean xScrollable = true;
    boolean lock;

    int[] getDelta(int x0, int y0, int x1, int y1) {
        return new int[]{x0 - x1, y0 - y1};
    }

    /**
     * Direction is decided once the finger passes touch slop. lock then keeps that direction until
     * ACTION_UP or ACTION_CANCEL.
     */
    void checkScrollable(int x, int y) {
        if (!lock) {
            int[] delta = getDelta(x, y, downx, downy);
            if (Math.abs(delta[0]) > touchSlop || Math.abs(delta[1]) > touchSlop) {
                // dx 50 with dy 20 locks horizontal (50 > 40), while dx 30 with dy 20 locks
                // nothing and waits for a clearer move.
                if (Math.abs(delta[0]) > (TAN * Math.abs(delta[1]))) {
                    xScrollable = true;
                    yScrollable = false;// 只允许左右滑动
                    lock = true;
                } else if (Math.abs(TAN * delta[0]) < Math.abs(delta[1])) {
                    xScrollable = false;
                    yScrollable = true;
                    lock = true;
                }
            }
        }
    }

    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int scrollX = getScrollX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap lets the new drag start from where the row is now.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // The start-of-scroll event closes any other open row.
                onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                downx = x;
                downy = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once locked vertical, moves do not scroll the row and just report vertical
                // scrolling allowed.
                if (!xScrollable) {
                    return yScrollable;
                }
                checkScrollable(x, y);
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                // Each step is checked on its own, so a mostly vertical step is ignored even
                // before the lock.
                if (Math.abs(deltaX) < (TAN * Math.abs(deltaY))) {
                    break;
                }
                // A leftward finger move gives a negative deltaX and raises scrollX. From scrollX
                // 100 with deltaX -30 it becomes 130, then is clamped to holderWidth.
                int newScrollX = scrollX - deltaX;
                if (deltaX != 0) {
                    if (newScrollX < 0) {
                        newScrollX = 0;
                    } else if (newScrollX > holderWidth) {
                        newScrollX = holderWidth;
                    }
                    scrollTo(newScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int destX = 0;
                // The row snaps open only past three quarters: with holderWidth 120, scrollX must
                // exceed 90.
                if (scrollX - holderWidth * 0.75 > 0) {
                    destX = holderWidth;
                }
                smoothScrollTo(destX, 0);
                onSlide(this, destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF : OnSlideListener.SLIDE_STATUS_ON);
                // Direction flags and lock are cleared so the next gesture decides afresh.
                yScrollable = true;
                xScrollable = true;
                lock = false;
                break;
        }
        mLastX = x;
        mLastY = y;
        // Returns false only while locked horizontal, which tells the caller to hold back vertical
        // scrolling.
        return yScrollable;
    }

    private void smoothScrollTo(int destX, int destY) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // The duration is 3 ms per pixel, so snapping 120 px takes 360 ms.
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each frame jumps to the scroller's position and asks for another frame until the
        // animation is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }
}
