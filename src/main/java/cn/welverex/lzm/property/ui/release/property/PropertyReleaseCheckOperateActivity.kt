/*
 * Shows a screen where a release application is either approved, by picking an actual move-out
 * time, or refused, by choosing one of four reasons, and then submits that decision through
 * PropertyVm. The companion open launches it with a status and an application id, and initViews
 * reads both from the intent and shows only the matching view group. The chosen refusal reason is
 * kept in mSelectRefuse, which onClick writes and both getRefuseReason and the text watcher read.
 * A successful submit returns RESULT_OK with the status echoed back and then closes the screen.
 */
package cn.welverex.lzm.property.ui.release.property

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.connector.common.dialog.LzmTimePicker2Dialog
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.release.ReleaseCheckEntity
import cn.welverex.lzm.property.ui.vm.PropertyVm

import com.qmuiteam.qmui.widget.QMUITopBarLayout

class PropertyReleaseCheckOperateActivity : BaseActivity(), View.OnClickListener {
    private lateinit var propertyVm: PropertyVm
    private var mApplicationId = 0
    /**
     * A value of -1 means no reason is picked yet, and getRefuseReason turns it into an empty
     * string. Values 0 to 3 match containerRefuse1 to containerRefuse4.
     */
    private var mSelectRefuse = -1// 选择的原因
    /**
     * Holds AGREE (4) or REFUSE (5) from the intent. The default of 0 matches neither, so both
     * groups stay hidden.
     */
    private var mStatus = 0

    override fun setup() {
        // The view model is obtained before the layout is inflated, and initViews must run after
        // setContentView because it calls findViewById.
        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)

        setContentView(R.layout.activity_property_release_operate)

