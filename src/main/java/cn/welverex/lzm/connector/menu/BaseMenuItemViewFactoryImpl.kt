/*
 * Chooses which view factory builds the views for a menu group, keyed by the group's groupModule
 * string. The factories are held as properties, and a fixed map links nine module names to them.
 * Any module name the map does not match goes to a standard factory. createItemViews is the only
 * path through the class and, being suspend, must be called from a coroutine.
 */
package cn.welverex.lzm.connector.menu

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.menu.base.B2bServiceViewFactory
import cn.welverex.lzm.connector.menu.base.B2bServiceViewFactory2
import cn.welverex.lzm.connector.menu.base.BannerViewFactory
import cn.welverex.lzm.connector.menu.base.DiscoveryViewFactory
import cn.welverex.lzm.connector.menu.base.EnterpriseViewFactory
import cn.welverex.lzm.connector.menu.base.NewsViewFactory
import cn.welverex.lzm.connector.menu.base.NewsViewFactory2
import cn.welverex.lzm.connector.menu.base.NoticeViewFactory
import cn.welverex.lzm.connector.menu.base.NoticeViewFactory2
import cn.welverex.lzm.connector.menu.base.RecommendViewFactory
import cn.welverex.lzm.connector.menu.base.RecommendViewFactory2
import cn.welverex.lzm.connector.menu.base.StandardMenuItemViewFactory
import cn.welverex.lzm.connector.menu.base.UnionViewFactory
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.service.IndexVm

open class BaseMenuItemViewFactoryImpl : MenuItemViewFactory {

    /**
     * Built on first use only, since createItemViews reaches it just as the fallback.
     */
    private val standardViewFactory: StandardMenuItemViewFactory by lazy { StandardMenuItemViewFactory() }
    private val recommendViewFactory: RecommendViewFactory by lazy { RecommendViewFactory() }
    private val noticeViewFactory: NoticeViewFactory by lazy { NoticeViewFactory() }
    private val newsViewFactory: NewsViewFactory by lazy { NewsViewFactory() }
    private val discoveryViewFactory: DiscoveryViewFactory by lazy { DiscoveryViewFactory() }
    /**
     * A second, separate DiscoveryViewFactory instance, so the activity group does not share one
     * object with the discovery group.
     */
    private val activityViewFactory: DiscoveryViewFactory by lazy { DiscoveryViewFactory() }
    private val b2bServiceViewFactory: B2bServiceViewFactory by lazy { B2bServiceViewFactory() }
    private val bannerViewFactory: BannerViewFactory by lazy { BannerViewFactory() }
    private val enterpriseViewFactory: EnterpriseViewFactory by lazy { EnterpriseViewFactory() }
    private val unionViewFactory: UnionViewFactory by lazy { UnionViewFactory() }

    private val recommendViewFactory2: RecommendViewFactory2 by lazy { RecommendViewFactory2() }
    private val noticeViewFactory2: NoticeViewFactory2 by lazy { NoticeViewFactory2() }
    private val b2bServiceViewFactory2: B2bServiceViewFactory2 by lazy { B2bServiceViewFactory2() }
    private val newsViewFactory2: NewsViewFactory2 by lazy { NewsViewFactory2() }


    /**
     * Reading the lazy properties here creates every mapped factory when this class is
     * constructed, so the lazy delegates defer only the factories left out of the map. Keys must
     * match groupModule exactly, case included.
     */
    private val factoryMap: Map<String, MenuItemViewFactory> = mapOf(
            "RecommendGroup" to recommendViewFactory2,
            "NoticeGroup" to noticeViewFactory2,
            "NewsGroup" to newsViewFactory2,
            "DiscoveryGroup" to discoveryViewFactory,
            "ActivityGroup" to activityViewFactory,
            "B2BServiceGroup" to b2bServiceViewFactory2,
            "BannerGroup" to bannerViewFactory,
            "EnterpriseGroup" to enterpriseViewFactory,
            "UnionGroup" to unionViewFactory
    )


    override fun refresh() {
    }


    /**
     * Falls back to the standard factory both when groupModule has no map entry and when the
     * mapped factory returns null. For example, "NoticeGroup" goes to NoticeViewFactory2, and an
     * unlisted name such as "Foo" goes to the standard factory.
     */
    override suspend fun createItemViews(context: Context, indexVm: IndexVm, owner: LifecycleOwner, menuGroup: MenuGroup): MenuItemCreateResult? {
        // 根据组件Id，取对应Factory，没有则使用标准组
        return (factoryMap[menuGroup.groupModule]?.createItemViews(context, indexVm, owner, menuGroup)
                ?: standardViewFactory.createItemViews(context, indexVm, owner, menuGroup))

    }

}
