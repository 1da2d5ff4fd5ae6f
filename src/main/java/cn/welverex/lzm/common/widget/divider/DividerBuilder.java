package cn.welverex.lzm.common.widget.divider;

/**
 * 创建 {@link Divider}。默认四条边都没有线。
 */
public class DividerBuilder {

    public Divider create() {
        // A side that has no line takes no space.
        SideLine none = new SideLine(false, 0f);
        return new Divider(none, none, none, none);
    }
}
