/*
 * Click handler for the title bar's call icon: when the fragment's params.rightAction is CallPhone
 * it passes ConfigUtil.getConfig(1, true) to TipManager.callPhone, and any other action does
 * nothing.
 */
package cn.welverex.lzm.web.fragment

import android.view.View

import cn.welverex.lzm.common.data.bean.WebRightBtnAction
import cn.welverex.lzm.common.util.ConfigUtil
import cn.welverex.lzm.common.util.TipManager

internal class CallPhoneClickListener(
        private val fragment: WebViewFragment)
    : View.OnClickListener {
    override fun onClick(v: View?) {

        with(fragment) {
            when (params.rightAction) {
                WebRightBtnAction.CallPhone ->
                    TipManager.callPhone(requireContext(),
                            ConfigUtil.getConfig(1, true))
                else -> {
                }
            }
        }
    }
}
