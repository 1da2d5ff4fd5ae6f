/*
 * Registers an ExpressRecipientService under a router path. Its clear call empties all stored
 * recipients through ExpressDaoUtil.
 */
package cn.welverex.lzm.express.service

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import cn.welverex.lzm.connector.express.service.ExpressRecipientService
import cn.welverex.lzm.express.dao.ExpressDaoUtil

/**
 * @Desc : 清空Recipient数据库中的所有数据
 */
@Route(path = "/express/ExpressRecipientServiceImpl")
class ExpressRecipientServiceImpl : ExpressRecipientService {
    /**
     * No setup is needed, so the context is ignored.
     */
    override fun init(context: Context?) {
    }

    override fun clear() {
        ExpressDaoUtil.clearAll()
    }

}
