/*
 * Lets the user edit a delivery address (receiver name, phone and either an inner building address
 * or a free-text outer address) and save it. setup builds the top bar, reads the address passed in
 * the intent as JSON into addressInfo and prefills the form from it. An inner address comes from
 * SelectAddressDialog, which calls back onSelected. onClick validates the form, picks the
 * building, floor and doorplate ids, saves through TsVm and, on success, returns the saved
 * AddressInfo as the activity result.
 */
package cn.welverex.lzm.ts.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.connector.address.AddressHelper
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.ui.vm.TsVm
import cn.welverex.lzm.ts.ui.widget.SelectAddressDialog
import cn.welverex.lzm.common.R as CommonR

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@Route(path = "/ts/EditAddressActivity")
class EditAddressActivity : BaseActivity(), AddressSelectedListener, View.OnClickListener {
    /**
     * Null when the routed object is not an AddressHelper; every editAddressType() check compares
     * with true, so a null helper counts as false.
     */
    private val addressHelper by lazy {
        ARouterUtil.navigation("/common_service/address_helper_impl") as? AddressHelper
    }
    /**
     * Kept as a Lazy object rather than a delegate so onDestroy can ask isInitialized() and skip
     * building a dialog that was never shown.
     */
    private val addressDialog = lazy { SelectAddressDialog() }

