/*
 * Immutable state holder that pairs a ResourceState with optional data, a message and a code. The
 * factories fix the conventions: success always uses code 0, error turns a null message into "",
 * and loading leaves the message empty and the code at -1.
 */
package cn.welverex.lzm.common.data

/**
 * Resource
 */
data class Resource<out T>(
    val state: ResourceState,
    val data: T?,
    val message: String = "",
    val code: Int = -1
) {
    companion object {
        fun <T> success(data: T?, msg: String): Resource<T> {
            return Resource(
                ResourceState.Success,
                data,
                msg,
                0
            )
        }

        fun <T> error(msg: String?, data: T?, code: Int): Resource<T> {
            return Resource(ResourceState.Failure, data, msg ?: "", code)
        }

        fun <T> loading(data: T?): Resource<T> {
            return Resource(ResourceState.Loading, data)
        }
    }
}
