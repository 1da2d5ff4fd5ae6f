/*
 * Shared stateless factory; every call returns a new PickMediaUtil instance.
 */
package cn.welverex.lzm.ugc.ui.dialog

import cn.welverex.lzm.connector.photo.PickMediaUtil

internal object PickMediaUtilFactory : () -> PickMediaUtil {
    override fun invoke(): PickMediaUtil {
        return PickMediaUtil()
    }
}
