/*
 * Builds the evaluation list adapter for an EvaluationAty, attaches it to the activity's rvData
 * list and returns it. Photo taps go to the activity's showPhotoDialog, and ratings go to its
 * praise. The activity's integralChangeListener is passed through unchanged. The prompt view
 * becomes a centred header, and then the list gets a linear layout manager, the decoration tied to
 * llSubmit, and the adapter last.
 */
package cn.welverex.lzm.ec.ui

import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.adapter.EvaluationAdapter

/**
 * 初始化评价Adapter
 */
internal class EvaluationAtyAdapterInit(private val aty: EvaluationAty) : Function0<EvaluationAdapter> {

    override fun invoke(): EvaluationAdapter {
        val adapter = EvaluationAdapter(
            aty,
            { position, photoList, pictureResult ->
                aty.showPhotoDialog(position, photoList, pictureResult)
            },
            { position, quality ->
                if (position == 0) {
                    // Only a rating on the first item scrolls the list, and the quality value is
                    // used as the target position.
                    aty.findViewById<RecyclerView>(R.id.rvData).smoothScrollToPosition(quality)
                }
                aty.praise(quality)
            },
            aty.integralChangeListener
        )
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        adapter.addHeaderView(aty.tvPrompt, layoutParams)
        aty.findViewById<RecyclerView>(R.id.rvData).run {
            layoutManager = LinearLayoutManager(aty)
            addItemDecoration(
                EvaluationAty.EvaluationItemDecoration(
                    aty,
                    aty.findViewById<LinearLayout>(R.id.llSubmit)
                )
            )
            this.adapter = adapter
        }
        return adapter
    }

}
