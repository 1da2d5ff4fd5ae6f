/*
 * Handles an authentication step that needs both a front and a back image. It sets authType to
 * "1", binds both slots and the submit button, and enables submit only when imgPathDefault and
 * imgPathBack are both non-empty. Tapping the back slot either starts a picture pick or, once a
 * path exists, opens ViewPictureActivity with REQUEST_VIEW_CODE_BACK. A delete event carrying that
 * code clears the back image, and any other code clears the front.
 */
package cn.welverex.lzm.user.ui.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.ViewPictureActivity

import coil.load

import java.io.File

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class IdcardAuthenFragment : BaseAuthentionFragment() {

    companion object {
        fun newInstance(): IdcardAuthenFragment = IdcardAuthenFragment()
    }

    var ivAuthentionIdcardBack: ImageView? = null // 身份证背面
    var rlAuthentionIdcardBack: RelativeLayout? = null // 身份证背面上传

    override fun getLayoutId(): Int = R.layout.user_fragment_base_authention

    override fun initView(view: View) {
        authType = "1"
        ivAuthentionIdcardForward = view.findViewById(R.id.iv_authention_idcard_forward)
        rlAuthentionIdcardForward = view.findViewById(R.id.rl_authention_idcard_forward)
        ivAuthentionIdcardBack = view.findViewById(R.id.iv_authention_idcard_back)
        rlAuthentionIdcardBack = view.findViewById(R.id.rl_authention_idcard_back)
        // With an empty path this starts a pick keyed by this view's id; with a set path it opens
        // the viewer for that file instead.
        rlAuthentionIdcardBack!!.setOnClickListener {
            if (TextUtils.isEmpty(imgPathBack)) {
                getPicture(it.id)
            } else {
                ViewPictureActivity.lunch(this@IdcardAuthenFragment, imgPathBack, BaseAuthentionFragment.REQUEST_VIEW_CODE_BACK)
            }
        }
        btnAuthentionSubmit = view.findViewById(R.id.btn_authention_submit)
        btnAuthentionSubmit!!.setOnClickListener {
            onSubmit(imgPathDefault, imgPathBack)
        }
        // Draws the back slot from imgPathBack if it is already set, otherwise from the
        // placeholder.
        setBackwardImg()
        updateStatus()
    }

    override fun onReUpload() {
        super.onReUpload()
        // Resource id 0 clears the back image after the base class has done its own re-upload
        // reset.
        ivAuthentionIdcardBack?.setImageResource(0)
    }

    override fun updateStatus() {
        btnAuthentionSubmit?.apply {
            isEnabled = !TextUtils.isEmpty(imgPathDefault) && !TextUtils.isEmpty(imgPathBack)
        }
    }

    override fun setBackwardImg() {
        if (imgPathBack.isNullOrEmpty()) {
            ivAuthentionIdcardBack!!.setImageResource(R.mipmap.user_info_authention_idcard_back)
        } else {
            ivAuthentionIdcardBack?.let { imageView ->
                imageView.load(File(imgPathBack!!))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteImg(message: BaseEvent<Int>?) {
        message?.let {
            if ("user/viewPictureActionDeleteImg" != it.action) return

            // Only the back request code clears the back image; any other data value, null
            // included, clears the front. For example, data equal to REQUEST_VIEW_CODE_BACK
            // empties imgPathBack, so updateStatus then disables submit.
            if (it.data == BaseAuthentionFragment.REQUEST_VIEW_CODE_BACK) {
                imgPathBack = ""
                setBackwardImg()
            } else {
                imgPathDefault = ""
                setForwardImg()
            }
            updateStatus()
        }
    }

    override fun useEvent(): Boolean = true
}
