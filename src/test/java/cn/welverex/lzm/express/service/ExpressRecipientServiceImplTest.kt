/*
 * Checks, under Robolectric, that ExpressRecipientHelper from the connector module empties the
 * local recipient store. Two recipients are saved through ExpressDaoUtil, then clear() must leave
 * getAllRecipient() empty.
 */
package cn.welverex.lzm.express.service

import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.connector.express.service.ExpressRecipientHelper
import cn.welverex.lzm.express.dao.ExpressDaoUtil
import cn.welverex.lzm.testing.routeFromThisApplication

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpressRecipientServiceImplTest {

    @Test
    fun theConnectorHelperClearsTheRecipientBook() {
        routeFromThisApplication()
        ExpressDaoUtil.saveRecipient(ExpressRecipientBean().apply { name = "李娜"; phone = "13912345678" })
        ExpressDaoUtil.saveRecipient(ExpressRecipientBean().apply { name = "王强"; phone = "13788889999" })
        // The check is at least two, not exactly two, because the store is not emptied before this
        // test and may already hold rows.
        assertTrue(ExpressDaoUtil.getAllRecipient().size >= 2)

        ExpressRecipientHelper.clear()

        assertTrue(ExpressDaoUtil.getAllRecipient().isEmpty())
    }
}
