/*
 * Shows a bottom popup where the user picks an address across ViewPager pages, with a tab strip
 * bound to the pages. selectAddress stores the activity, depth and listener. The first call then
 * loads the building list through TsVm; later calls reuse the cached list and open the window at
 * once. The adapter reports a choice back to onSelected, which remembers it, forwards it to the
 * caller's listener and closes the popup. The remembered choice is handed to every adapter built
 * afterwards.
 */
package cn.welverex.lzm.ts.ui.widget

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.widget.CustomPopWindow
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.AddressPagerAdapter
import cn.welverex.lzm.ts.ui.vm.TsVm

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

@Route(path = "/ts/SelectAddressDialog")
class SelectAddressDialog : AddressSelectedListener, SelectAddressService {

    /**
     * The last chosen building, floor and door. These stay null until the first onSelected call
     * and are passed into each new AddressPagerAdapter.
     */
    private var selectedBuilding: BuildingInfo? = null
    private var selectedFloor: AddressFloorInfo? = null
    private var selectedDoor: Doorplate? = null

    /**
     * Serves as context, ViewModel scope, LiveData owner and popup anchor. requestData and
     * showWindow dereference it with !!, so selectAddress must run before either of them.
     */
    private var lifecycleOwner: AppCompatActivity? = null
    /**
     * Reassigned on every showWindow call, so dismiss closes only the most recently created popup.
     */
    private var addressWindow: CustomPopWindow? = null
    var listener: AddressSelectedListener? = null
    private var tsVm: TsVm? = null
    // 是否显示到的等级（楼，层，门牌号）
    private var levelCount = 0
    /**
     * Building list cached after the first successful load. While it is null, selectAddress
     * fetches the data instead of opening the window.
     */
    private var buildingInfos: List<BuildingInfo>? = null

    /**
     * Each call replaces the activity, depth and listener, so results go to the latest caller.
     */
    override fun selectAddress(
        lifecycleOwner: AppCompatActivity,
        levelCount: Int,
        listenerAddress: AddressSelectedListener
    ) {
        this.lifecycleOwner = lifecycleOwner
        this.levelCount = levelCount
        listener = listenerAddress

        if (this.buildingInfos == null) {
            requestData()
        } else {
            showWindow()
        }
    }

    private fun requestData() {
        // ViewModelProviders.of(activity) scopes TsVm to the activity, so repeated calls for the
        // same activity get the same instance.
        tsVm = ViewModelProviders.of(lifecycleOwner!!).get(TsVm::class.java)
        // A new observer is attached each time requestData runs. Only Success states are acted on;
        // every other state is ignored, leaving buildingInfos null.
        tsVm!!.getBuildingInfo().observe(lifecycleOwner!!, Observer { (state, t, msg) ->
            when (state) {
                ResourceState.Success -> {
                    // A success that carries no data shows msg in a tip dialog and returns without
                    // caching or opening the window.
                    if (null == t) {
                        TipManager.showDialog(
                            lifecycleOwner as Context, lifecycleOwner!!.getString(R.string.dialog_tip_title), msg
                        )
                        return@Observer
                    }

                    this.buildingInfos = t
                    showWindow()
                }
                else -> {
                }
            }
        })

    }

    private fun showWindow() {
        // The view is inflated with no parent, so the popup builder's size call decides its
        // dimensions.
        val contentView = LayoutInflater.from(lifecycleOwner).inflate(R.layout.ts_address_layout_address_picker_window, null)
        val pager = contentView.findViewById<ViewPager>(R.id.address_pager)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val indicator = contentView.findViewById<MagicIndicator>(R.id.magicIndicator)

        ivClose.setOnClickListener { addressWindow?.dissmiss() }

        val width = ViewGroup.LayoutParams.MATCH_PARENT
        // The popup takes three quarters of the screen height; for example, a 1920 px screen gives
        // 1920 * 3 / 4 = 1440 px.
        val height = (QMUIDisplayHelper.getScreenHeight(lifecycleOwner!!) * 3f / 4).toInt()
        addressWindow = CustomPopWindow.PopupWindowBuilder(lifecycleOwner)
            .enableBackgroundDark(true)
            .size(width, height)
            .setBgDarkAlpha(0.8f)
            .setView(contentView)
            .create()
        val adapter = AddressPagerAdapter(lifecycleOwner!!, pager, selectedBuilding, selectedFloor, selectedDoor, levelCount)
        adapter.setData(this.buildingInfos)
        adapter.setSelectedListener(this)
        pager.adapter = adapter

        // Anchored to the decor view at the bottom centre with zero offsets, so the popup rises
        // from the screen's lower edge.
        addressWindow?.showAtLocation(lifecycleOwner!!.window.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)

        val commonNavigator = CommonNavigator(lifecycleOwner)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The tab count follows the adapter, so there is one title per page.
                return adapter.count
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = PagerTitleView(context)
                // A null page title is shown as an empty tab label.
                titleView.text = adapter.getPageTitle(index) ?: ""
                titleView.normalColor = ContextCompat.getColor(context, R.color.c7)
                titleView.selectedColor = ContextCompat.getColor(context, R.color.c1)
                titleView.textSize = 12f
                // Tapping a tab jumps the pager to that page.
                titleView.setOnClickListener { pager.currentItem = index }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(ContextCompat.getColor(context, R.color.c1))
                // MODE_EXACTLY draws the underline at this fixed width of 34 dp, 2 dp tall with 1
                // dp rounded ends, no matter how wide the title is.
                indicator.lineWidth = QMUIDisplayHelper.dp2px(context, 34).toFloat()
                indicator.lineHeight = QMUIDisplayHelper.dp2px(context, 2).toFloat()
                indicator.roundRadius = QMUIDisplayHelper.dp2px(context, 1).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                return indicator
            }
        }

        // Adjust mode spreads the titles across the strip's width instead of letting them scroll.
        commonNavigator.isAdjustMode = true
        indicator.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the indicator, so the tabs and
        // underline follow swipes.
        ViewPagerHelper.bind(indicator, pager)

    }


    /**
     * Does nothing if no popup has been created yet.
     */
    fun dismiss(){
        addressWindow?.dissmiss()
    }

    /**
     * Closes the popup but keeps the activity reference, listener and cached buildings.
     */
    fun onDestroy() {
        dismiss()
    }

    /**
     * The choice is stored before notifying, so it is already kept even if the caller's listener
     * reopens the picker.
     */
    override fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
        selectedBuilding = building
        selectedFloor = floor
        selectedDoor = door

        listener?.onSelected(building, floor, door)
        dismiss()
    }

    /**
     * Nothing is prepared here; all state arrives through selectAddress.
     */
    override fun init(context: Context) {

    }


    /**
     * Adds a bold typeface for the selected tab and a normal one otherwise, on top of the parent's
     * colour transition between c7 and c1.
     */
    private class PagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        override fun onSelected(index: Int, totalCount: Int) {
            super.onSelected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }

        override fun onDeselected(index: Int, totalCount: Int) {
            super.onDeselected(index, totalCount)
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
    }

}
