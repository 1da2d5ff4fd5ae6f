/*
 * Resumes the waiting coroutine at once with success and an empty result string.
 */
package cn.welverex.lzm.ec.ui

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class EvaluationAtyUploadImgResume(private val filed: Any?, private val cont: Continuation<Pair<Boolean, String>>) : Function0<Unit>{
    override fun invoke() {

        cont.resume(Pair(true, "") )
    }
}
