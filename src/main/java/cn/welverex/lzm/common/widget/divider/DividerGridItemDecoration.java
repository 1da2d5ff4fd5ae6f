/*
 * Reserves the divider drawable's intrinsic width on the right and its height on the bottom of
 * each cell. It then paints the drawable into those strips for every visible child.
 */
package cn.welverex.lzm.common.widget.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spaces the cells of a grid or flow list by the divider drawable's size (right and bottom of each
 * cell) and draws the divider there.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerGridItemDecoration(Context context, Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A drawable with no intrinsic size reports -1, and taking the max with 0 turns that into
        // no gap.
        outRect.set(0, 0, Math.max(divider.getIntrinsicWidth(), 0), Math.max(divider.getIntrinsicHeight(), 0));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int w = Math.max(divider.getIntrinsicWidth(), 0);
        int h = Math.max(divider.getIntrinsicHeight(), 0);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right strip extends h below the child's bottom, so it meets the bottom strip at
            // the corner. For example, with w 2 and h 2, a child at (0,0,100,50) gets the right
            // strip (100,0)-(102,52) and the bottom strip (0,50)-(100,52).
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + w, child.getBottom() + h);
            divider.draw(c);
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + h);
            divider.draw(c);
        }
    }
}
