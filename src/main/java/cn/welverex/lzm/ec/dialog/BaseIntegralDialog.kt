/*
 * A base dialog for picking specification values of a goods item. show() stores the GoodsInfo, and
 * loadData() fetches its options through EcIndexVm. Each successful result replaces info, caches
 * the returned skuId under the joined value ids, re-marks values saved in ShopCartItemDb and then
 * calls the subclass's initData(). Subclasses supply the list view, the quantity view, the click
 * listener and the initial count. The lazily built adapter binds the RecyclerView on first use,
 * and info survives recreation through the saved-state bundle.
 */
package cn.welverex.lzm.ec.dialog

import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import androidx.core.view.marginEnd
import androidx.core.view.marginStart
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.closeInput
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.MultipleStatusLayout
import cn.welverex.lzm.ec.const_.INVALID_DATA
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity
import cn.welverex.lzm.ec.data.bean.GoodsInfo
import cn.welverex.lzm.ec.data.bean.SpecificationsEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import cn.welverex.lzm.ec.ui.weidge.SpecificationsAddView
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.util.QMUIDisplayHelper

abstract class BaseIntegralDialog : DialogFragment() {

    /**
     * Scoped to this fragment, so it lives as long as the dialog does.
     */
    protected val ecIndexVm: EcIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }

    private val rvData: RecyclerView by lazy {
        getRecyclerView()
    }

    /**
     * 数量加减View
     */
    private val viewAdd: SpecificationsAddView by lazy {
       getAddView()
    }

    protected var info: GoodsInfo? = null

    /**
     * Screen width less 30dp, used as the window width for both single-spec and multi-spec
     * layouts.
     */
    private val dialogWidth: Int by lazy { getScreenWidth(requireContext()) - dp2px(requireContext(), 30) }
    /**
     * Removes 14% of the height twice, keeping 72%. For example, a 2000px screen gives 2000 − 2 ×
     * 280 = 1440px.
     */
    private val dialogHeight: Int by lazy {
        val screenHeight = getScreenHeight(requireContext()).toDouble()
        (screenHeight - 0.14 * screenHeight * 2).toInt()
    }

    companion object {
        private const val GOODS_INFO_KEY = "goodsInfo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // On first creation info arrives through show() instead, so this only restores it
            // after recreation.
            info = savedInstanceState.getParcelable(GOODS_INFO_KEY)
        }
    }

    /**
     * 多规格列表布局宽度，获取方式：最外层LinearLayout的宽度-两边padding-两边margin-RecyclerView两边margin-两边padding
     */
    private val rvWidth: Int by lazy {
        // Computed on first access, which happens when adapter is built. The RecyclerView's parent
        // must be a ViewGroup or the cast throws. For example, a width of 1050 with parent padding
        // 20+20, no parent margins and list margins 10+10 gives 990.
        dialogWidth
                .minus((rvData.parent as ViewGroup).paddingStart)
                .minus((rvData.parent as ViewGroup).paddingEnd)
                .minus((rvData.parent as ViewGroup).marginStart)
                .minus((rvData.parent as ViewGroup).marginEnd)
                .minus(rvData.marginStart)
                .minus(rvData.marginEnd)
                .minus(rvData.paddingStart)
                .minus(rvData.paddingEnd)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(GOODS_INFO_KEY, info)
    }

    /**
     * Creating the adapter also attaches a LinearLayoutManager and the adapter to the list. Any
     * first read of adapter, including through selectValueString or allSelect, is what binds the
     * list.
     */
    protected val adapter: IntegralificationsAdapter by lazy {
        val adapter = IntegralificationsAdapter(requireContext(), rvWidth, selectListener)
        rvData.layoutManager = LinearLayoutManager(requireContext())
        rvData.adapter = adapter
        adapter
    }

    /**
     * 多规格已选值Value
     */
    val selectValueString: String
        get() = adapter.selectValues.joinToString(",")

    /**
     * 所有选项是否都已填写
     */
    val allSelect: Boolean
        get() = adapter.allSelect()

    /**
     * Maps comma-joined selected value ids, such as "3,7", to a sku id. It is filled by successful
     * loads and by setCurrentSkuId.
     */
    protected val skuMap = mutableMapOf<String, Int>()

    private var currentSkuId: Int = 0

    /**
     * 从数据库查询spu对应的选中规格
     */
    private fun findSelectItemFromDb() =
            info?.let { ShopCartItemDb.querySpecificationsEntityList(it.shopId, it.goodsId) }?.takeIf { it.isNotEmpty() }?.get(0)

    /**
     * If an entry is saved, its selectList is overwritten in place with the adapter's selection
     * and that same object is returned. Otherwise a new entity is built from info.
     */
    fun currentSelectItem(info: GoodsInfo): SpecificationsEntity {
        val list = adapter.currentSelect()
        val item = findSelectItemFromDb()
        return if (item == null) {
            SpecificationsEntity.init(info, list)
        } else {
            item.selectList = list
            item
        }
    }

    fun getCurrentSkuId(): Int {
        // Gives 0 for a combination whose sku id was never cached.
        return skuMap[selectValueString] ?: 0
    }

    fun setCurrentSkuId(value: Int) {
        skuMap[selectValueString] = value
        this.currentSkuId = value
    }

    /**
     * 获取上次选择的规格
     */
    fun getLastSelectValue(): List<Int>? {
        val item = findSelectItemFromDb()
        // Value ids of the saved selection, with attributes that have no selected value dropped.
        // It is null when nothing is saved.
        return item?.selectList?.map {
            it.selectValue?.valueId
        }?.filterNotNull()
    }

    /**
     * The defaults are evaluated at call time: valuesId is the adapter's current selection and
     * initCount comes from initGoodsNum().
     */
    protected fun loadData(valuesId: List<Int>? = adapter.selectValues, saveToDb: ((data: GoodsInfo, currentItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum()) {
        // Without info there is no goodsId to request, so the error state is shown.
        if (info == null) {
            multipleStatusLayout.showError()
            return
        }
        info?.let {
            ecIndexVm.loadGoodsOps(it.goodsId, valuesId).observe(this,
                    Observer {
                        when (it.state) {
                            ResourceState.Success -> {
                                if (it.data == null) {
                                    multipleStatusLayout.showError(true)
                                    return@Observer
                                }
                                // The response replaces info, so shopType is carried over from the
                                // old info first, falling back to 0.
                                it.data?.also { data -> data.shopType = info?.shopType ?: 0 }
                                info = it.data
                                // Any attribute name marks the goods as multi-spec, which onResume
                                // uses to pick the taller window.
                                if (it.data?.attributeNames != null && it.data?.attributeNames!!.size > 0) {
                                    info?.hasMultiSpecs = true
                                }

                                multipleStatusLayout.showContent()
                                // 获取选择skuId
                                val skuId = info?.skuId ?: INVALID_DATA
                                // Caching uses the same comma joining as selectValueString, so
                                // getCurrentSkuId finds this entry for the same selection.
                                if (!valuesId.isNullOrEmpty() && skuId != INVALID_DATA) {
                                    skuMap[valuesId.joinToString(",")] = skuId
                                }
                                closeInput(requireActivity(), getAddView())
                                // Runs before initData so the subclass sees the restored marks.
                                restoreSelect()
                                initData(saveToDb, initCount)
                            }
                            ResourceState.Failure -> {
                                multipleStatusLayout.showError()
                            }
                            else -> {
                            }
                        }
                    })
        }
    }

    /**
     * 恢复选择
     */
    private fun restoreSelect() {
        // For each saved attribute that has a selected value, it searches every attribute of the
        // current info for values equal to the saved one whose attribute id and name also match.
        // It then marks the first match in each attribute selected.
        info?.also {
            val selectItemView = findSelectItemFromDb()
            selectItemView?.selectList?.forEach { sp ->
                if (sp.selectValue == null) {
                    return@forEach
                }
                it.attributeNames?.map { af ->
                    af.attributeValues
                            .filter { v ->
                                af.attributeId == sp.attributeId && af.attributeName == sp.attributeName && v == sp.selectValue
                            }
                }?.filter { it.isNotEmpty() }?.map { it[0] }?.forEach { sp -> sp.isSelected = true }
            }
        }
    }

    abstract fun initData(saveToDb: ((data: GoodsInfo, currentItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum())

    abstract fun setStatus(saveToDb: ((data: GoodsInfo, currentItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum()): Boolean

    abstract fun initGoodsNum(): Int

    abstract fun getRecyclerView(): RecyclerView

    abstract fun getAddView(): SpecificationsAddView

    /**
     * 规格点击回调
     */
    abstract val selectListener: (itemView: IntegralItemView, value: AttributeValueEntity, select: Boolean) -> Unit

    // 多状态布局
    protected lateinit var multipleStatusLayout: MultipleStatusLayout

    /**
     * info is set before showing so loadData has goods to request.
     */
    open fun show(manager: FragmentManager, tag: String?, info: GoodsInfo) {
        this.info = info
        super.show(manager, tag)
    }

    override fun onResume() {
        // The size is applied 100ms after resume. Multi-spec goods get the 72% height, and others
        // get a fixed 210dp height.
        Handler().postDelayed({
            //对话框宽度
            Logger.d("======================info" + info + "====" + info?.hasMultiSpecs)
            if (info != null && info!!.hasMultiSpecs) {
                //多布局高度
                dialog?.window?.setLayout(dialogWidth, dialogHeight)
            } else {
                //一件布局高度
                dialog?.window?.setLayout(dialogWidth, QMUIDisplayHelper.dpToPx(210))
            }
        }, 100)
        super.onResume()
    }

}
