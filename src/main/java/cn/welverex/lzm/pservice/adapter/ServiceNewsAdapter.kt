/*
 * Binds a mixed list into one shared row layout, handling two item kinds: ServiceNewsEntity news
 * rows and CompanyStyleMenuEntity menu rows. Any other item type leaves the row as it was. For
 * news rows, the page type passed to setPageType decides whether the row shows the publish time or
 * the department and declaration-time fields. For both kinds, the feature config from the host
 * helper decides the click route. For menu rows, it also decides the image size.
 */
package cn.welverex.lzm.pservice.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.data.dto.CompanyStyleMenuEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsEntity

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ServiceNewsAdapter(context: Context, data: List<Any>) : CommonAdapter<Any>(context, R.layout.item_service_news_layout, data) {

    private var pageType: String = ""
    /**
     * This is resolved on first use. For a menu row, that is during its first bind; for a news
     * row, it is on the first click. If the router returns no HostHelper, an IllegalStateException
     * is thrown at that point.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        helper.featureConfigService()
    }

    /**
     * The value is only read inside convert, so rows already on screen keep their old layout until
     * they are bound again.
     */
    fun setPageType(type: String) {
        this.pageType = type
    }

    override fun convert(holder: ViewHolder, t: Any, position: Int) {

        if (t is ServiceNewsEntity) {
            holder.setText(R.id.tvTitle, t.title)
                    .setText(R.id.tvTime, TimeUtil.formatDataAccurateSecond(t.publishTime))
            val iv = holder.getView<ImageView>(R.id.iv)
            // A null or empty cover uses INVISIBLE rather than GONE, so the image still takes up
            // its layout space.
            if (t.coverImg.isNullOrEmpty()) {
                iv!!.visibility = View.INVISIBLE
            } else {
                iv!!.visibility = View.VISIBLE
                iv.loadRound(t.coverImg, 2)
            }
            // On this exact page type, the publish time is hidden. The department and
            // declaration-time views are shown only when their values are non-empty, and they are
            // hidden otherwise.
            if ("政策申报" == pageType) {
                holder.setVisible(R.id.tvTime, false)
                if (!t.department.isNullOrEmpty()) {
                    holder.setVisible(R.id.tv_address, true)
                    holder.setText(R.id.tv_address, "受理部门：" + t.department)
                } else {
                    holder.setVisible(R.id.tv_address, false)
                }
                if (!t.declarationTime.isNullOrEmpty()) {
                    holder.setVisible(R.id.tv_declare_time, true)
                    holder.setText(R.id.tv_declare_time, "申报时间：" + t.declarationTime)
                } else {
                    holder.setVisible(R.id.tv_declare_time, false)
                }
            } else {
                holder.setVisible(R.id.tvTime, true)
            }
            // Each bind replaces the listener, so a recycled row always opens the item it
            // currently shows.
            holder.convertView.setOnClickListener {
                if (featureConfigService.isYlh()) {
                    ARouterUtil.navigation(mContext, "/pservice/ServiceContentActivity", "INTENT_KEY_PLATFORM_NEWS_ID", t.infoId)
                } else {
                    // Jump type 1612 sends infoId as the jump id, and every other type sends
                    // jumpId.
                    RouterJumpUtil.onJump(mContext, t.jumpType, JumpEntity(t.jumpType, if (t.jumpType == 1612) t.infoId else t.jumpId))
                }
            }
            // Only jump types 1901 and 2901 show a badge. Every other type hides it, which also
            // clears a badge left over from a recycled row.
            when (t.jumpType) {
                1901 -> {
                    holder.setVisible(R.id.ivInfoType, true)
                    holder.getView<ImageView>(R.id.ivInfoType).setImageResource(R.mipmap.pservice_activity)
                }
                2901 -> {
                    holder.setVisible(R.id.ivInfoType, true)
                    holder.getView<ImageView>(R.id.ivInfoType).setImageResource(R.mipmap.pservice_fill_form)
                }
                else -> {
                    holder.setVisible(R.id.ivInfoType, false)
                }
            }
        } else if (t is CompanyStyleMenuEntity) {
            // Menu rows never show the badge.
            holder.setVisible(R.id.ivInfoType, false)
            holder.setText(R.id.tvTitle, t.menuName)
                    .setText(R.id.tvTime, TimeUtil.formatDataAccurateSecond(t.createdAt))
            val iv: ImageView = holder.getView(R.id.iv)
            // When this flag is set, the image is given a 120 by 75 dp box, centred with
            // FIT_CENTER, and 13 dp of padding at the top and bottom.
            if(featureConfigService.isYlh()){
                iv.scaleType = ImageView.ScaleType.FIT_CENTER
                val layoutParams = iv.layoutParams
                layoutParams.width = mContext.dp2px(120)
                layoutParams.height = mContext.dp2px(75)
                iv.layoutParams =layoutParams
                val padding = mContext.dp2px(13)
                iv.setPadding(0,padding,0,mContext.dp2px(13))
            }

            val url=t.iconUrl
            // Coil loads iconUrl asynchronously into the view, using the loader for the view's
            // context.
            val imageLoader: ImageLoader = Coil.imageLoader(iv.context)
            imageLoader.enqueue(ImageRequest.Builder(iv.context).data(url).target(iv).build())

            // The click copies the menu fields into a MenuItem and routes it through
            // onMenuItemJump instead of onJump.
            holder.convertView.setOnClickListener {
                val menuItem = MenuItem()
                menuItem.jumpType = t.jumpType
                menuItem.menuId = t.menuId
                menuItem.title = t.menuName
                menuItem.jumpId = t.jumpId
                RouterJumpUtil.onMenuItemJump(mContext, menuItem)
            }
        }

    }
}
