package cn.welverex.lzm.common.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * 所有页面的基类，与 [cn.welverex.lzm.common.ui.fragment.BaseFragment] 对应。
 *
 * onCreate 中先按 [useEvent] 注册 EventBus，再调用 [setup]；子类在 setup() 里自己调用 setContentView。
 */
abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws on a second register or when the class has no @Subscribe methods. This
        // is caught and logged so setup() still runs.
        try {
            if (useEvent()) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setup()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEvent() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /** 初始化页面，在 onCreate 中 super.onCreate 之后调用 */
    abstract fun setup()

    /**
     * 返回 true 时在 onCreate 注册 EventBus、onDestroy 注销。两处取到的值必须相同。
     */
    open fun useEvent(): Boolean {
        return false
    }

    /**
     * 申请权限。子类重写时用自己的请求码加上 @AfterPermissionGranted，
     * 权限全部授予后 EasyPermissions 会再次调用它。
     */
    @AfterPermissionGranted(-1000)
    open fun requestPermissions() {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so the callbacks below and the annotated method are invoked.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }
}
