/*
 * Mutable record of one growth value and points entry, with its time and title.
 */
package cn.welverex.lzm.member.data.bean

class ExperienceIntegralSimpleEntity(
        var createdAt: Long,  //创建时间
        var experience: Int,  //成长值
        var points: Int,  //微币
        var title: String) {
}
