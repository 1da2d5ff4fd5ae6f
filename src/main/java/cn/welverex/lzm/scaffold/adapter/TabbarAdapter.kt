/*
 * Drives a RecyclerView tab bar: refreshData copies TabItemInfo items and a TitleColor into the
 * adapter, and each TabBarViewHolder binds one item's title, icon and red dot. A tap on a row, or
 * a call to setSelectedPosition, goes through switch. switch moves selectedPosition, sends
 * REFRESH_SELECT_POSITION partial updates to the old and new rows, then reports the new position
 * and pageId to onItemSelectListener. Partial updates reach refresh through the payload overload
 * of onBindViewHolder, so only the icon and title color, or only the dot, are redrawn. A selected
 * icon is a Lottie asset when the feature config enables animation; otherwise it is a mipmap
 * resource or a URL loaded with Coil.
 */
package cn.welverex.lzm.scaffold.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.data.bean.TitleColor
import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TabbarAdapter(val context: Context,
                    private val onItemSelectListener: (Int, Int) -> Unit
) : RecyclerView.Adapter<TabbarAdapter.TabBarViewHolder>() {
    /**
     * Created on first access, in onCreateViewHolder, and then shared by every holder.
     */
    private val featureConfigService: FeatureConfigService by lazy { createFeatureConfigService() }
    val tabinfos: MutableList<TabItemInfo> = mutableListOf()
    /**
     * Starts at 0, and refreshData does not change it.
     */
    private var selectedPosition: Int = 0
    /**
     * refreshData replaces this value, and onBindViewHolder pushes the current value into each
     * holder it binds.
     */
    private var titleColorEntity: TitleColor = TitleColor()
    /**
     * 宿主的功能配置，没有时为默认配置
     */
    private fun createFeatureConfigService(): FeatureConfigService {
        return FeatureConfigService()
    }

    /**
     * 切换选中
     */
    private fun switch(tabItemInfo: TabItemInfo, position: Int) {
        // Both the new row and the previous row are notified with the payload, so only those two
        // rebind through refresh. For example, going from 0 to 2, row 2 gets the selected icon and
        // color and row 0 gets the normal ones. If the position is unchanged, the same row is
        // notified twice.
        val previousPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(position, REFRESH_SELECT_POSITION)
        notifyItemChanged(previousPosition, REFRESH_SELECT_POSITION)
        // Runs after selectedPosition is updated, so the listener receives the new index.
        onItemSelectListener(selectedPosition, tabItemInfo.pageId)
        // Events are counted only for the mall and discovery pages.
        if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_MALL){
            EventCollectUtil.onEventCount(context, "mall_nav_bar")
        }

        if (tabItemInfo.pageId == TabItemInfo.PAGE_ID_DISCOVERY){
            EventCollectUtil.onEventCount(context, "discovery_info_list")
        }

    }

    public fun setSelectedPosition(position: Int) {
        // Positions at or past the list size are ignored, so with an empty list every call returns
        // here.
        if (position >= tabinfos.size) {
            return
        }
        switch(tabinfos[position], position)
    }

    /**
     * 刷新数据
     *
     */
    public fun refreshData(list: List<TabItemInfo>, titleColorEntity: TitleColor) {
        // 传入的是同一个列表时不能先清空，否则数据会丢失。
        if (list != tabinfos) {
            // The check uses equals, so a different list with equal contents is also not copied,
            // which leaves the same data.
            this.tabinfos.clear()
            this.tabinfos.addAll(list)
        }
        this.titleColorEntity = titleColorEntity
        // Triggers a full rebind without payloads, so every row rereads titleColorEntity and its
        // icon ids.
        notifyDataSetChanged()
    }

    /**
     * Stored once and passed to every holder; taps follow the same path as setSelectedPosition but
     * skip the size check, since the position comes from bind.
     */
    private val itemClickListener = fun(tabItemInfo: TabItemInfo, position: Int) {
        switch(tabItemInfo, position)
    }

    /**
     * 创建viewholder
     *
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabBarViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_main_tab_bar_layout, parent, false)
        // The color passed here is only the initial one; onBindViewHolder overwrites it on every
        // full bind.
        return TabBarViewHolder(context, view, featureConfigService, titleColorEntity, itemClickListener)
    }

    override fun getItemCount(): Int {
        return tabinfos.size
    }

    /**
     * viewholder绑定数据
     *
     */
    override fun onBindViewHolder(holder: TabBarViewHolder, position: Int) {
        // Needed because refreshData may have replaced the color after this holder was created.
        holder.titleColorEntity = titleColorEntity
        holder.bind(tabinfos[position], selectedPosition, position)
    }

    override fun onBindViewHolder(holder: TabBarViewHolder, position: Int, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            // With no payloads, the base implementation falls through to the full two-argument
            // onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Only the first payload is read; this adapter itself sends only the companion's
            // String constants.
            val refreshType = payloads[0] as String
            val info = tabinfos[position]
            holder.refresh(info, selectedPosition, position, refreshType)
        }
    }


    /**
     * @property context 上下文
     * @property itemView viewholder布局，默认已经注册点击事件
     * @param itemClickListener 点击事件
     */
    class TabBarViewHolder(private var context: Context,
                           itemView: View,
                           private val featureConfigService: FeatureConfigService?,
                           var titleColorEntity: TitleColor,
                           itemClickListener: (TabItemInfo, Int) -> Unit) : RecyclerView.ViewHolder(itemView) {

        /** 选中时得状态图片id */
        private var selectedId: Int = 0
        /** 未选中时得状态图片id */
        private var unSelectedId: Int = 0
        /** 状态图片id */
        private var iconId: Int = 0
        /** 状态图标当选中时 */
        private var activatedIconId: Int = 0

        /**
         * The lookups are lazy: iv is first resolved in init, and tv and tvDot on the first bind.
         */
        private val tv: TextView by lazy { tvLookup(itemView) }
        private val iv: LottieAnimationView by lazy { ivLookup(itemView) }
        private val tvDot: TextView by lazy { tvDotLookup(itemView) }
        private var info: TabItemInfo? = null
        /**
         * bind and refresh set info and position; a click is ignored until both are non-null.
         */
        private var position: Int? = null

        /**
         * Cleared on the first animated load in this holder, which sets the image to
         * R.color.translucent once before the first Lottie animation.
         */
        private var first:Boolean = true

        /**
         * Starts with the fallback mipmaps; bind replaces them with the ids found for the item.
         */
        init {
            iconId = R.mipmap.tabbar_first_unselect
            activatedIconId = R.mipmap.tabbar_first_select
            iv.setRepeatMode(LottieDrawable.RESTART)
            itemView.setOnClickListener {
                val tabItemInfo = info
                val position = position
                if (tabItemInfo != null && position != null) {
                    itemClickListener(tabItemInfo, position)
                }
            }
        }

        private fun tvLookup(view: View): TextView = view.findViewById(R.id.tvTabTitle)

        private fun ivLookup(view: View): LottieAnimationView = view.findViewById(R.id.ivTabIcon)

        private fun tvDotLookup(view: View): TextView = view.findViewById(R.id.tvTabDot)

        /**
         * False when the service is null or the config turns the animation off.
         */
        private val showAnimation
            get() = featureConfigService?.mainTabbarAnimation() ?: false

        /** 更新状态栏图标资源 */
        private fun loadIcon(info: TabItemInfo, selectedPosition: Int, position: Int) {

            // Stops a running animation so that a row losing selection shows its static icon.
            if (iv.isAnimating) {
                iv.cancelAnimation()
            }
            if (selectedPosition == position) {
                if (showAnimation) {
                    // The asset is chosen by row index, not pageId; any index above 3 uses the
                    // home animation.
                    val path = when (position) {
                        0 -> "lottie_home.json"
                        1 -> "lottie_shopping.json"
                        2 -> "lottie_discovery.json"
                        3 -> "lottie_mine.json"
                        else -> "lottie_home.json"
                    }
                    if(first){
                        first = false
                        iv.setImageResource(R.color.translucent)
                    }
                    iv.setAnimation(path)
                    iv.playAnimation()
                } else {
                    // A selectedId of 0 means getIdentifier found no mipmap with that name, so
                    // activatedIconUrl is loaded into iv with Coil. For example, an empty
                    // activatedIcon looks up "tabbar_first_select"; if that resolves, the resource
                    // branch is used.
                    if (selectedId == 0) {
                        val view: ImageView = iv
                        val loader: ImageLoader = Coil.imageLoader(view.context)
                        loader.enqueue(ImageRequest.Builder(view.context).data(info.activatedIconUrl).target(view).build())
                    } else {
                        iv.setImageResource(activatedIconId)
                    }
                }
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                tv.setTextColor(Color.parseColor(titleColorEntity.activated))
            } else {
                if (unSelectedId == 0) {
                    val view: ImageView = iv
                    val loader: ImageLoader = Coil.imageLoader(view.context)
                    loader.enqueue(ImageRequest.Builder(view.context).data(info.iconUrl).target(view).build())
                } else {
                    iv.setImageResource(iconId)
                }
                tv.setTextColor(Color.parseColor(titleColorEntity.normal))
            }
        }

        /**
         * 显示红点
         */
        private fun showDot() {
            // Does nothing until info has been set.
            this.info?.let {
                if (it.showRedDot) {
                    tvDot.visibility = View.VISIBLE
                    val params = tvDot.layoutParams as ConstraintLayout.LayoutParams
                    // A positive number is shown as text in a 14dp badge; zero or less gives an
                    // empty 8dp dot.
                    if (it.number > 0) {
                        tvDot.text = "${it.number}"
                        params.width = QMUIDisplayHelper.dpToPx(14)
                        params.height = QMUIDisplayHelper.dpToPx(14)
                    } else {
                        tvDot.text = ""
                        params.width = QMUIDisplayHelper.dpToPx(8)
                        params.height = QMUIDisplayHelper.dpToPx(8)
                    }
                    // Assigning the params back makes the new size take effect.
                    tvDot.layoutParams = params
                } else {
                    tvDot.visibility = View.GONE
                }
            }
        }

        /** 绑定数据 */
        fun bind(info: TabItemInfo, selectedPosition: Int, position: Int) {
            this.info = info
            this.position = position
            tv.text = info.title
            // getIdentifier returns 0 when no mipmap has that name; unSelectedId keeps that 0, and
            // loadIcon then takes the URL branch.
            unSelectedId = context.resources.getIdentifier(
                    if (TextUtils.isEmpty(info.icon)) "tabbar_first_unselect" else info.icon,
                    "mipmap",
                    context.packageName
            )
            iconId = if (unSelectedId == 0) R.mipmap.tabbar_first_unselect else unSelectedId
            selectedId = context.resources.getIdentifier(
                    if (TextUtils.isEmpty(info.activatedIcon)) "tabbar_first_select" else info.activatedIcon,
                    "mipmap",
                    context.packageName
            )
            activatedIconId = if (selectedId == 0) R.mipmap.tabbar_first_select else selectedId
            // loadIcon and showDot both read the fields set just above.
            loadIcon(info, selectedPosition, position)
            showDot()
        }

        /** 刷洗数据
         * @param info item数据
         * @param selectedPosition 选中状态
         * @param position 当前位置
         * @param payload 刷新类型
         */
        fun refresh(info: TabItemInfo, selectedPosition: Int, position: Int, payload: String) {
            // Reuses the resource ids from the last bind instead of resolving them again; payloads
            // other than the two constants do nothing.
            if (REFRESH_SELECT_POSITION == payload) {
                this.info = info
                this.position = position
                loadIcon(info, selectedPosition, position)
            } else if (REFRESH_DOT_NUM == payload) {
                this.info = info
                this.position = position
                showDot()
            }
        }


    }

    /**
     * Payload keys passed with notifyItemChanged and matched in refresh; switch sends
     * REFRESH_SELECT_POSITION.
     */
    companion object {
        /** 刷新类型，选中效果 */
        const val REFRESH_SELECT_POSITION = "refresh_select_position"

        /** 刷新类型，红点数据 */
        const val REFRESH_DOT_NUM = "refresh_dot_num"

    }

}
