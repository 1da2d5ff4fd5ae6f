package cn.welverex.lzm.member.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipBenefitActivityTest {

    @Test
    fun showsTheLevelCardsAndTheBenefitsOfTheUsersLevel() {
        val server = startBackend()
        val screen = openByPath("/member/VipBenefitActivity", VipBenefitActivity::class.java, "VIP_LEVEL" to "L2")
        waitUntil("the level cards") { screen.findViewById<RecyclerView>(R.id.rcvIv).count() == 3 }
        // L2 (青铜会员) is the user's level and has four benefits
        waitUntil("the benefits of L2") { screen.findViewById<RecyclerView>(R.id.rcvBenefit).count() >= 4 }
        assertEquals("当前等级", screen.findViewById<TextView>(R.id.tvVipLevelTips).text.toString())
        stopBackend(server)
    }
}
