package cn.welverex.lzm.connector.update

import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 版本更新检查，按类型查找实现（用户模块的 AppUpdateServiceImpl）
 */
interface AppUpdateService : IProvider {
    /**
     * @param appearType 1 启动时检查，2 手动检查
     * @param toast 已是最新版本时是否提示
     * @param type 检查的来源，如 "home"、"setting"
     */
    fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?)
}
