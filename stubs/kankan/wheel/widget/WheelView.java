// Replacement for the kankan wheel widget (kankan.wheel.widget), which no registry serves: a vertical picker drawn with Canvas.drawText.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows five of its adapter's items with the current one centred on a highlighted band. A
 * vertical drag moves the current item one step per item height; on release a fling runs on for
 * a quarter second's worth of its speed, then the wheel snaps to the item in the centre.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean drawShadows = true;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private VelocityTracker velocity;
    private float downY, lastY;
    /** Drag distance not yet turned into item steps, within half an item height. */
    private float offset;
    private boolean scrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(currentItem);
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamped to the adapter's items (0 when it has none). */
    public void setCurrentItem(int index) {
        // Out-of-range indexes are clamped here, so an empty adapter gives 0. The kankan wheel
        // instead ignores an out-of-range index unless it is cyclic, in which case it wraps it,
        // and it does nothing when the adapter is empty.
        currentItem = Math.max(0, Math.min(index, getItemsCount() - 1));
        offset = 0;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = getItemHeight();
        float centre = getHeight() / 2f;
        paint.setFakeBoldText(false);
        paint.setColor(0x3333B5E5);
        canvas.drawRect(0, centre - itemHeight / 2f, getWidth(), centre + itemHeight / 2f, paint);
        float baseline = -(paint.ascent() + paint.descent()) / 2;
        int count = getItemsCount();
        for (int i = currentItem - VISIBLE_ITEMS / 2 - 1; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            CharSequence text = adapter.getItemText(i);
            paint.setColor(i == currentItem ? 0xFF222222 : 0xFF999999);
            paint.setFakeBoldText(i == currentItem);
            float y = centre + (i - currentItem) * itemHeight + offset;
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, y + baseline, paint);
        }
        // These are flat translucent bands over the outer rows. The kankan wheel draws gradient
        // shadows here instead.
        if (drawShadows) {
            paint.setColor(0x99FFFFFF);
            canvas.drawRect(0, 0, getWidth(), centre - itemHeight * 1.5f, paint);
            canvas.drawRect(0, centre + itemHeight * 1.5f, getWidth(), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
                    scrolling = true;
                    lastY = event.getY();
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                if (scrolling) {
                    scrollBy(event.getY() - lastY);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocity.computeCurrentVelocity(1000);
                float fling = velocity.getYVelocity() / 4;
                velocity.recycle();
                velocity = null;
                // The fling lands at once, with no animation, and onScrollingFinished follows
                // straight away. The kankan wheel animates the fling and the snap, and reports the
                // scroll as finished only when they end.
                if (scrolling) {
                    scrolling = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        scrollBy(fling);
                    }
                    offset = 0;
                    invalidate();
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /** Moving the items down (dy > 0) brings earlier ones to the centre. */
    private void scrollBy(float dy) {
        int itemHeight = getItemHeight();
        offset += dy;
        while (offset > itemHeight / 2f && currentItem > 0) {
            currentItem--;
            offset -= itemHeight;
        }
        while (offset < -itemHeight / 2f && currentItem < getItemsCount() - 1) {
            currentItem++;
            offset += itemHeight;
        }
        offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
        invalidate();
    }
}
