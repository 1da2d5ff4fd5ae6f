/*
 * Maps a membership level string to one of six image resources for each visual role. Each getter
 * builds a six-entry list in L1 to L6 order and indexes it with levelIndex, so every list must
 * stay in the same order as VipLevelEnum's declaration.
 */
package cn.welverex.lzm.connector.member.util

import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.member.data.VipLevelEnum

/**
 * 会员等级（L1-L6）对应的图片资源；为空或未知的等级按 L1
 */
object VipLevelImgUtils {

    /**
     * Matches the exact enum name, case-sensitive: "L3" gives 2, while null, "l3" or "L7" make
     * indexOfFirst return -1.
     */
    private fun levelIndex(vipLevel: String?): Int {
        val index = VipLevelEnum.values().indexOfFirst { it.name == vipLevel }
        // The -1 fallback becomes 0, the L1 image, so the index always stays within the six-entry
        // lists and no getter throws for an unknown level.
        return if (index < 0) 0 else index
    }

    /**
     * 等级徽章
     */
    @JvmStatic
    fun getVipLevelImg(vipLevel: String?): Int = listOf(
        R.mipmap.icon_vip_level_1_badge,
        R.mipmap.icon_vip_level_2_badge,
        R.mipmap.icon_vip_level_3_badge,
        R.mipmap.icon_vip_level_4_badge,
        R.mipmap.icon_vip_level_5_badge,
        R.mipmap.icon_vip_level_6_badge
    )[levelIndex(vipLevel)]

    /**
     * 会员卡背景
     */
    @JvmStatic
    fun getVipLevelBgImg(vipLevel: String?): Int = listOf(
        R.drawable.connector_vip_level_1_bg,
        R.drawable.connector_vip_level_2_bg,
        R.drawable.connector_vip_level_3_bg,
        R.drawable.connector_vip_level_4_bg,
        R.drawable.connector_vip_level_5_bg,
        R.drawable.connector_vip_level_6_bg
    )[levelIndex(vipLevel)]

    /**
     * 升级提示的背景
     */
    @JvmStatic
    fun getVipLevelUpgradeImg(vipLevel: String?): Int = listOf(
        R.drawable.connector_vip_level_1_upgrade,
        R.drawable.connector_vip_level_2_upgrade,
        R.drawable.connector_vip_level_3_upgrade,
        R.drawable.connector_vip_level_4_upgrade,
        R.drawable.connector_vip_level_5_upgrade,
        R.drawable.connector_vip_level_6_upgrade
    )[levelIndex(vipLevel)]

    /**
     * 升级提示的花饰
     */
    @JvmStatic
    fun getVipLevelFlowerImg(vipLevel: String?): Int = listOf(
        R.mipmap.connector_vip_level_1_flower,
        R.mipmap.connector_vip_level_2_flower,
        R.mipmap.connector_vip_level_3_flower,
        R.mipmap.connector_vip_level_4_flower,
        R.mipmap.connector_vip_level_5_flower,
        R.mipmap.connector_vip_level_6_flower
    )[levelIndex(vipLevel)]
}
