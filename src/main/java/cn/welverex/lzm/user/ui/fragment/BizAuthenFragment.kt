/*
 * Handles an authentication step that needs one uploaded image. It sets authType to "2", binds the
 * single image slot and the submit button, and keeps submit enabled only while imgPathDefault is
 * non-empty. A main-thread EventBus subscriber clears that image when a delete event arrives, then
 * redraws the slot and rechecks the button.
 */
package cn.welverex.lzm.user.ui.fragment

import android.text.TextUtils
import android.view.View

import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R

import coil.load

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BizAuthenFragment : BaseAuthentionFragment() {

    companion object {
        fun newInstance(): BizAuthenFragment = BizAuthenFragment()
    }

    override fun getLayoutId(): Int = R.layout.user_fragment_biz_authen

    override fun initView(view: View) {
        authType = "2"
        ivAuthentionIdcardForward = view.findViewById(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = view.findViewById(R.id.rl_authention_idcard_forward)
        btnAuthentionSubmit = view.findViewById(R.id.btn_authention_submit)
        btnAuthentionSubmit!!.setOnClickListener {
            onSubmit(imgPathDefault)
        }
        updateStatus()
    }

    override fun updateStatus() {
        btnAuthentionSubmit?.apply {
            isEnabled = !TextUtils.isEmpty(imgPathDefault)
        }
    }

    override fun setForwardImg() {
        // A null or empty path shows the placeholder; otherwise Coil loads the picked file into
        // the slot.
        if (imgPathDefault.isNullOrEmpty()) {
            ivAuthentionIdcardForward!!.setImageResource(
                    R.mipmap.user_info_identify_biz_card_img)
        } else {
            ivAuthentionIdcardForward?.let { imageView ->
                imageView.load(File(imgPathDefault!!))
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteImg(message: BaseEvent<Int>?) {
        message?.let {
            // Any matching delete event clears the one image whatever its data value, because this
            // form has only the front slot.
            if (it.action != "user/viewPictureActionDeleteImg") return

            imgPathDefault = ""
            setForwardImg()
            updateStatus()
        }
    }

    override fun useEvent(): Boolean = true

}
