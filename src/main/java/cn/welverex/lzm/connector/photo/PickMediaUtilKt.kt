/*
 * Adds helpers for picking photos and uploading images, built around PickMediaUtil and
 * OssUploader. showPhotoDialog replaces any open GetPhotoDialog with a new one. When the user
 * picks album or camera, it forwards to getPhoto on the fragment if one is given, and otherwise on
 * the activity. The three upload functions share one flow: a null or empty path list reports
 * success with an empty string straight away; otherwise OssUploader uploads the paths and reports
 * a success flag, the comma-joined URLs and the caller's filed value on the main dispatcher. The
 * last four functions copy fields between FeedBackImg and PictureBean.
 */
package cn.welverex.lzm.connector.photo

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.photo.PickMediaUtil.PictureBean

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

fun PickMediaUtil.showPhotoDialog(
    activity: FragmentActivity,
    fragment: Fragment? = null,
    maxSelectNum: Int = 3,
    selectionPicture: List<PickMediaUtil.PictureBean>? = null,
    pictureResult: PickMediaUtil.PictureResult
) {

    // Local helper that captures fragment and activity from the enclosing call. A non-null
    // fragment takes precedence, so getPhoto is called with it instead of the activity.
    fun getPhotoForAction(
        pictureAction: PickMediaUtil.PictureAction,
        maxSelectNum: Int,
        selectionPicture: List<PickMediaUtil.PictureBean>? = null,
        pictureResult: PickMediaUtil.PictureResult
    ) {
        if (fragment != null) {
            getPhoto(
                fragment, pictureAction, maxSelectNum,
                selectionPicture, pictureResult
            )
        } else {
            getPhoto(
                activity, pictureAction, maxSelectNum,
                selectionPicture, pictureResult
            )
        }
    }

    val tag = GetPhotoDialog::class.java.simpleName
    // Looks up an earlier dialog under the same tag. It is removed synchronously with
    // commitNowAllowingStateLoss, so the show call below does not stack a second copy, and
    // allowing state loss lets the removal run even after the activity has saved its state.
    val dialogWrapper = activity.supportFragmentManager.findFragmentByTag(tag)
    if (dialogWrapper is GetPhotoDialog) {
        val ft = activity.supportFragmentManager.beginTransaction()
        ft.remove(dialogWrapper)
        ft.commitNowAllowingStateLoss()
    }
    GetPhotoDialog().apply {
        itemSelectedListener = object : GetPhotoDialog.OnItemSelectedListener {
            override fun onItemSelected(item: Int) {
                // Any other item value is ignored, so pictureResult is not called in that case.
                if (item == GetPhotoDialog.OnItemSelectedListener.FROM_ALBUM || item == GetPhotoDialog.OnItemSelectedListener.FROM_CAMERA) {
                    // FROM_ALBUM maps to IMAGE_LIST and FROM_CAMERA maps to CAMERA.
                    val pictureAction =
                        if (item == GetPhotoDialog.OnItemSelectedListener.FROM_ALBUM) PickMediaUtil.PictureAction.IMAGE_LIST else PickMediaUtil.PictureAction.CAMERA
                    getPhotoForAction(
                        pictureAction,
                        maxSelectNum,
                        selectionPicture,
                        pictureResult
                    )
                }
            }
        }
    }.show(activity.supportFragmentManager, tag)
}


/**
 * Suspends until the callback-based upload reports back. The Triple holds success, the
 * comma-joined URLs (empty on failure or empty input) and filed, passed through unchanged. Each
 * resume is posted to Main through GlobalScope.
 */
suspend fun List<String>?.uploadImgAwait(
    context: Context,
    ossKey: String,
    autoKey: Boolean = true,
    filed: Any? = null,
) = suspendCoroutine<Triple<Boolean, String, Any?>> { cont ->
    if (this == null || this.isEmpty()) {
        // A null or empty list counts as success with an empty string, so callers can continue
        // without images.
        GlobalScope.launch(Main) { cont.resume(Triple(true, "", filed)) }
        return@suspendCoroutine
    }


    // Each path becomes one FileInfo that shares the same ossKey and autoKey.
    val uploadItems = mapTo(mutableListOf()) {
        FileInfo(it, ossKey, autoKey)
    }
    OssUploader.upload(
        context,
        uploadItems
    ) { compressFailed, uploadSucceeded, _, _, _, _, _, _, resUrls ->
        if (compressFailed) {
            // On compression failure the coroutine resumes with false and a tip dialog is shown.
            // return@upload skips the success branch, so cont is resumed only once.
            GlobalScope.launch(Main) { cont.resume(Triple(false, "", filed)) }
            TipManager.showDialog(
                context, context.getString(R.string.dialog_tip_title),
                context.getString(R.string.compress_failed)
            )
            return@upload
        }
        if (uploadSucceeded) {
            // For example, the result URLs a and b become "a,b".
            val imgUrls = resUrls.joinToString(",")
            GlobalScope.launch(Main) { cont.resume(Triple(true, imgUrls, filed)) }
        } else {
            GlobalScope.launch(Main) { cont.resume(Triple(false, "", filed)) }
        }
    }
}


