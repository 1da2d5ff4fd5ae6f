/*
 * Holds a mutable width and height pair; both stay 0 until set, and the class does no measuring
 * itself.
 */
package cn.welverex.lzm.parking.util;

/**
 * 屏幕尺寸（像素），由 ScreenUtil.getScreenSize 测得。
 */
public class MyScreenSize {
    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
