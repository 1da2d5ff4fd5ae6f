/*
 * Defines a routable provider that tells edit from add mode, plus a shared handler slot for
 * passing a chosen address to the attached widget.
 */
package cn.welverex.lzm.connector.address

import cn.welverex.lzm.connector.address.bean.AddressInfo

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 编辑地址
 */
interface AddressHelper : IProvider {

    /**
     * @return：true,修改地址；false,新增地址
     */
    fun editAddressType(): Boolean

    companion object {
        var handler: ChooseAddressHandler? = null

        /**
         * Does nothing while no handler is set; otherwise queues a BIND_ADDRESS message carrying
         * the info, null included.
         */
        fun setAddressInfo(addressInfo: AddressInfo?) {
            handler?.run {
                val message = obtainMessage()
                message.what = ChooseAddressHandler.BIND_ADDRESS
                message.obj = addressInfo
                sendMessage(message)
            }
        }
    }
}
