/*
 * Sets the JVM class name for the OnRefreshListener no-argument callback alias.
 */
@file:JvmName("FoodsShoppingCartDialogKt")

package cn.welverex.lzm.ec.ui.weidge

typealias OnRefreshListener = () -> Unit
