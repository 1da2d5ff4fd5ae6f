/*
 * Immutable holder of one side line per edge of a list item. The package-private constructor means
 * only code in this package can build it.
 */
package cn.welverex.lzm.common.widget.divider;

/**
 * 一个列表项四条边上的分割线，由 {@link DividerBuilder} 创建，{@link DividerItemDecoration} 按它留出间距。
 */
public class Divider {

    private final SideLine leftSideLine;
    private final SideLine topSideLine;
    private final SideLine rightSideLine;
    private final SideLine bottomSideLine;

    /**
     * The arguments are stored as given. The same SideLine instance may fill several sides, as the
     * builder passes one object for all four.
     */
    Divider(SideLine leftSideLine, SideLine topSideLine, SideLine rightSideLine, SideLine bottomSideLine) {
        this.leftSideLine = leftSideLine;
        this.topSideLine = topSideLine;
        this.rightSideLine = rightSideLine;
        this.bottomSideLine = bottomSideLine;
    }

    public SideLine getLeftSideLine() {
        return leftSideLine;
    }

    public SideLine getTopSideLine() {
        return topSideLine;
    }

    public SideLine getRightSideLine() {
        return rightSideLine;
    }

    public SideLine getBottomSideLine() {
        return bottomSideLine;
    }
}
