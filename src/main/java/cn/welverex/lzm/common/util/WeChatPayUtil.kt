/*
 * Copies the fields of a PayParameters object into a WeChat SDK PayReq, one field to one field.
 */
package cn.welverex.lzm.common.util

import cn.welverex.lzm.common.data.bean.PayParameters

import com.tencent.mm.opensdk.modelpay.PayReq

object WeChatPayUtil {
    @JvmStatic
    fun buildReq(parameters: PayParameters): PayReq = PayReq().apply {
        appId = parameters.appid
        partnerId = parameters.partnerid
        prepayId = parameters.prepayid
        // The field pkg feeds packageValue.
        packageValue = parameters.pkg
        nonceStr = parameters.noncestr
        // PayReq expects the timestamp as a string.
        timeStamp = parameters.timestamp.toString()
        sign = parameters.sign
    }
}
