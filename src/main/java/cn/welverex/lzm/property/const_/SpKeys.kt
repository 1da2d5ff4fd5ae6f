package cn.welverex.lzm.property.const_

/**
 * SharedPreferences 键常量
 */
object SpKeys {

    //物品放行-钥匙-选择位置-是否第一次进入
    const val FIRST_NEW_PRO_RELEASE_ENTR: String = "first_new_pro_release_entr"

    //物品租赁 选择门头-是否第一次进入
    const val FIRST_NEW_PRO_RENT_ENTR: String = "first_new_pro_rent_entr"
}
