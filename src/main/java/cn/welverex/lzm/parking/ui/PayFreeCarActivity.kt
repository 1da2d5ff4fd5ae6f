/*
 * Shows the parking fee for one plate and lets the user pay it through a payment dialog. setup
 * builds the top bar, creates ParkingVm, renders the PaymentInfo passed in the intent, and, when a
 * plate was passed, fetches fresh payment info and renders it again on success. Tapping btFreeCar
 * disables it and opens PayDialog. The chosen item is mapped to a PayType, carOrder returns pay
 * parameters, and payOnline runs them. The shared result listener either opens the detail screen
 * or re-enables the button. paymentInfo and plate are shared by every step and are dereferenced
 * with !!, so both extras must be present.
 */
package cn.welverex.lzm.parking.ui

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber
import cn.welverex.lzm.parking.bean.ParkingPayHistory
import cn.welverex.lzm.parking.bean.PaymentInfo
import cn.welverex.lzm.parking.ui.vm.ParkingVm
import cn.welverex.lzm.parking.util.TimeUtil

import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_free_car.*

import java.lang.ref.WeakReference
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * description: 缴费免费车
 */
@Route(path = "/parking/PayFreeCarActivity")
class PayFreeCarActivity : BaseActivity(), View.OnClickListener {
	/**
	 * Assigned in setup before initData runs, because initData calls getPaymentInfo on it.
	 */
	private lateinit var parkingVm: ParkingVm
	/**
	 * Starts as the intent extra and is replaced by each successful fetch; the order and the
	 * history record read whichever value is current.
	 */
	private var paymentInfo: PaymentInfo? = null

	/**
	 * Its showStr is both displayed and sent with the order.
	 */
	private var plate: CarPlateNumber? = null

	override fun setup() {
		setContentView(R.layout.activity_free_car)

		val topBarLayout: QMUITopBarLayout = topBar
		val titleView = TextView(this)
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
		titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
		titleView.text = getString(R.string.title_activity_pay_parking_fee)
		titleView.visibility = View.VISIBLE
		// Caps the title at half the screen width, e.g. 1080 px wide gives 540 px, then ellipsizes
		// at the end on one line.
		titleView.maxWidth = getScreenWidth(this) / 2
		titleView.ellipsize = TextUtils.TruncateAt.END
		titleView.maxLines = 1
		topBarLayout.setCenterView(titleView)

		val backButton = QMUIAlphaImageButton(this)
		val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
		backParams.addRule(RelativeLayout.CENTER_VERTICAL)
		backButton.layoutParams = backParams
		backButton.scaleType = ImageView.ScaleType.FIT_XY
		backButton.setImageResource(CommonR.mipmap.navigation_back_black)
		backButton.setOnClickListener(View.OnClickListener {
			this@PayFreeCarActivity.finish()
		})
		val backPadding = dp2px(this, 10)
		backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
		topBarLayout.addLeftView(backButton, CommonR.id.left_back_icon)

		val rightTextView = QMUIAlphaTextView(this)
		rightTextView.setTextColor(ContextCompat.getColor(this, CommonR.color.c1))
		rightTextView.text = ""
		rightTextView.visibility = View.GONE
		rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
		val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
		rightTextView.gravity = Gravity.CENTER_VERTICAL
		rightTextView.setOnClickListener(View.OnClickListener {

		})
		topBarLayout.addRightView(rightTextView, CommonR.id.top_bar_right_text, rightParams)

		// If setting the bar colour or translucent status bar throws, the trace is printed and
		// setup carries on with the default look.
		try {
			topBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
			QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
		} catch (e: Exception) {
			e.printStackTrace()
		}
		QMUIStatusBarHelper.setStatusBarLightMode(this)
		QMUITopBarWrapper(backButton, titleView, rightTextView, topBarLayout)

		parkingVm = ViewModelProviders.of(this).get(ParkingVm::class.java)

		btFreeCar.setOnClickListener(this)

		initData()
		// Renders the intent data at once; throws if the paymentInfo extra is missing or not a
		// PaymentInfo, since as? leaves it null.
		onPaymentInfo(true, this@PayFreeCarActivity.paymentInfo!!, "")
	}

