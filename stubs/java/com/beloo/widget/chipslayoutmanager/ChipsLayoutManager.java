/*
 * Stand-in for com.beloo.widget:ChipsLayoutManager (not served here): the builder the app calls,
 * handing the chip layout (items in rows that wrap) on to Flexbox's FlexboxLayoutManager.
 */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

public class ChipsLayoutManager extends FlexboxLayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;
    public static final int STRATEGY_DEFAULT = 1;

    private boolean scrollingEnabled = true;

    private ChipsLayoutManager(Context context, int orientation) {
        super(context, orientation == VERTICAL ? FlexDirection.COLUMN : FlexDirection.ROW, FlexWrap.WRAP);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollingEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollingEnabled && super.canScrollHorizontally();
    }

    /** Chips made in code carry plain ViewGroup.LayoutParams: give them Flexbox's, as the library takes any. */
    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    public static class Builder {
        private final Context context;
        private int gravity = Gravity.LEFT;
        private boolean scrolling = true;
        private int orientation = HORIZONTAL;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setChildGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setScrollingEnabled(boolean enabled) {
            this.scrolling = enabled;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        /** Only the default row strategy (rows filled from the start) is used. */
        public Builder setRowStrategy(int strategy) {
            return this;
        }

        /** Rows are laid out the same way up to the last one. */
        public Builder withLastRow(boolean withLastRow) {
            return this;
        }

        public ChipsLayoutManager build() {
            ChipsLayoutManager manager = new ChipsLayoutManager(context, orientation);
            manager.scrollingEnabled = scrolling;
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            manager.setJustifyContent(horizontal == Gravity.CENTER_HORIZONTAL ? JustifyContent.CENTER
                    : horizontal == Gravity.RIGHT ? JustifyContent.FLEX_END : JustifyContent.FLEX_START);
            return manager;
        }
    }
}
