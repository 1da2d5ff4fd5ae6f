/*
 * Shows the first item of an entrance Indiana list from MemberVm in an embedded RecyclerView. The
 * view starts hidden and becomes visible only after a successful, non-empty result. initData
 * starts the load and observes it for the owner's lifecycle, and each result builds a new
 * IndianaIndexAdapter after destroying the previous one. The host forwards resume, pause and
 * destroy so the adapter follows the page, and resume also reloads. The more link logs a click
 * event and routes to the Indiana index screen.
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.indiana.IndianaIndexAdapter
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.getAwardStatus
import cn.welverex.lzm.member.ui.vm.MemberVm
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 首页夺宝模块的每一个item
 */
class MallIndexIndianaView(context: Context,attr:AttributeSet) : ConstraintLayout(context,attr) {

    private var adapter: IndianaIndexAdapter?=null

    init {
        // The view stays hidden until initData gets data, so a failed or empty load leaves no
        // blank block.
        visibility = View.GONE
        layoutParams =ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dp10=context.dp2px(10)
        setPadding(dp10,0,dp10,0)
        LayoutInflater.from(context).inflate(R.layout.layout_mall_index_indiana,this,true)
        findViewById<QMUIAlphaTextView>(R.id.tvIndianaMore).setOnClickListener {
            EventCollectUtil.onEventCount(context,"indiana_more_click")
            ARouterUtil.navigation(context,"/member/IndianaIndexActivity")
        }
    }

    fun initData(owner: LifecycleOwner , memberVm: MemberVm){
        //夺宝信息加载
        memberVm.loadVipIndianaList(pageSize = 1, isEntrance = 1)
            .observe( owner, Observer {
                // Any state other than Failure or Success leaves visibility as it is, so a reload
                // keeps the previous content on screen.
                if(it.state == ResourceState.Failure){
                    visibility = View.GONE
                }else if(it.state == ResourceState.Success) {
                    if(it.data?.list==null||it.data?.list?.isEmpty()==true){
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        val bean = it.data?.list!!.first()
                        val list = listOf(bean)
                        // The status is recomputed before the adapter is built.
                        bean.status =bean.getAwardStatus()
                        // Only an item whose recomputed status is WAIT_FOR_END gets an adapter
                        // built with needTimer set.
                        val needTimer=bean.status==IndianaIndexBean.WAIT_FOR_END
                        // Every emission, including those from resume's reload, replaces the
                        // adapter, so the old one is destroyed first.
                        adapter?.destroy()
                        adapter = IndianaIndexAdapter(context,list,needTimer, true, true)
                        findViewById<RecyclerView>(R.id.rvIndiana).layoutManager = LinearLayoutManager(context)
                        findViewById<RecyclerView>(R.id.rvIndiana).adapter = adapter
                    }
                }
            })
    }

    fun customRecyclerView(block:RecyclerView.()->Unit){
        block.invoke(findViewById<RecyclerView>(R.id.rvIndiana))
    }

    fun resume(owner: LifecycleOwner , memberVm: MemberVm){
        adapter?.resume()
        // Resumes the current adapter, then reloads, and the reload's result replaces that
        // adapter.
        initData(owner,memberVm)
    }

    fun pause(){
        adapter?.pause()
    }

    fun destroy(){
        adapter?.destroy()
    }

}
