// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView (library not served by the registry).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** A title that reports the bounds of its content, in the navigator's coordinates. */
public interface IMeasurablePagerTitleView extends IPagerTitleView {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
