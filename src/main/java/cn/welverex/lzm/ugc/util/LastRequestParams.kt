/*
 * Captures every argument of a publish-dialog launch so it can be repeated later with the same
 * context, fragment manager, ViewModel, lifecycle owner, content type, picture limit, placeholder
 * and commit callback.
 */
package cn.welverex.lzm.ugc.util

import android.content.Context

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.common.util.VideoInfo
import cn.welverex.lzm.ugc.ui.dialog.AddCommentDialog
import cn.welverex.lzm.ugc.ui.vm.UgcVm

data class LastRequestParams(
    val context: Context,
    val fm: FragmentManager,
    val ugcVm: UgcVm,
    val lifecycleOwner: LifecycleOwner,
    val contentType: PublishContentType,
    val maxPictureNum: Int,
    val inputPlaceHolder: String,
    val commitListener: (dialog: AddCommentDialog, title: String, content: String, images: String, video: String, videoInfo: VideoInfo?) -> Unit
)
