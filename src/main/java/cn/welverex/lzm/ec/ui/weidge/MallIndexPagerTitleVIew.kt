/*
 * A two-line pager tab title: the title turns bold when its tab is selected, and both lines blend
 * their text colours between normal and selected while the pager scrolls. The four colour fields
 * start at 0 and are meant to be set by the caller before any scrolling. The title and subTitle
 * setters write straight into the inflated text views. The content bounds come from the subtitle's
 * box and are reported through IMeasurablePagerTitleView.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import kotlinx.android.synthetic.main.ec_layout_mall_index_pager_title.view.*
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView

class MallIndexPagerTitleVIew(context: Context) : ConstraintLayout(context), IMeasurablePagerTitleView {
    var titleSelectedColor = 0
    var subTitleSelectedColor = 0
    var titleColor = 0
    var subTitleColor = 0
    var title: String = ""
        set(value) {
            tvTitle.text = value
            field = value
        }
    var subTitle: String = ""
        set(value) {
            tvSubTitle.text = value
            field = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_mall_index_pager_title, this)
    }

    /**
     * The view's own left is added to convert the subtitle's coordinates, which are relative to
     * this layout, into the parent's coordinates.
     */
    override fun getContentRight() = left + tvSubTitle.right

    override fun getContentLeft() = left + tvSubTitle.left

    override fun onDeselected(index: Int, totalCount: Int) {
        tvTitle.typeface = Typeface.DEFAULT
    }

    override fun onSelected(index: Int, totalCount: Int) {
        tvTitle.typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * At leavePercent 0 the colours are the selected ones, and at 1 they are the normal ones. At
     * 0.5, each colour channel sits halfway between the two.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        val colorT = ArgbEvaluatorHolder.eval(leavePercent, titleSelectedColor, titleColor)
        tvTitle.setTextColor(colorT)
        val colorS = ArgbEvaluatorHolder.eval(leavePercent, subTitleSelectedColor, subTitleColor)
        tvSubTitle.setTextColor(colorS)
    }

    /**
     * This mirrors onLeave in the other direction: at enterPercent 0 the colours are normal, and
     * at 1 they are selected.
     */
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        val colorT = ArgbEvaluatorHolder.eval(enterPercent, titleColor, titleSelectedColor)
        tvTitle.setTextColor(colorT)
        val colorS = ArgbEvaluatorHolder.eval(enterPercent, subTitleColor, subTitleSelectedColor)
        tvSubTitle.setTextColor(colorS)
    }

    override fun getContentBottom(): Int {
        // When the subtitle is empty, the bottom is taken as 3dp below the subtitle's top instead
        // of its actual bottom.
        return if (subTitle.isEmpty()) {
            tvSubTitle.top + context.dp2px(3)
        } else {
            tvSubTitle.bottom
        }
    }

    override fun getContentTop(): Int {
        return tvSubTitle.top
    }
}
