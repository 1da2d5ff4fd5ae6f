/*
 * Declares optional hooks for customising the login screen. Every hook does nothing by default
 * except showBottomLogo, which returns true.
 */
package cn.welverex.lzm.connector.login

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.facade.template.IProvider

interface LoginConfig : IProvider {
    fun resetBackground(rootView: View) {

    }

    fun showBottomLogo(): Boolean = true

    fun resetRegister(context: Context, tv: TextView) {}

    fun resetForget(context: Context, tv: TextView) {}
}
