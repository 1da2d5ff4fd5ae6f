/*
 * Holds the adapter's footer wrapper, and binding does nothing because the footer view is fixed.
 */
package cn.welverex.lzm.ec.adapter

import android.view.View

import cn.welverex.lzm.ec.data.bean.EvaluationBean

class EvaluationFooterViewHolder(itemView: View) : EvaluationViewHolder(itemView) {
    override fun bind(evaluationBean: EvaluationBean, position: Int) {
        //do nothing
    }
}
