/*
 * Adds isSigned(), passing isSignedIn to the shared isSigned(Int) helper.
 */
@file:JvmName("SignDetailInfoEntityKt")

package cn.welverex.lzm.member.data.bean

import cn.welverex.lzm.member.const_.isSigned

/**
 * 是否签到
 */
fun SignDetailInfoEntity.isSigned(): Boolean {
    return isSigned(isSignedIn)
}
