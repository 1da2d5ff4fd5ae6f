/*
 * AddressHelper registered with ARouter whose editAddressType() returns false and whose init does
 * nothing.
 */
package cn.welverex.yunlihui.address

import android.content.Context

import cn.welverex.lzm.connector.address.AddressHelper

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/address_helper_impl")
class YlhAddressHelperImpl: AddressHelper {

    override fun editAddressType() = false
    override fun init(context: Context) {
    }

}
