/*
 * Draws a horizontal track of six round badges, LV1 to LV6, spread across a canvas several screens
 * wide, and scrolls it sideways between levels. setGrowthValue stores a value that onDraw compares
 * with the lvValue thresholds to grey out unreached badges and fill the connecting segments.
 * scrollToPosition animates through the Scroller, which computeScroll advances each frame, while
 * scrollTo(int) jumps at once. All three layout paths use the same spacing formula, half the
 * screen width minus 35dp, so one position step moves the view exactly one badge.
 */
package cn.welverex.lzm.member.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Scroller;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员等级view
 */
public class LzmVipLevelView extends View {
    private Paint mLinePaint = new Paint();
    private Paint mDotPaint = new Paint();
    private TextPaint mTextPaint = new TextPaint();
    private List<String> data = new ArrayList<>();
    private Context mContext;
    private Scroller mScroller;
    /**
     * Level index the scroll is aligned to, starting at 0. Both scroll methods move by the
     * difference from it, so it must stay in step with the real scroll offset.
     */
    private int currentPosition = 0;//当前的页面position
    private int mCurrentValue;
    /**
     * Indexed by badge, like lvValue, so both arrays need at least as many entries as data has
     * labels (six).
     */
    private int[] colors = new int[]{0xFF314750,0xFF9E4D25,0xFF355083,0xFFE08B17,0xFFDC4C4C,0xFF313238};//LV对应的颜色
    /**
     * Badge i counts as reached once the growth value is at least lvValue[i]. Entry i+1 is the
     * target for the segment to the right of badge i.
     */
    private int[] lvValue = new int[]{0,500,2000,5000,15000,30000};

    public LzmVipLevelView(Context context) {
        this(context, null);
    }

