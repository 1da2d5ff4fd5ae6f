/*
 * Shows a fixed-size rule dialog for one TaskEntity, with two text and image pairs and an action
 * button. show supplies the entity, which goes into the instance state as a Serializable and is
 * read back in onCreate, so it survives recreation. onStart converts it to rule info, shows a
 * toast and dismisses if that fails, and otherwise fills the views.
 */
package cn.welverex.lzm.member.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.getScreenHeight
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.TaskEntity
import cn.welverex.lzm.member.data.bean.covertRuleInfo
import cn.welverex.lzm.member.data.bean.jump
import kotlinx.android.synthetic.main.dialog_task_rule.*

/**
 * 目标：任务规则弹窗
 */
class TaskRuleDialog : DialogFragment() {
    companion object {
        private const val TASK_ENTITY_KEY = "task_entity"
        private val TAG = TaskRuleDialog::class.java.simpleName
        fun getTAG() = TAG
    }

    private var entity: TaskEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The safe cast leaves entity null if the stored value has another type, so onStart
            // takes its error path.
            entity = savedInstanceState.getSerializable(TASK_ENTITY_KEY) as? TaskEntity
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back press and outside taps do not close it, so only ivClose and tvGo dismiss.
        isCancelable = false
        return inflater.inflate(R.layout.dialog_task_rule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivClose.setOnClickListener { dismissAllowingStateLoss() }
        tvGo.setOnClickListener {
            // The jump runs with the current context before dismissal, and it is skipped when
            // entity is null.
            entity?.jump(requireContext())
            dismissAllowingStateLoss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        entity?.apply {
            outState.putSerializable(TASK_ENTITY_KEY, this)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val info = entity?.covertRuleInfo()
        if (info == null) {
            TipManager.showToast(requireContext(), "数据出错，请重试")
            dismissAllowingStateLoss()
            return
        }
        tvTitle.text = "任务规则"
        tvRule1.text = info.rule1
        tvGo.text = info.btnText
        // Each image is guarded separately, so a bad resource id is only logged and the second
        // rule still shows.
        try {
            iv1.setImageResource(info.img1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        tvRule2.text = info.rule2
        try {
            iv2.setImageResource(info.img2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        // The window is sized to 75% of screen width and 49% of screen height.
        val width = (0.75 * requireContext().getScreenWidth()).toInt()
        val height = (0.49 * requireContext().getScreenHeight()).toInt()
        dialog?.window?.setLayout(width, height)
        super.onResume()
    }

    fun show(manager: FragmentManager, tag: String?, entity: TaskEntity) {
        this.entity = entity
        super.show(manager, tag)
    }
}