    override fun setup() {
        setContentView(R.layout.ts_activity_edit_address)
        //设置标题
        val titleBar = findViewById<QMUITopBarLayout>(R.id.titleBar)
        // The centre title is capped at half the screen width and cut to one line with an ellipsis
        // at the end, so it cannot overlap the side views.
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_edit_address)
        titleView.visibility = View.VISIBLE
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleBar.setCenterView(titleView)
        val backButton = QMUIAlphaImageButton(this)
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(CommonR.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val backPadding = dp2px(this, 10)
        backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
        titleBar.addLeftView(backButton, CommonR.id.left_back_icon)
        // The right text view is created empty and GONE, with a click listener that does nothing;
        // it is still handed to QMUITopBarWrapper with the back button and title.
        val rightView = QMUIAlphaTextView(this)
        rightView.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
        rightView.text = ""
        rightView.visibility = View.GONE
        rightView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightView.gravity = Gravity.CENTER_VERTICAL
        rightView.setOnClickListener {

        }
        titleBar.addRightView(rightView, CommonR.id.top_bar_right_text, rightParams)
        // A failure while colouring the bar or making the status bar translucent is only printed,
        // so the screen still opens.
        try {
            titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightView, titleBar)
        tsVm = ViewModelProviders.of(this).get(TsVm::class.java)
        val etAddress = findViewById<EditText>(R.id.etAddress)
        etAddress.setOnClickListener(this)
        val tvConfirm = findViewById<TextView>(R.id.tvConfirm)
        tvConfirm.setOnClickListener(this)
        // With no "address" extra, str is null and Gson returns null, so addressInfo stays null
        // and the form opens empty on the inner option.
        val str = intent?.getStringExtra("address")
        addressInfo = Gson().fromJson(str, AddressInfo::class.java)
        // The inner option shows etAddress and hides the free-text field; the selector icon
        // appears only when the helper reports editAddressType() as true.
        findViewById<TextView>(R.id.tvAddrInner).setOnClickListener {
            val tvAddrInner = findViewById<TextView>(R.id.tvAddrInner)
            tvAddrInner.isSelected = true
            val tvAddrOuter = findViewById<TextView>(R.id.tvAddrOuter)
            tvAddrOuter.isSelected = false
            etAddress.visibility = View.VISIBLE
            val etInputAddress = findViewById<EditText>(R.id.etInputAddress)
            etInputAddress.visibility = View.GONE
            if (addressHelper?.editAddressType() == true) {
                findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.GONE
            }
        }
        findViewById<TextView>(R.id.tvAddrOuter).setOnClickListener {
            val tvAddrInner = findViewById<TextView>(R.id.tvAddrInner)
            tvAddrInner.isSelected = false
            val tvAddrOuter = findViewById<TextView>(R.id.tvAddrOuter)
            tvAddrOuter.isSelected = true
            etAddress.visibility = View.GONE
            findViewById<ImageView>(R.id.ivAddressSelect).visibility = View.GONE
            val etInputAddress = findViewById<EditText>(R.id.etInputAddress)
            etInputAddress.visibility = View.VISIBLE

        }

        // When the helper does not report true, the inner/outer switch row is hidden, but the
        // prefill below still performs a click on one option to set field visibility.
        if (addressHelper?.editAddressType() == true) {
            findViewById<View>(R.id.viewLine).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llAddressType).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.viewLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llAddressType).visibility = View.GONE
        }

        // A buildingId of 0 marks an outer address, matching the zero ids that onClick writes for
        // outer saves; so buildingId 0 with address "X" opens the outer option with "X" in
        // etInputAddress.
        addressInfo?.let {
            //字段回显
            findViewById<EditText>(R.id.etReceiverName).setText(it.userName)
            findViewById<EditText>(R.id.etPhone).setText(it.userTel)
            if (it.buildingId == 0) {
                findViewById<TextView>(R.id.tvAddrOuter).performClick()
                findViewById<EditText>(R.id.etInputAddress).setText(it.address)
            } else {
                findViewById<TextView>(R.id.tvAddrInner).performClick()
                etAddress.setText(it.address)
            }
        } ?: let {
            findViewById<TextView>(R.id.tvAddrInner).performClick()
        }

        val slAddress = findViewById<StatusLayout>(R.id.slAddress)
        // The layout is initialised in the loading state and switched to content at once, since
        // nothing is loaded here.
        slAddress.setContentViewResId(R.id.ll_root).setEmptyViewResId(R.id.rl_no_data).setLoadingViewResId(R.id.rl_loading).setErrorViewResId(R.id.rl_load_failure).initWithState(StatusLayout.STATE_LOADING)
        slAddress.state = StatusLayout.STATE_CONTENT


    }

    /**
     * Set only by onSelected; onClick uses these ids only when all three are non-null and the
     * inner option is selected.
     */
    private var selectedBuilding: BuildingInfo? = null
    private var selectedFloor: AddressFloorInfo? = null
    private var selectedDoor: Doorplate? = null
    /**
     * Called by SelectAddressDialog with the picked levels. The names are joined with no separator
     * and a null building or door adds nothing, so building "A", floor "3F" and no door give
     * "A3F".
     */
    override fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
        this.selectedBuilding = building
        this.selectedFloor = floor
        this.selectedDoor = door
        val doorStr = if (door != null) door.doorplateName else ""
        findViewById<EditText>(R.id.etAddress).setText(String.format("%s%s%s", building?.buildingName ?: "", floor!!.floorName, doorStr))
    }

    /**
     * Tapping etAddress opens the selection dialog with this activity as the
     * AddressSelectedListener; tapping tvConfirm validates and saves.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.etAddress -> {
                addressDialog.value.selectAddress(this, 3, this)
            }
            R.id.tvConfirm -> {
                // The trim predicate strips spaces and control characters at both ends, so a field
                // of only spaces counts as empty.
                val name = findViewById<EditText>(R.id.etReceiverName).text.toString().trim { it <= ' ' }
                val phone = findViewById<EditText>(R.id.etPhone).text.toString().trim { it <= ' ' }
                val address = if (findViewById<TextView>(R.id.tvAddrInner).isSelected) {
                    //内部地址
                    findViewById<EditText>(R.id.etAddress).text.toString().trim { it <= ' ' }
                } else {
                    //外部地址
                    addressInfo = AddressInfo()
                    // An outer save first replaces addressInfo with zero ids, so the id fallback
                    // below copies buildingId 0, floorId 0 and doorplateId "0".
                    addressInfo?.let {
                        it.buildingId = 0
                        it.floorId = 0
                        it.doorplateId = "0"
                    }
                    findViewById<EditText>(R.id.etInputAddress).text.toString().trim { it <= ' ' }
                }

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
                    TipManager.showDialog(this, "提示", "信息不完整")
                    return
                }
                val info = AddressInfo()
                // Ids from the dialog are used only for an inner address with all three levels
                // picked. Otherwise the ids come from addressInfo, and with neither the save is
                // refused.
                val isInner = findViewById<TextView>(R.id.tvAddrInner).isSelected
                // For an inner address with no dialog pick, the ids from the intent address are
                // kept; if that is also null the same incomplete-information dialog is shown.
                if (isInner && selectedDoor != null && selectedBuilding != null && selectedFloor != null) {
                    info.doorplateId = selectedDoor!!.doorplateId.toString()
                    info.buildingId = selectedBuilding!!.buildingId
                    info.floorId = selectedFloor!!.floorId
                } else {
                    this.addressInfo?.let { addressInfo ->
                        info.doorplateId = addressInfo.doorplateId.toString()
                        info.buildingId = addressInfo.buildingId
                        info.floorId = addressInfo.floorId
                    } ?: let {
                        TipManager.showDialog(this, "提示", "信息不完整")
                        return
                    }
                }
                info.address = address
                info.userName = name
                info.userTel = phone
                // addressInfo is replaced before the save result arrives, so a failed save leaves
                // it holding this attempt's ids for the next tap.
                addressInfo = info

                // Only Success is handled; other states leave the screen open with no message.
                tsVm.saveAddressInfo(info).observe(this, Observer {
                    when (it.state) {
                        ResourceState.Success -> {
                            // The result puts the AddressInfo object under "address", not the JSON
                            // string this screen reads on start.
                            addressInfo?.let { saved ->
                                intent.putExtra("address", saved)
                            }
                            // The saved address is also handed to AddressHelper before the result
                            // is set and the activity finishes.
                            AddressHelper.setAddressInfo(addressInfo)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                        else -> {
                        }
                    }
                })
            }
        }
    }

    /**
     * Holds the address read from the intent, then the zero-id outer address or the last info sent
     * to save.
     */
    private var addressInfo: AddressInfo? = null
    private lateinit var tsVm: TsVm

    /**
     * The dialog is destroyed only if it was created, before the activity's own teardown.
     */
    override fun onDestroy() {
        if (addressDialog.isInitialized()) {
            addressDialog.value.onDestroy()
        }
        super.onDestroy()
    }


}
