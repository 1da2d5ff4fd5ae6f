/*
 * Acts as a quantity stepper for a cart item. When the count is zero or less only a single add
 * button shows; otherwise minus, number and plus show. The count and its ceiling come in through
 * setGoodsNum or setGoodsCurrentNum, which run initBtn to clamp the count and set visibility and
 * enabled states. The click handlers then change the count by one and report it, with its maximum
 * and direction, to OnClickCurrentNumListener, and tapping the number opens an InputDialog for
 * direct entry. While mClickEnable is false, each of the three stepping buttons shows a toast
 * instead of changing the count.
 */
package cn.welverex.lzm.ec.ui.weidge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import cn.welverex.lzm.common.util.TipManager;
import cn.welverex.lzm.connector.common.dialog.InputDialog;
import cn.welverex.lzm.ec.R;

public class LzmShoppingCartBtn extends ConstraintLayout {

    private TextView mTvNum;
    private ImageView mIvMinus, mIvPlus, mIvPlusDefault;
    private int mCurrentNum, mMaxNum;
    /**
     * Gates the three stepping buttons only; taps on the number and on the tips view are not
     * gated.
     */
    private boolean mClickEnable = true;
    /**
     * Made visible exactly when minus is disabled (count of 1 or less); taps on it show a toast
     * only while minus is disabled.
     */
    private View mViewTips;
    private OnClickCurrentNumListener mOnClickCurrentNumListener;
    private Context mContext;

    public LzmShoppingCartBtn(Context context) {
        this(context, null);
    }

