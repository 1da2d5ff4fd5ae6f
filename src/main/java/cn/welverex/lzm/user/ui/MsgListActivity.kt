/*
 * Shows the stored push messages of one kind as a list and lets the user clear them or open what a
 * message points to. setup builds a custom top bar, reads the kind from the launching intent,
 * marks that kind as read, picks a title and calls showMsg. showMsg fetches the messages from
 * PushServiceHelper and switches the StatusLayout between the list and the empty view. The clear
 * action re-fetches, asks for confirmation, clears the kind and calls showMsg again, while item
 * taps come back through onClick, which routes by the message's kinds and type.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.MsgListAdapter

import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/MsgListActivity")
class MsgListActivity : BaseActivity(), MsgListAdapter.OnItemClickListener {
    /**
     * Rebuilt with a fresh list on every showMsg call rather than updated in place.
     */
    private var msgAdapter: MsgListAdapter? = null
    /**
     * Kind read from the intent, 0 when the extra is missing; it drives the fetch, the clear, the
     * unread flag and the title.
     */
    private var msgKinds = 0
    /**
     * Holds the list from the latest fetch; each click on clear and each showMsg replaces it.
     */
    private var pushMessages: List<PushMessage>? = null

    override fun setup() {
        setContentView(R.layout.user_activity_msg_list)
        val topBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val rightTextResId = R.string.clear_message
        val barBg: Int = R.color.c9
        val backIconResId: Int = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val rightTextColor: Int = cn.welverex.lzm.common.R.color.c1

        // Center title, hidden until a title is set for the message kind
        val centerText = TextView(this)
        centerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        centerText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerText.text = ""
        centerText.visibility = View.GONE
        // With one line and an end ellipsis, long titles are cut at half the screen, e.g. 540 px
        // on a 1080 px wide screen, so they stay between the side views.
        centerText.maxWidth = getScreenWidth(this) / 2
        centerText.ellipsize = TextUtils.TruncateAt.END
        centerText.setMaxLines(1)
        topBar.setCenterView(centerText)

        // Back button on the left
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIconResId)
        backButton.setOnClickListener(View.OnClickListener { finish() })
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // "Clear" text on the right
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, rightTextColor))
        rightText.text = getString(rightTextResId)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener(View.OnClickListener {
            // Fetches again instead of reusing the cached list, so the check matches the store at
            // the moment of the tap.
            pushMessages = PushServiceHelper.getMsgByKinds(msgKinds)
            // With no messages the tap does nothing and no dialog is shown.
            if (pushMessages!!.isNotEmpty()) {
                TipManager
                    .showDialog(
                        this, ResUtil.str(R.string.dialog_tip_title),
                        ResUtil.str(R.string.clear_message_tip),
                        DialogInterface.OnClickListener { _, _ ->
                            PushServiceHelper.clearMsgByKinds(msgKinds)
                            // Re-queries after clearing so the StatusLayout falls back to the
                            // empty view.
                            showMsg()
                        },
                        DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                    )
            }
        })
        topBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failure while coloring the bar or status bar is only printed, and setup goes on.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, barBg))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, barBg))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Outside the try, so light mode is requested even if coloring failed.
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        val topWrapper = QMUITopBarWrapper(backButton, centerText, rightText, topBar)

        // Starts in the empty state; only showMsg moves it to content when messages exist.
        findViewById<StatusLayout>(R.id.slMsgs)
            .setContentViewResId(R.id.rvMsg)
            .setEmptyViewResId(R.id.rl_no_data)
            .initWithState(StatusLayout.STATE_EMPTY)

        val intent = intent

        // Without an intent nothing is loaded, and the screen stays empty with kind 0.
        if (intent != null) {
            msgKinds = intent.getIntExtra(MSG_KINDS_KEY, 0)

            // Opening the list clears the new-message flag for this kind.
            PushServiceHelper.setHasNewMsg(msgKinds, false)

            // Only kinds 1, 2 and 4 get a title; any other value leaves the center text untouched.
            when (msgKinds) {
                1 -> topWrapper.resetCenterText(R.string.sys_msg)
                2 -> topWrapper.resetCenterText(R.string.ec_msg)
                4 -> topWrapper.resetCenterText(R.string.interaction_msg)
            }

            val rvMsg = findViewById<RecyclerView>(R.id.rvMsg)
            // The layout manager is set once here, and showMsg only swaps adapters.
            rvMsg.layoutManager = LinearLayoutManager(this)

            showMsg()
        }
    }

    private fun showMsg() {
        pushMessages = PushServiceHelper.getMsgByKinds(msgKinds)

        // Relies on getMsgByKinds returning a list, because the !! throws on null.
        if (pushMessages!!.isNotEmpty()) {
            val slMsgs = findViewById<StatusLayout>(R.id.slMsgs)
            slMsgs.state = StatusLayout.STATE_CONTENT

            // The listener is attached after the adapter is set on the RecyclerView, and before
            // any item can be tapped.
            msgAdapter = MsgListAdapter(this, pushMessages!!)
            val rvMsg = findViewById<RecyclerView>(R.id.rvMsg)
            rvMsg.adapter = msgAdapter
            msgAdapter!!.setListener(this)
        } else {
            val slMsgs = findViewById<StatusLayout>(R.id.slMsgs)
            slMsgs.state = StatusLayout.STATE_EMPTY
        }
    }


    /**
     * Routing checks kinds first, so the type 16 and 17 branches run only when kinds is neither 2
     * nor 4. For kinds 2, type 45 opens order detail with the extra type "integral", 44 opens the
     * coupon screen and any other type opens plain order detail. For example, kinds 1 with type 17
     * opens the visit screen, while kinds 2 with type 17 opens order detail.
     */
    override fun onClick(position: Int, pushMessage: PushMessage) {
        if (pushMessage == null) return
        if (pushMessage.kinds == 2) {
            Logger.d("=============type" + pushMessage.type)
            when (pushMessage.type) {
                45 -> ARouterUtil.navigation(this, "/ec/OrderDetailActivity", "orderId",
                    pushMessage.orderId, "isLunchPay", false, "type", "integral")
                44 -> ARouterUtil.navigation(this, "/ec/GetCouponActivity")
                else -> ARouterUtil.navigation(this, "/ec/OrderDetailActivity", "orderId",
                    pushMessage.orderId, "isLunchPay", false)
            }
        } else if (pushMessage.kinds == 4) {
            // Interaction messages are turned into banner info and handed to the shared banner
            // jump.
            RouterJumpUtil.onBannerJump(this, pushMessage.toBannerInfo())
        }else if(pushMessage.type == 16){
            UserAuthActivity.lunch(this,pushMessage)
        }else if(pushMessage.type == 17){
            val postcard = ARouterUtil.getARouter().build("/ts/VerifyVisitActivity")
            // The whole message is passed as a Serializable under "message".
            postcard.withSerializable("message", pushMessage)
            postcard.navigation(this)
        }
    }

    companion object {
        private const val MSG_KINDS_KEY = "msgKinds"

        /**
         * Starts this screen through the router with the kind under the same key that setup reads
         * back.
         */
        fun lunch(context: Context, msgKinds: Int) {
            val postcard = ARouterUtil.getARouter().build("/user/MsgListActivity")
            postcard.withInt(MSG_KINDS_KEY, msgKinds)
            postcard.navigation(context)
        }
    }
}
