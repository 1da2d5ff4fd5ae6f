/*
 * Changes how the index menu is built for this app. It first lets the default helper build each
 * MenuBean, then changes the layout values for one menu group.
 */
package cn.welverex.yunlihui.menu

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.connector.menu.bean.MenuBean
import cn.welverex.lzm.connector.menu.bean.MenuGroup
import cn.welverex.lzm.connector.menu.impl.DefaultIndexMenuViewHelper
import cn.welverex.lzm.connector.menu.service.IndexVm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 个性化定制项
 */
class YlhIndexMenuViewHelper : DefaultIndexMenuViewHelper() {

    /**
     * The body runs on the Default dispatcher, so the base build and the changes both happen off
     * the main thread. The caller gets back the same MenuBean object that the base produced,
     * changed in place.
     */
    override suspend fun initMenuBean(context: Context, indexVm: IndexVm, owner: LifecycleOwner, group: MenuGroup, position: Int): MenuBean =
            withContext(Dispatchers.Default) {
                val result = super.initMenuBean(context, indexVm, owner, group, position)
                // The match is exact. Any other groupModule value, including one that differs only
                // in case, keeps the values the base set.
                when (group.groupModule) {
                // 企业圈菜单使用类型 2、每行 3 列
                    "EnterpriseGroup" -> {
                        result.viewType = 2
                        result.columnNum = 3f
                    }
                }
                return@withContext result
            }
}
