/*
 * Sets the JVM class name for the OnShowShopListener no-argument callback alias.
 */
@file:JvmName("FoodsShoppingCartViewKt")

package cn.welverex.lzm.ec.ui.weidge

typealias OnShowShopListener = () -> Unit
