// Stand-in for com.addisonelliott:SegmentedButton (SegmentedButtonGroup), which no registry here serves.
// A horizontal row of segments (its child views, usually SegmentedButton): a tap selects that segment,
// marks it selected and reports its position to the OnPositionChangedListener.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private OnPositionChangedListener onPositionChangedListener;
    private int position = 0;

    public SegmentedButtonGroup(Context context) {
        this(context, null);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        final int index = indexOfChild(child);
        child.setClickable(true);
        child.setSelected(index == position);
        child.setOnClickListener(v -> setPosition(indexOfChild(v)));
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.onPositionChangedListener = listener;
    }

    private void setPosition(int newPosition) {
        if (newPosition < 0 || newPosition == position) {
            return;
        }
        position = newPosition;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (onPositionChangedListener != null) {
            onPositionChangedListener.onPositionChanged(position);
        }
    }
}
