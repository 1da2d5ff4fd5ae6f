/*
 * Shows a four-column grid of property service menus loaded through PropertyVm, under a custom top
 * bar that setup builds before it calls initViews. initViews starts the menu load, builds the
 * adapter over the mPropertyMenuEntityList field and wires item clicks. When the load finishes,
 * onSigePropertyMenus refills that same list and may append two fixed entries if a feature flag
 * allows. Tapping an entry with jumpType 1510 or 1515 clears its stored "new" flag. It then opens
 * the rent or release screen, or first checks the user's companies through getCompanyIdentity and
 * offers a certification dialog when none has status 2. Every other entry opens the repair screen.
 */
package cn.welverex.lzm.property.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.PropertyMenuEntity
import cn.welverex.lzm.property.ui.release.user.ReleaseApplyActivity
import cn.welverex.lzm.property.ui.rent.RentGoodsListActivity
import cn.welverex.lzm.property.ui.vm.PropertyVm

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest

import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_property_service.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/property/PropertyServiceActivity")
class PropertyServiceActivity : BaseActivity() {

    /**
     * The adapter reads this exact list instance, so it is only ever cleared and refilled in
     * place; replacing it would leave the adapter showing the old list.
     */
    private val mPropertyMenuEntityList: MutableList<PropertyMenuEntity> = ArrayList()
    private lateinit var mMenuEntityCommonAdapter: CommonAdapter<PropertyMenuEntity>
    private lateinit var propertyVm: PropertyVm
    private lateinit var userAuthService: UserAuthService

    /**
     * Set only by onCertification and never reset. Once any company has status 2, later taps for
     * the rent or release entries skip the company lookup for the rest of this activity's life.
     */
    private var isCertification = false
    /**
     * Both flags mirror stored booleans that default to true. A "new" badge therefore shows on the
     * matching entry until it is first tapped.
     */
    private var isNewProRentEntr: Boolean = false
    private var isNewProReleaseEntr: Boolean = false

    /**
     * Resolved on first access, which happens in onSigePropertyMenus. If the routed object is not
     * a HostHelper, error() throws an IllegalStateException and the screen fails.
     */
    private val featureConfigService: FeatureConfigService by lazy {
        ARouterUtil.navigation("/host/IndexMenuViewHolderFactory").let {
            if (it is HostHelper) return@let it
            else error("没有找到${HostHelper::class.java.simpleName}的实现类")
        }.featureConfigService()
    }

