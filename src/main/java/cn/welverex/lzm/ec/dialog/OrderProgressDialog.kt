/*
 * Shows an order's action history as a vertical timeline in a bottom dialog. The caller passes an
 * order id and a start type through show, which stores them before the fragment is shown.
 * onViewCreated wires the StatusLayout and sets it to loading. onStart then picks one of two
 * view-model queries by start type and observes the result. onResult switches the StatusLayout to
 * error or content and rebuilds the timeline rows in llContent, with a divider between
 * neighbouring rows.
 */
package cn.welverex.lzm.ec.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.dialog.MyBottomDialog
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.OrderAction
import cn.welverex.lzm.ec.ui.vm.EcIndexVm

class OrderProgressDialog : MyBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.ec_popwindow_order_progress
    }

    /**
     * Set only by show; keeps its default of 0 if the dialog is shown through the inherited show.
     */
    private var orderId = 0
    /**
     * Scoped to this dialog and created lazily on first access, which happens in onStart.
     */
    private val ecIndexVm by lazy {
        ViewModelProviders.of(this).get(EcIndexVm::class.java)
    }

    private val inflater by lazy { LayoutInflater.from(requireContext()) }
    /**
     * onStart compares this with "integral"; any other value selects getOrderActions instead of
     * getOrderActionsBus.
     */
    private var startType = ""
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // StatusLayout states: 4 = loading
        view.findViewById<StatusLayout>(R.id.sl_order_actions)
                .setContentViewResId(R.id.al_order_actions)
                .setEmptyViewResId(R.id.rlNoData)
                .setLoadingViewResId(R.id.rlLoading)
                .setErrorViewResId(R.id.rlLoadFailure)
                .initWithState(StatusLayout.STATE_LOADING)

        // The view stays in the loading state until onResult replaces it.
        view.findViewById<StatusLayout>(R.id.sl_order_actions).setState(StatusLayout.STATE_LOADING)

        view.findViewById<ImageView>(R.id.img_back).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * The query runs from onStart, after show has set orderId and startType. States other than
     * Success and Failure are ignored, so the loading view stays.
     */
    override fun onStart() {
        super.onStart()

        if ("integral" == startType) {
            ecIndexVm.getOrderActionsBus(orderId).observe(this, Observer { res ->
                when (res.state) {
                    ResourceState.Success -> {
                        onResult(true, res.data, "")
                    }
                    ResourceState.Failure -> {
                        onResult(false, null, res.message)
                    }
                    else -> {
                    }
                }
            })
        } else {
            ecIndexVm.getOrderActions(orderId).observe(this, Observer { res ->
                when (res.state) {
                    ResourceState.Success -> {
                        onResult(true, res.data, "")
                    }
                    ResourceState.Failure -> {
                        onResult(false, null, res.message)
                    }
                    else -> {
                    }
                }
            })
        }

    }

    /**
     * A failed load and a successful load with a null or empty list both end in the error view.
     */
    private fun onResult(isSuccess: Boolean, actions: List<OrderAction>?, msg: String?) {
        // StatusLayout states: 3 = error, 1 = content
        if (!isSuccess) {
            requireView().findViewById<StatusLayout>(R.id.sl_order_actions).setState(StatusLayout.STATE_ERROR)
            return
        }

        if (actions.isNullOrEmpty()) {
            requireView().findViewById<StatusLayout>(R.id.sl_order_actions).setState(StatusLayout.STATE_ERROR)
            return
        }

        requireView().findViewById<StatusLayout>(R.id.sl_order_actions).setState(StatusLayout.STATE_CONTENT)

        // Clears rows from any earlier result so a repeated result does not append a second copy.
        requireView().findViewById<LinearLayout>(R.id.llContent).removeAllViews()
        actions.forEach {
            // Inflated with a null parent and then added to llContent.
            val view = inflater.inflate(R.layout.ec_item_order_action, null)
            val actionTv = view.findViewById<TextView>(R.id.tv_actions)
            val timeOccurTv = view.findViewById<TextView>(R.id.tv_time_occur)
            actionTv.text = it.orderStatusDesc
            timeOccurTv.text = TimeUtil.formatDate(it.occurTime)
            requireView().findViewById<LinearLayout>(R.id.llContent).addView(view)

            // 不是最后一项，则添加分隔线
            if (actions.indexOf(it) != actions.size - 1) {

                // With three actions the container ends up as row, line, row, line, row; no line
                // follows the last row.
                val lineView = inflater.inflate(R.layout.ec_item_order_action_line, null)

                // Params are set in code because a view inflated with a null parent has its root
                // layout_ attributes from XML ignored.
                val lp = LinearLayout.LayoutParams(requireContext().dp2px(1), requireContext().dp2px(37))
                lp.setMargins(requireContext().dp2px(37) /*left*/,
                        requireContext().dp2px(5)/*top*/,
                        requireContext().dp2px(0) /*right*/,
                        requireContext().dp2px(5) /*bottom*/
                )

                lineView.layoutParams = lp

                requireView().findViewById<LinearLayout>(R.id.llContent).addView(lineView)
            }
        }


    }

    /**
     * Stores the id and type before super.show, so they are in place when onStart queries the view
     * model. They are kept in plain fields rather than in fragment arguments.
     */
    fun show(manager: FragmentManager, tag: String?, orderId: Int, startOrderType: String) {
        this.orderId = orderId
        this.startType = startOrderType
        super.show(manager, tag)
    }
}
