/*
 * Declares an empty class with no members, constructor parameters or behaviour.
 */
package cn.welverex.lzm.ec.ui.weidge

class GoodsShoppingCartView
