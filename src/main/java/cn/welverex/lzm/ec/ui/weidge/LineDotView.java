/*
 * Draws a horizontal row of dots joined by short lines, each dot labelled with its entity name
 * centered above it. setList copies the given entities into the view's own list and triggers a
 * redraw. onDraw then writes an x position back into every entity, spaces the dots evenly between
 * the side margins, and draws dot, label and connector in one pass. The dot and text paints are
 * shared and recoloured per node by isHigh, so each node's highlight flag sets its colour just
 * before it is drawn.
 */
package cn.welverex.lzm.ec.ui.weidge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.welverex.lzm.ec.data.bean.LineDotEntity;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向的节点视图，节点之间以线相连，节点上方显示文字
 *
 */

public class LineDotView extends View {
    private Paint mLinePaint = new Paint();
    private Paint mDotPaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();
    private TextPaint mNumTextPaint = new TextPaint();
    /**
     * Stored in dp, not pixels; onDraw converts it with dpToPx on every draw.
     */
    private int mMargin = 70;
    private List<LineDotEntity> mList = new ArrayList<>();

    public LineDotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LineDotView(Context context) {
        this(context, null);
    }

    public LineDotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mLinePaint.setAntiAlias(true); // 抗锯齿
        int lineColor = 0xffeeeeee;
        mLinePaint.setColor(lineColor);
        mLinePaint.setStrokeWidth(QMUIDisplayHelper.dpToPx(1));
        mLinePaint.setStyle(Paint.Style.FILL);

        mDotPaint.setAntiAlias(true); // 抗锯齿
        int dotColor = 0xff999999;
        mDotPaint.setColor(dotColor);
        mDotPaint.setStrokeWidth(QMUIDisplayHelper.dpToPx(1));
        mDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint.setAntiAlias(true); // 抗锯齿
        int textColor = 0xff999999;
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(QMUIDisplayHelper.dpToPx(10));
        mTextPaint.setStyle(Paint.Style.FILL);

        mNumTextPaint.setAntiAlias(true); // 抗锯齿
        int NumTextColor = 0xffffffff;
        mNumTextPaint.setColor(NumTextColor);
        mNumTextPaint.setTextSize(QMUIDisplayHelper.dpToPx(15));
        mNumTextPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Must run before each node is drawn, since both paints keep whatever colour was set last.
     */
    private void isHigh(boolean isHigh) {
        if (isHigh) {
            int dotColor = 0xff333333;
            mDotPaint.setColor(dotColor);
            mTextPaint.setColor(dotColor);

        } else {
            int dotColor = 0xff999999;
            mDotPaint.setColor(dotColor);
            mTextPaint.setColor(dotColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With zero or one node nothing is drawn; the check also keeps the spacing division below
        // from dividing by zero.
        if (mList.size() <= 1) return;
        //可绘制区域除去偏移量的宽度
        float offsetWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
        //两个点之间的距离
        float perWidth = (offsetWidth - QMUIDisplayHelper.dpToPx(2 * mMargin)) / (mList.size() - 1);
        //算出所有点的x
        for (int i = 0; i < mList.size(); i++) {
            if (i == 0) {
                mList.get(i).setX(QMUIDisplayHelper.dpToPx(4 + mMargin));
            } else {
                mList.get(i).setX(mList.get(i - 1).getX() + perWidth);
            }
        }
        // All dots share one y below the label row: the full label height plus a 12dp gap, so
        // labels drawn from y 0 stay clear of the dots.
        float drawY = getTextHeight(mTextPaint) + QMUIDisplayHelper.dpToPx(12);//绝对高度

        //开始绘制
        for (int i = 0; i < mList.size(); i++) {
            isHigh(mList.get(i).isHigh());
            //绘制点
            canvas.drawCircle(mList.get(i).getX(), drawY, QMUIDisplayHelper.dpToPx(4), mDotPaint);
            //绘制文字
            drawText(canvas, mList.get(i).getX() - getTextWidth(mTextPaint, mList.get(i).getName()) / 2, 0,
                    mList.get(i).getName(), mTextPaint);
            //最后一个节点的时候，停止
            if (i == mList.size() - 1) {
                break;
            }
            //绘制连线
            float startX = mList.get(i).getX();
            // Each connector stops 8dp short of both dots, leaving a 4dp gap outside each
            // 4dp-radius dot.
            canvas.drawLine(QMUIDisplayHelper.dpToPx(8) + startX, drawY, mList.get(i + 1).getX() - QMUIDisplayHelper.dpToPx(8), drawY, mLinePaint);
        }
    }

    /**
     * 更新数据源
     *
     * @param content 要显示的节点数据
     */
    public void setList(List<LineDotEntity> content) {
        // A null list leaves the current nodes in place but still redraws; the entity objects are
        // shared with the caller, and onDraw overwrites their x.
        if (content != null) {
            mList.clear();
            mList.addAll(content);
        }
        invalidate();
    }


    /**
     * 绘制文字，默认的 drawText 绘制方法是按照指定的 y 值作为 baseline 来绘制的
     * 这里我们传递的 y 值是文字的顶部，所以可以先将 y 转换为 baseline，然后再调用 drawText 绘制
     *
     * @param canvas 画布
     * @param x      x轴上的起始位置
     * @param y      y轴上的文字顶部
     * @param text   要绘制的文字
     * @param paint  文字画笔
     */
    private void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        // top is negative (above the baseline), so subtracting it moves the baseline down by the
        // ascent and puts the top of the text at y.
        float baseLineY = y - paint.getFontMetrics().top;
        canvas.drawText(text, x, baseLineY, paint);
    }

    /**
     * 获取文字高度
     *
     * @param paint 文字画笔
     * @return 高度
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    /**
     * 获取文字宽度
     *
     * @param paint 文字画笔
     * @return 宽度
     */
    private float getTextWidth(Paint paint, String text) {
        // Empty or null names measure as zero width, so the label's start is placed exactly at the
        // dot's x.
        if (TextUtils.isEmpty(text)) {
            return 0;
        } else {
            return paint.measureText(text);
        }
    }

    /**
     * 设置左右的外边距，第一个点的实际偏移为 margin+4dp（圆点半径）
     *
     * @param margin 外边距，单位dp
     */
    private void setMargin(int margin) {
        mMargin = margin;
    }

}
