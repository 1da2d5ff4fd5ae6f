/*
 * Shows the platform service screen by inflating its layout, with no other setup.
 */
package cn.welverex.lzm.pservice.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.pservice.R

class PlatformServiceActivity : BaseActivity() {
    override fun setup() {
        setContentView(R.layout.activity_platform_service)
    }
}
