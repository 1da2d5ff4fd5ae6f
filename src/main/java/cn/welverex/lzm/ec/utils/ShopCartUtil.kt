/*
 * Drives the add-to-cart flying-image effect. The companion animate overloads work out a start
 * point on screen and pass it, with the image and the target view, to CartDialog, which is shown
 * at once. An instance only prepares a pair of 500 ms vertical slide animations in its
 * constructor.
 */
package cn.welverex.lzm.ec.utils

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.dialog.CartDialog

class ShopCartUtil(private val context: Context) {
    private var mShowAction: TranslateAnimation? = null
    private var mHiddenAction: TranslateAnimation? = null

    /**
     * Show slides up from one full height of its own below into place, and hidden does the
     * reverse. Neither moves sideways.
     */
    init {
        mShowAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f)
        mShowAction!!.duration = 500

        mHiddenAction = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f)
        mHiddenAction!!.duration = 500
    }

    companion object {
        /**
         * 动画效果显示
         *
         * @param activity 当前 Activity
         * @param startView 动画起始 View
         * @param distanceView 动画终止 View
         * @param drawable 运动的图片
         */
        fun animate(activity: Activity, startView: View, distanceView: View, drawable: Drawable? = ContextCompat.getDrawable(activity, R.mipmap.ec_shop_cart_ic_add_enable)) {
            // getLocationOnScreen fills [x, y] in screen pixels, so the dialog gets absolute
            // coordinates whatever startView's parent is.
            val offSets = IntArray(2)
            startView.getLocationOnScreen(offSets)
            animate(activity, distanceView, drawable, offSets.get(0), offSets.get(1))
        }

        /**
         * 动画效果显示
         *
         * @param activity 当前 Activity
         * @param distanceView 动画终止 View
         * @param drawable 运动的图片
         */
        fun animate(activity: Activity, distanceView: View, drawable: Drawable? = ContextCompat.getDrawable(activity, R.mipmap.ec_shop_cart_ic_add_enable), x: Int, y: Int) {
            CartDialog(activity, drawable, x, y, distanceView).show()
        }

        /**
         * Same as the first overload, but passes the add-to-cart drawable explicitly instead of
         * relying on the default argument.
         */
        fun animate2(activity: Activity, startView: View, distanceView: View) {
            animate(activity, startView, distanceView, ContextCompat.getDrawable(activity, R.mipmap.ec_shop_cart_ic_add_enable))
        }
    }


}
