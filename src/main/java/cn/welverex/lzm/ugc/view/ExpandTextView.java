/*
 * Shows a text block clipped to a configurable number of lines, with a toggle label that expands
 * it to full height and collapses it back. Text goes through setText, which converts full-width
 * characters and defers the overflow check to a one-shot pre-draw callback. updateTextPosition
 * then places the toggle either at the right edge or just after the last character. The isExpand
 * flag is shared by both click handlers, setText and the positioning logic.
 */
package cn.welverex.lzm.ugc.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.welverex.lzm.ugc.R;

/**
 * 文本展开收起控件
 *
 */
public class ExpandTextView extends FrameLayout {

    public static final int DEFAULT_MAX_LINES = 3;

    /**
     * Defaults to {@link #DEFAULT_MAX_LINES} when built from a Context alone; the attribute
     * constructors read it from the attributes.
     */
    private int showLines = DEFAULT_MAX_LINES;
    /**
     * Gates the toggle on the inline label; it stays false when built from a Context alone, so a
     * click then only notifies the listener.
     */
    private boolean expandAble;

    private TextView contentText;
    private ConstraintLayout rlExpandRoot;
    private TextView textPlus;
    /**
     * Alternate collapse label shown when, while expanded, the inline label would not fit after
     * the last character.
     */
    private TextView textPlusBottom;
    /**
     * Converted copy of the last non-null text; setShowLines re-applies it and updateTextPosition
     * uses its length.
     */
    private CharSequence contentStr;
    private boolean isExpand;
    private ExpandClickListener expandClickListener;

