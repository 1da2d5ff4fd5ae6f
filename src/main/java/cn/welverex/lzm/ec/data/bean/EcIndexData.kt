/*
 * Mutable data class bundling a coupon flag, banners and group categories, each defaulting to
 * null.
 */
package cn.welverex.lzm.ec.data.bean

import cn.welverex.lzm.common.data.bean.BannerInfoEntity

data class EcIndexData(var hasCoupon: Boolean? = null,
                       var bannerInfos: List<BannerInfoEntity>? = null,
                       var groups: List<GroupCategory>? = null)
