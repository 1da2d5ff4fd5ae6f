package cn.welverex.lzm.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

/**
 * 状态布局：内容、空数据、加载失败、加载中 四个子 View 写在 xml 里，
 * 通过 setXxxViewResId 指定它们的 id，再用 {@link #setState(int)} 只显示其中一个。
 * <p>
 * 状态：1 内容，2 空数据，3 加载失败，4 加载中。
 */
public class StatusLayout extends FrameLayout {

    public static final int STATE_CONTENT = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_LOADING = 4;

    private int contentViewResId;
    private int emptyViewResId;
    private int errorViewResId;
    private int loadingViewResId;

    /**
     * 0 until a state is set; the children keep their xml visibility until then.
     */
    private int state;

    public StatusLayout(Context context) {
        super(context);
    }

    public StatusLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 内容视图的 id */
    public StatusLayout setContentViewResId(@IdRes int resId) {
        contentViewResId = resId;
        applyState();
        return this;
    }

    /** 空数据视图的 id */
    public StatusLayout setEmptyViewResId(@IdRes int resId) {
        emptyViewResId = resId;
        applyState();
        return this;
    }

    /** 加载失败视图的 id */
    public StatusLayout setErrorViewResId(@IdRes int resId) {
        errorViewResId = resId;
        applyState();
        return this;
    }

    /** 加载中视图的 id */
    public StatusLayout setLoadingViewResId(@IdRes int resId) {
        loadingViewResId = resId;
        applyState();
        return this;
    }

    /** 设置初始状态，用在 setXxxViewResId 链的最后 */
    public StatusLayout initWithState(int state) {
        setState(state);
        return this;
    }

    public int getState() {
        return state;
    }

    /**
     * 显示 state 对应的视图，隐藏其它三个。没有设置 id 的状态不处理。
     */
    public void setState(int state) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        if (state == 0) {
            return;
        }
        // Views sharing an id are shown if any of their states is the current one.
        showView(contentViewResId, state == STATE_CONTENT);
        showView(emptyViewResId, state == STATE_EMPTY);
        showView(errorViewResId, state == STATE_ERROR);
        showView(loadingViewResId, state == STATE_LOADING);
        showView(resIdOf(state), true);
    }

    private int resIdOf(int state) {
        switch (state) {
            case STATE_CONTENT:
                return contentViewResId;
            case STATE_EMPTY:
                return emptyViewResId;
            case STATE_ERROR:
                return errorViewResId;
            case STATE_LOADING:
                return loadingViewResId;
            default:
                return 0;
        }
    }

    private void showView(@IdRes int resId, boolean show) {
        if (resId == 0) {
            return;
        }
        View view = findViewById(resId);
        if (view != null) {
            view.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
