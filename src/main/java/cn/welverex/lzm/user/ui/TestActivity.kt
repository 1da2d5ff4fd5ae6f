/*
 * Shows the `activity_test` layout, then routes at once to "/user/login" with int extra "test" set
 * to 100.
 */
package cn.welverex.lzm.user.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.user.R

class TestActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_test)
        ARouterUtil.getARouter().build("/user/login")
                .withInt("test", 100)
                .navigation(this)
    }
}
