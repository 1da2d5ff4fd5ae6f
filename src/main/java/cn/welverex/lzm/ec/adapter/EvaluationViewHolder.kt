/*
 * Base for the evaluation list's rows: every row type must implement bind, while detach handling
 * is optional and empty by default.
 */
package cn.welverex.lzm.ec.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.data.bean.EvaluationBean

abstract class EvaluationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun onViewDetachedFromWindow(){}
    abstract fun bind(evaluationBean: EvaluationBean,position: Int)
}