	private fun initData() {
		// as? turns a missing or wrongly typed extra into null instead of throwing here.
		paymentInfo = intent?.getSerializableExtra(PAYMENT_INFO_KEY) as? PaymentInfo
		plate = intent?.getSerializableExtra(PLATE_KEY) as? CarPlateNumber
		plate?.apply {
			// The query key joins province, abbreviation and number with no separator; only
			// Success is handled, so on other states the intent values stay on screen.
			parkingVm.getPaymentInfo(this.province + this.abbreviation + this.number).observe(this@PayFreeCarActivity, Observer {
				when (it.state) {
					ResourceState.Success -> {
						onPaymentInfo(true, it.data!!, "")
					}
				}
			})
		}
	}

	private fun showPayDialog() {

		//支付结果 监听
		val lis = object : PayResult {
			// Returns early once the activity is finishing, so no navigation or view change
			// happens on a closing screen.
			override fun invoke(success: Boolean, parameters: PayParameters?, msg: String?, code: Int) {
				if (isFinishing) {
					return
				}
				if (success) {
					onPaySuccess(parameters)
				} else {
					// Re-enables the button that onClick disabled, so the user can try again.
					btFreeCar.isEnabled = true
				}
			}
		}

		// The order observer reads the activity through this reference and returns without acting
		// if it has been cleared.
		val lifecycleOwner = WeakReference<FragmentActivity>(this)
		PayDialog(this, "parking").apply {
			setItemSelectedListener(object : PayDialog.OnItemSelectedListener {
				override fun onItemSelected(item: Int) {
					// Int.MIN_VALUE from the dialog is treated as a failed payment, which
					// re-enables the button.
					if (item == Int.MIN_VALUE) {
						lis.invoke(false, null, "", -1)
						return
					}

					//转 PayType
					var payType: PayType? = null
					// Takes the first PayType whose payCode equals the selected item.
					for (p in PayType.values()) {
						if (p.payCode == item) {
							payType = p
							break
						}
					}
					Logger.e("payWithDialog payType=$payType")
					if (payType == null) {
						TipManager.showDialog(this@PayFreeCarActivity, ResUtil.str(CommonR.string.dialog_tip_title), "获取支付信息出错")
						return
					}
					val selectedPayType: PayType = payType

					//获取支付信息
					parkingVm.carOrder(plate!!.showStr, paymentInfo!!.payAmount, paymentInfo!!.inTime, paymentInfo!!.thirdOrderNo, paymentInfo!!.elapsedTime, item)
							.observe(this@PayFreeCarActivity, Observer<Resource<*>> {
								val ctx: FragmentActivity? = lifecycleOwner.get()
								ctx ?: return@Observer
								when (it.state) {
									ResourceState.Success -> {
										// A Map result has its payParameters entry serialized to
										// JSON and parsed back into PayParameters; a PayParameters
										// result is used as is; any other type gives null.
										val payParameters = it.data?.let { data ->
											if (data is Map<*, *>) {
												val gson = Gson()
												gson.fromJson(gson.toJson(data["payParameters"] ?: ""), PayParameters::class.java)
											} else if (data is PayParameters) {
												data
											} else {
												null
											}
										}
										// A null result shows an error tip and reports failure,
										// which re-enables the button.
										if (payParameters == null) {
											TipManager.showDialog(ctx, ResUtil.str(CommonR.string.dialog_tip_title), "获取支付信息出错")
											lis.invoke(false, null, "获取支付信息出错")
											return@Observer
										}
										payOnline(ctx, selectedPayType, payParameters, lis)
									}
									// Forwards the server message and code; states other than
									// Success and Failure are ignored.
									ResourceState.Failure -> lis.invoke(false, null, it.message, it.code)
								}
							})
				}
			})
			show()
			// Cancelling the dialog re-enables the button.
			setOnCancelListener {
				btFreeCar.isEnabled = true
			}
		}
	}

