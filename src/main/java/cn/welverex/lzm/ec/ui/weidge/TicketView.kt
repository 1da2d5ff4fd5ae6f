/*
 * Draws one coupon as a ticket-shaped card and colors it by whether it can still be claimed. Four
 * drawables are loaded lazily, and init puts those same instances on the inflated layout, so
 * tinting them later changes what the views show. bind fills the discount text according to coupon
 * type, picks the status text from the claimed and sold-out flags, and calls changeColor to tint
 * the drawables and the text together.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import cn.welverex.lzm.common.util.subZeroAndDot1
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon

internal class TicketView(
    context: Context,
    attr: AttributeSet? = null
) : ConstraintLayout(context, attr) {

    /**
     * It is created on first access, which happens in init, and is kept as a field so that
     * changeColor tints the exact instance used as the background.
     */
    val discountDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ec_bg_ticket_discount
        )
    }
    val statusDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ec_bg_ticket_status
        )
    }
    val middleDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ec_svg_ticket_middle
        )
    }
    val dottedLineDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(
            context,
            R.drawable.ec_svg_ticket_dotted_line
        )
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_ticket, this, true)
        findViewById<LinearLayout>(R.id.llDiscount).background = this.discountDrawable
        findViewById<TextView>(R.id.tvStatus).background = this.statusDrawable
        findViewById<ImageView>(R.id.ivMiddle).setImageDrawable(middleDrawable)
        findViewById<ImageView>(R.id.ivDottedLine).setImageDrawable(dottedLineDrawable)
    }

    /**
     * Returns the coupon it was given so that callers can chain the call.
     */
    fun bind(coupon: Coupon): Coupon {
        // A reduction coupon shows its amount with the mark and no unit; every other type shows
        // discountPercent formatted with an argument of 10, with the unit and no mark.
        if (coupon.type == Coupon.TYPE_REDUCTION) {
            //满减
            ViewUtil.showView(findViewById<TextView>(R.id.tvUnit), false)
            ViewUtil.showView(findViewById<TextView>(R.id.tvMark), true)
            findViewById<TextView>(R.id.tvDiscount).text =
                coupon.discountAmount.subZeroAndDot1()
        } else {
            //非满减
            ViewUtil.showView(findViewById<TextView>(R.id.tvUnit), true)
            ViewUtil.showView(findViewById<TextView>(R.id.tvMark), false)
            findViewById<TextView>(R.id.tvDiscount).text =
                coupon.discountPercent.subZeroAndDot1(10)
        }
        // Only a coupon with isGet 0 and isEmpty 0 gets the available colors; claimed or sold-out
        // coupons both use the muted set.
        if (coupon.isGet == 0) {
            //未领取
            if (coupon.isEmpty == 0) {
                //领取
                changeColor(true)
                // The spaces on either side pad the label inside its status background.
                findViewById<TextView>(R.id.tvStatus).text = " ${context.getString(R.string.get_now)} "
            } else {
                //已抢完
                changeColor(false)
                findViewById<TextView>(R.id.tvStatus).setText(R.string.coupon_empty)
            }
        } else {
            //已领取
            changeColor(false)
            findViewById<TextView>(R.id.tvStatus).setText(R.string.already_get)
        }
        return coupon
    }

    /**
     * color1 tints the discount, status and middle drawables, color2 tints the dotted line, and
     * color3 colors all four texts; each has an available value and a muted value.
     */
    private fun changeColor(available: Boolean) {
        try {
            val color1 = if (available) ContextCompat.getColor(
                context,
                R.color.color_ff7400
            ) else ContextCompat.getColor(context, R.color.color_fff3e2)
            val color2 = if (available) ContextCompat.getColor(
                context,
                R.color.color_ff8f33
            ) else ContextCompat.getColor(context, R.color.color_ffd9b4)
            val color3 = if (available) ContextCompat.getColor(
                context,
                R.color.c11
            ) else ContextCompat.getColor(context, R.color.color_ff7400)

            // mutate gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            discountDrawable?.let { drawable ->
                DrawableCompat.setTint(drawable.mutate(), color1)
            }

            statusDrawable?.let { drawable ->
                DrawableCompat.setTint(drawable.mutate(), color1)
            }

            middleDrawable?.let {
                DrawableCompat.setTint(it.mutate(), color1)
            }

            dottedLineDrawable?.let {
                DrawableCompat.setTint(it.mutate(), color2)
            }
            findViewById<TextView>(R.id.tvStatus).setTextColor(color3)
            findViewById<TextView>(R.id.tvDiscount).setTextColor(color3)
            findViewById<TextView>(R.id.tvMark).setTextColor(color3)
            findViewById<TextView>(R.id.tvUnit).setTextColor(color3)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
