// Stand-in for com.contrarywind:wheelview's com.contrarywind.view.WheelView (WheelView library, not served by the registry): only the members this app calls.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A vertical wheel: shows the items of its {@link WheelAdapter} (each item's toString()), the
 * selected one in the middle between two divider lines. The user drags or flings it; when it comes
 * to rest on an item the {@link OnItemSelectedListener} is told that item's index.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean cyclic = true;

    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lineSpacingMultiplier = 1.6f;
    private float itemHeight;

    /** Scroll position in px: item i is in the middle when scrollY == i * itemHeight. */
    private float scrollY;
    private int currentItem;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float lastY;
    private float downY;
    private boolean dragging;
    private boolean settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        centerPaint.setColor(0xFF2A2A2A);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outPaint.setColor(0xFFA8A8A8);
        outPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(0xFFD5D5D5);
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        setTextSize(20f);
    }

    public final void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        settling = false;
        // As in the library, a new adapter starts at its first item.
        setCurrentItem(0);
        requestLayout();
    }

    public final WheelAdapter getAdapter() {
        return adapter;
    }

    /** Moves to the item without telling the listener. */
    public final void setCurrentItem(int currentItem) {
        int count = itemsCount();
        this.currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
        scrollY = this.currentItem * itemHeight;
        invalidate();
    }

    public final int getCurrentItem() {
        return currentItem;
    }

    public final void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** @param size text size in sp */
    public final void setTextSize(float size) {
        // The size is scaled as sp, so it follows the user's font scale, and zero or negative
        // sizes are not refused; the library multiplies the value by the screen density alone and
        // ignores sizes that are not positive.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outPaint.setTextSize(px);
        updateItemHeight();
    }

    public final void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setTextColorOut(int color) {
        outPaint.setColor(color);
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Any positive multiplier is kept as given; the library clamps it to the range 1 to 4.
        if (lineSpacingMultiplier > 0f) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            updateItemHeight();
        }
    }

    private void updateItemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // The font height, or the text size where a renderer reports no metrics.
        itemHeight = Math.max(fm.descent - fm.ascent, centerPaint.getTextSize()) * lineSpacingMultiplier;
        scrollY = currentItem * itemHeight;
        requestLayout();
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Every item is shown by its toString(); the library shows an IPickerViewData item by its
     * picker text and pads an Integer to two digits, so 5 reads as 05.
     */
    private String textAt(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) Math.ceil(itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        int height = resolveSize(wanted, heightMeasureSpec);
        float textWidth = 0f;
        int count = itemsCount();
        for (int i = 0; i < Math.min(count, 50); i++) {
            textWidth = Math.max(textWidth, centerPaint.measureText(textAt(i)));
        }
        int width = resolveSize((int) Math.ceil(textWidth) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = itemHeight / 2f;
        canvas.drawLine(0, centerY - half, getWidth(), centerY - half, dividerPaint);
        canvas.drawLine(0, centerY + half, getWidth(), centerY + half, dividerPaint);
        if (count == 0 || itemHeight <= 0f) return;

        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float position = scrollY / itemHeight;
        int middle = Math.round(position);
        int rows = VISIBLE_ITEMS / 2 + 1;
        for (int i = middle - rows; i <= middle + rows; i++) {
            int index = i;
            if (cyclic) {
                index = floorMod(i, count);
            } else if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - position) * itemHeight;
            float distance = Math.abs(y - centerY) / (itemHeight * rows);
            Paint paint = Math.abs(y - centerY) < half ? centerPaint : outPaint;
            int baseAlpha = Color.alpha(paint.getColor());
            paint.setAlpha((int) (baseAlpha * Math.max(0.2f, 1f - distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(textAt(index), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
            paint.setAlpha(baseAlpha);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemsCount() == 0 || itemHeight <= 0f) return super.onTouchEvent(event);
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                settling = false;
                lastY = downY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) dragging = true;
                if (dragging) {
                    scrollY = clamp(scrollY - (y - lastY));
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                if (dragging && Math.abs(velocity) > minFlingVelocity) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (int) ((itemsCount() - 1) * itemHeight);
                    settling = true;
                    scroller.fling(0, Math.round(scrollY), 0, (int) -velocity, 0, 0, min, max);
                    postInvalidateOnAnimation();
                } else if (!dragging) {
                    // A tap above or below the middle moves that row into the middle.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int rowsOff = Math.round((event.getY() - centerY) / itemHeight);
                    settleTo(Math.round(scrollY / itemHeight) + rowsOff);
                } else {
                    settleTo(Math.round(scrollY / itemHeight));
                }
                recycleVelocityTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                settleTo(Math.round(scrollY / itemHeight));
                return true;
            default:
                return true;
        }
    }

    private static int floorMod(int x, int y) {
        int m = x % y;
        return m < 0 ? m + y : m;
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private float clamp(float y) {
        if (cyclic) return y;
        return Math.max(0f, Math.min(y, (itemsCount() - 1) * itemHeight));
    }

    /** Scrolls smoothly until row {@code row} is in the middle, then reports it. */
    private void settleTo(int row) {
        if (!cyclic) row = Math.max(0, Math.min(row, itemsCount() - 1));
        int target = Math.round(row * itemHeight);
        int start = Math.round(scrollY);
        settling = true;
        if (target == start) {
            select(row);
            return;
        }
        scroller.startScroll(0, start, 0, target - start, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (!settling) return;
        if (scroller.computeScrollOffset()) {
            scrollY = clamp(scroller.getCurrY());
            invalidate();
            if (!scroller.isFinished()) {
                postInvalidateOnAnimation();
                return;
            }
        }
        if (scroller.isFinished()) {
            int row = Math.round(scrollY / itemHeight);
            if (Math.abs(row * itemHeight - scrollY) > 0.5f) {
                settleTo(row);
            } else {
                select(row);
            }
        }
    }

    private void select(int row) {
        settling = false;
        int count = itemsCount();
        if (count == 0) return;
        currentItem = cyclic ? floorMod(row, count) : Math.max(0, Math.min(row, count - 1));
        scrollY = currentItem * itemHeight;
        invalidate();
        if (onItemSelectedListener != null) {
            final int selected = currentItem;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(selected);
                }
            });
        }
    }
}
