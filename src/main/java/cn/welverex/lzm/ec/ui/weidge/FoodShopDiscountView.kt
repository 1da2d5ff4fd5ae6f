/*
 * A coupon card for food shops that inflates its own layout, fills it from a Coupon in bind, and
 * then drives one action button (tvReceive) and a received badge (ivHasReceive) from the coupon's
 * flags. bind stores the coupon and ends by calling setCouponStatus. setMyCouponStatus and
 * getCouponStatus only act on the stored coupon, so they do nothing until bind has run. Tapping
 * the button does not change any state here: it hands the stored coupon and this view to the
 * receiveCoupon callback, and the host can call one of the status methods again to refresh the
 * button.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.subZeroAndDot1
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * description： 美食优惠券View
 */
class FoodShopDiscountView(ctx: Context, attr: AttributeSet? = null) : LinearLayout(ctx, attr) {
    init {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL
        isFocusable=false
        isClickable=false
        setBackgroundResource(R.drawable.ec_bg_radius_rect_common)
        setPadding(0, 0, 0, 0)
        // The layout is attached to this view itself, so every findViewById call in the class
        // searches the inflated children.
        LayoutInflater.from(ctx).inflate(R.layout.ec_layout_food_shop_discount, this, true)
        // This listener is set once, but it reads coupon when the tap happens, so it always uses
        // the coupon from the latest bind. If bind has not run or receiveCoupon is null, a tap
        // does nothing.
        findViewById<TextView>(R.id.tvReceive).setOnClickListener {
            //领取优惠券
            coupon?.apply {
                receiveCoupon?.invoke(this, this@FoodShopDiscountView)
            }
        }
    }

    /**
     * This stays null until bind. Every status method checks it first and returns it unchanged.
     */
    private var coupon: Coupon? = null

