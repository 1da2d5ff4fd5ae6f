/*
 * Reads the PushMessage extra, shows its content, then queries the visit status by recordId. It
 * then shows either the agree and refuse buttons or a status text. A button press submits the new
 * status and, on success, shows it locally without querying again. The buttons stay hidden until a
 * waiting status arrives.
 */
package cn.welverex.lzm.ts.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.ui.vm.VisitorVm
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 访客到访确认：由消息列表的访客消息（type 17）打开，extra "message" 为该 PushMessage。
 * 打开时按 recordId 查询到访状态；待确认时可同意或拒绝到访，结果提交后显示最终状态。
 */
@Route(path = "/ts/VerifyVisitActivity")
class VerifyVisitActivity : BaseActivity() {

    companion object {
        /**
         * The opener must use this extra key for the serialized PushMessage.
         */
        private const val MESSAGE_KEY = "message"

        /** 到访状态：0 待确认，1 已同意，2 已拒绝 */
        const val STATUS_WAIT = 0
        const val STATUS_AGREE = 1
        const val STATUS_REFUSE = 2
    }

    private lateinit var visitorVm: VisitorVm
    private var message: PushMessage? = null

    private val tvStatus by lazy { findViewById<TextView>(R.id.tvStatus) }
    private val llBtnArea by lazy { findViewById<View>(R.id.llBtnArea) }

    override fun setup() {
        setContentView(R.layout.ts_activity_verify_visit)
        initTitleBar(findViewById(R.id.titleBar), R.string.ts_title_verify_visit)

        visitorVm = ViewModelProviders.of(this).get(VisitorVm::class.java)
        // A missing extra, or one of another type, leaves message null.
        message = intent?.getSerializableExtra(MESSAGE_KEY) as? PushMessage
        findViewById<TextView>(R.id.tvContent).text = message?.content
        llBtnArea.visibility = View.GONE
        findViewById<View>(R.id.tvConfirm).setOnClickListener { changeStatus(STATUS_AGREE) }
        findViewById<View>(R.id.tvRefuse).setOnClickListener { changeStatus(STATUS_REFUSE) }

        // A null or zero recordId skips the query and shows the unknown status, so the buttons
        // never appear.
        val recordId = message?.recordId ?: 0
        if (recordId == 0) {
            showStatus(-1)
            return
        }
        // Loading and any other state change nothing, so the buttons stay hidden while the query
        // runs.
        visitorVm.getVisitStatus(recordId).observe(this, Observer { res ->
            when (res.state) {
                // The status is read from the data map as any Number type and truncated to Int; a
                // missing or non-numeric value maps to -1.
                ResourceState.Success -> showStatus((res.data?.get("status") as? Number)?.toInt() ?: -1)
                ResourceState.Failure -> showStatus(-1)
                else -> {}
            }
        })
    }

    /** 待确认时显示同意/拒绝按钮，否则显示状态文字 */
    private fun showStatus(status: Int) {
        if (status == STATUS_WAIT) {
            llBtnArea.visibility = View.VISIBLE
            tvStatus.visibility = View.GONE
            return
        }
        llBtnArea.visibility = View.GONE
        tvStatus.visibility = View.VISIBLE
        // Any status other than 1 or 2, such as -1, shows the unknown text.
        tvStatus.setText(
            when (status) {
                STATUS_AGREE -> R.string.ts_visit_agreed
                STATUS_REFUSE -> R.string.ts_visit_refused
                else -> R.string.ts_visit_status_unknown
            }
        )
    }

    private fun changeStatus(status: Int) {
        // Without a recordId the press does nothing.
        val recordId = message?.recordId ?: return
        visitorVm.changeVisitStatus(recordId, status).observe(this, Observer { res ->
            when (res.state) {
                // Shows the submitted status without fetching it again.
                ResourceState.Success -> showStatus(status)
                // 失败时按钮保留，可以再试
                ResourceState.Failure -> TipManager.showToast(this, res.message.ifEmpty { getString(R.string.ts_visit_change_failed) })
                else -> {}
            }
        })
    }
}
