package cn.welverex.lzm.connector.menu.impl

import cn.welverex.lzm.connector.menu.BaseMenuItemViewFactoryImpl

/**
 * 默认的菜单视图工厂：按分组组件选择 BaseMenuItemViewFactoryImpl 中的工厂
 */
class DefaultMenuItemViewFactoryImpl : BaseMenuItemViewFactoryImpl()
