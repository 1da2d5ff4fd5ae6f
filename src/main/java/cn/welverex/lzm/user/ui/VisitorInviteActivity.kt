/*
 * Runs a visitor invitation form: on start it loads the invitation settings, then either hides the
 * form when the result's is_blank is not 1, or preselects the first floor. Name, phone, reason,
 * arrival date and floor feed the shared onSubmitEnable check, which turns the bottom button on
 * only when every field passes. Reasons and floors come from the loaded mEntity and are picked in
 * a SimpleDialog list, while selectedPosition links the chosen floor text back to its record.
 * Pressing the button builds a parameter map and submits it; on success mFinish turns the same
 * button into a close action.
 */
package cn.welverex.lzm.user.ui

import android.app.DatePickerDialog
import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.data.bean.VisitorInviteEntity
import cn.welverex.lzm.user.data.bean.VisitorInviteFloorInfo
import cn.welverex.lzm.user.dialog.SimpleDialog
import cn.welverex.lzm.user.ui.vm.UserVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import java.util.Calendar
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * ARouter resolves this path, so navigation elsewhere by that string reaches this screen.
 */
@Route(path = "/user/VisitorInviteActivity")
class VisitorInviteActivity : BaseActivity() {

    private lateinit var userVm: UserVm
    private lateinit var loadingDialog: LoadingDialog

    /**
     * Null until the load succeeds; the reason and floor pickers and the submit map all read from
     * it.
     */
    var mEntity: VisitorInviteEntity? = null
    /**
     * Index into mEntity.floors; -1 means none, and it becomes 0 once data loads even if the list
     * is empty.
     */
    var selectedPosition: Int = -1
    /**
     * Once true, the bottom button closes the screen instead of submitting again.
     */
    private var mFinish = false

