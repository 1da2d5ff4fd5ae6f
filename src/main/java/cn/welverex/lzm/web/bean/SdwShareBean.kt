/*
 * Holds share content and opens the share dialog for it. showShareDialog builds a ShareDialog from
 * the bean's fields and runs onShared only from the listener's success. The top-level
 * showShareDialogOf form only forwards to the extension, taking the bean as a parameter.
 */
package cn.welverex.lzm.web.bean

import android.content.Context

import cn.welverex.lzm.connector.common.dialog.ShareDialog
import cn.welverex.lzm.connector.common.dialog.ShareResultListener

/**
 * 闪电玩（游戏页）的分享内容
 */
class SdwShareBean {
    /**
     * true 时立即弹出分享，否则只保存，等用户点标题栏的分享
     */
    var shareflag: Boolean = false
    var title: String? = null
    var desc: String? = null
    var imgurl: String? = null
    var link: String? = null
}

/**
 * 弹出分享框，分享成功后调用 [onShared]
 */
fun SdwShareBean.showShareDialog(ctx: Context, onShared: () -> Unit) {
    // A missing description or image becomes an empty string, while the title and link are passed
    // as they are, possibly null.
    ShareDialog.Builder(ctx)
        .setTitle(title)
        .setDes(desc ?: "")
        .setImgUrl(imgurl ?: "")
        .setUrl(link)
        .setShareType(6)
        .setShareListener(object : ShareResultListener {
            override fun success() {
                onShared()
            }
        })
        .create()
        .show()
}

/**
 * 同 [SdwShareBean.showShareDialog]，bean 作参数
 */
@JvmName("showShareDialogOf")
fun showShareDialog(bean: SdwShareBean, ctx: Context, onShared: () -> Unit) {
    bean.showShareDialog(ctx, onShared)
}
