/*
 * Styles the login screen for this app. It sets a background color resource on the root view,
 * tints the forget and register text views with color c4, and hides the bottom logo.
 */
package cn.welverex.yunlihui.connector

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.connector.login.LoginConfig
import cn.welverex.yunlihui.R

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/login_config_impl")
class LoginConfigImpl : LoginConfig {
    override fun init(context: Context?) {

    }

    override fun resetBackground(rootView: View) {
        rootView.setBackgroundResource(R.color.color_f3f8f9)


    }

    override fun resetForget(context: Context, tv: TextView) {
        // Both text views get the same color, resolved through the given context.
        tv.setTextColor(ContextCompat.getColor(context,R.color.c4))

    }

    override fun resetRegister(context: Context, tv: TextView) {
        tv.setTextColor(ContextCompat.getColor(context,R.color.c4))
    }

    override fun showBottomLogo(): Boolean {
        return false
    }
}
