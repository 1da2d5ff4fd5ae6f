/*
 * Shows a push message on a centred dialog-style screen where the user can open its target or
 * close it. The companion launcher puts the message into the intent. Both setup and onNewIntent
 * read it back, keep it in mEntity and pass it to setMsgInfo, which loads the stored copy, fills
 * the views and marks it read. The Go button later reads mEntity to route to the message's target.
 */
package cn.welverex.lzm.connector.getui

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil
import org.greenrobot.eventbus.EventBus

class ForceNotifyActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.connector_activity_force_notify_dialog)
        setLayout()
        intent?.apply {
            val message =
                intent.getSerializableExtra(PUSH_MESSAGE) as PushMessage
            mEntity = message
            setMsgInfo(message)
        }
        findViewById<TextView>(R.id.tvGo).setOnClickListener {
            jump()
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
    }

    private var mEntity: PushMessage? = null

    /**
     * Runs when an existing instance receives a new intent, so the shown text and the jump target
     * are both replaced by the new message.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            val message =
                getSerializableExtra(PUSH_MESSAGE) as PushMessage
            mEntity = message
            setMsgInfo(message)
        }
    }

    private fun setMsgInfo(entity: PushMessage) {
        entity.apply {
            // The stored copy is looked up by id and currentTime. When none matches, the views
            // keep their previous text and nothing is marked read.
            val pushMessage = PushServiceHelper.findPushMessage(this.id, this.currentTime)
            if (pushMessage != null) {
                findViewById<TextView>(R.id.tvTitle).text = pushMessage.title
                findViewById<TextView>(R.id.tvContent).text = pushMessage.content
                pushMessage.isRead = true
                PushServiceHelper.putMsg(pushMessage)
                // Listeners are notified only when a stored message was found and saved as read.
                EventBus.getDefault().post(BaseEvent<Any>("getui"))
            }
        }
    }

    private fun setLayout() {
        val dialogWindow = window
        if (dialogWindow != null) {
            val parentView = dialogWindow.decorView
            // Width is set to MATCH_PARENT below, so 65dp of padding on each side leaves the
            // dialog 130dp narrower than the screen.
            parentView.setPadding(dp2px(65), 0, dp2px(65), 0)
            val lp = dialogWindow.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialogWindow.attributes = lp
            dialogWindow.setGravity(Gravity.CENTER)
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    private fun jump() {
        // With no message, nothing happens and the dialog stays open.
        mEntity?.apply {
            val bannerInfo = this.toBannerInfo()
            RouterJumpUtil.onBannerJump(this@ForceNotifyActivity, bannerInfo)
            finish()
        }
    }

    companion object {
        private const val PUSH_MESSAGE = "PushMessage"
        fun getInstance(context: Context, pushMessage: PushMessage) {
            val intent = Intent(context, ForceNotifyActivity::class.java)
            // The caller's context may not be an Activity, and starting an activity from such a
            // context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(PUSH_MESSAGE, pushMessage)
            context.startActivity(intent)
        }
    }

}
