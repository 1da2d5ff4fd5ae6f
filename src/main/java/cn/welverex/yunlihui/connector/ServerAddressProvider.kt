/*
 * Supplies a fixed list of backend addresses, one per AddressType: production over HTTPS, then
 * preview, test and debug over plain HTTP, with test and debug on port 9080. Only the production
 * entry has its third argument set to true.
 */
package cn.welverex.yunlihui.connector

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import cn.welverex.lzm.common.connector.IServerAddressProvider
import cn.welverex.lzm.common.data.entity.AddressType
import cn.welverex.lzm.common.data.entity.ServerAddress

@Route(path = "/common_service/server_address")
class ServerAddressProvider : IServerAddressProvider {
    override fun addresses() = listOf(
        ServerAddress(
            "https://app.example", AddressType.Production, true
        ),
        ServerAddress(
            "http://preview.example", AddressType.Preview, false
        ),
        ServerAddress(
            "http://test.example:9080",
            AddressType.Test,
            false
        ),
        ServerAddress(
            "http://dev.example:9080",
            AddressType.Debug,
            false
        )
    )

    override fun init(context: Context?) {
    }

}
