/*
 * Drives a list screen built on BaseListActivity against a local stub backend through a first
 * load, a load-more, a refresh that returns nothing and a refresh that fails. NoticeListActivity
 * supplies the views, adapter and request settings the base class asks for, and maps load outcomes
 * onto StatusLayout states. The test treats state 1 as content, 2 as empty and 3 as error. setUp
 * and tearDown start and stop the backend around each test.
 */
package cn.welverex.lzm.common.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.lang.reflect.Type

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseListActivityTest {

    data class Notice(val id: Int = 0, val title: String = "")

    /** A list screen as the modules write them: StatusLayout with content, empty and error views. */
    class NoticeListActivity : BaseListActivity<Notice>() {
        /**
         * listVm, listAdapter, refreshLayout and recyclerView are assigned in initLayout rather
         * than at construction.
         */
        override lateinit var listVm: ListVm
        override lateinit var dataList: ArrayList<Notice>
        override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
        override lateinit var refreshLayout: SmartRefreshLayout
        override lateinit var recyclerView: RecyclerView
        /**
         * Lazy, so the manager is created with the activity as its context only when first asked
         * for.
         */
        override val layoutManager: RecyclerView.LayoutManager by lazy { LinearLayoutManager(this) }
        override val extraParams: Map<String, String> = mapOf("type" to "1")
        override val url = "business/v1/notices"
        override val owner: LifecycleOwner get() = this
        override val dataType: Type = object : TypeToken<ListResponse<Notice>>() {}.type
        lateinit var statusLayout: StatusLayout

        override fun initLayout() {
            // ViewModelProviders ties the ListVm to this activity's ViewModel store.
            listVm = ViewModelProviders.of(this).get(ListVm::class.java)
            recyclerView = RecyclerView(this).apply { id = View.generateViewId() }
            val empty = TextView(this).apply { id = View.generateViewId(); text = "暂无数据" }
            val error = TextView(this).apply { id = View.generateViewId(); text = "加载失败" }
            statusLayout = StatusLayout(this).apply {
                addView(recyclerView)
                addView(empty)
                addView(error)
            }
            refreshLayout = SmartRefreshLayout(this).apply { addView(statusLayout) }
            setContentView(refreshLayout)
            // StatusLayout is told by view id which child is content, empty and error, which is
            // why each child gets a generated id. It starts in state 2, empty.
            statusLayout.setContentViewResId(recyclerView.id).setEmptyViewResId(empty.id)
                .setErrorViewResId(error.id).initWithState(2)
            listAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                    object : RecyclerView.ViewHolder(TextView(parent.context)) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as TextView).text = dataList[position].title
                }

                override fun getItemCount() = dataList.size
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            loadData(true)
        }

        override fun loading() {}

        override fun loadSuccess() {
            statusLayout.setState(if (dataList.isEmpty()) 2 else 1)
        }

        override fun loadFailed(msg: String?) {
            // A failure shows the error state only when nothing is listed, so a failed refresh
            // over existing rows keeps them visible.
            if (dataList.isEmpty()) statusLayout.setState(3)
        }
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun loadsTwoPagesThenShowsTheEmptyAndTheErrorState() {
        // Thirteen notices are served. The test expects the first load to list 10 of them and
        // load-more to bring the total to 13.
        val notices = (1..13).joinToString(",") { """{"id":$it,"title":"通知$it"}""" }
        server.put("/business/v1/notices", """{"list":[$notices]}""")
        val screen = Robolectric.buildActivity(NoticeListActivity::class.java).setup().get()

        waitUntil("page 1") { screen.dataList.size == 10 }
        assertEquals(1, screen.statusLayout.state)
        // After one page, pageNum is expected to point at page 2.
        assertEquals(2, screen.pageNum)

        screen.onLoadMore(screen.refreshLayout)
        waitUntil("page 2") { screen.dataList.size == 13 }
        assertEquals("通知13", screen.dataList.last().title)
        assert(server.log.contains("GET /business/v1/notices"))

        // An empty list on refresh is expected to clear the rows and show the empty state.
        server.put("/business/v1/notices", """{"list":[]}""")
        screen.onRefresh(screen.refreshLayout)
        waitUntil("the empty state") { screen.dataList.isEmpty() && screen.statusLayout.state == 2 }

        // A 500 reply with no rows listed leads loadFailed to show the error state.
        server.fail("/business/v1/notices", 500, "服务异常")
        screen.onRefresh(screen.refreshLayout)
        waitUntil("the error state") { screen.statusLayout.state == 3 }
    }
}
