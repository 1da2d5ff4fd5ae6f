/*
 * Hosts the message-center fragment in the flContainer frame.
 */
package cn.welverex.lzm.user.ui

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.fragment.MsgCenterFragment

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 消息中心：承载 MsgCenterFragment（系统消息、商城消息、互动消息）
 */
@Route(path = "/user/MsgCenterActivity")
class MsgCenterActivity : BaseActivity() {

    override fun setup() {
        setContentView(R.layout.user_activity_msg_center)
        // After a recreation such as rotation, the fragment manager has already restored the
        // fragment. Adding one only when the container is empty avoids a second copy.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.flContainer, MsgCenterFragment())
                .commit()
        }
    }
}
