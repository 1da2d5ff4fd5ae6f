/*
 * Makes a RecyclerView size itself to its content instead of filling the space offered. After the
 * normal measure pass it replaces the result. Width is the exact size if one is given, else the
 * screen width. Height comes from the flow layout manager's reported total height whenever the
 * height is not exact.
 */
package cn.welverex.lzm.ec.ui.weidge;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class NestedRecyclerView extends RecyclerView {

    public NestedRecyclerView(Context context) {
        super(context);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The cast requires the layout manager to be a FlowLayoutManager or null; any other type
        // throws ClassCastException.
        FlowLayoutManager layoutManager = (FlowLayoutManager) getLayoutManager();
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        int width;
        int height;

        if (widthMode != MeasureSpec.EXACTLY) {//非精确宽度时使用屏幕宽度
            width = getContext().getResources().getDisplayMetrics().widthPixels;
        } else {
            width = widthSize;
        }

        if (heightMode != MeasureSpec.EXACTLY && layoutManager != null) {
            // MATCH_PARENT->EXACTLY. WRAP_CONTENT->AT_MOST. In non-exact mode use the content height plus padding
            // to get rid of the blank below the children views in RecyclerView.
            height = layoutManager.getTotalHeight() + getPaddingTop() + getPaddingBottom();
        } else {
            height = heightSize;
        }

        // Replaces the dimensions recorded by super.onMeasure, so these are the sizes the parent
        // sees.
        setMeasuredDimension(width, height);
    }
}
