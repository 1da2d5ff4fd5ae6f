/*
 * Shows the selected address or a choose prompt, and opens the edit-address screen when tapped. On
 * attach it fetches the default address through the routed AddressService and registers a
 * ChooseAddressHandler in AddressHelper, so addresses set elsewhere reach bind on the main thread;
 * on detach it clears that slot. Every path ends in bind, which updates the stored address and the
 * visible views.
 */
package cn.welverex.lzm.connector.address.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.address.AddressHelper
import cn.welverex.lzm.connector.address.ChooseAddressHandler
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService

import com.google.gson.Gson

class ChooseAddress(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr) {

    /**
     * Resolved through ARouter on first use; when it is null, getAddress does nothing.
     */
    private val addressService: AddressService? by lazy { ARouterUtil.getARouter().navigation(AddressService::class.java) }

    /**
     * Serialized into the edit screen's launch arguments; Gson turns a null value into the text
     * null.
     */
    var addressInfo: AddressInfo? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.connector_layout_choose_address, this, true)
        isFocusable = true
        isClickable = true
        val p = dp2px(context, 15)
        setPadding(p, p, p, p)
        setBackgroundResource(R.drawable.connector_bg_choose_address)
        // Only an Activity context can start the screen for a result, and the result with request
        // code 273 returns to that activity, not to this view.
        setOnClickListener {
            if (context is Activity) {
                ARouterUtil.getARouter().build("/ts/EditAddressActivity")
                    .withString("address", Gson().toJson(addressInfo))
                    .navigation(context, 273)
            }
        }

        addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
            override fun onViewDetachedFromWindow(v: View?) {
                // Clearing the shared slot stops AddressHelper.setAddressInfo from posting to a
                // detached widget.
                AddressHelper.handler = null
            }

            override fun onViewAttachedToWindow(v: View?) {
                getAddress()
                // Each attach fetches the default address again and replaces any handler another
                // widget registered, so only the last attached widget receives setAddressInfo
                // updates.
                AddressHelper.handler = ChooseAddressHandler(this@ChooseAddress)
            }
        })
    }

    /**
     * 获取默认地址信息
     */
    private fun getAddress() {
        (context as? BaseActivity)?.let { activity ->
            addressService?.getAddressInfo()?.observe(activity, Observer {
                // Only Success and Failure are handled, so other states leave the view unchanged;
                // a success without data and a failure both bind null, which shows the prompt.
                if (it.state == ResourceState.Success) {
                    if (it.data == null) {
                        onAddressInfo(false, null, "网络异常，请重试")
                    } else {
                        onAddressInfo(true, it.data, "")
                    }
                } else if (it.state == ResourceState.Failure) {
                    onAddressInfo(false, null, "")
                }
            })
        }
    }

    /**
     * 收到默认地址信息
     *
     * @param: addressInfo 地址信息。可能为空
     */
    private fun onAddressInfo(isSuccess: Boolean, addressInfo: AddressInfo?, msg: String) {
        bind(addressInfo)
    }

    /**
     * 绑定地址数据
     */
    fun bind(addressInfo: AddressInfo?) {
        // Only an address with a non-empty user name replaces the stored one; a null or nameless
        // address changes the display but keeps the previous addressInfo, which a tap still sends
        // to the edit screen.
        if (addressInfo != null && addressInfo.userName?.isNotEmpty() == true) {
            this.addressInfo = addressInfo
        }
        // A non-empty user name shows the address group, with user text built as name, two spaces,
        // phone: name A and phone 123 give "A  123".
        if (addressInfo?.userName?.isNotEmpty() == true) {
            findViewById<Group>(R.id.groupAddress).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvChoose).visibility = View.GONE
            findViewById<TextView>(R.id.tvAddress).run {
                text = addressInfo.address
            }
            findViewById<TextView>(R.id.tvUser).run {
                text = addressInfo.userName + "  " + addressInfo.userTel
            }
        } else {
            // INVISIBLE rather than GONE keeps the group's space in the layout while the prompt
            // shows.
            findViewById<Group>(R.id.groupAddress).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tvChoose).visibility = View.VISIBLE
        }
    }
}
