/*
 * Shows a floor page for an entrance door, rendering a QR code built from the door's init data,
 * the floor group info and the chosen floor. setup reads the arguments written by getInstance,
 * bindData picks the starting floor from FloorStorage, and setPageData wires the floor dialog and
 * the switch-back control, both of which go through chooseFloor. chooseFloor stores the current
 * floor as the previous one before saving the new one, then refreshQrCode builds the bitmap off
 * the main thread and shows either the image or the error view. createTime is stamped before each
 * refresh, so the elapsed time can be reported as a generation or regeneration event.
 */
package cn.welverex.lzm.entrance.ui.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.CodeCreator
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.ViewAnimUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.entrance.dialog.FloorDialog
import cn.welverex.lzm.entrance.entity.FloorInfo
import cn.welverex.lzm.entrance.entity.FloorItem
import cn.welverex.lzm.entrance.entity.LLingDoor
import cn.welverex.lzm.entrance.utils.FloorStorage
import cn.welverex.lzm.entrance.utils.LingLingHelper

import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FloorFragment : BaseFragment(), View.OnClickListener {

    /**
     * Resolved on first access. If the route does not yield a HostHelper, error() throws an
     * IllegalStateException, and onViewCreated is where that access first happens.
     */
    private val featureConfigService by lazy {
        ARouterUtil.navigation("/host/IndexMenuViewHolderFactory").let {
            when (it) {
                is HostHelper -> {
                    it.featureConfigService()
                }
                else -> error("没有找到${HostHelper::class.java.simpleName}的实现类")
            }
        }
    }

    private var info: FloorInfo? = null
    /**
     * Set in onViewCreated and cleared at the end of the first onResume, so the resume right after
     * view creation skips the refresh; every later resume rebuilds the code for currentItem.
     */
    private var isFirstOnCreate: Boolean = false
    private var lLingDoor: LLingDoor? = null
    /**
     * The last floor given to refreshQrCode. It is stored even when lLingDoor is null, and resume,
     * visibility and click refreshes all reuse it.
     */
    private var currentItem: FloorItem? = null

    private var ivQrcode: ImageView? = null
    private var tvError: TextView? = null
    private var mIvRefresh: ImageView? = null
    /**
     * The tag holds the FloorItem whose name is currently shown.
     */
    var tvFloorNum: TextView? = null
    private var tvFloorSwitch: ImageView? = null
    private var llCallFloor: LinearLayout? = null
    private var tvType: TextView? = null
    private var tvQrCodeAutoRefresh: TextView? = null
    private var tvRefresh: TextView? = null

    companion object {
        val TAG: String = FloorFragment::class.java.simpleName
        /**
         * Both values go into the arguments as Serializable under the keys that setup reads back;
         * either may be null.
         */
        fun getInstance(lLingDoor: LLingDoor?, info: FloorInfo?): FloorFragment {
            val fragment = FloorFragment()
            val bundle = Bundle()
            bundle.putSerializable("LLingDoor", lLingDoor)
            bundle.putSerializable("FloorInfo", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.entrance_fragment_guard_floor, container, false)
        tvFloorNum = view.findViewById(R.id.tv_floor_num)
        llCallFloor = view.findViewById(R.id.ll_call_floor)
        tvFloorSwitch =  view.findViewById(R.id.tv_floor_switch)
        tvType = view.findViewById(R.id.tv_type)
        ivQrcode = view.findViewById(R.id.iv_qrcode)
        tvError = view.findViewById(R.id.tvError)
        mIvRefresh = view.findViewById(R.id.ivRefresh)
        tvQrCodeAutoRefresh = view.findViewById(R.id.tvQrCodeAutoRefresh)
        tvRefresh = view.findViewById(R.id.tvRefresh)
        // Only these three controls use this fragment as their click listener, and onClick also
        // checks for their ids.
        mIvRefresh!!.setOnClickListener(this)
        tvQrCodeAutoRefresh!!.setOnClickListener(this)
        tvRefresh!!.setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for each new view, so the first QR code after view creation is reported as a
        // generation rather than a regeneration.
        isFirstVisible = true
        isFirstOnCreate = true
        // When isYlh() is true, the floor dialog trigger and the switch control are hidden.
        if(featureConfigService.isYlh()){
            llCallFloor?.visibility = View.GONE
            tvFloorSwitch?.visibility = View.GONE
        }
    }

    override fun setup() {
        createTime = System.currentTimeMillis()
        // The nullable casts turn missing keys into null; bindData then returns without touching
        // any view.
        info = arguments?.getSerializable("FloorInfo") as FloorInfo?
        lLingDoor = arguments?.getSerializable("LLingDoor") as LLingDoor?
        bindData(info)
    }

    private var isFirstVisible: Boolean = true
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The first visible call only clears the flag. Later ones restamp createTime and
            // rebuild the code for currentItem.
            if (!isFirstVisible) {
                createTime = System.currentTimeMillis()
                refreshQrCode(currentItem)
            }
            isFirstVisible = false
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstOnCreate) {
            refreshQrCode(currentItem)
            isFirstVisible = false
            createTime = System.currentTimeMillis()
        }
        isFirstOnCreate = false
    }

    private fun bindData(floorInfo: FloorInfo?) {
        // The stored floor is used only if floorList contains an equal FloorItem. For example, a
        // stored id 5 named "5F" is kept only if the list holds FloorItem(5, "5F"); otherwise
        // floorList[0] is used. A null or empty list yields a placeholder item with DEFAULT_NONE
        // and an empty name.
        if (floorInfo == null) return
        var item: FloorItem
        val groupId = floorInfo.groupId
        val floorId = FloorStorage.getFloorId(groupId)
        val floorList = floorInfo.floorList
        if (floorList != null && !floorList.isEmpty()) {
           // -3000 marks that no floor has been stored
           item = if (floorId == FloorStorage.DEFAULT_NONE) {
                floorList[0]
            } else {
                // 上次缓存和服务端返回有可能不一致，也要重新推算一次
                val floorName = FloorStorage.getFloorName(groupId, floorId)
                val floorItem = FloorItem(floorId, floorName)
                if (floorList.contains(floorItem)) floorItem else floorList[0]
            }
        } else {
            item = FloorItem(FloorStorage.DEFAULT_NONE, "")
        }
        setPageData(floorInfo, item)
    }

    private fun setPageData(floorInfo: FloorInfo, item: FloorItem) {
        tvType!!.text = floorInfo.groupName
        tvFloorNum!!.tag = item
        // The placeholder item shows the no_floor_info text instead of a floor name.
        if (item.actualFloorNo != FloorStorage.DEFAULT_NONE) {
            tvFloorNum!!.text = item.floorName
        } else {
            tvFloorNum!!.setText(R.string.no_floor_info)
        }
        llCallFloor?.setOnClickListener { v ->
            val dialog = FloorDialog(activity, floorInfo.floorList)
            // A choice in the dialog updates the label and its tag first, then persists the floor
            // and refreshes through chooseFloor.
            dialog.setOnItemClickListener { floorItem, position ->
                createTime = System.currentTimeMillis()
                tvFloorNum!!.text = floorItem.floorName
                tvFloorNum!!.tag = floorItem
                chooseFloor(floorInfo, floorItem)
            }
            dialog.show()
        }
        tvFloorSwitch?.setOnClickListener(View.OnClickListener { v ->
            val groupId = floorInfo.groupId
            // Goes back to the previous stored floor, but only if it is still in floorList. For
            // example, with current 3 and previous 7, a tap picks 7, and chooseFloor then stores 3
            // as previous, so the next tap returns to 3.
            val preFloorId = FloorStorage.getPreFloorId(groupId)
            if (preFloorId != FloorStorage.DEFAULT_NONE) {
                val preFloorName = FloorStorage.getPreFloorName(groupId, preFloorId)
                val floorItem = FloorItem(preFloorId, preFloorName)
                if (floorInfo.floorList != null && floorInfo.floorList.contains(floorItem)) {
                    tvFloorNum!!.text = preFloorName
                    tvFloorNum!!.tag = floorItem
                    chooseFloor(floorInfo, floorItem)
                }
            } else {
                // 根据GroupId不能找到上一次楼层，也就是楼层第一次被切换，返回上一楼层默认使用本次楼层
                val floorId = FloorStorage.getFloorId(groupId)
                if (floorId != FloorStorage.DEFAULT_NONE) {
                    val floorName = FloorStorage.getFloorName(groupId, floorId)
                    val floorItem = FloorItem(floorId, floorName)
                    if (floorInfo.floorList != null && floorInfo.floorList.contains(floorItem)) {
                        tvFloorNum!!.text = floorName
                        tvFloorNum!!.tag = floorItem
                        chooseFloor(floorInfo, floorItem)
                    }
                }
            }
        })
        // The switch control is shown only when groupType equals 12.
        ViewUtil.showView(tvFloorSwitch, floorInfo.groupType == 12)
        refreshQrCode(item)
    }

    /**
     * The order matters. The previous floor must be copied from storage before the current one is
     * overwritten; reversing the steps would make the previous floor equal the new one.
     */
    fun chooseFloor(floorInfo: FloorInfo, floorItem: FloorItem) {
        val groupId = floorInfo.groupId

        // 切换之前先缓存
        val floorId = FloorStorage.getFloorId(groupId)
        val floorName = FloorStorage.getFloorName(groupId, floorId)
        FloorStorage.setPreFloorId(groupId, floorId)
        FloorStorage.setPreFloorName(groupId, floorId, floorName)
        // 再更新楼层信息
        FloorStorage.setFloorId(floorInfo.groupId, floorItem.actualFloorNo)
        FloorStorage.setFloorName(floorInfo.groupId, floorItem.actualFloorNo, floorItem.floorName)
        refreshQrCode(floorItem)
    }

    private fun refreshQrCode(item: FloorItem?) {
        // A null item returns before currentItem changes, so the last good floor is kept. A null
        // lLingDoor stops only after currentItem is updated.
        item ?: return
        currentItem = item
        lLingDoor ?: return
        // Runs on the main dispatcher. The image is shown and the error hidden before the build,
        // while createQrBitmap suspends on Dispatchers.Default.
        GlobalScope.launch(Dispatchers.Main) {
            ivQrcode?.visibility = View.VISIBLE
            tvError?.visibility = View.INVISIBLE
            val bitmap = createQrBitmap(item)
            // If onDestroyView is set once the bitmap arrives, the coroutine exits without
            // touching the views.
            if(onDestroyView){
                return@launch
            }
            // Stops the rotation started in onClick once a result, good or failed, is back.
            ViewAnimUtil.clearAnim(mIvRefresh!!)
            // A width of 1 or less catches the 1x1 bitmap that createQrBitmap returns on failure.
            if (bitmap == null || ivQrcode == null || bitmap.width <= 1) {
                ivQrcode?.visibility = View.INVISIBLE
                tvError?.visibility = View.VISIBLE
            } else {
                ivQrcode!!.setImageBitmap(bitmap)
                println("$TAG.createQrCode _w_h = ${bitmap.width}  ${bitmap.height}")
                println("$TAG.createQrCode ivQrcode_w = = ${ivQrcode!!.measuredWidth}")
                println("$TAG.createQrCode ivQrcode_h = = ${ivQrcode!!.measuredHeight}")

                // The elapsed time is measured from the last createTime stamp; abs keeps it
                // non-negative. isFirstVisible picks the event name.
                mSpaceTime = Math.abs(System.currentTimeMillis() - createTime)
                if (isFirstVisible) {
                    EventCollectUtil.onEventTime(context, "qr_code_generation_time", mSpaceTime)
                } else {
                    EventCollectUtil.onEventTime(context, "qr_code_regeneration_time", mSpaceTime)
                }
            }
        }
    }

    internal var createTime: Long = 0
    private var mSpaceTime: Long = 0

    /**
     * Builds the content string through LingLingHelper, then a square code whose side is the
     * screen width minus the pixel value of dpToPx(124), and logs both timings to a file. Any
     * exception, including a null lLingDoor, yields a 1x1 ALPHA_8 bitmap instead of propagating.
     */
    private suspend fun createQrBitmap(item: FloorItem): Bitmap? {
        return withContext(Dispatchers.Default){
            var bitmap: Bitmap
            try {
                val startMillis = System.currentTimeMillis()
                val content: String = LingLingHelper.getInstance().elevatorControlQR(activity, lLingDoor!!.initData,
                                info, item)
                val contentMillis = System.currentTimeMillis()
                val width = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(124)
                println("FloorFragment.refreshQrCode width = $width")
                bitmap = CodeCreator.createQRCode(content, width, width, null)
                FileUtl.writeToFile(activity, 'D', "RefreshQrCode", "二维码耗时：${(contentMillis - startMillis)}" +
                        "bitmap耗时：${(System.currentTimeMillis() - contentMillis)}")
            }catch (e: Exception){
                e.printStackTrace()
                bitmap = Bitmap.createBitmap( 1,  1,  Bitmap.Config.ALPHA_8)
            }

            bitmap
        }
    }

    /**
     * Restamps createTime so the refresh is timed from the tap, rebuilds the code for currentItem
     * and starts the refresh icon rotating.
     */
    override fun onClick(v: View) {
        val i = v.id
        if (i == R.id.ivRefresh || i == R.id.tvQrCodeAutoRefresh || i == R.id.tvRefresh) {
            createTime = System.currentTimeMillis()
            refreshQrCode(currentItem)
            ViewAnimUtil.startRotate(mIvRefresh!!)
        }
    }

}