    public ExpandTextView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ExpandTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
        initView();
    }

    public ExpandTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
        initView();
    }

    public void setExpandTextColor(@ColorInt int color) {
        textPlus.setTextColor(color);
        textPlusBottom.setTextColor(color);
    }

    /**
     * Receives the expanded state after each click on either label, once the state has already
     * been updated.
     */
    public static interface ExpandClickListener {
        public void onClick(boolean expand);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ugc_layout_magic_text, this);
        contentText = findViewById(R.id.contentText);
        rlExpandRoot = findViewById(R.id.rlExpandRoot);
        textPlusBottom = findViewById(R.id.textPlusBottom);

        if (showLines > 0) {
            contentText.setMaxLines(showLines);
        }

        textPlus = findViewById(R.id.textPlus);
        // The label's own text is the state check: the expand label switches to unlimited lines,
        // and any other text collapses back to showLines.
        textPlus.setOnClickListener(v -> {
            if (expandAble) {
                if ("展开".equals(textPlus.getText().toString().trim())) {
                    contentText.setMaxLines(Integer.MAX_VALUE);
                    textPlus.setText("收起");
                    setExpand(true);
                    updateTextPosition(true);
                } else {
                    contentText.setMaxLines(showLines);
                    textPlus.setText("展开");
                    setExpand(false);
                    updateTextPosition(false);
                }
            }

            if (expandClickListener != null) {
                expandClickListener.onClick(isExpand());
            }
        });

        // The bottom label only appears while expanded, so it always collapses and hands over to
        // the inline label, restoring its background.
        textPlusBottom.setOnClickListener(view->{
            textPlus.setBackgroundResource(R.drawable.ugc_text_expand_bg);
            textPlusBottom.setVisibility(GONE);
            textPlus.setVisibility(VISIBLE);
            contentText.setMaxLines(showLines);
            textPlus.setText("展开");
            setExpand(false);
            updateTextPosition(false);

            if (expandClickListener != null) {
                expandClickListener.onClick(isExpand());
            }
        });
    }

    private void initAttrs(@Nullable AttributeSet attrs) {
        Resources.Theme theme = getContext().getTheme();
        // Attribute defaults: 3 lines and expandable when the attributes are absent.
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.ExpandTextView, 0, 0);
        try {
            showLines = ta.getInt(R.styleable.ExpandTextView_showLines, DEFAULT_MAX_LINES);
            expandAble = ta.getBoolean(R.styleable.ExpandTextView_expandAble, true);
        } finally {
            ta.recycle();
        }
    }

    /**
     * 配置展示行数，<b>请提前设置</b>
     *
     * @param showLines 默认{@link #DEFAULT_MAX_LINES}
     */
    public void setShowLines(int showLines) {
        this.showLines = showLines;
        setText(contentStr);
    }

    /**
     * Maps the ideographic space to an ASCII space and shifts U+FF01..U+FF5E down by 65248 into
     * ASCII 0x21..0x7E; for example U+FF21 (65313) becomes 65, 'A'. Other characters pass through
     * unchanged.
     */
    private static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

    /**
     * Null is ignored and keeps the previous text; the listener is added before setText so it sees
     * the layout the new text produces.
     */
    public void setText(CharSequence str) {
        if (str == null) {
            return;
        }
        this.contentStr = toDBC(str.toString());
        contentText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so it runs once per setText call; returning true lets this frame
                // draw.
                contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                textPlusBottom.setVisibility(GONE);
                // Only text longer than showLines gets a label; isExpand picks the line limit, so
                // expandText must be called before setText to take effect here.
                if (contentText.getLineCount() > showLines) {
                    if (isExpand) {
                        contentText.setMaxLines(Integer.MAX_VALUE);
                        textPlus.setText("收起");
                    } else {
                        contentText.setMaxLines(showLines);
                        textPlus.setText("展开");
                    }
                    textPlus.setVisibility(VISIBLE);
                    // Posted so the label has been measured and laid out before its width is read.
                    textPlus.post(() -> updateTextPosition(isExpand));
                } else {
                    textPlus.setVisibility(GONE);
                }

                return true;
            }
        });

        contentText.setText(contentStr);
    }

    /**
     * 展开收起更新展开收起按钮位置
     *
     * @param isExpand 是否展开状态
     */
    private void updateTextPosition(boolean isExpand) {
        if (null == contentStr) {
            return;
        }
        // Pins the label's bottom to the text's bottom and its right side to the root; 0 is
        // ConstraintLayout's parent id.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) textPlus.getLayoutParams();
        layoutParams.bottomToBottom = contentText.getId();
        layoutParams.topToBottom = 0;
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = rlExpandRoot.getId();
        // Offset of the last character; its secondary horizontal is the x where the text ends on
        // its line.
        int length = contentStr.length() - 1;
        Layout layout = contentText.getLayout();
        Rect bounds = new Rect();
        layout.getLineBounds(layout.getLineForOffset(length), bounds);
        float primaryHorizontal = layout.getSecondaryHorizontal(length);
        // Collapsed: the label sits flush with the root's right edge, with its background
        // drawable.
        if (!isExpand) {
            textPlus.setBackgroundResource(R.drawable.ugc_text_expand_bg);
            primaryHorizontal = rlExpandRoot.getWidth() - textPlus.getWidth();
        } else {
            textPlus.setBackgroundResource(0);
            // Expanded: the label follows the last character unless it would overflow. For
            // example, with a 1000px root, a 120px label and text ending at 900px, 1020 > 1000, so
            // the bottom label replaces it.
            if (primaryHorizontal + textPlus.getWidth() > rlExpandRoot.getWidth()) {
                primaryHorizontal = 0;
                textPlusBottom.setVisibility(VISIBLE);
                textPlus.setVisibility(GONE);
            }
        }
        textPlus.setX(primaryHorizontal);
    }

    private void setExpand(boolean expand) {
        isExpand = expand;
    }

    private boolean isExpand() {
        return isExpand;
    }

    public void setExpandClickListener(ExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    /**
     * Only records the state; it is applied at the next setText pass, not immediately.
     */
    public void expandText(boolean isExpand) {
        this.isExpand = isExpand;
    }
}
