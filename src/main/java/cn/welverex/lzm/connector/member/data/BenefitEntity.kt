/*
 * Immutable benefit record holding a cover image, id, name, type and description.
 */
package cn.welverex.lzm.connector.member.data

data class BenefitEntity(
    val coverImg: String,
    val interestId: Int,
    val interestName: String,
    val interestType: Int,
    val description: String
)