    /**
     * The time is epoch milliseconds, as Date(Long) expects. The pattern gives the date followed
     * by a 24-hour hour:minute, not just year, month and day. A new formatter is built on every
     * call.
     */
    private fun formatDateYMD(time: Long): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA)
        val date = Date(time)
        return sdf.format(date)
    }

    /**
     * The view is passed along with the coupon so the handler can refresh this card's button after
     * it handles the tap.
     */
    var receiveCoupon: ((coupon: Coupon, view: FoodShopDiscountView) -> Unit)? = null

    /**
     *  绑定优惠券数据
     */
    fun bind(coupon: Coupon, shopName: String, use: Boolean = false): Coupon? {
        // The coupon is stored first because setCouponStatus, called at the end, reads the field
        // rather than the argument.
        this.coupon = coupon
        findViewById<TextView>(R.id.tvName).text = coupon.couponNameDesc
        findViewById<TextView>(R.id.tvShopName).text = shopName
        // "无门槛" is shown when isThreshold is 0 or when thresholdDesc is null or empty, so a coupon
        // with a threshold but no text also shows it.
        findViewById<AppCompatTextView>(R.id.tvCondition).text = if (coupon.isThreshold == 0 || coupon.thresholdDesc.isNullOrEmpty()) "无门槛" else coupon.thresholdDesc
        findViewById<TextView>(R.id.tvScope).text = coupon.useRangeDesc


        // Only TYPE_REDUCTION shows discountAmount, with tvMark visible and tvUnit hidden. Any
        // other type is shown as a percentage through subZeroAndDot1(10), with the visibility of
        // the two views swapped.
        if (coupon.type == Coupon.TYPE_REDUCTION) {//表示是满减
            ViewUtil.showView(findViewById<TextView>(R.id.tvUnit), false)
            ViewUtil.showView(findViewById<TextView>(R.id.tvMark), true)
            findViewById<AppCompatTextView>(R.id.tvPrice).text = coupon.discountAmount.toYuan()
        } else {//打折
            ViewUtil.showView(findViewById<TextView>(R.id.tvUnit), true)
            ViewUtil.showView(findViewById<TextView>(R.id.tvMark), false)
            findViewById<AppCompatTextView>(R.id.tvPrice).text = coupon.discountPercent.subZeroAndDot1(10)
        }
        //有效期
        findViewById<TextView>(R.id.tvValidity).text = "有效期：" + formatDateYMD(coupon.startTime) + " 至 " + formatDateYMD(coupon.endTime)
        //applyRange为1时隐藏门店名称
        findViewById<TextView>(R.id.tvShopName).visibility = if (coupon.applyRange == Coupon.RANGE_PLATFORM) View.GONE else View.VISIBLE

        // 优惠券领取或使用方法
        setCouponStatus(use)
        return coupon
    }

    /**
     * 优惠券状态处理
     */
    fun setCouponStatus(use: Boolean = false): Coupon? {
        if (null != coupon) {
            val couponDiscount = coupon!!
            // In use mode the button is always visible and the badge always hidden. The button is
            // enabled only when enable is exactly 1.
            if (use) {
                //券的使用
                findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                if (couponDiscount.enable==1) {//可使用立即使用
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.use_now)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = true
                } else {//不可用
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.can_not_use)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = false
                }
            } else {
                //券的领取
                if (couponDiscount.isGet == 0) {//未领取
                    // When the coupon is not yet received (isGet 0), isEmpty 0 gives an enabled
                    // "get" button. Any other isEmpty value gives a disabled "empty" button.
                    if (couponDiscount.isEmpty==0) {//可领取
                        findViewById<TextView>(R.id.tvReceive).setText(R.string.get_coupon)
                        findViewById<TextView>(R.id.tvReceive).isEnabled = true
                        findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                        findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                    } else {//已领完
                        findViewById<TextView>(R.id.tvReceive).setText(R.string.coupon_empty)
                        findViewById<TextView>(R.id.tvReceive).isEnabled = false
                        findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                        findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                    }
                } else {//已领取
                    // Any isGet other than 0 counts as received here: the button is hidden, not
                    // disabled, and the badge is shown.
                    findViewById<TextView>(R.id.tvReceive).visibility= View.GONE
                    findViewById<ImageView>(R.id.ivHasReceive).visibility= View.VISIBLE
                }
            }
        }
        return coupon
    }

    /**
     * 设置我的优惠券的方法
     */
    fun setMyCouponStatus(status: Int): Coupon? {
        // The status comes from the argument, not from the coupon, which only has to be non-null.
        // A status that matches no branch still makes the button visible but keeps its earlier
        // text and enabled state.
        if (null != coupon) {
            findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
            findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
            when (status) {
                Coupon.STATE_NOT_USED -> {//未使用
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.go_to_use)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = true
                }
                Coupon.STATE_ALREADY_USED -> {//已使用
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.already_used)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = false
                }
                Coupon.STATE_ALREADY_EXPIRED -> {//已过期
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.already_expired)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = false
                }
            }
        }
        return coupon
    }
    /**
    * 按领取和使用状态刷新按钮
    */
    fun getCouponStatus(): Coupon? {
        // This method updates the views rather than reading anything. Unlike setCouponStatus, a
        // received coupon keeps the button visible and never shows the badge.
        if (null != coupon) {
            val couponDiscount = coupon!!
            // These defaults apply when isGet is neither 0 nor 1: the button is visible and
            // enabled, and its text is left as it was.
            findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
            findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
            findViewById<TextView>(R.id.tvReceive).isEnabled = true

            if (couponDiscount.isGet == 0) {//未领取
                if (couponDiscount.isEmpty==0) {//可领取
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.get_coupon)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = true
                    findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                } else {//已领完
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.coupon_empty)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = false
                    findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                }
            } else if (couponDiscount.isGet == 1) {//已领取
                // Only isUse equal to 2 disables the button. Any other value gives an enabled "go
                // to use" button.
                if (couponDiscount.isUse == 2) {
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.already_used)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = false
                    findViewById<TextView>(R.id.tvReceive).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                } else {
                    findViewById<TextView>(R.id.tvReceive).setText(R.string.go_to_use)
                    findViewById<TextView>(R.id.tvReceive).isEnabled = true
                    findViewById<ImageView>(R.id.ivHasReceive).visibility= View.GONE
                }
            }
        }
        return coupon
    }
}
