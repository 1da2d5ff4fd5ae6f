/*
 * Describes a review tag whose equality and hash ignore usageNum, so the count can change without
 * breaking set or map lookups.
 */
package cn.welverex.lzm.ec.data.bean

data class EvaluationTagEntity(
    val tagId: Int,
    val tagType: Int,
    val tagName: String,
    var usageNum: Int = 0 // 标签被使用的次数
) {
    /**
     * Two tags are equal only when tagId, tagType and tagName all match.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        } else if (other !is EvaluationTagEntity) {
            return false
        } else {
            return if (tagId != other.tagId) {
                false
            } else if (tagType != other.tagType) {
                false
            } else tagName == other.tagName
        }
    }

    /**
     * Hashes the same three fields that equals compares, which keeps equal tags at equal hashes.
     */
    override fun hashCode(): Int {
        var result = tagId
        result = 31 * result + tagType
        result = 31 * result + tagName.hashCode()
        return result
    }
}