        initViews()
    }

    fun initViews() {
        intent?.run {
            mStatus = getIntExtra(OPERATE_STATUS, 0)
            // If either extra is missing, getIntExtra falls back to 0.
            mApplicationId = getIntExtra("applicationId", 0)
        }
        findViewById<QMUITopBarLayout>(R.id.toolBar).run {
            setTitle(if (mStatus == AGREE) "请选择实际搬出时间" else "请选择拒绝理由")
        }
        findViewById<Group>(R.id.groupAgree).visibility = if (mStatus == AGREE) View.VISIBLE else View.GONE
        findViewById<Group>(R.id.groupRefuse).visibility = if (mStatus == REFUSE) View.VISIBLE else View.GONE

        this.findViewById<TextView>(R.id.tvAgree1).run {
            // The field is pre-filled with the current time, so an approval can be sent without
            // ever opening the picker.
            text = TimeUtil.formatDataAccurateMinute(System.currentTimeMillis())
        }
        findViewById<TextView>(R.id.tvAgree1).run {
            setOnClickListener {
                // The picker writes its chosen string into tvAgree1 and enables tvAgree. On
                // submit, that text is parsed back by TimeUtil.dataForTime.
                LzmTimePicker2Dialog(this@PropertyReleaseCheckOperateActivity){
                    this@PropertyReleaseCheckOperateActivity.findViewById<TextView>(R.id.tvAgree1).text = it
                    this@PropertyReleaseCheckOperateActivity.findViewById<TextView>(R.id.tvAgree).isEnabled = true
                }.show()
            }

        }

        findViewById<TextView>(R.id.tvAgree).run {
            this.setOnClickListener {
                EventCollectUtil.onEventCount(this@PropertyReleaseCheckOperateActivity, "goods_pass_approve_confirm")
                var entity = ReleaseCheckEntity()
                entity.applicationId = mApplicationId
                entity.status = mStatus
            if (mStatus == AGREE) {
                // The move-out time comes only from the text shown in tvAgree1, so whatever that
                // view displays is what gets sent.
                entity.actualRemoveTime = TimeUtil.dataForTime(this@PropertyReleaseCheckOperateActivity.findViewById<TextView>(R.id.tvAgree1).text.toString())
            }
            loadReleaseCheckNode(entity)
        }
        }


        this.findViewById<ConstraintLayout>(R.id.containerRefuse1).setOnClickListener(this)
        this.findViewById<ConstraintLayout>(R.id.containerRefuse2).setOnClickListener(this)
        this.findViewById<ConstraintLayout>(R.id.containerRefuse3).setOnClickListener(this)
        this.findViewById<ConstraintLayout>(R.id.containerRefuse4).setOnClickListener(this)

        this.findViewById<TextView>(R.id.tvRefuse).apply {
            setOnClickListener {
                EventCollectUtil.onEventCount(this@PropertyReleaseCheckOperateActivity, "goods_pass_refuse_confirm")
                var entity = ReleaseCheckEntity()
                entity.applicationId = mApplicationId
                entity.status = mStatus
                // The remark is the fixed text of the selected preset, the trimmed custom text for
                // the fourth option, or an empty string if nothing was chosen.
                entity.remark = getRefuseReason()
                loadReleaseCheckNode(entity)
            }
        }
        // The watcher only acts while the custom reason (index 3) is selected. For example, typing
        // only spaces keeps tvRefuse disabled, and typing "x" enables it.
        findViewById<EditText>(R.id.etRefuse4).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(mSelectRefuse == 3 && s != null){
                    s.toString().isNotBlank().also {
                        findViewById<TextView>(R.id.tvRefuse).isEnabled = it
                    }
                }
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

    }

    /**
     * Each call observes a new LiveData with this activity as owner. States other than Success and
     * Failure fall through the when and do nothing.
     */
    private fun loadReleaseCheckNode(entity: ReleaseCheckEntity) {
        propertyVm.loadReleaseCheckNode(entity).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> onReleaseCheckNode(true, it.message)
                ResourceState.Failure -> onReleaseCheckNode(false, it.message)
            }
        })
    }

    /**
     * Indices 0 to 2 map to the three preset reasons, and index 3 reads the free-text field at the
     * moment of submit.
     */
    private fun getRefuseReason(): String {
        return when (mSelectRefuse) {
            0 -> "搬出物品与放行条不符"
            1 -> "未达到放行日期"
            2 -> "放行日期已过期"
            3 -> findViewById<EditText>(R.id.etRefuse4).run {
                text.toString().trim()
            }
            else -> ""
        }
    }

    /**
     * The four containers act like radio buttons: the tapped one's image is selected and the other
     * three are cleared. Picking a preset enables tvRefuse at once.
     */
    override fun onClick(v: View?) {
        v?.id?.let { id ->
            if (id == R.id.containerRefuse1) {
                findViewById<ImageView>(R.id.ivRefuse1).isSelected = true
                findViewById<ImageView>(R.id.ivRefuse2).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse3).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse4).isSelected = false

                this@PropertyReleaseCheckOperateActivity.mSelectRefuse = 0
                findViewById<TextView>(R.id.tvRefuse).isEnabled = true
            } else if (id == R.id.containerRefuse2) {
                findViewById<ImageView>(R.id.ivRefuse1).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse2).isSelected = true
                findViewById<ImageView>(R.id.ivRefuse3).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse4).isSelected = false

                this@PropertyReleaseCheckOperateActivity.mSelectRefuse = 1
                findViewById<TextView>(R.id.tvRefuse).isEnabled = true
            } else if (id == R.id.containerRefuse3) {
                findViewById<ImageView>(R.id.ivRefuse1).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse2).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse3).isSelected = true
                findViewById<ImageView>(R.id.ivRefuse4).isSelected = false

                this@PropertyReleaseCheckOperateActivity.mSelectRefuse = 2
                findViewById<TextView>(R.id.tvRefuse).isEnabled = true
            } else if (id == R.id.containerRefuse4) {
                findViewById<ImageView>(R.id.ivRefuse1).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse2).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse3).isSelected = false
                findViewById<ImageView>(R.id.ivRefuse4).isSelected = true

                this@PropertyReleaseCheckOperateActivity.mSelectRefuse = 3
                // Choosing the custom option re-checks text that is already typed, because the
                // watcher only fires when the text changes. This keeps the button state correct
                // when the user switches back to an option that already has text.
                this@PropertyReleaseCheckOperateActivity.findViewById<EditText>(R.id.etRefuse4).text.isNullOrBlank().not().also {
                    findViewById<TextView>(R.id.tvRefuse).isEnabled = it
                }

            }
        }

    }

    /**
     * Only success does anything: it sets the result and finishes. On failure the screen stays
     * open.
     */
    fun onReleaseCheckNode(success: Boolean, msg: String) {
        if (success) {
            // The status is written back into the launching intent so that the caller's
            // onActivityResult can tell an approval from a refusal.
            setResult(Activity.RESULT_OK, this.intent.putExtra(OPERATE_STATUS, mStatus))
            finish()
        }
    }

    companion object {
        const val OPERATE_STATUS = "OPERATE_STATUS"
        /**
         * These values are also what gets sent as entity.status.
         */
        const val AGREE = 4   //同意
        const val REFUSE = 5  //拒绝

        /**
         * The extras set here are the ones initViews reads, and the result comes back to the given
         * activity under requestCode.
         */
        fun open(activity: Activity, status: Int, applicationId: Int, requestCode: Int) {
            with(Intent(activity, PropertyReleaseCheckOperateActivity::class.java)) {
                putExtra(OPERATE_STATUS, status)
                putExtra("applicationId", applicationId)
                activity.startActivityForResult(this, requestCode)
            }
        }
    }
}
