/*
 * Hosts a single UgcIndexFragment in the flContent container and adds it only when the container
 * does not already hold one.
 */
package cn.welverex.lzm.ugc.ui

import com.alibaba.android.arouter.facade.annotation.Route

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.ui.fragment.UgcIndexFragment

@Route(path = "/discovery/UgcIndexAty")
class UgcIndexAty : BaseActivity() {
    private val ugcIndexFragment: UgcIndexFragment by lazy { UgcIndexFragment(true) }

    override fun setup() {
        setContentView(R.layout.ugc_activity_ugc_index)

        // After recreation the fragment manager restores the earlier fragment, and this check
        // stops a second copy from replacing it.
        if (supportFragmentManager.findFragmentById(R.id.flContent) !is UgcIndexFragment) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.flContent, ugcIndexFragment)
                commitAllowingStateLoss()
            }
        }
    }
}
