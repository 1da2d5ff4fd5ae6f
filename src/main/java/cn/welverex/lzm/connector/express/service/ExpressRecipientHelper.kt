/*
 * Gives callers a null-tolerant way to clear the routed express recipient service.
 */
package cn.welverex.lzm.connector.express.service

import cn.welverex.lzm.common.util.ARouterUtil

object ExpressRecipientHelper {

  private val impl by lazy {
    ARouterUtil.navigationService<ExpressRecipientService>()
  }

  fun clear() {
    impl?.clear()
  }

}
