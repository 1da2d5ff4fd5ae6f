/*
 * Activity reached through its ARouter path that marks its window secure and hosts
 * EntranceGuardFragment in the frame layout.
 */
package cn.welverex.lzm.entrance.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.WindowManager

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.entrance.ui.fragment.EntranceGuardFragment

/**
 * 门禁
 */
@Route(path = "/entrance/EntranceGuardActivity")
class EntranceGuardActivity: BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and screen recording and hides the content in the
        // recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }
    override fun setup() {
        setContentView(R.layout.entrance_activity_guard)
        // When the activity is recreated, the fragment manager restores the old fragment, and this
        // check prevents a second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.frameLayout) == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.frameLayout, EntranceGuardFragment())
            commit()
        }
    }
}
