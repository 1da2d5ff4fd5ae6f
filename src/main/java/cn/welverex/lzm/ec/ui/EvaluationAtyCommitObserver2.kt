/*
 * Observes the evaluation commit result and closes the loading dialog in both cases. Success
 * re-enables submit, shows the returned message or a default thank-you text, and then finishes the
 * activity. Failure keeps the activity open and re-enables submit only after a 2000 ms delay.
 */
package cn.welverex.lzm.ec.ui

import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.ec.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import org.json.JSONObject

internal class EvaluationAtyCommitObserver2(private val aty: EvaluationAty) : Observer<Resource<*>> {
    override fun onChanged(it: Resource<*>?) {
        when (it!!.state) {
            ResourceState.Success -> {
                aty.loadingDialog.close()
                aty.findViewById<QMUIAlphaTextView>(R.id.tvSubmit).isEnabled = true
                var msg: String? = null
                try {
                    if (it.data != null) {
                        // The data is round-tripped through Gson into a JSONObject so that the
                        // message field can be read; any exception is printed and ignored.
                        val jsonStr = aty.gson.toJson(it.data)
                        msg = JSONObject(jsonStr).optString("message") ?: ""
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This falls back to the default text when parsing failed or no message came back.
                if (msg.isNullOrEmpty()) {
                    msg = "感谢您的评价！"
                }
                toast(aty, msg)
                aty.finish()
            }
            ResourceState.Failure -> {
                aty.loadingDialog.close()
                aty.findViewById<QMUIAlphaTextView>(R.id.tvSubmit).postDelayed({
                    aty.findViewById<QMUIAlphaTextView>(R.id.tvSubmit).isEnabled = true
                }, 2000)
            }
        }
    }
}
