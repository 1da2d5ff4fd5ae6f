package cn.welverex.lzm.connector.member.data

/**
 * 会员等级，名称与接口返回的 membershipLevel 相同
 */
enum class VipLevelEnum {
    L1, L2, L3, L4, L5, L6
}
