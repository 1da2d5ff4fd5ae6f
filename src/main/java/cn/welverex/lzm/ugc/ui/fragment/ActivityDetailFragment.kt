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
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView is lateinit and only set here, so calling setData before onCreateView throws.
        return inflater.inflate(R.layout.ugc_fragment_activity_detail, container, false)
            .also { rootView = it }
    }

    fun setData(actDetail: ActDetailBean) {
        rootView.findViewById<HtmlWebView>(R.id.wv_detail).loadHtml(actDetail.content)
    }
}
