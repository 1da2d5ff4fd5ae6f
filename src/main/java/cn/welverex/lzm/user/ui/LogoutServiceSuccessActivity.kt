/*
 * Screen shown once the account-deletion check has passed. It displays the saved phone number and
 * leads on to the verification-code step. lunch opens it by the same route path declared in
 * @Route.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.widget.TextView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.user.R

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 注销账号：检查通过（没有未完成的业务）。下一步到验证码页 "/user/LoginServiceCodeActivity" 确认注销。
 */
@Route(path = "/user/LogoutServiceSuccessActivity")
class LogoutServiceSuccessActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.activity_logout_service_check_ok)
        initTitleBar(findViewById(R.id.tool_bar), R.string.log_out_apply)

        // The phone number is read from SpAccessor and formatted by StringUtil.showPhoneNumber
        // before it goes into the string resource.
        findViewById<TextView>(R.id.tvPhone).text =
            getString(R.string.log_out_check_ok_phone, StringUtil.showPhoneNumber(SpAccessor.getUserPhone()))
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener {
            ARouterUtil.navigation(this, "/user/LoginServiceCodeActivity")
            // Finishing right after navigating keeps this screen out of the back stack, so
            // pressing back on the code page does not return here.
            finish()
        }
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/user/LogoutServiceSuccessActivity")
        }
    }
}
