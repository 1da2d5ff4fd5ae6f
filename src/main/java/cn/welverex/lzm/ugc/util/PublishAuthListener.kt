/*
 * Receives the authentication result and, on success, replays the launch stored in
 * PublishDialogLauncher.params; the stored arguments are cleared either way.
 */
package cn.welverex.lzm.ugc.util

import com.alibaba.android.arouter.facade.annotation.Route

import android.content.Context

import cn.welverex.lzm.connector.user.OnUserAuthListener

@Route(path = "/discovery/UserAuthListener")
class PublishAuthListener : OnUserAuthListener {
    override fun onAuth(success: Boolean) {
        if (success) {
            PublishDialogLauncher.params?.let {
                PublishDialogLauncher.tryLaunch(
                    it.context, it.fm, it.ugcVm, it.lifecycleOwner, it.contentType, it.maxPictureNum, it.inputPlaceHolder,
                    it.commitListener
                )
                // Clearing after the relaunch stops a later successful auth from replaying it
                // again.
                PublishDialogLauncher.params = null
            }
        } else {
            PublishDialogLauncher.params = null
        }
    }

    override fun init(context: Context) {

    }
}
