package cn.welverex.lzm.connector.express.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 快递模块保存的收件人，按类型查找
 */
interface ExpressRecipientService : IProvider {
    /**
     * 清空保存的收件人
     */
    fun clear()
}
