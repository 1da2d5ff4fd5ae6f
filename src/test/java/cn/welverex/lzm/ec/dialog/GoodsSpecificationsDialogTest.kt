/*
 * Covers the goods spec dialog from the goods detail screen down to the cart database, and also
 * the row adapters that hold one chosen value per attribute row. The first test runs against the
 * stub backend with a stored user and an empty ShopCartItemDb. It opens goods 1002 and polls until
 * the dialog, its chips, the updated price and the saved cart row appear. The adapter tests leave
 * the dialog out: they bind one holder to row 0, click a value there, rebind the same holder to
 * row 1, and check that currentSelect still reports the choice made for row 0.
 */
package cn.welverex.lzm.ec.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.AttributeDetailEntity
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb
import cn.welverex.lzm.ec.ui.GoodsDetailActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsSpecificationsDialogTest {

    /**
     * Depth-first search for the first TextView whose whole text equals the string.
     */
    private fun find(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun choosingAnAttributeShowsItsSkuPriceAndConfirmSavesThatSkuToTheCart() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        // Emptied so the later lookup can only find the row this test adds.
        ShopCartItemDb.clear()
        val app = RuntimeEnvironment.getApplication()
        GoodsDetailActivity.lunch(app, 1002)
        // lunch only queues the intent; building the activity from that intent starts the screen
        // with the same extras.
        val activity = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitUntil("the goods detail") { activity.findViewById<TextView>(R.id.tvName)?.text?.toString() == "保温咖啡杯" }

        // a multi-spec goods: add to cart opens the spec dialog
        activity.findViewById<View>(R.id.tvAdd).performClick()
        lateinit var dialog: GoodsSpecificationsDialog
        waitUntil("the spec chips") {
            // The dialog is a fragment tagged with its simple class name; the poll returns false
            // until it is attached and its chips are inflated.
            dialog = activity.supportFragmentManager.findFragmentByTag(GoodsSpecificationsDialog::class.java.simpleName) as? GoodsSpecificationsDialog
                ?: return@waitUntil false
            dialog.view?.let { find(it, "黑色") } != null
        }
        find(dialog.requireView(), "黑色")!!.performClick()
        // 黑色 is the second value: 5 yuan more than 49
        waitUntil("the sku price") { dialog.requireView().findViewById<TextView>(R.id.tvPrice).text.toString() == "54" }

        dialog.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        // Polled rather than read once, in case the save completes after the click returns.
        waitUntil("the sku in the cart") { ShopCartItemDb.getShopCartItem(301, 1002, 100212) != null }
        assertEquals("黑色", ShopCartItemDb.getShopCartItem(301, 1002, 100212)!!.goodsSpecsDesc)
        stopBackend(server)
    }

    /** One attribute row; a value ending in "*" arrives selected. */
    private fun row(name: String, vararg values: String) = AttributeDetailEntity().apply {
        attributeName = name
        attributeValues = values.map { v ->
            AttributeValueEntity().apply { attributeValue = v.removeSuffix("*"); isSelected = v.endsWith("*") }
        }
    }

    @Test
    fun aHolderMovedToARowWithAPreselectedValueKeepsTheChoiceOfItsFormerRow() {
        val context = RuntimeEnvironment.getApplication()
        // The selection callback is ignored; only currentSelect is checked.
        val adapter = SpecificationsAdapter(context, 900) { _, _, _ -> }
        adapter.refreshData(listOf(row("颜色", "白色", "黑色"), row("尺寸", "大*", "小")))
        // Any ViewGroup will do as the parent for inflating the row.
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        find(holder.itemView, "黑色")!!.performClick()
        // Rebinding the same holder to row 1 is what recycling does; row 1's preselected 大 must
        // not overwrite 黑色, the choice made for row 0.
        adapter.onBindViewHolder(holder, 1)
        assertEquals(listOf("黑色", "大"), adapter.currentSelect().map { it.selectValue?.attributeValue })
    }

    @Test
    fun aHolderMovedToAShorterRowKeepsTheChoiceOfItsFormerRow() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = IntegralificationsAdapter(context, 900) { _, _, _ -> }
        adapter.refreshData(listOf(row("颜色", "白色", "黑色", "红色"), row("尺寸", "大", "小")))
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 0)
        // 红色 is index 2, which is past the end of row 1's two values, so rebinding must not carry
        // that index over to row 1.
        find(holder.itemView, "红色")!!.performClick()
        adapter.onBindViewHolder(holder, 1)
        find(holder.itemView, "大")!!.performClick()
        assertEquals(listOf("红色", "大"), adapter.currentSelect().map { it.selectValue?.attributeValue })
    }
}