/**
 * Callback form of uploadImgAwait that uses the activity as context. commitContent receives the
 * same three values and is always invoked on the main dispatcher.
 */
fun uploadImg(
    activity: FragmentActivity,
    ossKey: String,
    autoKey: Boolean = true,
    imgComPressPathList: List<String>?,
    filed: Any? = null,
    commitContent: (Boolean, String, Any?) -> Unit
) {

    if (imgComPressPathList == null || imgComPressPathList.isEmpty()) {
        GlobalScope.launch(Main) { commitContent.invoke(true, "", filed) }
        return
    }
    val uploadItems = imgComPressPathList.mapTo(mutableListOf()) {
        FileInfo(it, ossKey, autoKey)
    }
    OssUploader.upload(
        activity,
        uploadItems
    ) { compressFailed, uploadSucceeded, _, _, _, _, _, _, resUrls ->
        if (compressFailed) {
            GlobalScope.launch(Main) { commitContent.invoke(false, "", filed) }
            TipManager.showDialog(
                activity, activity.getString(R.string.dialog_tip_title),
                activity.getString(R.string.compress_failed)
            )
            return@upload
        }

        if (uploadSucceeded) {
            val imgUrls = resUrls.joinToString(",")
            GlobalScope.launch(Main) { commitContent.invoke(true, imgUrls, filed) }
        } else {
            GlobalScope.launch(Main) { commitContent.invoke(false, "", filed) }
        }
    }
}

/**
 * Same flow as uploadImg, but it takes any Context, which is also used to show the
 * compression-failure dialog.
 */
fun uploadImgWithContext(
    context: Context,
    ossKey: String,
    autoKey: Boolean = true,
    imgComPressPathList: List<String>?,
    filed: Any? = null,
    commitContent: (Boolean, String, Any?) -> Unit
) {
    if (imgComPressPathList == null || imgComPressPathList.isEmpty()) {
        GlobalScope.launch(Main) { commitContent.invoke(true, "", filed) }
        return
    }
    val uploadItems = imgComPressPathList.mapTo(mutableListOf()) {
        FileInfo(it, ossKey, autoKey)
    }
    OssUploader.upload(
        context,
        uploadItems
    ) { compressFailed, uploadSucceeded, _, _, _, _, _, _, resUrls ->
        if (compressFailed) {
            GlobalScope.launch(Main) { commitContent.invoke(false, "", filed) }
            TipManager.showDialog(
                context, context.getString(R.string.dialog_tip_title),
                context.getString(R.string.compress_failed)
            )
            return@upload
        }

        if (uploadSucceeded) {
            val imgUrls = resUrls.joinToString(",")
            GlobalScope.launch(Main) { commitContent.invoke(true, imgUrls, filed) }
        } else {
            GlobalScope.launch(Main) { commitContent.invoke(false, "", filed) }
        }
    }
}

fun FeedBackImg.toPictureBean(): PictureBean {
    return PictureBean(id, imgPath, compressPath, isUploaded)
}

/**
 * A null list gives null. Otherwise each item is converted in order.
 */
fun List<FeedBackImg>?.toPictureBeanList(): List<PictureBean>? {
    return this?.mapTo(mutableListOf()) { it.toPictureBean() }
}

/**
 * Inverse of toPictureBean: path fills imgPath and uploaded fills isUploaded.
 */
fun PictureBean.toFeedBackImg(): FeedBackImg {
    return FeedBackImg(id, path, compressPath, uploaded)
}

fun List<PictureBean>.toFeedBackImgList(): List<FeedBackImg> {
    return mapTo(mutableListOf()) { it.toFeedBackImg() }
}
