/*
 * Checks whether the current user may publish before opening the comment composer. tryLaunch asks
 * UgcVm for the publish permission and observes the result under the given lifecycle owner. On
 * success it shows AddCommentDialog, shows a toast, or sends the user to a verification page. The
 * shared checking flag blocks overlapping requests. params keeps the arguments of a launch that
 * the user left to verify identity.
 */
package cn.welverex.lzm.ugc.util

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.VideoInfo
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.PublishPermission
import cn.welverex.lzm.ugc.ui.dialog.AddCommentDialog
import cn.welverex.lzm.ugc.ui.vm.UgcVm

object PublishDialogLauncher {
    /**
     * Set while a permission request is in flight so repeated taps don't start another request. It
     * is cleared on Success or Failure, or when the lifecycleOwner is destroyed.
     */
    private var checking = false//是否正在请求权限
    /**
     * Holds the arguments of the last tryLaunch call whose no-permission dialog sent the user to
     * identity verification; it is set only from that dialog's positive button.
     */
    var params: LastRequestParams? = null

    /**
     * Starts an asynchronous permission check and returns at once. The dialog, toast or navigation
     * happens later inside the observer, and nothing happens while a check is already running.
     */
    fun tryLaunch(
        context: Context,
        fm: FragmentManager,
        ugcVm: UgcVm,
        lifecycleOwner: LifecycleOwner,
        contentType: PublishContentType,
        maxPictureNum: Int,
        inputPlaceHolder: String,
        commitListener: (dialog: AddCommentDialog, title: String, content: String, images: String, video: String, videoInfo: VideoInfo?) -> Unit
    ): AddCommentDialog? {
        var result: AddCommentDialog? = null
        if (!checking) {
            checking = true
            // A new lifecycle observer is added on every accepted call, so destroying the owner
            // releases the flag even if no result ever arrives.
            lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) checking = false
            })
            // Only Success and Failure end the check; any other state leaves checking set and does
            // nothing.
            ugcVm.getPublishPermission().observe(lifecycleOwner, Observer<Resource<PublishPermission>> { resource ->
                when (resource.state) {
                    ResourceState.Success -> {
                        val permission = resource.data!!
                        checking = false
                        // Any value other than 1 counts as not authenticated and falls through to
                        // the toast and the company verification page at the end.
                        if (permission.hasEnterpriseEmployee == 1) {//已认证
                            // The user is blocked only when both permits are 0. For example,
                            // content 0, video 1 and not forbidden passes this test and ends at
                            // the in-beta toast below.
                            if (permission.hasPublishContentPermit == 0
                                    && permission.hasPublishVideoPermit == 0) {//没有权限
                                val builder =
                                    AlertDialog.Builder(context, R.style.PublicBDAlertDialog)
                                        .setTitle("暂无发言权限")
                                        .setMessage("根据国家监管政策，在APP平台发表言论须进行身份认证，点击下方按钮提交认证即可")
                                        .setPositiveButton("去认证") { dialog, _ ->
                                            dialog.dismiss()
                                            EventCollectUtil.onClick(context, "ugc_go_to_auth_before_publish")
                                            // Saved before navigating away; it captures this
                                            // call's context, fragment manager, view model, owner
                                            // and listener.
                                            params = LastRequestParams(
                                                context,
                                                fm,
                                                ugcVm,
                                                lifecycleOwner,
                                                contentType,
                                                maxPictureNum,
                                                inputPlaceHolder,
                                                commitListener
                                            )
                                            ARouterUtil.navigation(context, "/user/IdentifyUnauthenActivity")
                                        }
                                builder.create().show()
                            } else {//有权限
                                // The forbidden flag is checked only after at least one permit is
                                // granted.
                                if (permission.isForbiddenUser == 1) {
                                    TipManager.showToast(context, "服务升级中，敬请期待！")
                                } else {
                                    if (permission.hasPublishContentPermit == 1) {
                                        val dialog = AddCommentDialog()
                                        val bundle = Bundle()
                                        dialog.setCommitListener(commitListener)
                                        // The composer receives its settings, including the whole
                                        // permission object, under these argument keys. The commit
                                        // listener is set on the instance instead.
                                        bundle.putSerializable("contentType", contentType)
                                        bundle.putSerializable("permission", permission)
                                        bundle.putInt("maxPictureNum", maxPictureNum)
                                        bundle.putString("inputPlaceHolder", inputPlaceHolder)
                                        dialog.arguments = bundle
                                        dialog.show(fm, "addComment")
                                    } else {
                                        TipManager.showToast(context, "功能内测中，敬请期待！")
                                    }
                                }
                            }
                        } else {
                            TipManager.showToast(context, "认证成功后才能发布")
                            ARouterUtil.navigation(context, "/user/CompanyIdentifyActivity")
                        }
                    }
                    // Failure only clears the flag, so the next tap can retry; no message is shown
                    // here.
                    ResourceState.Failure -> checking = false
                    else -> {
                    }
                }
            })
        }
        return result
    }
}
