// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData (library not served by the registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title view sits in the navigator, and where its content (e.g. text) sits. */
public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    public int mContentLeft;
    public int mContentTop;
    public int mContentRight;
    public int mContentBottom;

    public int width() {
        return mRight - mLeft;
    }

    public int height() {
        return mBottom - mTop;
    }

    public int contentWidth() {
        return mContentRight - mContentLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
