/*
 * Builds one feed adapter that chooses each Flow row's layout through item delegates registered
 * once at construction, each claiming items by infoType. Delegates that can change an item report
 * back through one shared callback, which redraws that row and then forwards the event to the
 * caller's optional listener. Items whose type code matches none of the known constants fall to a
 * last delegate that renders an empty layout.
 */
package cn.welverex.lzm.ugc.adapter.flow

import android.content.Context
import android.util.Log

import androidx.lifecycle.LifecycleOwner

import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.flow.delegate.ActivityDelegate
import cn.welverex.lzm.ugc.adapter.flow.delegate.FlowDelegate
import cn.welverex.lzm.ugc.adapter.flow.delegate.MediaTopicDelegate
import cn.welverex.lzm.ugc.adapter.flow.delegate.NewsDelegate
import cn.welverex.lzm.ugc.adapter.flow.delegate.TextTopicDelegate
import cn.welverex.lzm.ugc.dto.Flow
import cn.welverex.lzm.ugc.ui.vm.UgcVm

import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class UniversalFlowAdapter(var context: Context,
                           var showTraceInfo: Boolean,
                           var showSource: Boolean,
                           var ugcVm: UgcVm,
                           var lifecycleOwner: LifecycleOwner,
                           data: MutableList<Flow>,
                           var wrapperListener: ((flow: Flow, position: Int) -> Unit)? = null) : MultiItemTypeAdapter<Flow>(context, data) {

    /**
     * wrapperListener is read when the callback runs, so a listener assigned after construction
     * still takes effect; e.g. a delegate reports position 4, row 4 is rebound via
     * notifyItemChanged, then the caller's listener gets the same flow and 4.
     */
    init {
        // 刷新+监听函数提交
        val subWrapperListener: (flow: Flow, position: Int) -> Unit = { flow, position ->
            notifyItemChanged(position)
            wrapperListener?.invoke(flow, position)
        }

        this.addItemViewDelegate(MediaTopicDelegate(context, ugcVm, lifecycleOwner, subWrapperListener))
                .addItemViewDelegate(TextTopicDelegate(context, ugcVm, lifecycleOwner, subWrapperListener))
                .addItemViewDelegate(ActivityDelegate(context, showTraceInfo))
                .addItemViewDelegate(NewsDelegate(context, showTraceInfo, ugcVm, lifecycleOwner, subWrapperListener))
                .addItemViewDelegate(FlowDelegate(context, showTraceInfo, showSource, ugcVm, lifecycleOwner, subWrapperListener))
                .addItemViewDelegate(object : ItemViewDelegate<Flow> {
                    override fun getItemViewLayoutId(): Int {
                        return R.layout.ugc_item_flow_empty
                    }

                    override fun convert(holder: ViewHolder, t: Flow, position: Int) {
                        Log.e("UGC", "未能识别的类型码${t.infoType}")
                    }

                    override fun isForViewType(item: Flow, position: Int): Boolean {
                        // Matches only codes outside these seven constants, so any listed type
                        // never lands here; an unlisted code logs an error and shows the empty
                        // layout instead of a real row.
                        return !arrayOf(Flow.TYPE_NEWS, Flow.TYPE_SIGN_UP_ACT, Flow.TYPE_INTER_ACT, Flow.TYPE_TEXT_TOPIC, Flow.TYPE_MEDIA_TOPIC, Flow.TYPE_SECOND_HAND_TOPIC, Flow.TYPE_FLOW).contains(item.infoType)
                    }

                })
    }
}
