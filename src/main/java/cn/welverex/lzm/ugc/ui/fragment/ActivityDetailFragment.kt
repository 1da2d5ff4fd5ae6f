/*
 * Renders an activity detail's HTML content in the web view. setData can run before or after the
 * view exists, and the detail is kept so it can be shown either way.
 */
package cn.welverex.lzm.ugc.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import cn.welverex.lzm.connector.webview.HtmlWebView
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.data.dto.ActDetailBean

class ActivityDetailFragment : Fragment() {
    private lateinit var rootView: View
    // 视图建好前到达的详情，在 onViewCreated 中显示
    private var actDetail: ActDetailBean? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is assigned here, so setData can render directly from now on instead of only
        // storing the detail.
        return inflater.inflate(R.layout.ugc_fragment_activity_detail, container, false)
            .also { rootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        actDetail?.let { setData(it) }
    }

    fun setData(actDetail: ActDetailBean) {
        this.actDetail = actDetail
        // Before onCreateView the lateinit rootView is unset, and touching it would throw, so only
        // the stored detail is kept.
        if (!::rootView.isInitialized) return
        rootView.findViewById<HtmlWebView>(R.id.wv_detail).loadHtml(actDetail.content)
    }
}
