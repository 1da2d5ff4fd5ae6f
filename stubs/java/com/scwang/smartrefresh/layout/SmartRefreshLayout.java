// Stand-in for the SmartRefreshLayout 1.x API (com.scwang.smartrefresh.layout, not served by the registry), handing on to the served 2.x library (com.scwang.smart.refresh): only the members this app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * The 1.x SmartRefreshLayout: the 2.x layout under its 1.x name. All 2.x calls (finishRefresh,
 * setNoMoreData, setOnRefreshListener, …) are inherited; 1.x listeners are 2.x listeners too.
 * A 1.x header is wrapped in a 2.x header that hands each call on with the 1.x types.
 */
public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        // The 2.x layout stores this wrapper rather than the header passed in, so the inherited
        // getRefreshHeader later returns the HeaderAdapter and not the 1.x header, unlike the 1.x
        // library, which keeps and returns the header it was given.
        super.setRefreshHeader(new HeaderAdapter(this, header));
        return this;
    }

    static com.scwang.smart.refresh.layout.constant.RefreshState toSmart(RefreshState state) {
        return state == null ? null : com.scwang.smart.refresh.layout.constant.RefreshState.valueOf(state.name());
    }

    static RefreshState fromSmart(com.scwang.smart.refresh.layout.constant.RefreshState state) {
        return state == null ? null : RefreshState.valueOf(state.name());
    }

    static com.scwang.smart.refresh.layout.constant.SpinnerStyle toSmart(SpinnerStyle style) {
        if (style == null) {
            return com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate;
        }
        switch (style) {
            case Scale:
                return com.scwang.smart.refresh.layout.constant.SpinnerStyle.Scale;
            case FixedBehind:
                return com.scwang.smart.refresh.layout.constant.SpinnerStyle.FixedBehind;
            case FixedFront:
                return com.scwang.smart.refresh.layout.constant.SpinnerStyle.FixedFront;
            case MatchLayout:
                return com.scwang.smart.refresh.layout.constant.SpinnerStyle.MatchLayout;
            case Translate:
            default:
                return com.scwang.smart.refresh.layout.constant.SpinnerStyle.Translate;
        }
    }

    /** Shows a 1.x header to the 2.x layout; the layout it reports is always this 1.x layout. */
    private static final class HeaderAdapter implements com.scwang.smart.refresh.layout.api.RefreshHeader {
        private final SmartRefreshLayout mLayout;
        private final RefreshHeader mHeader;

        HeaderAdapter(SmartRefreshLayout layout, RefreshHeader header) {
            mLayout = layout;
            mHeader = header;
        }

        @Override
        public View getView() {
            return mHeader.getView();
        }

        @Override
        public com.scwang.smart.refresh.layout.constant.SpinnerStyle getSpinnerStyle() {
            return toSmart(mHeader.getSpinnerStyle());
        }

        @Override
        public void setPrimaryColors(int... colors) {
            mHeader.setPrimaryColors(colors);
        }

        @Override
        public void onInitialized(com.scwang.smart.refresh.layout.api.RefreshKernel kernel, int height, int maxDragHeight) {
            mHeader.onInitialized(new KernelAdapter(mLayout, kernel), height, maxDragHeight);
        }

        @Override
        public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
            mHeader.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }

        @Override
        public void onReleased(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, int height, int maxDragHeight) {
            mHeader.onReleased(mLayout, height, maxDragHeight);
        }

        @Override
        public void onStartAnimator(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, int height, int maxDragHeight) {
            mHeader.onStartAnimator(mLayout, height, maxDragHeight);
        }

        @Override
        public int onFinish(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout, boolean success) {
            return mHeader.onFinish(mLayout, success);
        }

        @Override
        public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
            mHeader.onHorizontalDrag(percentX, offsetX, offsetMax);
        }

        @Override
        public boolean isSupportHorizontalDrag() {
            return mHeader.isSupportHorizontalDrag();
        }

        @Override
        public void onStateChanged(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout,
                                   com.scwang.smart.refresh.layout.constant.RefreshState oldState,
                                   com.scwang.smart.refresh.layout.constant.RefreshState newState) {
            mHeader.onStateChanged(mLayout, fromSmart(oldState), fromSmart(newState));
        }
    }

    /** The 2.x kernel seen through the 1.x RefreshKernel. */
    private static final class KernelAdapter implements RefreshKernel {
        private final SmartRefreshLayout mLayout;
        private final com.scwang.smart.refresh.layout.api.RefreshKernel mKernel;

        KernelAdapter(SmartRefreshLayout layout, com.scwang.smart.refresh.layout.api.RefreshKernel kernel) {
            mLayout = layout;
            mKernel = kernel;
        }

        @Override
        public RefreshLayout getRefreshLayout() {
            return mLayout;
        }

        @Override
        public RefreshKernel setState(RefreshState state) {
            mKernel.setState(toSmart(state));
            return this;
        }
    }
}
