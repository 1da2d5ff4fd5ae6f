package cn.welverex.lzm.common.data

/**
 * [Resource] 的状态：Success、Failure、Loading、Error。
 *
 * A class of four constants rather than an enum: Kotlin 1.7 rejects a `when` statement over an
 * enum that leaves out entries without `else`, and the screens' `when (it.state)` blocks name only
 * the states they handle. Compare with `==` or use the constants as `when` branches.
 */
class ResourceState private constructor(val name: String) {

    override fun toString(): String = name

    companion object {
        @JvmField
        val Success = ResourceState("Success")

        @JvmField
        val Failure = ResourceState("Failure")

        @JvmField
        val Loading = ResourceState("Loading")

        @JvmField
        val Error = ResourceState("Error")
    }
}
