package cn.welverex.lzm.user.ui

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.testing.routeFromThisApplication
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MsgCenterActivityTest {

    private fun message(id: String, kinds: Int, type: Int, content: String) = PushMessage().apply {
        this.id = id
        this.kinds = kinds
        this.type = type
        this.content = content
        title = content
        currentTime = System.currentTimeMillis()
        userId = 2
        companyId = 1
    }

    @Test
    fun unreadKindsShowADotAndAnApprovalMessageOpensTheApprovalScreen() {
        routeFromThisApplication()
        val app = RuntimeEnvironment.getApplication()
        PushServiceHelper.putMsg(message("m1", 1, 16, "李四申请加入云里汇科技有限公司"))
        PushServiceHelper.setHasNewMsg(1, true)

        ARouterUtil.navigation("/user/MsgCenterActivity")
        val centre = Robolectric.buildActivity(MsgCenterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(centre.findViewById<DotImageView>(R.id.iconSysMsg).isShow())
        assertFalse(centre.findViewById<DotImageView>(R.id.iconConsultMsg).isShow())

        centre.findViewById<View>(R.id.rlSysMsg).performClick()
        val list = Robolectric.buildActivity(MsgListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertFalse(PushServiceHelper.getHasNewMsg(1)) // opening the list reads them
        val rows = list.findViewById<RecyclerView>(R.id.rvMsg)
        waitUntil("the message row") { rows.findViewHolderForAdapterPosition(0) != null }
        assertEquals(1, rows.adapter!!.itemCount)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val next = shadowOf(app).nextStartedActivity
        assertEquals(UserAuthActivity::class.java.name, next.component!!.className)
        assertEquals(2, (next.getSerializableExtra("message") as PushMessage).userId)
    }
}
