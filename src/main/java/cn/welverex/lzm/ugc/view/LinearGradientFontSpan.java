/*
 * Character span that paints its text with a two-color gradient, building a new shader on every
 * updateDrawState call.
 */
package cn.welverex.lzm.ugc.view;

import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 文字加上渐变色{@link android.text.Spanned}
 *
 */

public class LinearGradientFontSpan extends CharacterStyle implements UpdateAppearance {

    private int[] colors = new int[2];

    /**
     * @param startColor 开始颜色
     * @param endColor 结束颜色
     */
    public LinearGradientFontSpan(int startColor, int endColor) {
        // Stored start color first.
        this.colors[0] = startColor;
        this.colors[1] = endColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setStyle(Paint.Style.FILL);
        // The gradient length is the text size times the color count, so 40px text gives 80px;
        // MIRROR repeats it back and forth beyond that.
        Shader shader = new LinearGradient(
                0, 0, 0, paint.getTextSize() * colors.length,
                colors, null, Shader.TileMode.MIRROR
        );
        Matrix matrix = new Matrix();
        // Rotating the vertical gradient 90 degrees makes the colors change horizontally across
        // the text.
        matrix.setRotate(90);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
    }
}
