/*
 * Shared icons built lazily from the application instance on first use and reused afterwards; the
 * add icon is also given color c1.
 */
@file:JvmName("AddGoodViewKt")

package cn.welverex.lzm.ec.ui.weidge

import android.graphics.drawable.Drawable

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.lzm.ec.R

val addDrawable: Drawable by lazy {
    R.drawable.ec_svg_icon_goods_add.toDrawable(BaseApp.instance(), R.color.c1)
}
val shopCartDrawable: Drawable by lazy {
    R.drawable.ec_icon_shop_cart.toDrawable(BaseApp.instance())
}
