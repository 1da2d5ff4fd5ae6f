// Stand-in for com.gelitenight.waveview:waveview (WaveView), which no registry here serves.
// Draws two sine waves (behind and front colour) filled from the bottom up to the water level;
// waveShiftRatio, waterLevelRatio and amplitudeRatio are set by name through ObjectAnimator.
package com.gelitenight.waveview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    private static final int DEFAULT_BEHIND_COLOR = 0x2837BDC3;
    private static final int DEFAULT_FRONT_COLOR = 0x3C37BDC3;

    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private boolean showWave;
    private float waveShiftRatio = 0f;
    private float waterLevelRatio = 0.5f;
    private float amplitudeRatio = 0.05f;

    /**
     * Only this two-argument constructor exists in the stub, so the view can be inflated from
     * layout XML but not created in code from a context alone, as the library's WaveView(Context)
     * allows.
     */
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindPaint.setStyle(Paint.Style.FILL);
        frontPaint.setStyle(Paint.Style.FILL);
        setWaveColor(DEFAULT_BEHIND_COLOR, DEFAULT_FRONT_COLOR);
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    public void setWaveShiftRatio(float waveShiftRatio) {
        this.waveShiftRatio = waveShiftRatio;
        invalidate();
    }

    public void setWaterLevelRatio(float waterLevelRatio) {
        this.waterLevelRatio = waterLevelRatio;
        invalidate();
    }

    public void setAmplitudeRatio(float amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showWave || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // the behind wave runs half a wave length ahead of the front one
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, waveShiftRatio);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int width = getWidth();
        int height = getHeight();
        float level = height * (1f - waterLevelRatio);
        float amplitude = height * amplitudeRatio;
        double angularFrequency = 2 * Math.PI / width;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x++) {
            float y = (float) (level + amplitude * Math.sin((x + shift * width) * angularFrequency));
            path.lineTo(x, y);
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
