/*
 * A ConstraintLayout that shows a specifications label with an optional count badge, and opens a
 * specifications dialog for the goods it was last given when tapped. tipCount has to run before a
 * tap does anything, because it stores the goods. It also sets the badge text and passes the
 * badge's size to setSpecifications, which shifts the label by half of that size.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.dialog.FoodSpecificationsDialog
import kotlinx.android.synthetic.main.ec_layout_goods_specifications.view.*

class GoodsSpecificationsView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : ConstraintLayout(context, attr) {
    private var goodsInfo: GoodsInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_goods_specifications, this, true)
        // Taps do nothing while goodsInfo is still null, or when the context is not a
        // FragmentActivity.
        setOnClickListener {
            goodsInfo?.let { info ->
                val activity = context as? FragmentActivity
                activity?.apply {
                    val tag = FoodSpecificationsDialog::class.java.simpleName
                    val fragment = supportFragmentManager.findFragmentByTag(tag)
                    val dialog = fragment as? FoodSpecificationsDialog
                    // Any dialog already under this tag is removed synchronously first, so only
                    // one instance is shown at a time.
                    if (dialog != null) {
                        supportFragmentManager.beginTransaction().remove(dialog).commitNowAllowingStateLoss()
                    }
                    FoodSpecificationsDialog().show(supportFragmentManager, tag, info)
                }
            }
        }
    }

    fun tipCount(count: Int, goodsInfo: GoodsInfo) {
        this.goodsInfo = goodsInfo
        if (count == 0) {
            tvNum.visibility = View.GONE
            setSpecifications(intArrayOf(0, 0))
        } else {
            // Counts above 99 are capped in the text, so 150 is shown as "+99".
            val text = if (count > 99) "+99" else count.toString()
            tvNum.text = text
            tvNum.visibility = View.VISIBLE
            setSpecifications(tvNum.unDisplayViewSize())
        }
    }


    private fun setSpecifications(size: IntArray) {
        val param = tvSpecifications.layoutParams as ConstraintLayout.LayoutParams
        // Index 0 of the size becomes half the end margin and index 1 half the top margin, so {40,
        // 30} gives 20 and 15. A zero count passes {0, 0}, which resets both margins. Reassigning
        // layoutParams applies the change.
        param.marginEnd = size[0] / 2
        param.topMargin = size[1] / 2
        tvSpecifications.layoutParams = param
    }
}
