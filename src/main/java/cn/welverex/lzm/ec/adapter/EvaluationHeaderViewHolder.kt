/*
 * Holds the adapter's header wrapper, and binding does nothing because the header view is fixed.
 */
package cn.welverex.lzm.ec.adapter

import android.view.View

import cn.welverex.lzm.ec.data.bean.EvaluationBean

class EvaluationHeaderViewHolder(itemView: View) : EvaluationViewHolder(itemView) {
    override fun bind(evaluationBean: EvaluationBean, position: Int) {
        //do nothing
    }
}
