/*
 * Base fragment that calls the subclass's setup once its view exists, can register with EventBus,
 * and passes runtime permission results to EasyPermissions. onViewCreated clears the onDestroyView
 * flag, registers when useEvent returns true, and then calls setup. onDestroyView sets the flag
 * again and onDestroy unregisters. Each instance also gets an id, drawn lazily from a shared
 * counter.
 */
package cn.welverex.lzm.common.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import java.util.concurrent.atomic.AtomicLong

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseFragment : Fragment, EasyPermissions.PermissionCallbacks {

    /**
     * onDestroyView方法是否调用过
     */
    protected var onDestroyView = false

    constructor() : super()
    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * The id is taken on first access, so ids follow the order in which getFragmentId is first
     * called, not the order of creation.
     */
    private val fragmentId: Lazy<Long> = lazy {
        createFragmentId()
    }

    fun getFragmentId(): Long = fragmentId.value

    /**
     * A process-wide unique id, used by pager adapters as the item id of this fragment.
     */
    private fun createFragmentId(): Long = fragmentIdSeed.incrementAndGet()

    /** 初始化 */
    abstract fun setup()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is reset because the view can be created again after onDestroyView while the
        // fragment instance lives on.
        onDestroyView = false

        try {
            // If registering fails, the error is only printed and setup still runs.
            if (useEvent()) {
                EventBus.getDefault().register(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        setup()
    }

    override fun onDestroyView() {
        onDestroyView = true
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration lasts from onViewCreated until onDestroy; useEvent must return the same
        // value here as it did when registering.
        if (useEvent()) {
            EventBus.getDefault().unregister(this)
        }
    }


    /**
     * EasyPermissions calls this method once every permission for request code -1000 is granted.
     * By default it does nothing.
     */
    @AfterPermissionGranted(-1000)
    open fun requestPermissions() {
    }

    open fun useEvent(): Boolean {
        return false
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }


}

/**
 * Starts from the clock so the ids do not meet small pager positions.
 */
private val fragmentIdSeed = AtomicLong(System.currentTimeMillis())
