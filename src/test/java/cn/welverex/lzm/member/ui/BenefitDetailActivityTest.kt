/*
 * Tests the benefit detail screen against the stub backend, opened by path with a benefit_Id
 * extra. A claim posts an order for that benefit. On success the detail finishes and
 * BenefitReceiveActivity shows the code, which its copy button puts on the clipboard. When the
 * stub fails the claim with code 60105, the detail stays open and shows VipErrorTipsDialog.
 */
package cn.welverex.lzm.member.ui

import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.ui.dialog.VipErrorTipsDialog
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BenefitDetailActivityTest {

    @Test
    fun aClaimOpensTheCodeScreenAndTheCodeCanBeCopied() {
        val server = startBackend()
        val detail = openByPath("/member/BenefitDetailActivity", BenefitDetailActivity::class.java, "benefit_Id" to 1)
        val claim = detail.findViewById<TextView>(R.id.tvReceive)
        // The claim is pressed only after the benefit name is shown, so the claim is made for a
        // loaded benefit.
        waitUntil("the benefit") { detail.findViewById<TextView>(R.id.tvBenefitName).text.isNotEmpty() }
        claim.performClick()
        waitUntil("the claim") { server.log.contains("POST /business/v1/ops/interests/1/orders") && detail.isFinishing }
        // next also checks that the started activity is BenefitReceiveActivity before it builds
        // it.
        val received = next(BenefitReceiveActivity::class.java)
        assertEquals("QY1-9002", received.findViewById<TextView>(R.id.tvCodeValue).text.toString())
        received.findViewById<TextView>(R.id.tvCopy).performClick()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("QY1-9002", clipboard.primaryClip!!.getItemAt(0).text.toString())
        stopBackend(server)
    }

    @Test
    fun code60105ShowsTheLevelTooLowDialog() {
        val server = startBackend()
        // Business error 60105 on the claim endpoint for benefit 2 is the case in which the dialog
        // is expected.
        server.fail("/business/v1/ops/interests/2/orders", 60105, "您的会员等级暂不能领取该权益")
        val detail = openByPath("/member/BenefitDetailActivity", BenefitDetailActivity::class.java, "benefit_Id" to 2)
        val claim = detail.findViewById<TextView>(R.id.tvReceive)
        waitUntil("the benefit") { detail.findViewById<TextView>(R.id.tvBenefitName).text.isNotEmpty() }
        claim.performClick()
        waitUntil("the refusal") { ShadowDialog.getLatestDialog() is VipErrorTipsDialog }
        assertTrue(!detail.isFinishing)
        stopBackend(server)
    }
}
