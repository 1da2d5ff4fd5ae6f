/*
 * Forwards each login hook to the LoginConfig implementation that ARouter finds on first use. If
 * none is found, the hooks do nothing and showBottomLogo returns true.
 */
package cn.welverex.lzm.connector.login

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter

object LoginConfigUtil : LoginConfig {
    private val impl by lazy {
        ARouter.getInstance().navigation(LoginConfig::class.java)
    }

    /**
     * Left empty, so this object needs no setup before use.
     */
    override fun init(context: Context) {
    }

    override fun resetBackground(rootView: View) {
        impl?.resetBackground(rootView)
    }

    override fun showBottomLogo(): Boolean = impl?.showBottomLogo() ?: true

    override fun resetRegister(context: Context, tv: TextView) {
        impl?.resetRegister(context, tv)
    }

    override fun resetForget(context: Context, tv: TextView) {
        impl?.resetForget(context, tv)
    }
}
