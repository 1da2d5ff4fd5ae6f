/*
 * Supplies ad banners and the bottom tab-bar configuration as LiveData of Resource. Each comes
 * from an anonymous NetworkBoundResource subclass that fills in its network and cache hooks.
 * Banners use the plain Retrofit service, while tab data goes through the cache-enabled service. A
 * tab response is saved into SpAccessor keys, and loadFromCache later reads those same keys back.
 * When the cached tabs are missing or unparseable, or the feature service reports isYlh, four
 * built-in tabs replace them.
 */
package cn.welverex.lzm.scaffold.data.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.NetworkBoundResource
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.net.RetrofitManager
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.scaffold.data.bean.TabItemInfo
import cn.welverex.lzm.scaffold.data.bean.Tabbars
import cn.welverex.lzm.scaffold.data.bean.TitleColor
import cn.welverex.lzm.scaffold.data.service.MainService

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class MainRepo {

    private val service = RetrofitManager.create(MainService::class.java)
    /**
     * A second proxy of the same interface, built by createCacheService; only getTabData uses it.
     */
    private val cacheService = RetrofitManager.createCacheService(MainService::class.java)

    /**
     * Resolved on first access, which happens only inside loadFromCache. It throws
     * IllegalStateException when the route yields null or an object that is not a HostHelper.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        val helper = ARouterUtil.navigation("/host/IndexMenuViewHolderFactory") as? HostHelper
            ?: throw IllegalStateException("没有找到${HostHelper::class.java.simpleName}的实现类")
        helper.featureConfigService()
    }

    /**
     * One Gson instance both writes and reads the tab list JSON stored under main_tabbar.
     */
    private val gson: Gson by lazy {
        Gson()
    }

    /**
     * type is passed straight to the service, and error toasts are disabled for this request.
     */
    fun getAdPicture(type: Int): LiveData<Resource<List<BannerInfoEntity>>> {

        return object : NetworkBoundResource<List<BannerInfoEntity>, Int>() {

            override fun toastNetError(): Boolean {
                return false
            }

            override fun loadFromNet(): LiveData<NetResp<List<BannerInfoEntity>>> {
                return RetrofitManager.exec(service.getAdPicture(type))
            }
        }.asLiveData()
    }

    fun getTabData(shouldFetch: Boolean): LiveData<Resource<Tabbars>> {
        return object : NetworkBoundResource<Tabbars, Int>() {
            /**
             * Ignores the cached value and returns the caller's flag, so the caller alone decides
             * whether the network is queried.
             */
            override fun shouldFetch(data: Tabbars?): Boolean {
                return shouldFetch
            }

            override fun toastNetError(): Boolean {
                //加载错误自己过滤处理
                return false
            }

            /**
             * Stores the tabs as JSON plus both title colors under the keys that loadFromCache
             * reads. response.data must be non-null, or the !! throws NullPointerException.
             */
            override fun saveToCache(response: NetResp<Tabbars>): Boolean {
                SpAccessor.put("main_tabbar", "")
                SpAccessor.put("main_tabbar", gson.toJson(response.data!!.tabs))
                SpAccessor.put("title_act_color", response.data!!.titleColor.activated)
                SpAccessor.put("title_nor_color", response.data!!.titleColor.normal)
                return true
            }

            override fun loadFromNet(): LiveData<NetResp<Tabbars>> {
                return RetrofitManager.exec(cacheService.getTabData())
            }

            /**
             * Rebuilds Tabbars synchronously from SpAccessor, so the returned MutableLiveData
             * already holds a value when it is handed back.
             */
            override fun loadFromCache(): LiveData<Tabbars?> {
                val data = MutableLiveData<Tabbars?>()

                val tabsStr = SpAccessor.getString("main_tabbar", "")
                // A null or empty stored string, or any exception while parsing, yields an empty
                // mutable list, and that empty list triggers the defaults below.
                val tabs: MutableList<TabItemInfo> = if (!tabsStr.isNullOrEmpty()) {
                    try {
                        gson.fromJson<List<TabItemInfo>>(tabsStr, object : TypeToken<List<TabItemInfo>>() {}.type)
                            .toMutableList()
                    } catch (e: Exception) {
                        mutableListOf()
                    }
                } else {
                    mutableListOf()
                }

                /**
                 * 缓存的tabbar item为空或isYlh时，创建4个默认Item
                 */
                if (tabs.isEmpty() || featureConfigService.isYlh()) {
                    // Also discards a valid parsed list, because isYlh forces the defaults even
                    // when cached tabs exist.
                    tabs.clear()

                    // Each label reads its own SpAccessor key and falls back to a built-in text.
                    // Icon names are fixed strings, and the remote icon fields are left empty.
                    val firstText = SpAccessor.getString("tabbar_first_text", "首页")

                    val secondText = SpAccessor.getString("tabbar_secone_text", "商城")

                    val thirdText = SpAccessor.getString("tabbar_third_text", "发现")

                    val fourthText = SpAccessor.getString("tabbar_fourth_text", "我的")
                    tabs.add(
                        TabItemInfo(
                            TabItemInfo.PAGE_ID_HOME, firstText, "tabbar_first_unselect",
                            "", "tabbar_first_select", "", TabItemInfo.PageData(""), false, 0
                        )
                    )
                    tabs.add(
                        TabItemInfo(
                            TabItemInfo.PAGE_ID_SERVICE, secondText, "tabbar_second_unselect",
                            "", "tabbar_second_select", "", TabItemInfo.PageData(""), false, 0
                        )
                    )
                    tabs.add(
                        TabItemInfo(
                            TabItemInfo.PAGE_ID_MALL, thirdText, "tabbar_third_unselect",
                            "", "tabbar_third_select", "", TabItemInfo.PageData(""), false, 0
                        )
                    )
                    tabs.add(
                        TabItemInfo(
                            TabItemInfo.PAGE_ID_MINE, fourthText, "tabbar_fourth_unselect",
                            "", "tabbar_fourth_select", "", TabItemInfo.PageData(""), false, 0
                        )
                    )
                }

                val titleNorColor: String = SpAccessor.getString("title_nor_color", "")
                val titleActColor: String = SpAccessor.getString("title_act_color", "")
                var color =
                    TitleColor()
                // A custom TitleColor needs both stored colors. If only the activated color was
                // saved, for example, the no-arg TitleColor is used instead.
                if (titleNorColor.isNotEmpty() && titleActColor.isNotEmpty()) {
                    // Argument order is normal then activated, matching the values that
                    // saveToCache wrote.
                    color = TitleColor(titleNorColor, titleActColor)
                }
                data.value = Tabbars(color, tabs)
                return data
            }
        }.asLiveData()
    }

}
