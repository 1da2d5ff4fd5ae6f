/*
 * Turns an upload progress callback into the result of a suspended coroutine, a success flag
 * paired with a string. An error resumes with false and an empty string and shows a
 * compression-failed tip dialog. A finished upload resumes with true and the result URLs joined by
 * commas. Calls with finish false and no error do nothing.
 */
package cn.welverex.lzm.ec.ui

import android.content.Context
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.connector.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class EvaluationAtyUploadImgCallback(private val filed: Any?, private val context: Context,
                                              private val cont: Continuation<Pair<Boolean, String>>)
    : Function9<Boolean, Boolean, Int, Long, Long, Long, Long, Int, List<String>, Unit> {

    override fun invoke(hasError: Boolean, finish: Boolean, progress: Int, totalBytes: Long, compressedBytes: Long, totalUploadBytes: Long, uploadedBytes: Long, resultCode: Int, resUrls: List<String>) {
        if (hasError) {
            // The resume is launched on the main dispatcher, so the waiting caller continues on
            // the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                cont.resume(Pair(false, "") )
            }
            TipManager.showDialog(context, context.getString(R.string.dialog_tip_title), context.getString(R.string.compress_failed))
        } else {
            if (finish) {
                val sb = resUrls.joinToString(",")
                GlobalScope.launch(Dispatchers.Main) {
                    cont.resume(Pair(true, sb) )
                }
            }
        }
    }
}
