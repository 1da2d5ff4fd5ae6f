/*
 * Submits an evaluation: once the screen reports input, it locks the submit button, shows the
 * loading dialog and uploads each pending image group in turn before committing the content.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.imageList
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SubmitClickListener(private val aty: EvaluationAty) : View.OnClickListener {

    override fun onClick(v: View) {
        val hasInput = aty.hasInput()
        if (!hasInput) {
            aty.toast("评价内容还没填写")
            return
        }
        // Disabled before any work starts so repeated taps cannot begin a second submission; this
        // listener re-enables it only when an upload fails.
        aty.findViewById<QMUIAlphaTextView>(R.id.tvSubmit).isEnabled = false
        aty.loadingDialog.show()
        aty.uploadImageJob?.cancel()
        // Main.immediate runs the coroutine at once when already on the main thread, so the views
        // can be changed inside it.
        aty.uploadImageJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            var findUpload = aty.findUploadOne()
            // Loops until findUploadOne returns null; a null imageList uploads an empty path list.
            while (findUpload != null) {
                val imageList = findUpload.imageList
                val imageStringResult = aty.uploadImage(imageList?.map { it.compressPath }
                    ?: listOf())
                // first is the success flag and second the string stored on the item, which has
                // all its images marked uploaded before the next lookup.
                if (imageStringResult.first) {
                    findUpload.imageList?.forEach { it.uploaded = true }
                    findUpload.uploadImageString = imageStringResult.second
                    findUpload = aty.findUploadOne()
                } else { // 图片上传失败
                    // On failure the loop stops, the dialog closes, the button works again and
                    // commitContent is skipped.
                    aty.loadingDialog.close()
                    aty.findViewById<QMUIAlphaTextView>(R.id.tvSubmit).isEnabled = true
                    aty.toast("图片上传失败，请重试")
                    return@launch
                }
            }
            aty.commitContent()
        }
    }
}
