/*
 * Renders one tab title for a MagicIndicator pager strip, made of a title, a subtitle and a
 * background view inflated from a layout. The navigator calls onEnter and onLeave while scrolling
 * to fade the title color. It calls onSelected and onDeselected to switch the title's size, its
 * weight and the background's visibility, and the getContent methods to place its indicator.
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.welverex.lzm.member.R
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView

class IntegralIndexPagerTitleVIew(context: Context) : ConstraintLayout(context),IMeasurablePagerTitleView {
    /**
     * The initializer writes the field directly without calling this setter, so the lookup only
     * runs on later assignments, after init has inflated tvTitle.
     */
    var title:String=""
        set(value) {
            findViewById<TextView>(R.id.tvTitle).text=value
            field = value
        }
    /**
     * Both title colors start at 0; set them before scrolling, since onEnter and onLeave blend
     * only between these two.
     */
    var titleColor=0
    var titleSelectedColor = 0
    var subTitleColor=0
    var subTitleSelectedColor=0
    var subTitle:String=""
        set(value) {
            findViewById<TextView>(R.id.tvSubTitle).text=value
            field = value
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.ec_layout_integral_index_pager_title,this)
    }

    override fun getContentRight(): Int {
        // The indicator spans the subtitle: a view at left 200 whose subtitle ends at 80 gives
        // 280.
        return  getLeft() + findViewById<TextView>(R.id.tvSubTitle).right
    }

    override fun getContentTop(): Int {
        return 0
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        findViewById<TextView>(R.id.tvTitle).typeface=Typeface.DEFAULT
        findViewById<TextView>(R.id.tvTitle).textSize=14f
        findViewById<View>(R.id.viewBg).visibility=View.GONE
    }

    override fun onSelected(index: Int, totalCount: Int) {
        findViewById<View>(R.id.viewBg).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).textSize=16f
        findViewById<TextView>(R.id.tvTitle).typeface=Typeface.DEFAULT_BOLD
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // At leavePercent 0 the title keeps titleSelectedColor, and at 1 it reaches titleColor;
        // onEnter runs the same blend in reverse.
        val evaluate = ArgbEvaluatorHolder.eval(leavePercent,titleSelectedColor,titleColor)
        findViewById<TextView>(R.id.tvTitle).setTextColor(evaluate)

    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        val evaluate = ArgbEvaluatorHolder.eval(enterPercent,titleColor,titleSelectedColor)
        findViewById<TextView>(R.id.tvTitle).setTextColor(evaluate)
    }

    override fun getContentLeft(): Int {
        return getLeft()+findViewById<TextView>(R.id.tvSubTitle).left
    }

    override fun getContentBottom(): Int {
        return 0
    }
}
