package cn.welverex.lzm.connector.menu.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.connector.menu.bean.GoodsGroup
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.bean.Notice
import cn.welverex.lzm.connector.menu.bean.ParkActivity
import cn.welverex.lzm.connector.menu.bean.ParkNews

/**
 * 首页：广告位、菜单和各菜单分组的数据。
 *
 * The two flags of every load say whether to ask the network and whether to show the cached copy
 * first; the menu factories pass a group's isNet and its negation.
 */
class IndexVm : ViewModel() {

    private val repo by lazy { IndexRepo() }

    fun getTopBanner(type: Int, useNet: Boolean, useCache: Boolean): LiveData<Resource<List<BannerInfoEntity>>> =
        repo.getTopBanner(type, useNet, useCache)

    /**
     * "list" 为菜单分组
     */
    fun getIndexMenus(useNet: Boolean, useCache: Boolean): LiveData<Resource<Map<String, List<MenuGroup>>>> =
        repo.getIndexMenus(useNet, useCache)

    fun getIndexNews(isNet: Boolean, isLocal: Boolean): LiveData<Resource<ListResponse<ParkNews>>> =
        repo.getIndexNews(isNet, isLocal)

    /**
     * "groups" 为推荐商品分组
     */
    fun getRecommend(isNet: Boolean, isLocal: Boolean): LiveData<Resource<Map<String, List<GoodsGroup>>>> =
        repo.getRecommend(isNet, isLocal)

    /**
     * "announcements" 为通知公告
     */
    fun getNotices(isNet: Boolean, isLocal: Boolean): LiveData<Resource<Map<String, List<Notice>>>> =
        repo.getNotices(isNet, isLocal)

    /**
     * "services" 为联盟服务
     */
    fun getUnionService(isNet: Boolean, isLocal: Boolean): LiveData<Resource<Map<String, Any>>> =
        repo.getUnionService(isNet, isLocal)

    fun getParkActivity(isNet: Boolean, isLocal: Boolean): LiveData<Resource<ListResponse<ParkActivity>>> =
        repo.getParkActivity(isNet, isLocal)
}
