/*
 * Builds the building, floor and door pages on demand from the three selection fields, and
 * getCount grows as each level is picked. Each pick clears the levels below it, then either calls
 * notifyDataSetChanged and moves the pager forward, or reports to the listener when it is the last
 * level. Because getItemPosition returns POSITION_NONE, every notify rebuilds all pages, which is
 * how selection highlights and page titles refresh. setData reloads the building list and keeps
 * earlier picks only when their ids still match.
 */
package cn.welverex.lzm.ts.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.ts.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 楼栋/楼层/门牌选择的分页：第 1 页楼栋，选中后出现第 2 页楼层，levelCount 为 3 时再出现第 3 页门牌。
 * 选完最后一级（levelCount 级）后回调 listener。传入的上次选择会预先选中并直接打开到对应页。
 */
class AddressPagerAdapter(
    private val activity: AppCompatActivity,
    private val pager: ViewPager,
    private var building: BuildingInfo?,
    private var floor: AddressFloorInfo?,
    private var door: Doorplate?,
    private val levelCount: Int
) : PagerAdapter() {

    /**
     * Empty until setData is called, so page 0 starts with no options.
     */
    private var buildings: List<BuildingInfo> = emptyList()
    private var listener: AddressSelectedListener? = null

    fun setData(data: List<BuildingInfo>?) {
        buildings = data ?: emptyList()
        // 上次的选择只在仍存在于新数据中时保留
        building = building?.let { b -> buildings.firstOrNull { it.buildingId == b.buildingId } }
        floor = floor?.let { f -> building?.floors?.firstOrNull { it.floorId == f.floorId } }
        door = door?.let { d -> floor?.doorplates?.firstOrNull { it.doorplateId == d.doorplateId } }
        notifyDataSetChanged()
    }

    fun setSelectedListener(listener: AddressSelectedListener) {
        this.listener = listener
    }

    override fun getCount(): Int {
        // One page for buildings plus one per chosen level, capped at levelCount with a floor of
        // 1. For example, building and floor chosen with levelCount 2 gives 3, which is capped to
        // 2.
        var count = 1
        if (building != null) count++
        if (floor != null) count++
        return count.coerceAtMost(levelCount.coerceAtLeast(1))
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val choose = activity.getString(R.string.ts_please_choose)
        return when (position) {
            0 -> building?.buildingName ?: choose
            1 -> floor?.floorName ?: choose
            else -> door?.doorplateName ?: choose
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * Forces ViewPager to discard and re-create every page after notifyDataSetChanged.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        when (position) {
            0 -> buildings.forEach { b ->
                addOption(list, b.buildingName ?: "", b.buildingId == building?.buildingId) { onBuilding(b) }
            }
            // Without a chosen building the floor page stays empty; the else branch does the same
            // for doors when no floor is chosen.
            1 -> building?.floors?.forEach { f ->
                addOption(list, f.floorName, f.floorId == floor?.floorId) { onFloor(f) }
            }
            else -> floor?.doorplates?.forEach { d ->
                addOption(list, d.doorplateName, d.doorplateId == door?.doorplateId) { onDoor(d) }
            }
        }
        val page = ScrollView(activity)
        page.addView(list)
        // The ScrollView is both the child added to the container and the key object, which
        // isViewFromObject compares by identity.
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    private fun addOption(list: LinearLayout, name: String, selected: Boolean, click: () -> Unit) {
        val item = TextView(activity)
        // Rows are 44dp tall, with 15dp side padding and half of that above and below.
        val padding = QMUIDisplayHelper.dp2px(activity, 15)
        item.setPadding(padding, padding / 2, padding, padding / 2)
        item.gravity = Gravity.CENTER_VERTICAL
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        item.text = name
        item.isSelected = selected
        item.setTextColor(ContextCompat.getColor(activity, if (selected) R.color.c1 else R.color.c4))
        item.setOnClickListener { click() }
        list.addView(item, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dp2px(activity, 44)))
    }

    private fun onBuilding(b: BuildingInfo) {
        building = b
        floor = null
        door = null
        // With a single level, the pick is reported at once and the pager is left where it is.
        if (levelCount <= 1) {
            listener?.onSelected(b, null, null)
            return
        }
        notifyDataSetChanged()
        // The pager can move to page 1 only after the notify above has raised the count.
        pager.currentItem = 1
    }

    private fun onFloor(f: AddressFloorInfo) {
        floor = f
        door = null
        if (levelCount <= 2) {
            listener?.onSelected(building, f, null)
            return
        }
        notifyDataSetChanged()
        pager.currentItem = 2
    }

    /**
     * The door is the deepest level, so it is always reported without rebuilding the pages.
     */
    private fun onDoor(d: Doorplate) {
        door = d
        listener?.onSelected(building, floor, d)
    }
}
