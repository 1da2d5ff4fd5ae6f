package cn.welverex.lzm.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 五星评分条：点击第 n 颗星选中 n 分；canOperate 为 false 时只显示分数，点击交给 OnClickListener。
 * Declared in Java so Kotlin callers may use both {@code canOperate = …} and {@code setCanOperate(…)}.
 */
public class LzmRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = Color.parseColor("#FFB400");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    public interface OnClickListener {
        void onClick();
    }

    public interface OnRatingSelectListener {
        void onRatingSelect(int rating);
    }

    private final List<TextView> stars = new ArrayList<>();
    private boolean canOperate = true;
    private int rating;
    private OnClickListener clickListener;
    private OnRatingSelectListener selectListener;

    public LzmRatingBar(Context context) {
        this(context, null);
    }

    public LzmRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= STAR_COUNT; i++) {
            final int score = i;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(22f);
            star.setGravity(Gravity.CENTER);
            star.setPadding(4, 0, 4, 0);
            star.setOnClickListener(v -> {
                if (canOperate) {
                    setRating(score);
                    if (selectListener != null) selectListener.onRatingSelect(score);
                } else if (clickListener != null) {
                    clickListener.onClick();
                }
            });
            stars.add(star);
            addView(star);
        }
        setRating(0);
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).setTextColor(i < this.rating ? COLOR_ON : COLOR_OFF);
        }
    }

    public boolean getCanOperate() {
        return canOperate;
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnRatingSelectListener(OnRatingSelectListener listener) {
        selectListener = listener;
    }
}
