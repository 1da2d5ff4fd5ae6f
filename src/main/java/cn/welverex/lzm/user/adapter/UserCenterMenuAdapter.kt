package cn.welverex.lzm.user.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.adapter.CommonBannerAdapter
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.MenuItem
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.dao.UserDbUtil
import cn.welverex.lzm.user.data.bean.IdentifyAuthenBean
import cn.welverex.lzm.user.data.bean.OrderNumBean
import coil.Coil
import coil.request.ImageRequest
import com.google.android.flexbox.FlexboxLayout
import com.qmuiteam.qmui.kotlin.onClick
import com.youth.banner.Banner

/**
 * 我的个人中心分组功能子分组宫格数据适配器
 *
 */
class UserCenterMenuAdapter(private val groupList: List<MenuGroup>) : RecyclerView.Adapter<UserCenterMenuAdapter.ViewHolder>() {

    companion object {
        const val GROUP_VIEW_TYPE = 10001 // 分组
        const val BANNER_VIEW_TYPE = 10002 // 轮播

    }

    private var orderNum: OrderNumBean? = null // 订单数量
    private var identifyAuth: IdentifyAuthenBean? = null // 身份认证
    private val orderPositionSet = mutableSetOf<Int>() // 订单分组的位置存储

    private val idPositionSet = mutableSetOf<Int>() // 身份认证分组的位置存储

    private val messageSet = mutableSetOf<Int>() // 消息通知的位置存储


    override fun getItemViewType(position: Int): Int {
        val moduleType = groupList[position].groupModule
        return when (moduleType) {
            "UserBannerGroup" -> {
                // 个人中心广告底部轮播
                BANNER_VIEW_TYPE
            }
            else -> {
                // 普通分组
                GROUP_VIEW_TYPE
            }
        }
    }

    fun clearSet() {
        orderPositionSet.clear()
        idPositionSet.clear()
        messageSet.clear()
    }

