/*
 * Holds one audit-progress node and is Serializable so it can be serialized as a whole object.
 */
package cn.welverex.lzm.property.data.release

import java.io.Serializable

data class ReleaseNodeEntity(
    val nodeName: String,
    val nodeTime: Long,
    val realname: String,
    val remark: String,
    val status: Int,
) : Serializable {
}