	/**
	 * Builds a ParkingPayHistory from the current plate and paymentInfo, opens PayDetailActivity
	 * with it under the key history, and then finishes this screen.
	 */
	private fun onPaySuccess(parameters: PayParameters?) {
		EventPointModelUtil.loadIntegralAdd(3019)
		val ph = ParkingPayHistory().apply {
			//缴费动作
			type = 1
			//车牌
			carPlate = plate!!.showStr
			//入场时间
			startTime = TimeUtil.strToTimeStamp(paymentInfo!!.inTime)
			//出场时间
			endTime = TimeUtil.strToTimeStamp(paymentInfo!!.outTime)
			//支付金额
			payAmount = paymentInfo!!.payAmount
			//停车时间
			parkingTime = paymentInfo!!.elapsedTime
			//订单号
			orderSn = paymentInfo!!.thirdOrderNo
			//支付时间
			payTime = System.currentTimeMillis()
			//支付方式
			if (parameters != null) {
				// Left at its default when payOnline reports no parameters.
				payType = parameters.paytype
			}
		}
		val postcard = ARouterUtil.getARouter().build("/parking/PayDetailActivity")
		postcard.withSerializable("history", ph)
		postcard.navigation(this)

		this@PayFreeCarActivity.finish()
	}

	/**
	 * Every shown caller passes true, so the failure branch with its message dialog runs only if a
	 * caller passes false.
	 */
	private fun onPaymentInfo(isSuccess: Boolean, payInfo: PaymentInfo, msg: String?) {
		if (isSuccess) {
			paymentInfo = payInfo
			tvPayAmount.text = paymentInfo?.payAmount.toYuan()
			ViewUtil.setTextView(tvCarPlate, this.plate!!.showStr)
			ViewUtil.setTextView(tvInTime, paymentInfo!!.inTime)
			ViewUtil.setTextView(tvOutTime, paymentInfo!!.outTime)
			ViewUtil.setTextView(tvElapsedTime, StringUtil.formatDate(paymentInfo!!.elapsedTime))
			// The button is enabled only for a positive amount, e.g. 0 disables it.
			btFreeCar.isEnabled = paymentInfo!!.payAmount > 0
		} else {
			TipManager.showDialog(this, ResUtil.str(R.string.dialog_tip_title), msg)
		}
	}

	private fun loadPay() {
		//获取支付信息
		parkingVm.carOrder(plate!!.showStr, paymentInfo!!.payAmount, paymentInfo!!.inTime, paymentInfo!!.thirdOrderNo, paymentInfo!!.elapsedTime, 20).observe(this, Observer<Resource<PayParameters>> {
			when (it.state) {
				ResourceState.Success -> {
					onPaySuccess(it.data)
					btFreeCar.isEnabled = true
				}
				ResourceState.Failure -> {
					btFreeCar.isEnabled = true
				}
			}
		})
	}

	override fun onClick(v: View) {
		v.apply {
			when (v.id) {
				R.id.btFreeCar -> {
					// Disabling before the dialog opens blocks a second tap until the listener or
					// the cancel handler enables it again.
					if (paymentInfo!!.payAmount > 0) {
						btFreeCar.isEnabled = false
						this@PayFreeCarActivity.showPayDialog()
					} else {
						TipManager.showDialog(this@PayFreeCarActivity, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.pay_amount_error))
					}
				}
			}
		}
	}

	companion object {
		/**
		 * Intent keys under which callers must put a Serializable PaymentInfo and CarPlateNumber.
		 */
		const val PAYMENT_INFO_KEY = "paymentInfo"
		const val PLATE_KEY = "plate"
	}
}
