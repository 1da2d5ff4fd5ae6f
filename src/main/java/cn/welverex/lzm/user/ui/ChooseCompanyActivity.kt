/*
 * Screen that finds companies by name and opens the join-application page for the chosen one.
 * Pressing the keyboard search action or the search button calls search, which asks UserVm and
 * passes the result to showResult. The adapter renders the companies list directly, so the list is
 * replaced in place. An event handler closes the screen when "activityFinish" arrives.
 */
package cn.welverex.lzm.user.ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.initTitleBar
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.UserVm

import com.alibaba.android.arouter.facade.annotation.Route
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加公司：按名称搜索公司，点选一家后到 ApplyJoinCompanyActivity 申请加入；申请提交后（"activityFinish"）关闭。
 */
@Route(path = "/user/ChooseCompanyActivity")
class ChooseCompanyActivity : BaseActivity() {

    private lateinit var userVm: UserVm
    /**
     * Backing list shared with companyAdapter; it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private val companies = mutableListOf<ItemCompany>()
    private lateinit var companyAdapter: CommonAdapter<ItemCompany>

    override fun setup() {
        setContentView(R.layout.user_activity_choose_company)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)

        initTitleBar(findViewById(R.id.titleBar), R.string.mine_add_company, bgColorRes = R.color.c9)

        companyAdapter = object : CommonAdapter<ItemCompany>(this, R.layout.user_item_choose_company, companies) {
            override fun convert(holder: ViewHolder, company: ItemCompany, position: Int) {
                holder.setText(R.id.tvCompanyName, company.companyName)
            }
        }
        companyAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // The position indexes companies directly; this works because the adapter renders
                // this same list.
                ApplyJoinCompanyActivity.lunch(this@ChooseCompanyActivity, companies[position])
            }

            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
        })
        val rvCompany = findViewById<RecyclerView>(R.id.rvCompany)
        rvCompany.layoutManager = LinearLayoutManager(this)
        rvCompany.adapter = companyAdapter

        val etSearch = findViewById<EditText>(R.id.etSearch)
        // Handles the IME search action or a hardware Enter key. Returning true consumes the
        // event; false lets other editor actions through.
        etSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                search(etSearch.text.toString().trim())
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.tvSearch).setOnClickListener { search(etSearch.text.toString().trim()) }
    }

    private fun search(name: String) {
        // A blank query, after trimming, only shows a hint and sends no request.
        if (name.isEmpty()) {
            toast(getString(R.string.hint_search_company))
            return
        }
        ViewUtil.closeKeyboard(findViewById<EditText>(R.id.etSearch))
        // Each search registers a new observer on the returned LiveData. Intermediate states are
        // ignored, and a failure clears the list rather than keeping old results.
        userVm.searchCompany(name).observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> showResult(it.data ?: emptyList())
                ResourceState.Failure -> showResult(emptyList())
                else -> {
                }
            }
        })
    }

    private fun showResult(list: List<ItemCompany>) {
        companies.clear()
        companies.addAll(list)
        companyAdapter.notifyDataSetChanged()
        // Exactly one of the list and the empty view is visible: an empty result hides rvCompany
        // and shows llEmpty.
        findViewById<RecyclerView>(R.id.rvCompany).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.llEmpty).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun useEvent(): Boolean = true

    /**
     * 申请提交后关闭本页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: BaseEvent<Any>) {
        // Any other action is ignored.
        if ("activityFinish" == event.action) {
            finish()
        }
    }

    companion object {
        fun lunch(context: Context) {
            ARouterUtil.navigation(context, "/user/ChooseCompanyActivity")
        }
    }
}
