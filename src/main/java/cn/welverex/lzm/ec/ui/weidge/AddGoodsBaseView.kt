/*
 * An abstract plus/minus counter for one goods item: a reduce button, an editable number field and
 * an add button, with the count kept in currentNum. Button clicks and typed numbers follow the
 * same steps. The old count is saved, the new count is clamped to minNum or realLimitNum, the
 * subclass's add or reduction is asked to accept it (skipped when shopId is 0), and the old count
 * is restored on false. On success the listeners run, a ChangeGoodsNumEvt is posted if sendEvent
 * is set, and showButton redraws. Subclasses supply add, reduction and realLimitNum.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.changeSvgColor
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.ChangeGoodsNumEvt
import cn.welverex.lzm.ec.data.post
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

/**
 * 商品-加减-数量控件公共类
 */
abstract class AddGoodsBaseView constructor(context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr) {
    /**
     * 商品ID
     */
    var goodsId: Int? = null
    /**
     * 商品SKU ID
     */
    var skuId: Int? = null
    /**
     * 店铺ID,门店等于0
     */
    var shopId: Int? = null
    /**
     * 购买数量是否达到上限
     */
    var reachLimit = false
    /**
     * 所属店铺类型
     */
    var shopType: Int? = null

    /**
     * 商品加入购物车来源,默认-1
     */
    var from: Int = -1
    /**
     * 最小数量
     */
    var minNum: Int = 0
    /**
     * 当前数量
     */
    var currentNum: Int = minNum
    /**
     * 是否发送事件更新所有页面
     */
    var sendEvent = true

    /**
     * Lazy, so the lookup runs on first access; the first access is in init after the layout is
     * inflated, so findViewById can find the button.
     */
    val ivAdd: QMUIAlphaImageButton by lazy { findViewById<QMUIAlphaImageButton>(R.id.ivAdd) }

    /**
     * Kept as fields so showButton passes the same drawable instances that init set on the two
     * buttons to changeSvgColor.
     */
    private val myAddDrawable: Drawable by lazy { R.drawable.ec_svg_icon_goods_add.toDrawable(context, R.color.c1) }
    private val reductionDrawable: Drawable by lazy { R.drawable.ec_svg_icon_goods_reduction.toDrawable(context, R.color.c1) }


    /**
     * 数量变化回调，add为true表示增加
     */
    var numChangeListener: ((add: Boolean) -> Unit)? = null

    /**
     * 商品已选数量为0时,清除选择属性
     */
    var goodsSelectedClear: (() -> Unit)? = null

    /**
     * 购买数量达到上限时回调
     */
    var goodsNumReachLimit: (() -> Unit)? = null

    /**
     * The layout must be inflated before any findViewById or ivAdd access below. The padding
     * attributes must be read before typedArray.recycle().
     */
    init {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.ec_view_add_good, this, true)
        val typedArray = context.obtainStyledAttributes(attr, R.styleable.AddGoodView)
        // Each attribute is read in pixels as a float, truncated to Int, and defaults to 0 when
        // absent.
        val clickPaddingStart: Int = typedArray.getDimension(R.styleable.AddGoodView_clickPaddingStart, 0f).toInt()
        val clickPaddingTop: Int = typedArray.getDimension(R.styleable.AddGoodView_clickPaddingTop, 0f).toInt()
        val clickPaddingEnd: Int = typedArray.getDimension(R.styleable.AddGoodView_clickPaddingEnd, 0f).toInt()
        val clickPaddingBottom: Int = typedArray.getDimension(R.styleable.AddGoodView_clickPaddingBottom, 0f).toInt()
        typedArray.recycle()
        // Outer sides get the attribute padding and inner sides a fixed 7dp, so the attributes
        // only enlarge each button's touch area outward.
        findViewById<QMUIAlphaImageButton>(R.id.ivReduction).setPadding(clickPaddingStart, clickPaddingTop, context.dp2px(7), clickPaddingBottom)
        ivAdd.setPadding(context.dp2px(7), clickPaddingTop, clickPaddingEnd, clickPaddingBottom)
        findViewById<AppCompatEditText>(R.id.tvNum).setPadding(context.dp2px(7), clickPaddingTop, context.dp2px(7), clickPaddingBottom)

        findViewById<QMUIAlphaImageButton>(R.id.ivReduction).setImageDrawable(reductionDrawable)
        ivAdd.setImageDrawable(myAddDrawable)


        // Buttons keep full alpha when disabled; showButton greys the icons instead.
        findViewById<QMUIAlphaImageButton>(R.id.ivReduction).setChangeAlphaWhenDisable(false)
        ivAdd.setChangeAlphaWhenDisable(false)

