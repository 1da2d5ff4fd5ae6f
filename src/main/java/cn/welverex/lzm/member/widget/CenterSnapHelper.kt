package cn.welverex.lzm.member.widget

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * 滑动停下时把离中心最近的条目停到正中（与 [BannerLayoutManager] 一起使用）
 */
class CenterSnapHelper : LinearSnapHelper()
