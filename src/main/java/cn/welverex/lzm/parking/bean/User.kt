package cn.welverex.lzm.parking.bean

/**
 * @description 用户信息
 */
data class User(
    val avatar: String,                    //头像
    val gender: Int,                    //性别
    val nickname: String,                  //昵称
    val phone: String,     //手机号
    val realname: String                   //真实姓名
)