    override fun setup() {
        setContentView(R.layout.activity_property_service)
        propertyVm = ViewModelProviders.of(this).get(PropertyVm::class.java)
        // The unchecked cast throws if the route yields nothing or an object of another type.
        userAuthService = ARouterUtil.navigation("/user/UserAuthServiceImpl") as UserAuthService

        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_property_service)
        titleView.visibility = View.VISIBLE
        // Caps the centred title at half the screen, for example 540 px on a 1080 px wide screen,
        // and ends longer text with an ellipsis.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40 dp square with 10 dp padding on each side leaves a 20 dp area for the back icon.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener { finish() }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        // Hidden right-side text with no action
        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = ""
        rightText.visibility = View.GONE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener { }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // A failed colour lookup is caught and printed here. Setup then goes on, and the light
        // status bar mode below is still applied.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)
        initViews()
    }

    fun initViews() {
        // Hidden again in onSigePropertyMenus, which runs on Success and on Failure.
        progressBar.show()
        // Only Success and Failure are handled, so any other state leaves the progress bar
        // showing.
        propertyVm.loadPropertyMenus().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // The server payload is untyped, so "menus" is serialized back to JSON and
                    // parsed as a typed list; missing menus parse as null and count as none. This
                    // local shadows the field; onSigePropertyMenus copies it into the field the
                    // adapter reads.
                    val mPropertyMenuEntityList = gson.fromJson<List<PropertyMenuEntity>>(
                        gson.toJson(it.data?.get("menus")),
                        object : TypeToken<List<PropertyMenuEntity>>() {

                        }.type
                    )
                    onSigePropertyMenus(true, mPropertyMenuEntityList ?: emptyList(), it.message)
                }
                ResourceState.Failure -> {
                    onSigePropertyMenus(false, emptyList(), it.message)
                }
            }
        })
        isNewProRentEntr = SpAccessor.getBool("first_new_pro_rent_entr", true)
        isNewProReleaseEntr = SpAccessor.getBool("first_new_pro_release_entr", true)
        // Must be assigned before onSigePropertyMenus runs, because that method calls
        // notifyDataSetChanged on it.
        mMenuEntityCommonAdapter =
            object : CommonAdapter<PropertyMenuEntity>(this, R.layout.item_property_feed_back_type, mPropertyMenuEntityList) {

                override fun convert(holder: ViewHolder, entity: PropertyMenuEntity, position: Int) {
                    holder.setText(R.id.property_feed_back_type_tv, entity.title)
                    val imageView = holder.getView<ImageView>(R.id.property_feed_back_type_iv)

                    // An entry with an empty icon falls back to the mipmap named
                    // lzm_home_repair_notice. A name that matches no resource gives
                    // getIdentifier's result of 0.
                    val identifier =
                        mContext.resources.getIdentifier(if (TextUtils.isEmpty(entity.icon)) "lzm_home_repair_notice" else entity.icon, "mipmap", mContext.packageName)

                    val imageLoader: ImageLoader = Coil.imageLoader(imageView.context)
                    // The remote iconUrl is tried first. The local mipmap found above is only the
                    // error image shown when that load fails.
                    val request = ImageRequest.Builder(imageView.context).data(entity.iconUrl).target(imageView)
                    request.error(identifier)
                    imageLoader.enqueue(request.build())

                    // Only jumpTypes 1510 and 1515 can show the badge, each tied to its own stored
                    // flag. The badge is hidden explicitly in every other case because view
                    // holders are reused for other entries.
                    when (entity.jumpType) {
                        1510 -> {
                            if (isNewProRentEntr) {
                                holder.getView<View>(R.id.tvNew).visibility = View.VISIBLE
                            } else {
                                holder.getView<View>(R.id.tvNew).visibility = View.GONE
                            }
                        }
                        1515 -> {
                            if (isNewProReleaseEntr) {
                                holder.getView<View>(R.id.tvNew).visibility = View.VISIBLE
                            } else {
                                holder.getView<View>(R.id.tvNew).visibility = View.GONE
                            }
                        }
                        else -> {
                            holder.getView<View>(R.id.tvNew).visibility = View.GONE
                        }
                    }
                }
            }

        // With four columns, five server menus plus the two fixed entries make seven cells, laid
        // out as a row of four and a row of three.
        property_feed_back_type_rcv.layoutManager = GridLayoutManager(this, 4)

        property_feed_back_type_rcv.adapter = mMenuEntityCommonAdapter
        mMenuEntityCommonAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                // The size check ignores a click whose position is no longer in the list after it
                // was cleared and refilled.
                if (mPropertyMenuEntityList != null  && mPropertyMenuEntityList.size > position) {
                    val propertyMenuEntity = mPropertyMenuEntityList[position]
                    when (propertyMenuEntity.jumpType) {
                        1510 -> {
                            // The flag is cleared in storage and in memory before navigating.
                            // notifyItemChanged then redraws only this cell, so its badge
                            // disappears.
                            if (isNewProRentEntr) {
                                SpAccessor.put("first_new_pro_rent_entr", false)
                                isNewProRentEntr = false
                                mMenuEntityCommonAdapter.notifyItemChanged(position)
                            }
                            // When isCertification is already true the screen opens at once.
                            // Otherwise getCompanyIdentity fetches the companies and opens the
                            // screen or the dialog once they arrive.
                            if (isCertification) {
                                RentGoodsListActivity.lunch(this@PropertyServiceActivity)
                            } else {
                                getCompanyIdentity(propertyMenuEntity.jumpType)
                            }
                        }

                        1515 -> {
                            // Counted on every tap of this entry, before the first-visit and
                            // certification checks.
                            EventCollectUtil.onEventCount(this@PropertyServiceActivity, "goods_pass_entrance")
                            if (isNewProReleaseEntr) {
                                SpAccessor.put("first_new_pro_release_entr", false)
                                isNewProReleaseEntr = false
                                mMenuEntityCommonAdapter.notifyItemChanged(position)
                            }
                            if (isCertification) {
                                ReleaseApplyActivity.lunch(this@PropertyServiceActivity)
                            } else {
                                getCompanyIdentity(propertyMenuEntity.jumpType)
                            }
                        }
                        else -> {
                            // Every jumpType other than 1510 and 1515 goes to the repair screen,
                            // which receives the entry's jumpId and title as the extras
                            // repair_module_id and repair_module_name.
                            ARouterUtil.navigation(
                                this@PropertyServiceActivity,
                                "/property/PropertyRepairActivity",
                                "repair_module_id",
                                propertyMenuEntity.jumpId,
                                "repair_module_name",
                                propertyMenuEntity.title
                            )
                        }
                    }
                }
            }

            // Returning false leaves long clicks unconsumed.
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                return false
            }
        })
    }

    /**
     * A null or empty list leaves isCertification unchanged. The return@forEach only moves on to
     * the next company, so the loop always visits every entry.
     */
    private fun onCertification(data: List<ItemCompany>?) {
        if (data != null && data.isNotEmpty()) {
            data.forEach {
                if (it.status == 2) {
                    isCertification = true
                    return@forEach
                }
            }
        }
    }

    /**
     * The positive button routes to the company identification screen and dismisses the dialog;
     * the negative button only dismisses it.
     */
    private fun onCertificationDialog() {
        val dialog = AlertDialog.Builder(this, R.style.my_alert_dialog_style)
            .create()
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm)
        ) { dialog, _ ->
            ARouterUtil.navigation(this@PropertyServiceActivity, "/user/CompanyIdentifyActivity")
            dialog.dismiss()
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel)
        ) { dialog, _ -> dialog.dismiss() }
        dialog.setCancelable(true)
        dialog.setTitle("提示")
        dialog.setMessage("您还没认证,现在是否认证?")
        dialog.show()
        // AlertDialog creates its buttons only once it is shown, so the positive button is
        // recoloured after show().
        if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            dialog
                .getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(this.resources.getColor(R.color.colorOriginal))
        }
    }

    /**
     * Each call observes a fresh result, and only Success is handled: on Failure nothing opens and
     * no message is shown.
     */
    private fun getCompanyIdentity(jumpType: Int) {
        userAuthService.getCompanies().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    onCertification(it.data)
                    if (isCertification) {
                        // Only 1510 and 1515 launch a screen here, which matches the only two
                        // jumpTypes that call this method.
                        when (jumpType) {
                            1510 -> {
                                RentGoodsListActivity.lunch(this@PropertyServiceActivity)
                            }
                            1515 -> {
                                ReleaseApplyActivity.lunch(this@PropertyServiceActivity)
                            }
                        }
                    } else {
                        onCertificationDialog()
                    }
                }
            }

        })
    }

    /**
     * Runs for both load outcomes, so the spinner is hidden and the old entries are dropped even
     * when the load failed. A failed load can still show the two fixed entries. errMessage is not
     * used.
     */
    fun onSigePropertyMenus(success: Boolean, list: List<PropertyMenuEntity>, errMessage: String?) {
        progressBar.hide()
        mPropertyMenuEntityList.clear()
        if (success) {
            mPropertyMenuEntityList.addAll(list)
        }
        // The fixed entries are appended after any server menus, so they always sit at the end of
        // the grid.
        if (featureConfigService.hasGoodsRentAndGoodsRelease()) {
            mPropertyMenuEntityList.add(
                PropertyMenuEntity(
                    1,
                    "物品租借",
                    "lzm_home_rent",
                    1510,
                    5,
                    ""
                )
            )
            mPropertyMenuEntityList.add(
                PropertyMenuEntity(
                    1,
                    "物品放行",
                    "lzm_home_release",
                    1515,
                    6,
                    ""
                )
            )
        }
        mMenuEntityCommonAdapter.notifyDataSetChanged()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
