/*
 * Orders evaluations by their integral under the given rule, highest first, because the operands
 * passed to compareValues are swapped.
 */
package cn.welverex.lzm.ec.ui

import cn.welverex.lzm.ec.data.bean.EvaluationBean
import cn.welverex.lzm.ec.data.bean.EvaluationEventRule
import cn.welverex.lzm.ec.data.bean.getIntegral

internal class EvaluationAtyIntegralComparator(private val rule: EvaluationEventRule) : Comparator<EvaluationBean> {
    override fun compare(o1: EvaluationBean, o2: EvaluationBean): Int {
        return compareValues(o2.getIntegral(rule), o1.getIntegral(rule))
    }
}
