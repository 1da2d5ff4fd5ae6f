/*
 * Immutable description of one side of a divider: whether that side has a line, and the line's
 * width in dp.
 */
package cn.welverex.lzm.common.widget.divider;

/**
 * 分割线一条边上的线：是否有这条线，以及它的宽度（dp）。
 */
public class SideLine {

    private final boolean have;
    private final float widthDp;

    public SideLine(boolean have, float widthDp) {
        this.have = have;
        this.widthDp = widthDp;
    }

    /** 这条边是否有线 */
    public boolean isHave() {
        return have;
    }

    /** 线宽，单位 dp */
    public float getWidthDp() {
        return widthDp;
    }
}
