/*
 * An ARouter provider listing the server addresses to choose from, each tagged with its
 * environment.
 */
package cn.welverex.lzm.common.connector

import cn.welverex.lzm.common.data.entity.ServerAddress

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 服务器地址列表，[ServerAddress.active] 为 true 的一项是当前使用的地址
 */
interface IServerAddressProvider : IProvider {
    fun addresses(): List<ServerAddress>
}