    override fun setup() {
        setContentView(R.layout.user_activity_visitor_invite)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        // The old-invitation branch omits rightText, so initTitleBar hides the right-hand record
        // link.
        if (userVm.useOldGuestInvitation()) {
            initTitleBar(findViewById<QMUITopBarLayout>(R.id.titleBar), resId = R.string.visitor_invite, titlebackground = R.color.c9,  backIconRes = cn.welverex.lzm.common.R.mipmap.navigation_back_black, rightTextColor = cn.welverex.lzm.common.R.color.c1)
        } else {
            initTitleBar(findViewById<QMUITopBarLayout>(R.id.titleBar), resId = R.string.visitor_invite, titlebackground = R.color.c9, rightText = R.string.user_visitor_invite_record_title, backIconRes = cn.welverex.lzm.common.R.mipmap.navigation_back_black, rightTextColor = cn.welverex.lzm.common.R.color.c1,
                    rightClick = View.OnClickListener { ARouterUtil.navigation(this@VisitorInviteActivity, "/user/VisitorInviteRecordActivity") })
        }

        // Shown by loadVisitorInviteSubmit and closed on both success and failure.
        loadingDialog = LoadingDialog(this, "正在提交中")

        // 邀请
        setSvgImage(findViewById<ImageView>(R.id.ivMark), R.drawable.connector_svg_signed)
        // The same button serves two roles, chosen by mFinish at click time.
        findViewById<TextView>(R.id.tvBtn).setOnClickListener { if (!mFinish) onSubmitData() else finish() }

        // 姓名
        findViewById<EditText>(R.id.etName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Each keystroke reruns the whole-form check, so the button state tracks the text
            // live.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onSubmitEnable()
            }
        })

        // 手机号
        findViewById<EditText>(R.id.etPhone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // The phone watcher does the same, so an 11-character minimum is rechecked as digits
            // are typed or deleted.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onSubmitEnable()
            }
        })

        // 事由
        findViewById<TextView>(R.id.tvThingInput).setOnClickListener {
            // A null entity, null causes or an empty list all fall through to the toast; the copy
            // gives the dialog its own list.
            if (mEntity != null && mEntity?.causes != null && (mEntity?.causes?.size ?: 0) > 0) {
                val list = ArrayList(mEntity!!.causes!!)
                showListWithDialog(list) { text, _ ->
                    findViewById<TextView>(R.id.tvThingInput).text = text
                    onSubmitEnable()
                }
            } else {
                toast("无可选事由")
            }
        }

        // 日期
        findViewById<TextView>(R.id.tvTimeInput).setOnClickListener {
            val calendar = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog(this,
                    DatePickerDialog.OnDateSetListener { _, y, m, d ->
                        val month = (m + 1)
                        // Month is 0-based from the picker, so m=2, d=5 yields "y-03-05"; the
                        // padding keeps two digits for both.
                        findViewById<TextView>(R.id.tvTimeInput).text = "" + y + "-" + (if (month > 9) "" + month else "0$month") + "-" + if (d > 9) "" + d else "0$d"
                        onSubmitEnable()
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            // minDate at the current instant blocks past days, and maxDate adds 518,400,000 ms,
            // allowing today through six days ahead.
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000L
            datePickerDialog.show()
        }

        // 楼层
        findViewById<TextView>(R.id.tvFloorInput).setOnClickListener {
            // A null entity or floor list gives an empty list, so the toast shows instead of an
            // empty picker.
            val list = mEntity?.floors?.mapTo(ArrayList()) { it.fullName() } ?: ArrayList<String>()
            if (list.isEmpty()) {
                toast("无可选楼层")
            } else {
                showListWithDialog(list) { text, position ->
                    findViewById<TextView>(R.id.tvFloorInput).text = text
                    // The position, not the text, is what onSubmitData later uses to find the
                    // floor record.
                    selectedPosition = position
                    onSubmitEnable()
                }
            }
        }

        // Runs after every listener is attached, so the prefilled floor text lands in a ready
        // form.
        loadVisitorInviteData()

    }

    // Builds the title, back button and right text of the top bar and tints the status bar
    private fun initTitleBar(titleBar: QMUITopBarLayout, resId: Int, titlebackground: Int, rightText: Int? = null, backIconRes: Int, rightTextColor: Int,
                             rightClick: View.OnClickListener = View.OnClickListener { }) {
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(resId)
        titleView.visibility = View.VISIBLE
        // Half the screen width plus single-line END ellipsis keeps a long title clear of the side
        // views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(backIconRes)
        backButton.setOnClickListener { finish() }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        // Registered under left_back_icon so other code can look it up by that id.
        titleBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightTextView = QMUIAlphaTextView(this)
        rightTextView.setTextColor(ContextCompat.getColor(this, rightTextColor))
        // Without rightText the view gets empty text and GONE, leaving the bar's right side blank.
        rightTextView.text = if (rightText == null) "" else getString(rightText)
        rightTextView.visibility = if (rightText == null) View.GONE else View.VISIBLE
        rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTextView.gravity = Gravity.CENTER_VERTICAL
        rightTextView.setOnClickListener(rightClick)
        titleBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // Color lookup or the translucent call may throw; the error is printed and setup
        // continues, and light mode is still applied.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, titlebackground))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, titlebackground))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightTextView, titleBar)
    }

    // Replaces any SimpleDialog already shown with a new one listing the given items
    private fun showListWithDialog(list: List<String>, listener: (String, Int) -> Unit) {
        val tag = SimpleDialog::class.java.simpleName
        // The dialog is found by the class's simple name, and commitNow removes it at once so two
        // lists never stack.
        val oldDialog = supportFragmentManager.findFragmentByTag(tag) as? SimpleDialog
        if (oldDialog != null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.remove(oldDialog)
            transaction.commitNowAllowingStateLoss()
        }
        val dialog = SimpleDialog()
        dialog.setListener(listener)
        dialog.show(supportFragmentManager, tag, list)
    }

    private fun loadVisitorInviteData() {
        // Observed with the activity as owner; states other than Success and Failure are ignored.
        userVm.loadVisitorInviteData().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onVisitorInviteData(true, it.data, "")
                ResourceState.Failure -> onVisitorInviteData(false, null, it.message)
                else -> {
                }
            }
        })
    }

    /**
     * A failed load or null data does nothing here, leaving the form visible with no reasons or
     * floors.
     */
    private fun onVisitorInviteData(success: Boolean, data: VisitorInviteEntity?, msg: String) {
        if (success && data != null) {
            mEntity = data
            // A null entity field also differs from 1, so missing data counts as no permission.
            if (mEntity?.is_blank != 1) {
                onNotPermission()
            } else {
                selectedPosition = 0
                // An empty or null floor list falls back to a default VisitorInviteFloorInfo,
                // whose fullName fills the field.
                val entity = mEntity?.floors?.let { if (it.isEmpty()) VisitorInviteFloorInfo() else it[0] }
                        ?: VisitorInviteFloorInfo()
                findViewById<TextView>(R.id.tvFloorInput).text = entity.fullName()
            }
        }
    }

    private fun onNotPermission() {
        findViewById<ConstraintLayout>(R.id.containerInputContent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llInviteLl).visibility = View.GONE

        findViewById<LinearLayout>(R.id.llNotOpen).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvBtn).visibility = View.GONE
    }

    private fun onSubmitData() {
        val map = HashMap<String, Any>()
        map["name"] = findViewById<EditText>(R.id.etName).text.toString()
        map["phone"] = findViewById<EditText>(R.id.etPhone).text.toString()
        map["reason"] = findViewById<TextView>(R.id.tvThingInput).text.toString()
        map["arriveTime"] = findViewById<TextView>(R.id.tvTimeInput).text.toString()
        // Guards against -1 and an empty list: with no floors, 0 until 0 is empty, so the three
        // floor keys are left out.
        if (selectedPosition in 0 until (mEntity?.floors?.size ?: 0)) {
            // Each missing field falls back to 0 or an empty string rather than leaving the key
            // out.
            map["actualFloorNo"] = mEntity?.floors?.getOrNull(selectedPosition)?.actualFloorNo ?: 0
            map["buildingName"] = mEntity?.floors?.getOrNull(selectedPosition)?.buildingName ?: ""
            map["floorId"] = mEntity?.floors?.getOrNull(selectedPosition)?.floorId ?: 0
        }
        loadVisitorInviteSubmit(map)
    }

    private fun loadVisitorInviteSubmit(map: Map<String, Any>) {
        loadingDialog.show()
        userVm.loadVisitorInviteSubmit(map).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    loadingDialog.close()
                    // A missing or null flag in the response data counts as failure.
                    onVisitorInviteSubmit(it.data?.get("flag") as Boolean? ?: false, "")
                }
                ResourceState.Failure -> {
                    loadingDialog.close()
                    onVisitorInviteSubmit(false, it.message)
                }
                else -> {
                }
            }
        })
    }

    private fun onVisitorInviteSubmit(success: Boolean, msg: String) {
        // With no success and a non-empty message, nothing is shown here.
        if (success) {
            onInviteSuccess()
        } else if (msg.isEmpty()) {
            // A failed request has already shown its message.
            toast("邀请失败")
        }
    }

    /**
     * Hides the form and shows the success block; setting mFinish makes the next tap finish the
     * activity.
     */
    private fun onInviteSuccess() {
        mFinish = true
        findViewById<ConstraintLayout>(R.id.containerInputContent).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llInviteLl).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.llNotOpen).visibility = View.GONE
        findViewById<TextView>(R.id.tvBtn).text = "完成"
        // Enabled here directly, since the form fields no longer drive the button.
        findViewById<TextView>(R.id.tvBtn).isEnabled = true
    }

    fun onSubmitEnable() {
        val textViewButton = findViewById<TextView>(R.id.tvBtn)
        val nameEditable = findViewById<EditText>(R.id.etName).text
        val phoneEditable = findViewById<EditText>(R.id.etPhone).text
        val reasonEditable = findViewById<TextView>(R.id.tvThingInput).text
        val timeEditable = findViewById<TextView>(R.id.tvTimeInput).text
        val floorEditable = findViewById<TextView>(R.id.tvFloorInput).text
        // Needs at least 2 name characters and 11 phone characters plus non-empty reason, date and
        // floor; a one-letter name keeps the button disabled.
        textViewButton.isEnabled = !(nameEditable.isEmpty() || nameEditable.length < 2 || phoneEditable.isEmpty() || phoneEditable.length < 11
                || reasonEditable.isEmpty() || timeEditable.isEmpty() || floorEditable.isEmpty())
    }

}
