/*
 * Bottom sheet with two actions for a visitor invitation: share a link to a WeChat chat, or save a
 * picture. The caller sets the save callback and passes the invitation id through the show
 * overload. The WeChat link embeds that id, and every button dismisses the sheet.
 */
package cn.welverex.lzm.user.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.util.ShareUtil
import cn.welverex.lzm.connector.webview.WebShareContent
import cn.welverex.lzm.user.R

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * 访客邀请的分享：分享给微信好友、保存图片到相册
 */
class InviteShareDialog : DialogFragment() {

    /**
     * Saving is delegated: the dialog only invokes this callback and closes. When it is null, the
     * save button just dismisses.
     */
    private var onSave: (() -> Unit)? = null
    /**
     * Stays 0 if the plain show(manager, tag) is used, and then the share link carries
     * invitationId=0.
     */
    private var invitationId = 0

    fun setOnSave(onSave: () -> Unit) {
        this.onSave = onSave
    }

    /**
     * Stores the id before showing, so the share click handler reads the right value.
     */
    fun show(manager: FragmentManager, tag: String, invitationId: Int) {
        this.invitationId = invitationId
        show(manager, tag)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_dialog_invite_share, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvShareWx).setOnClickListener {
            val content = WebShareContent().apply {
                title = getString(R.string.user_invite_share_title)
                description = getString(R.string.user_invite_share_des)
                // trimEnd drops a trailing slash from the base URL so the path joins with exactly
                // one slash, e.g. id 42 gives ".../oa/shareBlock/invitation.html?invitationId=42".
                shareUrl = UrlManager.getBaseUrl().trimEnd('/') + "/oa/shareBlock/invitation.html?invitationId=" + invitationId
                // WXSceneSession sends the share to a single chat rather than to Moments.
                scene = SendMessageToWX.Req.WXSceneSession
            }
            val shareUtil = ShareUtil()
            // Registers with WeChat before sending the share request.
            shareUtil.regToWx(requireContext())
            shareUtil.shareToWx(requireContext(), content)
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvSavePic).setOnClickListener {
            onSave?.invoke()
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full width and pins it to the bottom; this runs in onStart
        // because the dialog window exists by then.
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