        // A store (shopId 0) may not go below one item. A count at or under minNum is reset to
        // minNum and redrawn without notifying anyone.
        findViewById<QMUIAlphaImageButton>(R.id.ivReduction).setOnClickListener {
            //门店最少购买一件
            if (1 == currentNum && shopId == 0) {
                context.toast("最少购买一件哦")
                return@setOnClickListener
            }

            if (currentNum <= minNum) {
                currentNum = minNum
                findViewById<AppCompatEditText>(R.id.tvNum).setText(currentNum.toString())
                return@setOnClickListener
            }
            // The count is saved so it can be restored if the subclass rejects the change.
            val num = currentNum
            currentNum--
            currentNum = if (currentNum < minNum) {
                minNum
            } else {
                currentNum
            }
            // A null shopId also counts as not 0 here, so reduction is called. Example: count 2,
            // minNum 0, shopId 5: the count becomes 1, then reduction(1) returning false puts it
            // back to 2.
            if (shopId != 0 && !reduction(currentNum)) {
                currentNum = num
                return@setOnClickListener
            }
            numChangeListener?.invoke(false)
            // Reaching zero also clears the chosen attributes through goodsSelectedClear.
            if (currentNum <= 0) {
                goodsSelectedClear?.invoke()
            }

            /**
             * 减购成功，更新所有界面
             */
            if (sendEvent) {
                // Unset ids are sent as -1. The last argument is null for decreases; only the add
                // click passes a view.
                post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, null))
            }
            showButton()
        }
        ivAdd.setOnClickListener {
            // Example: limit 3, count 3: the count becomes 4, which is over 3, so it is restored
            // to 3 and the over-limit dialog is shown.
            val num = currentNum
            currentNum++

            if (currentNum > realLimitNum()) {
                currentNum = num
                TipManager.showDialog(context, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.shop_over_limit))
                return@setOnClickListener
            }
            if (shopId != 0 && !add(currentNum)) {
                currentNum = num
                return@setOnClickListener
            }
            numChangeListener?.invoke(true)
            /**
             * 加购成功，更新商品界面
             */
            if (sendEvent) {
                // The clicked view is passed as the last argument.
                post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, it))
            }
            //点击增加商品数量-统计
            goodsId?.let { id ->
                if (1 == shopType) {
                    // Analytics fire only when goodsId is set and shopType is 1.
                    EventCollectUtil.onEventValue(context, "food_goods_add_shop_cart", id)
                }
            }

            showButton()
        }
        // showButton calls setText on this field, which runs afterTextChanged again. By then the
        // text equals currentNum, so neither branch runs and the recursion stops.
        findViewById<AppCompatEditText>(R.id.tvNum).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val editNumStr = s?.toString()
                var editNumInt = try {
                    // Empty or unparsable text becomes 0 and is handled as a decrease. Example:
                    // the field is cleared at count 3 with minNum 0 and shopId not 0, so
                    // reduction(0) is called and on success goodsSelectedClear runs.
                    if (editNumStr.isNullOrEmpty()) 0 else Integer.parseInt(editNumStr)
                } catch (e: Exception) {
                    0
                }

                if (editNumInt > currentNum) {
                    val num = currentNum
                    // A typed number over the limit is cut to it. Example: 50 typed with a limit
                    // of 10 gives add(10) rather than a rejection.
                    currentNum = if (editNumInt > realLimitNum()) {
                        realLimitNum()
                    } else {
                        editNumInt
                    }

                    if (currentNum > realLimitNum()) {
                        currentNum = num
                        TipManager.showDialog(context, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.shop_over_limit))
                        return
                    }
                    if (shopId != 0 && !add(currentNum)) {
                        currentNum = num
                        return
                    }
                    numChangeListener?.invoke(true)
                    /**
                     * 加购成功，更新商品界面
                     */
                    if (sendEvent) {
                        post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, null))
                    }
                    //点击增加商品数量-统计
                    goodsId?.let { id ->
                        if (1 == shopType) {
                            EventCollectUtil.onEventValue(context, "food_goods_add_shop_cart", id)
                        }
                    }

                    showButton()
                } else if (editNumInt < currentNum) {
                    // The store minimum and the minNum checks use the old count, not the typed
                    // one.
                    val num = currentNum
                    //门店最少购买一件
                    if (1 == currentNum && shopId == 0) {
                        context.toast("最少购买一件哦")
                        return
                    }

                    if (currentNum <= minNum) {
                        currentNum = minNum
                        findViewById<AppCompatEditText>(R.id.tvNum).setText(currentNum.toString())
                        return
                    }

                    // A typed number below minNum is raised to minNum before reduction is asked.
                    currentNum = if (editNumInt < minNum) {
                        minNum
                    } else {
                        editNumInt
                    }
                    if (shopId != 0 && !reduction(currentNum)) {
                        currentNum = num
                        return
                    }
                    numChangeListener?.invoke(false)
                    if (currentNum <= 0) {
                        goodsSelectedClear?.invoke()
                    }

                    /**
                     * 减购成功，更新所有界面
                     */
                    if (sendEvent) {
                        post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, null))
                    }
                    showButton()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * 加/减操作
     */
    abstract fun add(currentNum: Int): Boolean

    /**
     * Returning false makes every caller restore the previous count and skip listeners, events and
     * the redraw.
     */
    abstract fun reduction(currentNum: Int): Boolean

    /**
     * 库存限购
     */
    abstract fun realLimitNum(): Int

    /**
     * 刷新加减号按钮禁用/可用
     */
    protected fun showButton() {
        // Run after every accepted change so that the enabled states, icon colours and displayed
        // text follow currentNum.
        val limitNum = realLimitNum()
        // This is true exactly when currentNum >= limitNum. Example: limit 5, count 5 gives true,
        // so add is disabled; count 4 gives false.
        reachLimit = !(currentNum <= limitNum && (currentNum + 1) <= limitNum)
        if (reachLimit) {
            ivAdd.isEnabled = false
            myAddDrawable.changeSvgColor(context, R.color.color_dddddd)
        } else {
            ivAdd.isEnabled = true
            myAddDrawable.changeSvgColor(context, R.color.c1)
        }
        if (currentNum <= minNum) {
            findViewById<QMUIAlphaImageButton>(R.id.ivReduction).isEnabled = false
            reductionDrawable.changeSvgColor(context, R.color.color_dddddd)
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.ivReduction).isEnabled = true
            reductionDrawable.changeSvgColor(context, R.color.c1)
        }
        if (reachLimit) {
            // At or over the limit, the count is forced down to limitNum before it is displayed,
            // and goodsNumReachLimit fires.
            currentNum = limitNum
            goodsNumReachLimit?.invoke()
        }
        val tvNum = findViewById<AppCompatEditText>(R.id.tvNum)
        tvNum.setText(currentNum.toString())
        // Keeps the cursor after the last digit so further typing appends.
        tvNum.setSelection(tvNum.text.toString().length)
        // At zero, only the add button stays visible.
        findViewById<QMUIAlphaImageButton>(R.id.ivReduction).visibility = if (currentNum == 0) View.GONE else View.VISIBLE
        tvNum.visibility = if (currentNum == 0) View.GONE else View.VISIBLE


    }

    /**
     * 减操作，block返回减后的数量
     * 大于最小值后才进行操作
     */
    private fun reduction(block: () -> Int) {
        //门店最少购买一件
        if (1 == currentNum && shopId == 0) {
            context.toast("最少购买一件哦")
            return
        }

        if (currentNum <= minNum) {
            currentNum = minNum
            findViewById<AppCompatEditText>(R.id.tvNum).setText(currentNum.toString())
            return
        }
        // Same store-minimum and minNum checks as the reduce click, but the new count comes from
        // block instead of a fixed minus one.
        val num = currentNum
        val newNum = block.invoke()//减操作后的最新数量
        currentNum = if (newNum < minNum) {
            minNum
        } else {
            newNum
        }

        // Calls the abstract Int overload, not this block overload.
        if (shopId != 0 && !reduction(currentNum)) {
            currentNum = num
            return
        }

        numChangeListener?.invoke(false)
        if (currentNum <= 0) {
            goodsSelectedClear?.invoke()
        }

        /**
         * 减购成功，更新所有界面
         */
        if (sendEvent) {
            post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, null))
        }
        showButton()
    }


    /**
     * 加操作，block返回加后的数量
     */
    private fun add(view: View? = null, block: () -> Int) {
        val num = currentNum
        // block supplies the new count directly. It is then checked against realLimitNum and
        // rolled back on rejection, as in the add click.
        currentNum = block.invoke()//得到加操作后的最新数量

        if (currentNum > realLimitNum()) {
            currentNum = num
            TipManager.showDialog(context, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.shop_over_limit))
            return
        }
        if (shopId != 0 && !add(currentNum)) {
            currentNum = num
            return
        }
        numChangeListener?.invoke(true)
        /**
         * 加购成功，更新商品界面
         */
        if (sendEvent) {
            // view, null by default, is forwarded as the event's last argument.
            post(ChangeGoodsNumEvt(from, shopId ?: -1, goodsId ?: -1, skuId ?: -1, view))
        }
        goodsId?.let { id ->
            if (1 == shopType) {
                EventCollectUtil.onEventValue(context, "food_goods_add_shop_cart", id)
            }
        }

        showButton()
    }
}
