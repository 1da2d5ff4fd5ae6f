/*
 * Shows the signed-in user's parking cards as a refreshable list and handles the actions on them.
 * BaseListActivity loads the list from the url below into dataList, and the loading, success and
 * failure hooks at the end switch a StatusLayout between its views. The adapter reports card
 * clicks as "pay" or delete. Pay fetches the card details through ParkingVm, then opens the
 * payment route. Delete opens a bottom menu and then a confirmation dialog, and delCard reloads
 * the list after a successful delete. Both apply buttons first check the user's companies for a
 * default one, then open CardAddActivity or ask the user to verify a company.
 */
package cn.welverex.lzm.parking.ui

import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.common.ui.BaseListActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.ui.vm.ListVm
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.QMUIAlphaRoundButton
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.adapter.ParkingCardAdapter
import cn.welverex.lzm.parking.bean.ParkingCardInfo
import cn.welverex.lzm.parking.bean.ParkingCardListInfo
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import cn.welverex.lzm.parking.view.BottomMenu
import cn.welverex.lzm.common.dialog.ExpressDialog
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import cn.welverex.lzm.common.R as CommonR
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 停车-月卡列表
 *
 */
@Route(path = "/parking/ParkingCardListActivity")
class ParkingCardListActivity : BaseListActivity<ParkingCardListInfo>() {
    /**
     * Assigned in initLayout. It wraps dataList directly, so the adapter shows that same list.
     */
    override lateinit var listAdapter: RecyclerView.Adapter<out RecyclerView.ViewHolder>
    /**
     * Assigned in initLayout from the activity-scoped ViewModelProvider.
     */
    override lateinit var listVm: ListVm
    override lateinit var dataList: ArrayList<ParkingCardListInfo>
    /**
     * Built in initLayout after the adapter and released in onDestroy.
     */
    private lateinit var deleteMenu: BottomMenu<String>
    /**
     * Index of the card whose delete menu was opened last; the confirmation dialog reads it later
     * to find the cardId.
     */
    internal var delPosition: Int = 0//删除的数据源 position
    /**
     * Resolved on first use. The safe cast leaves it null if the route does not return a
     * UserAuthService, and then loadCompanies does not observe any companies.
     */
    internal val userAuthService: UserAuthService?
        by lazy { ARouterUtil.navigation("/user/UserAuthServiceImpl") as? UserAuthService }
    /**
     * Job that observes the company list. apply and loadCompanies cancel it before starting a new
     * check, so repeated taps do not stack observers.
     */
    private  var applyJob:Job?=null

    /**
     * Each read builds a new LinearLayoutManager.
     */
    override val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(this)

    /**
     * Looked up again on every read; the layout must already be set by initLayout.
     */
    override val recyclerView: RecyclerView
        get() = findViewById(R.id.rvCardList)

    override val refreshLayout: SmartRefreshLayout
        get() = findViewById(R.id.srlCardList)

    /**
     * The anonymous TypeToken subclass keeps the full generic type
     * ListResponse<ParkingCardListInfo>, which erasure would drop from a plain class literal.
     */
    override val dataType: Type
        get() = object : TypeToken<ListResponse<ParkingCardListInfo>>() {}.type

    /**
     * Shown while card details load for payment, and closed on Success or Failure.
     */
    internal val loadingDialog: LoadingDialog by lazy { LoadingDialog(this, "请稍候...") }
    internal val parkingVm: ParkingVm by lazy { ViewModelProviders.of(this).get(ParkingVm::class.java) }

    override val owner: LifecycleOwner
        get() = this

    override val url: String
        get() = "business/v1/park/cards"

    /**
     * No extra parameters are sent with the list request.
     */
    override val extraParams: Map<String, String>?
        get() = null

    /**
     * dataList must already hold a list when this runs, because the adapter is built from it and
     * reading an unset lateinit throws.
     */
    override fun initLayout() {
        setContentView(R.layout.parking_activity_card_list)

        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)

