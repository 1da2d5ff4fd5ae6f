package cn.welverex.lzm.common.util

import android.content.Context

/**
 * 屏幕宽度（px），同 [getScreenWidth]
 */
val Context.screenWidth: Int
    get() = getScreenWidth()
