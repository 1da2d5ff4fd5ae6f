/*
 * ImageView extension that picks a badge drawable by comparing a level string with the
 * VipLevelEnum constant names.
 */
package cn.welverex.lzm.connector.member.util

import android.widget.ImageView
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.member.data.VipLevelEnum

fun ImageView.setVipLevelImg(vipLevel: String?) {
    // Null or empty input leaves the current image untouched.
    if (vipLevel.isNullOrEmpty()) {
        return
    }
    // Matching is exact and case-sensitive, so any unmatched name, such as "L7" or lowercase "l2",
    // falls back to the level 1 badge.
    val resId = if (vipLevel == VipLevelEnum.L1.name) R.mipmap.icon_vip_level_1_badge
    else if (vipLevel == VipLevelEnum.L2.name) R.mipmap.icon_vip_level_2_badge
    else if (vipLevel == VipLevelEnum.L3.name) R.mipmap.icon_vip_level_3_badge
    else if (vipLevel == VipLevelEnum.L4.name) R.mipmap.icon_vip_level_4_badge
    else if (vipLevel == VipLevelEnum.L5.name) R.mipmap.icon_vip_level_5_badge
    else if (vipLevel == VipLevelEnum.L6.name) R.mipmap.icon_vip_level_6_badge
    else R.mipmap.icon_vip_level_1_badge
    setImageResource(resId)
}