        // 标题
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.parking_title_my_parking_card)
        titleView.visibility = View.VISIBLE
        // Caps the title at half the screen so it does not run into the side views; on a 1080 px
        // wide screen a longer title is cut at 540 px with an ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        topBar.setCenterView(titleView)

        // 返回按钮
        val backIconView = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area for the back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backIconView.layoutParams = backParams
        backIconView.scaleType = ImageView.ScaleType.FIT_XY
        backIconView.setImageResource(CommonR.mipmap.navigation_back_black)
        backIconView.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backIconView.setPadding(backPadding, backPadding, backPadding, backPadding)
        topBar.addLeftView(backIconView, CommonR.id.left_back_icon)

        // 右侧文字（隐藏）
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightView.text = ""
        // The right text view is empty and GONE, with a no-op click listener, but it still fills
        // the right slot passed to QMUITopBarWrapper.
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener { }
        topBar.addRightView(rightView, CommonR.id.top_bar_right_text, rightParams)

        // Errors while making the bar and status bar transparent are only printed, so the screen
        // still opens.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backIconView, titleView, rightView, topBar)

        listVm = ViewModelProviders.of(this).get(ListVm::class.java)

        val rvCardList = findViewById<RecyclerView>(R.id.rvCardList)
        rvCardList.addItemDecoration(ParkingCardAdapter.ItemDecoration())

        // The callback gets a position and a type string. "pay" starts payment, and any other
        // value opens the delete menu for that position.
        listAdapter = ParkingCardAdapter(dataList) { position, type ->
            if (type == "pay") {

                loadingDialog.show()
                val cardInfo = dataList[position]
                // Every pay tap starts a new getCardInfo request and observes its result until
                // this activity is destroyed.
                parkingVm.getCardInfo(cardInfo.carPlate)
                    .observe(
                        this@ParkingCardListActivity,
                        Observer<Resource<ParkingCardInfo>> {
                            // Loading states fall into the empty branch, so the dialog stays up
                            // until a Success or Failure arrives.
                            when (it.state) {
                                ResourceState.Success -> {
                                    loadingDialog.close()
                                    // Passes the fetched card data and the plate of the tapped
                                    // list item to the payment screen.
                                    ARouterUtil.getARouter().build("/parking/PayVipCarActivity")
                                        .run {
                                            withSerializable("cardInfo", it.data)
                                            withSerializable("plate", cardInfo.carPlate)
                                        }
                                        .navigation(this)
                                }
                                ResourceState.Failure -> {
                                    loadingDialog.close()
                                }
                                else -> {
                                }
                            }
                        })

            } else {
                delPosition = position
                // Opens the menu over the root layout, using the height130 dimension.
                deleteMenu.show(
                    findViewById<View>(R.id.llRootView) as LinearLayout,
                    DisplayUtil.getResDimen(this, R.dimen.height130)
                )
            }
        }

        // Created after the adapter. That is fine because the adapter callback only touches
        // deleteMenu on a click, after initLayout has finished.
        deleteMenu = BottomMenu(this, LinearLayoutManager(this))
        // Choosing the single menu item opens a confirmation dialog; only its confirm button
        // deletes, using the card at delPosition.
        deleteMenu.setListener(object : ExpressDialog.ItemClickListener<String> {
            override fun onItemClick(item: String) {
                TipManager.showDialog(
                    this@ParkingCardListActivity,
                    "删除月卡",
                    "月卡相关信息将不再展示，您下次还可以重新添加",
                    "删除月卡",
                    DialogInterface.OnClickListener { _, _ ->
                        delCard(dataList[delPosition].cardId)
                    })

            }
        })
        val items = ArrayList<String>()
        items.add("删除月卡")
        deleteMenu.setItems(items)
        deleteMenu.setTitle("取消")

        // The recharge button and the apply button run the same company check.
        findViewById<View>(R.id.btnRecharge).setOnClickListener {
            apply()
        }
        findViewById<QMUIAlphaRoundButton>(R.id.tvApply).setOnClickListener {
            apply()
        }

        //用于缺省页的显示
        val stateLayout = findViewById<StatusLayout>(R.id.slCardList)
        // Starts in the loading view; loadSuccess and loadFailed later switch it to content, empty
        // or error.
        stateLayout.setContentViewResId(R.id.rvCardList)
            .setEmptyViewResId(R.id.rlNoData)
            .setErrorViewResId(R.id.rlLoadFailure)
            .setLoadingViewResId(R.id.rlLoading)
            .initWithState(StatusLayout.STATE_LOADING)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is fresh after coming back from the add or payment
        // screens.
        loadData(true)
    }

    /**
     * 删除月卡
     *
     * @param cardId
     */
    internal fun delCard(cardId: Int) {
        // Only Success reloads the list; failures leave the list as it was and show no message.
        parkingVm.cardDel(cardId)
            .observe(this,
                Observer<Resource<Map<String, Any>>> {
                    when (it.state) {
                        ResourceState.Success -> {
                            //删除成功后刷新列表
                            loadData(isRefresh = true)
                        }
                        else -> {

                        }
                    }
                })
    }

    private fun apply() {
        applyJob?.cancel()
        // Main.immediate runs the start of the block right away when called on the main thread, so
        // the apply button is disabled within the same click.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            findViewById<QMUIAlphaRoundButton>(R.id.tvApply).isEnabled = false
          // Suspends until loadCompanies resumes with a result; the apply button is enabled again
          // afterwards in both branches.
          if(loadCompanies()){
              CardAddActivity.lunch(this@ParkingCardListActivity)
          }else{
              TipManager.showDialog(
                  this@ParkingCardListActivity, null,
                  "必须通过公司认证才能使用",
                  "去认证",
                  DialogInterface.OnClickListener { dialog, which ->
                      dialog.dismiss()
                      ARouterUtil.navigation("/user/CompanyIdentifyActivity")
                  },
                  "取消",
                  DialogInterface.OnClickListener { dialog, which ->
                      dialog.dismiss()
                  })
          }
            findViewById<QMUIAlphaRoundButton>(R.id.tvApply).isEnabled = true
        }

    }
    /**
     * Turns the LiveData result into a suspend Boolean. It is true only when Success data has a
     * company with isDefault set. For example, [A(isDefault=false), B(isDefault=true)] gives true,
     * while an empty list, null data or Failure gives false.
     */
    internal suspend fun loadCompanies():Boolean= suspendCoroutine {continuation->
        applyJob?.cancel()
        // Runs on the main thread because LiveData.observe must be called there.
        applyJob= GlobalScope.launch(Dispatchers.Main.immediate) {
            userAuthService?.companies?.observe(this@ParkingCardListActivity, Observer {
                when(it.state){
                    ResourceState.Success->{
                        continuation.resume(it.data?.firstOrNull { it.isDefault }!=null)
                    }
                    ResourceState.Failure->{
                        continuation.resume(false)
                    }
                    else->{
                    }
                }
            })
        }
    }
    /**
     * Nothing to do here, because the StatusLayout already starts in the loading state.
     */
    override fun loading() {

    }

    /**
     * An empty list shows the no-data view and hides the recharge button; otherwise the list and
     * the button are shown.
     */
    override fun loadSuccess() {
        if (dataList.isEmpty()) {
            val button = findViewById<QMUIAlphaRoundButton>(R.id.btnRecharge)
            button.visibility = View.GONE
            val stateLayout = findViewById<StatusLayout>(R.id.slCardList)
            stateLayout.state = StatusLayout.STATE_EMPTY
        } else {
            val stateLayout = findViewById<StatusLayout>(R.id.slCardList)
            stateLayout.state = StatusLayout.STATE_CONTENT
            val button = findViewById<QMUIAlphaRoundButton>(R.id.btnRecharge)
            button.visibility = View.VISIBLE
        }
    }

    /**
     * On failure, shows the error view and hides the recharge button; msg is not displayed.
     */
    override fun loadFailed(msg: String?) {
        val stateLayout = findViewById<StatusLayout>(R.id.slCardList)
        stateLayout.state = StatusLayout.STATE_ERROR
        val button = findViewById<QMUIAlphaRoundButton>(R.id.btnRecharge)
        button.visibility = View.GONE

    }

    override fun onDestroy() {
        // Releases the bottom menu before the base class finishes destruction.
        deleteMenu.onDestory()
        super.onDestroy()
    }

}
