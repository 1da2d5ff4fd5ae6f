// Stand-in for com.addisonelliott:SegmentedButton (SegmentedButton), which no registry here serves.
// One segment of a SegmentedButtonGroup: a centred text that shows itself highlighted while selected.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class SegmentedButton extends TextView {

    private static final int SELECTED_BACKGROUND = 0xFF37BDC3;
    private static final int SELECTED_TEXT = Color.WHITE;
    private static final int NORMAL_TEXT = 0xFF666666;

    public SegmentedButton(Context context) {
        this(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        updateLook();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateLook();
    }

    private void updateLook() {
        setBackgroundColor(isSelected() ? SELECTED_BACKGROUND : Color.TRANSPARENT);
        setTextColor(isSelected() ? SELECTED_TEXT : NORMAL_TEXT);
    }
}
