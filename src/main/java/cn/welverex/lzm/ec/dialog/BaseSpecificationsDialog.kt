/*
 * Base dialog for picking a goods item's specification values and count. show stores the
 * GoodsInfo, and the saved-instance Bundle carries it across recreation. loadData fetches the
 * format for the chosen value ids through EcIndexVm and replaces info with the result. It then
 * records the returned skuId in skuMap and restores selections from the cart database before
 * handing off to the subclass's initData. The lazily built adapter also wires itself into the
 * subclass's recyclerView, so it must first be touched after that view exists.
 */
package cn.welverex.lzm.ec.dialog

import android.os.Bundle
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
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

/**
 * 商品规格选择弹窗基类
 */
abstract class BaseSpecificationsDialog : DialogFragment() {
    protected var info: GoodsInfo? = null

    /**
     * Called at the end of each successful load; the default initCount is taken from initGoodsNum
     * when the call is made.
     */
    abstract fun initData(saveToDb: ((shopGoodsInfo: GoodsInfo, currentSelectItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum())
    abstract fun initGoodsNum(): Int
    abstract fun setStatus(saveToDb: ((shopGoodsInfo: GoodsInfo, currentSelectItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum()): Boolean
    abstract val recyclerView: RecyclerView
    abstract val addView: SpecificationsAddView
    abstract val selectListener: (item: SpecificationsItemView, value: AttributeValueEntity, isSelect: Boolean) -> Unit
    protected val ecIndexVm: EcIndexVm by lazy { ViewModelProviders.of(this).get(EcIndexVm::class.java) }
    /**
     * Caches the subclass's list on first access; rvWidth reads its parent and layout params, so
     * the view must already be attached.
     */
    private val rvData by lazy { recyclerView }
    private val viewAdd by lazy { addView }
    protected lateinit var multipleStatusLayout: MultipleStatusLayout

    /**
     * For example, a 1080 px screen at density 3 gives 1080 - 90 = 990 px.
     */
    private val dialogWidth: Int by lazy { getScreenWidth(requireContext()) - dp2px(requireContext(), 30) }
    private val dialogHeight: Int by lazy {
        // Removes 14% of the screen height twice, keeping 72%: a 2000 px screen gives 2000 - 560 =
        // 1440 px.
        val screenHeight = getScreenHeight(requireContext()).toDouble()
        (screenHeight - 0.14 * screenHeight * 2).toInt()
    }
    /**
     * Width left for list items inside the dialog. Margins count only when layout params are
     * MarginLayoutParams; for example, 990 minus parent padding 16 + 16 and list padding 8 + 8
     * gives 942.
     */
    private val rvWidth: Int by lazy {
        var width = dialogWidth
        val parent = rvData.parent as ViewGroup
        width -= parent.paddingStart
        width -= parent.paddingEnd
        width -= (parent.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0
        width -= (parent.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0
        width -= (rvData.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0
        width -= (rvData.layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0
        width -= rvData.paddingStart
        width -= rvData.paddingEnd
        width
    }

    /**
     * Building the adapter also sets the layout manager and adapter on the list, so the first read
     * of selectValueString or allSelect configures the list.
     */
    protected val adapter: SpecificationsAdapter by lazy {
        SpecificationsAdapter(requireContext(), rvWidth, selectListener).apply {
            rvData.layoutManager = LinearLayoutManager(requireContext())
            rvData.adapter = this
        }
    }

    /**
     * Maps the comma-joined selected value ids to a sku id, filled by loadData and by the
     * currentSkuId setter.
     */
    protected val skuMap: MutableMap<String, Int> = mutableMapOf()

    /**
     * The getter ignores the backing field and reads skuMap under the current selection, giving 0
     * when that combination has no entry.
     */
    var currentSkuId: Int = 0
        get() = skuMap[selectValueString] ?: 0
        set(value) {
            skuMap[selectValueString] = value
            field = value
        }

    /**
     * attributes 转换为 selectValueString
     */
    val selectValueString: String get() = adapter.selectValues.joinToString(",")
    val allSelect: Boolean get() = adapter.allSelect()
    /**
     * Value ids of the first cart entry for this shop and goods; null when there is no info or no
     * entry.
     */
    val lastSelectValue: List<Int>? get() = findSelectItemFromDb()?.selectList?.mapNotNull { it.selectValue?.valueId }

    companion object {
        private const val GOODS_INFO_KEY = "goodsInfo"
    }

    /**
     * After recreation info comes back from the Bundle; on first creation it is set by show.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.apply {
            info = getParcelable(GOODS_INFO_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(GOODS_INFO_KEY, info)
    }

    override fun onResume() {
        // The size is applied in onResume, once the dialog window exists.
        dialog?.window?.setLayout(dialogWidth, dialogHeight)
        super.onResume()
    }

    /**
     * 从db获取已存在的规格
     */
    private fun findSelectItemFromDb(): SpecificationsEntity? {
        // Only the first matching cart entry is used; null or empty results give null.
        val all = info?.run { ShopCartItemDb.querySpecificationsEntityList(shopId, goodsId) }
        return if (null == all || all.isEmpty()) null else all[0]
    }

    /**
     * 获取当前选择的
     */
    fun currentSelectItem(info: GoodsInfo): SpecificationsEntity {
        // An existing cart entry keeps its other fields and only has its selectList replaced;
        // otherwise a new entity is built from the passed info.
        val toList = adapter.currentSelect()
        var entity = findSelectItemFromDb()

        if (entity == null) {
            entity = SpecificationsEntity.init(info, toList)
        } else {
            entity.selectList = toList
        }
        return entity
    }

    /**
     * 加载数据
     */
    protected fun loadData(valuesId: List<Int>? = adapter.selectValues, saveToDb: ((shopGoodsInfo: GoodsInfo, currentSelectItem: SpecificationsEntity) -> Boolean)? = null, initCount: Int = initGoodsNum()) {
        // Without info no request is made and the error state is shown.
        if (info == null) {
            multipleStatusLayout.showError()
            return
        }
        // Observed with this fragment as lifecycle owner; each call registers a new observer.
        ecIndexVm.loadGoodsFormat(info!!.goodsId, valuesId).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // A success without data is shown as an error.
                    if (it.data == null) {
                        multipleStatusLayout.showError(true)
                        return@Observer
                    }
                    // The previous shopType (0 if none) is carried onto the loaded data before it
                    // replaces info.
                    it.data?.shopType = info?.shopType ?: 0
                    info = it.data
                    multipleStatusLayout.showContent()
                    val key = info?.skuId ?: INVALID_DATA
                    // For example, valuesId [3, 7] with skuId 42 stores skuMap["3,7"] = 42; this
                    // is skipped for null or empty ids or INVALID_DATA.
                    if (!valuesId.isNullOrEmpty() && key != INVALID_DATA) {
                        skuMap[valuesId.joinToString(",")] = key
                    }
                    requireActivity().closeInput(addView)
                    // Restoring runs before initData so the subclass sees the stored selections.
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

    /**
     * 根据db中已选的规格恢复选中状态
     */
    private fun restoreSelect() {
        info?.run {
            findSelectItemFromDb()?.also { entity ->
                entity.selectList?.forEach {
                    // Entries with no selected value are skipped.
                    if (it.selectValue == null) return@forEach
                    // Marks each value equal to the stored one in the attribute whose id and name
                    // match the entry; existing selections are not cleared.
                    attributeNames?.mapNotNull { attr ->
                        attr.attributeValues.firstOrNull { value -> attr.attributeId == it.attributeId && attr.attributeName == it.attributeName && value == it.selectValue }
                    }?.forEach { value ->
                        value.isSelected = true
                    }
                }
            }
        }
    }

    open fun show(manager: FragmentManager, tag: String?, info: GoodsInfo) {
        // info is set before showing so onCreate and onSaveInstanceState can use it.
        this.info = info
        super.show(manager, tag)
    }

}
