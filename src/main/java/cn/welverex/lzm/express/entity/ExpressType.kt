/*
 * Equality and hash use itemType alone, so two objects with the same type name count as one
 * choice; a null name displays empty.
 */
package cn.welverex.lzm.express.entity

import java.io.Serializable

/**
 * 物品类型，选择对话框显示其 toString
 */
class ExpressType : Serializable {
    var itemType: String? = null

    override fun equals(other: Any?): Boolean = other is ExpressType && other.itemType == itemType

    override fun hashCode(): Int = itemType?.hashCode() ?: 0

    override fun toString(): String = itemType.orEmpty()
}
