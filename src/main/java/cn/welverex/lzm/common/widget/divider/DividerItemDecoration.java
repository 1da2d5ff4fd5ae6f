/*
 * Reserves space around each RecyclerView item using a Divider that the subclass supplies per
 * position. getItemOffsets asks getDivider for the item's layout position. When that returns null,
 * it falls back to a Divider built with default DividerBuilder settings. Each side of the offset
 * rectangle then gets that side line's width converted from dp to pixels, or 0 when the side has
 * no line.
 */
package cn.welverex.lzm.common.widget.divider;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * RecyclerView ItemDecoration
 */
public abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint;
    private final Context context;

    public DividerItemDecoration(Context context) {
        this.context = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses the layout position taken from the view's LayoutParams, so the position a subclass
        // receives matches where the item is currently laid out.
        Divider divider = getDivider(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        if (divider == null) {
            divider = new DividerBuilder()
                    .create();
        }

        // Each width is cast to int before the dp conversion, so fractional widths are truncated:
        // 0.5 dp reserves 0 px, and 1.8 dp is treated as 1 dp.
        outRect.set(divider.getLeftSideLine().isHave() ? QMUIDisplayHelper.dpToPx((int) divider.getLeftSideLine().getWidthDp()) : 0,
                divider.getTopSideLine().isHave() ? QMUIDisplayHelper.dpToPx((int) divider.getTopSideLine().getWidthDp()) : 0,
                divider.getRightSideLine().isHave() ? QMUIDisplayHelper.dpToPx((int) divider.getRightSideLine().getWidthDp()) : 0,
                divider.getBottomSideLine().isHave() ? QMUIDisplayHelper.dpToPx((int) divider.getBottomSideLine().getWidthDp()) : 0);
    }

    /**
     * Return null to get the default Divider.
     */
    public abstract Divider getDivider(int itemPosition);

}