    public LzmVipLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LzmVipLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mScroller = new Scroller(context);
        init();
    }

    private void init() {
        for (int i = 0; i < 6; i++) {
            data.add("LV" + (i + 1));
        }
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(0xFFD8D8D8);
        mLinePaint.setStrokeWidth(QMUIDisplayHelper.dpToPx(2));
        mLinePaint.setStyle(Paint.Style.FILL);

        mDotPaint.setAntiAlias(true);
        mDotPaint.setColor(0xFFE76262);
        mDotPaint.setStrokeWidth(QMUIDisplayHelper.dpToPx(1));
        mDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(QMUIDisplayHelper.dpToPx(16));
        mTextPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Badge i is centred at startX + spacing * i. If dpToPx(35) is 105 px on a 1080 px screen,
        // spacing is 540 - 105 = 435, putting badges at 540, 975 and 1410.
        final int startX = QMUIDisplayHelper.getScreenWidth(mContext) / 2;
        final int spacing = QMUIDisplayHelper.getScreenWidth(mContext) / 2 - QMUIDisplayHelper.dpToPx(35);
        for (int i = 0; i < data.size(); i++) {
            // The last badge has no segment to its right; skipping it also keeps lvValue[i + 1]
            // inside the array.
            if (i != 5) {
                mLinePaint.setColor(0xFFD8D8D8);
                canvas.drawLine(startX + spacing * i, QMUIDisplayHelper.dpToPx(14), startX + spacing * (i + 1), QMUIDisplayHelper.dpToPx(14), mLinePaint);
                //画之前占的进度条，当前的value大于下一个mLv的value，就全部画已经达到的色
                if (mCurrentValue >= lvValue[i+1]){
                    mLinePaint.setColor(0xFF666666);
                    // Reached segments run from the right edge of one 50dp-wide badge to the left
                    // edge of the next, which explains the 25dp insets.
                    canvas.drawLine(startX + spacing * i + QMUIDisplayHelper.dpToPx(25), QMUIDisplayHelper.dpToPx(14), startX + spacing * (i + 1) - QMUIDisplayHelper.dpToPx(25), QMUIDisplayHelper.dpToPx(14), mLinePaint);
                } else if (mCurrentValue>lvValue[i] && mCurrentValue<lvValue[i+1]){
                    //比较特殊的是进度条没画完，应该由value来算出它的进度
                    mLinePaint.setColor(0xFF666666);
                    // The fraction divides by the next threshold, not by the gap between
                    // thresholds. With a value of 1000 at i = 1, it is 1000 / 2000 = 0.5, so half
                    // of spacing - 50dp is filled. A value of exactly lvValue[i] takes neither
                    // branch and draws no fill.
                    float currentColorPercentValue = mCurrentValue / (float) lvValue[i + 1];
                    canvas.drawLine(startX + spacing * i + QMUIDisplayHelper.dpToPx(25), QMUIDisplayHelper.dpToPx(14),
                            (startX + spacing * i + QMUIDisplayHelper.dpToPx(25)) + (spacing - QMUIDisplayHelper.dpToPx(50)) * currentColorPercentValue, QMUIDisplayHelper.dpToPx(14), mLinePaint);
                }

            }
            RectF rectF = new RectF();
            rectF.left = startX + spacing * i - QMUIDisplayHelper.dpToPx(25);
            rectF.top = QMUIDisplayHelper.dpToPx(1);
            rectF.right = startX + spacing * i + QMUIDisplayHelper.dpToPx(25);
            rectF.bottom = QMUIDisplayHelper.dpToPx(27);
            int color = colors[i];
            // Badge 0 always keeps its colour; later badges turn grey while the value is below
            // their threshold.
            if (i>0 && mCurrentValue<lvValue[i]){
                color = 0xFFC8C8C8;
            }
            mDotPaint.setColor(color);
            canvas.drawRoundRect(rectF, QMUIDisplayHelper.dpToPx(17), QMUIDisplayHelper.dpToPx(17), mDotPaint);
            // The label is centred on the badge horizontally, and its baseline sits a quarter of
            // the font height below the 14dp centre line.
            canvas.drawText(data.get(i), startX + spacing * i - getTextWidth(mTextPaint, data.get(i)) / 2, QMUIDisplayHelper.dpToPx(14) + getTextHeight(mTextPaint) / 4, mTextPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored: the width is fixed at six screen widths and the height
        // at 30dp, just above the 27dp badge bottom.
        setMeasuredDimension(6 * QMUIDisplayHelper.getScreenWidth(mContext), QMUIDisplayHelper.dpToPx(30));
    }

    private void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        // FontMetrics.top is negative, so subtracting it moves the baseline down and places the
        // top of the text at y.
        float baseLineY = y - paint.getFontMetrics().top;
        canvas.drawText(text, x, baseLineY, paint);
    }

    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Full line height from the highest to the lowest glyph extent, not only the ascent.
        return fontMetrics.bottom - fontMetrics.top;
    }

    private float getTextWidth(Paint paint, String text) {
        // A null or empty label measures as 0 width.
        if (TextUtils.isEmpty(text)) return 0;
        return paint.measureText(text);
    }

    /**
     * 设置滚动到指定位置
     *
     * @param position item position
     */
    public void scrollToPosition(int position) {
        // A call with the position already current starts no animation.
        if (currentPosition == position) {
            return;
        }
        int previousPosition = currentPosition;
        currentPosition = position;
        int spacing = QMUIDisplayHelper.getScreenWidth(mContext) / 2 - QMUIDisplayHelper.dpToPx(35);
        // The move is relative, for example, from 0 to 2 with spacing 435 scrolls 870 px right
        // over 300 ms.
        int move = spacing * (position - previousPosition);
        int startX = getScrollX();
        mScroller.startScroll(startX, 0, move, 0, 300);
        // The redraw triggers computeScroll, which drives the Scroller frames.
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame applies its current offset through
        // View.scrollTo(int, int) and asks for another frame. This stops once computeScrollOffset
        // returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    /**
     * 外部调用此方法来改变当前value，刷新界面
     * @param value 成长值
     */
    public void setGrowthValue(int value){
        // Only redraws; it neither scrolls nor changes currentPosition.
        this.mCurrentValue = value;
        Log.d("LzmVipLevelView", "currentValue = " + mCurrentValue);
        invalidate();
    }

    /**
     * Jumps without animation. scrollBy(x, y) moves the scroll x by the spacing times the change
     * in position.
     */
    public void scrollTo(int position) {
        // There is no equal-position check, but an equal position yields a move of 0. This
        // one-argument overload is separate from the View.scrollTo(int, int) called in
        // computeScroll.
        int previousPosition = currentPosition;
        currentPosition = position;
        int spacing = QMUIDisplayHelper.getScreenWidth(mContext) / 2 - QMUIDisplayHelper.dpToPx(35);
        int move = spacing * (position - previousPosition);
        scrollBy(move, 0);
    }

}
