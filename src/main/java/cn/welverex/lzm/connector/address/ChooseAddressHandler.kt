/*
 * Delivers address-bind messages on the main looper to a ChooseAddress widget held only weakly, so
 * a queued message neither keeps the view alive nor reaches it after it is collected.
 */
package cn.welverex.lzm.connector.address

import android.os.Handler
import android.os.Looper
import android.os.Message

import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.widget.ChooseAddress

import java.lang.ref.WeakReference

class ChooseAddressHandler(chooseAddress: ChooseAddress) : Handler(Looper.getMainLooper()) {

    companion object {
        const val BIND_ADDRESS = 1
    }

    private val reference by lazy { WeakReference(chooseAddress) }

    override fun handleMessage(msg: Message) {
        reference.get()?.run {
            when (msg.what) {
                BIND_ADDRESS -> {
                    // A payload that is not an AddressInfo becomes null, which bind shows as no
                    // address.
                    bind(msg.obj as? AddressInfo)
                }
            }
        }
    }

}