    override fun getItemCount() = groupList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            BANNER_VIEW_TYPE -> {
                BannerHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_banner_layout, parent, false))
            }
            else -> {
                GroupHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item_group_layout, parent, false))
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is GroupHolder) {
            onBindGroupHolder(holder, position)
        } else if (holder is BannerHolder) {
            onBindBannerHolder(holder, position)
        }
    }

    // 个人中心广告底部轮播
    private fun onBindBannerHolder(holder: BannerHolder, position: Int) {
        val menuItems = groupList[position].menus
        val bannerList = menuItems.map { convertBanner(it) }
        val bannerAdapter = CommonBannerAdapter(bannerList, holder.itemView.context, 4)

        holder.banner.setAdapter(bannerAdapter)
    }

    private fun convertBanner(menuItem: MenuItem): BannerInfoEntity {
        val entity = BannerInfoEntity()
        entity.jumpId = menuItem.jumpId
        entity.jumpType = menuItem.jumpType
        entity.imageUrl = menuItem.iconUrl ?: ""
        entity.infoUrl = menuItem.jumpUrl
        return entity
    }

    // 分组的适配
    private fun onBindGroupHolder(holder: GroupHolder, position: Int) {
        val menuGroup = groupList[position]
        holder.groupName.text = menuGroup.groupName
        holder.flContent.removeAllViews()
        ViewUtil.showView(holder.divider, position < itemCount - 1)
        // 条目设值
        if (menuGroup.menus.size > holder.viewList.size) {
            val start = if (holder.viewList.size - 1 < 0) 0 else holder.viewList.size - 1
            for (i in start until menuGroup.menus.size) {
                val view = LayoutInflater.from(holder.itemView.context).inflate(R.layout.user_item_group_menu_layout, holder.flContent, false)
                holder.viewList.add(view)
            }
        } else if (holder.viewList.size > menuGroup.menus.size) {
            val end = if (menuGroup.menus.size - 1 < 0) 0 else menuGroup.menus.size - 1
            for (i in end until holder.viewList.size) {
                holder.viewList[i].visibility = View.GONE
            }
        }
        menuGroup.menus.forEachIndexed { i, menu ->
            val item = holder.viewList[i]
            onItemData(item, menu, position)
            holder.flContent.addView(item)
        }
    }

    private fun onItemData(item: View, menuItem: MenuItem, position: Int) {
        val ivImg = item.findViewById<ImageView>(R.id.ivImg)
        val tvName = item.findViewById<TextView>(R.id.tvName)
        val messageCountLayout = item.findViewById<FrameLayout>(R.id.flCount)
        val tvCount = item.findViewById<TextView>(R.id.tvCount)

        val iconId = item.context.resources.getIdentifier(
                if (TextUtils.isEmpty(menuItem.icon)) {
                    "user_icon_36_36_placeholder"
                } else menuItem.icon, "mipmap", item.context.packageName)
        val resId = if (iconId == 0) {
            R.mipmap.user_icon_36_36_placeholder
        } else {
            iconId
        }
        val request = ImageRequest.Builder(ivImg.context)
                .data(menuItem.iconUrl)
                .target(ivImg)
                .placeholder(resId)
                .error(resId)
                .build()
        Coil.imageLoader(ivImg.context).enqueue(request)
        tvName.text = menuItem.title
        item.onClick {
            // 2013: 身份认证
            if (menuItem.jumpType == 2013) {
                if (identifyAuth == null || identifyAuth?.isAuthenticated == false) {
                    ARouterUtil.navigation(item.context, "/user/IdentifyUnauthenActivity")
                } else {
                    ARouterUtil.navigation(item.context, "/user/IdentifyAuthenActivity")
                }
            } else {
                RouterJumpUtil.onMenuItemJump(item.context, menuItem)
            }
        }
        when (menuItem.jumpType) {
            1761 -> {
                orderPositionSet.add(position)
                onOrderView(messageCountLayout, tvCount, menuItem.jumpId)
            }
            2012 -> {
                onCompanyAuth(messageCountLayout, tvCount)
            }
            2013 -> {
                idPositionSet.add(position)
                onIdentityAuth(messageCountLayout, tvCount)
            }
            2018, 2151 -> {
                // 消息通知未读数
                messageSet.add(position)
                onMessageCount(messageCountLayout, tvCount)
            }
            else -> {
                messageCountLayout.visibility = View.GONE
            }
        }
        item.visibility = View.VISIBLE
    }

    // 企业认证
    private fun onCompanyAuth(messageCountLayout: FrameLayout, tvCount: TextView) {
        var isAuth = false
        UserDbUtil.loadCompanies().forEach {
            if (it.isDefault) {
                isAuth = true
            }
        }
        messageCountLayout.visibility = if (isAuth) View.GONE else View.VISIBLE
        tvCount.text = if (isAuth) {
            "已认证"
        } else {
            "未认证"
        }

    }

    // 身份认证
    private fun onIdentityAuth(messageCountLayout: FrameLayout, tvCount: TextView) {
        messageCountLayout.visibility = if (identifyAuth != null && identifyAuth?.isAuthenticated == false) View.VISIBLE else View.GONE
        tvCount.text = if (identifyAuth == null || identifyAuth?.isAuthenticated == false) {
            "未认证"
        } else {
            "已认证"
        }
    }

    // 消息通知
    private fun onMessageCount(messageCountLayout: FrameLayout, tvCount: TextView) {
        val unreadCount = PushServiceHelper.getAllUnreadCount()
        messageCountLayout.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        tvCount.text = if (unreadCount > 99) {
            "99"
        } else {
            unreadCount.toString()
        }
    }

    // 订单分组
    private fun onOrderView(messageCountLayout: FrameLayout, tvCount: TextView, jumpId: Int) {
        var count = 0
        when (jumpId) {
            1 -> {
                count = orderNum?.unpaidNum ?: 0
            }
            2 -> {
                count = orderNum?.unSentNum ?: 0
            }
            3 -> {
                count = orderNum?.unReceivedNum ?: 0
            }
            4 -> {
                count = orderNum?.unEvaluatedNum ?: 0
            }
        }
        messageCountLayout.visibility = if (count <= 0) View.GONE else View.VISIBLE
        tvCount.text = if (count > 99) {
            "99"
        } else {
            count.toString()
        }
    }

    // 消息通知
    fun messageNotify() {
        messageSet.forEach {
            notifyItemChanged(it)
        }
    }

    // 更新身份认证
    fun setIdentityAuth(authen: IdentifyAuthenBean?) {
        identifyAuth = authen
        idPositionSet.forEach {
            notifyItemChanged(it)
        }
    }

    // 更新订单数量
    fun setOrderModel(orderNum: OrderNumBean?) {
        this.orderNum = orderNum
        orderPositionSet.forEach {
            notifyItemChanged(it)
        }
    }

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // 分组和子分组实体
    class GroupHolder(itemView: View) : ViewHolder(itemView) {
        val groupName: TextView = itemView.findViewById(R.id.groupName)
        val flContent: FlexboxLayout = itemView.findViewById(R.id.flContent)
        val divider = itemView.findViewById<View>(R.id.divider)
        val viewList = mutableListOf<View>()
    }

    // 轮播
    class BannerHolder(itemView: View) : ViewHolder(itemView) {
        val banner = itemView.findViewById<Banner<BannerInfoEntity, CommonBannerAdapter>>(R.id.banner)
    }
}
