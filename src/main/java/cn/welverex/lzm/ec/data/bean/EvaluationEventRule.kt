/*
 * Holds a points rule for reviews and passes it between Android components as a Parcelable.
 * Extension functions check whether the rule applies and add up the points one review earns.
 * JvmName wrappers expose both checks to Java as plain static-style calls.
 */
package cn.welverex.lzm.ec.data.bean

import android.os.Parcel
import android.os.Parcelable

class EvaluationEventRule(
    val isEffective: Int,
    val maxPoints: Int,
    val evalTypePoints: Int,
    val textContentPoints: Int,
    val mediaContentPoints: Int
) : Parcelable {
    /**
     * Reads the five ints in the same order that writeToParcel writes them, so changing only one
     * of the two orders would swap fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(isEffective)
        parcel.writeInt(maxPoints)
        parcel.writeInt(evalTypePoints)
        parcel.writeInt(textContentPoints)
        parcel.writeInt(mediaContentPoints)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EvaluationEventRule> {
        override fun createFromParcel(parcel: Parcel): EvaluationEventRule {
            return EvaluationEventRule(parcel)
        }

        override fun newArray(size: Int): Array<EvaluationEventRule?> {
            return arrayOfNulls(size)
        }
    }

}

/**
 * 该评价规则是否有效
 */
fun EvaluationEventRule?.isValid(): Boolean {
    // A null rule, an isEffective other than 1, or a maxPoints of 0 or less all count as invalid.
    return this != null && this.isEffective == 1 && maxPoints > 0
}

/**
 * 获取一条评论的总积分
 */
fun EvaluationEventRule.getItemPoint(): Int {
    // For example, type 2, text 3 and media 5 give 10; maxPoints is not applied here.
    return evalTypePoints + textContentPoints + mediaContentPoints
}

@JvmName("getItemPointOf")
fun getItemPoint(rule: EvaluationEventRule): Int = rule.getItemPoint()

@JvmName("isValidOf")
fun isValid(rule: EvaluationEventRule?): Boolean = rule.isValid()
