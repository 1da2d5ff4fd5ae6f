/*
 * A plain Dialog that keeps a reference to its LikeView; the factory function below only calls the
 * constructor.
 */
package cn.welverex.lzm.ugc.dialog

import android.app.Dialog
import android.content.Context
import cn.welverex.lzm.ugc.view.LikeView

/**
 * 点赞动画浮层, 属于一个 [LikeView]
 */
class LikeAnimatorDialog(context: Context, val likeView: LikeView) : Dialog(context)

fun likeAnimatorDialogInstance(context: Context, likeView: LikeView): LikeAnimatorDialog =
    LikeAnimatorDialog(context, likeView)