    public LzmShoppingCartBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LzmShoppingCartBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.ec_lzm_shopping_cart_btn_layout, this, true);
        mTvNum = findViewById(R.id.tv_number);
        mIvMinus = findViewById(R.id.iv_minus);
        mIvPlus = findViewById(R.id.iv_plus);
        mIvPlusDefault = findViewById(R.id.iv_plus_default);
        mViewTips = findViewById(R.id.viewTips);

        mIvPlusDefault.setOnClickListener(v -> {
            if (!mClickEnable) {
                TipManager.INSTANCE.showToast(mContext, "请选择商品属性", Toast.LENGTH_SHORT);
                return;
            }
            // From zero this makes the count 1; the listener hears about it before initBtn swaps
            // the default button for the full stepper and clamps to the maximum.
            ++mCurrentNum;
            if (mOnClickCurrentNumListener != null) {
                mOnClickCurrentNumListener.onCurrentNum(mCurrentNum, mMaxNum, true);
            }
            initBtn();
        });

        mViewTips.setOnClickListener(v -> {
            if (!mIvMinus.isEnabled()) {
                TipManager.INSTANCE.showToast(mContext, "最少购买1件哦！", Toast.LENGTH_SHORT);
            }
        });

        mIvMinus.setOnClickListener(v -> {
            if (!mClickEnable) {
                TipManager.INSTANCE.showToast(mContext, "请选择商品属性", Toast.LENGTH_SHORT);
                return;
            }
            // 数量减一，减到1时禁用减号
            --mCurrentNum;
            mTvNum.setText(String.valueOf(mCurrentNum));
            // Disabling minus at 1 keeps taps from taking the count any lower, and the tips view
            // becomes visible.
            if (mCurrentNum <= 1) {// 小于等于1
                mIvMinus.setEnabled(false);
                mViewTips.setVisibility(VISIBLE);
            }
            // Any step down from the maximum re-enables plus.
            if (mCurrentNum < mMaxNum) {// 小于最大值
                mIvPlus.setEnabled(true);
            }
            if (mOnClickCurrentNumListener != null) {
                mOnClickCurrentNumListener.onCurrentNum(mCurrentNum, mMaxNum, false);
            }
        });

        mIvPlus.setOnClickListener(v -> {
            if (!mClickEnable) {
                TipManager.INSTANCE.showToast(mContext, "请选择商品属性", Toast.LENGTH_SHORT);
                return;
            }
            // 数量加一，达到最大值时禁用加号
            ++mCurrentNum;
            mTvNum.setText(String.valueOf(mCurrentNum));
            // Uses equality, so it depends on initBtn having already clamped the count to mMaxNum.
            if (mCurrentNum == mMaxNum) {// 等于最大值
                mIvPlus.setEnabled(false);// 达到最大值，不能再加
            }
            if (mCurrentNum > 1) {// 大于1
                mIvMinus.setEnabled(true);// 大于1，均可以减1
                mViewTips.setVisibility(GONE);
            }
            if (mOnClickCurrentNumListener != null) {
                mOnClickCurrentNumListener.onCurrentNum(mCurrentNum, mMaxNum, true);
            }
        });

        mTvNum.setOnClickListener(v -> {
            Log.i("CartBtn","btn = mCurrentNum =  " + mCurrentNum + "  " + "mMaxNum = " + mMaxNum);
            InputDialog inputDialog = new InputDialog(mContext, mCurrentNum, mMaxNum);
            inputDialog.show();
            inputDialog.setOnInputContentListener(num -> {
                if (mOnClickCurrentNumListener != null) {
                    // The direction compares against the count held before this entry. Only the
                    // label and the listener are updated here; mCurrentNum keeps its old value,
                    // and with no listener set the entry changes nothing.
                    boolean increase = num > mCurrentNum;
                    LzmShoppingCartBtn.this.mTvNum.setText(String.valueOf(num));
                    mOnClickCurrentNumListener.onCurrentNum(num, mMaxNum, increase);
                }
            });
        });
    }

    /**
     * Setting both values recomputes the whole button state; mClickEnable keeps its previous
     * value.
     */
    public void setGoodsNum(int currentNum, int maxNum) {
        mCurrentNum = currentNum;
        mMaxNum = maxNum;
        initBtn();
    }


    public void setGoodsNum(int currentNum, int maxNum, boolean mClickEnable) {
        mCurrentNum = currentNum;
        mMaxNum = maxNum;
        this.mClickEnable = mClickEnable;
        initBtn();
    }

    public void setClickEnable(boolean mClickEnable) {
        this.mClickEnable = mClickEnable;
    }

    public void setGoodsCurrentNum(int currentNum) {
        mCurrentNum = currentNum;
        initBtn();
    }

    /**
     * Example: current 5 with max 3 shows 3 and disables both add buttons; current 0 with max 3
     * shows only the default add button, enabled, with minus disabled and the tips view visible.
     */
    private void initBtn() {
        // 数量小于等于0时，只显示默认加号
        mTvNum.setText(String.valueOf(mCurrentNum));
        mTvNum.setVisibility(VISIBLE);
        if (mCurrentNum <= 0) {
            mTvNum.setVisibility(INVISIBLE);
            mIvMinus.setVisibility(INVISIBLE);
            mIvPlus.setVisibility(INVISIBLE);
            mIvPlusDefault.setVisibility(VISIBLE);
        } else {
            mTvNum.setVisibility(VISIBLE);
            mIvMinus.setVisibility(VISIBLE);
            mIvPlus.setVisibility(VISIBLE);
            mIvPlusDefault.setVisibility(INVISIBLE);
        }
        // 大于等于最大值，赋值最大值
        if (mCurrentNum >= mMaxNum) {
            // Clamping writes back into mCurrentNum, so later clicks and listener calls start from
            // the maximum.
            mCurrentNum = mMaxNum;
            mTvNum.setText(String.valueOf(mMaxNum));
            mIvPlusDefault.setEnabled(false);
            mIvPlus.setEnabled(false);
        } else {
            mIvPlusDefault.setEnabled(true);
            mIvPlus.setEnabled(true);
        }
        if (mCurrentNum <= 1) {
            // 小于等于1，不能再减
            mIvMinus.setEnabled(false);
            mViewTips.setVisibility(VISIBLE);
        } else {
            mIvMinus.setEnabled(true);
            mViewTips.setVisibility(GONE);
        }
    }

    public void setOnClickCurrentNumListener(OnClickCurrentNumListener onClickCurrentNumListener) {
        mOnClickCurrentNumListener = onClickCurrentNumListener;
    }

    public interface OnClickCurrentNumListener {
        void onCurrentNum(int currentNum, int maxNum, boolean increase);
    }

    public OnClickIdListener mOnClickIdListener;

    public void setOnClickIdListener(OnClickIdListener onClickIdListener) {
        mOnClickIdListener = onClickIdListener;
    }

    public interface OnClickIdListener {
        void onClick(int viewId);
    }

}
