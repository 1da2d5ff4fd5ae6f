// Stand-in for MagicIndicator's net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder (library not served by the registry).
package net.lucode.hackware.magicindicator.buildins;

public class ArgbEvaluatorHolder {
    /** The colour fraction of the way from startValue to endValue, per ARGB channel. */
    public static int eval(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff, startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff, startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff, endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff, endB = endValue & 0xff;
        int a = startA + (int) (fraction * (endA - startA));
        int r = startR + (int) (fraction * (endR - startR));
        int g = startG + (int) (fraction * (endG - startG));
        int b = startB + (int) (fraction * (endB - startB));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
