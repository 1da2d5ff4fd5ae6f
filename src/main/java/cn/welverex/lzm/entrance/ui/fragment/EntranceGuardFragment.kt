/*
 * Shows an access-control screen with a translucent title bar, a pager of QR-code pages, a banner
 * advert and a looping background video sized to cover a SurfaceView. Each resume keeps the screen
 * on at full brightness, then observes the guard status from EntranceVm. An authenticated status
 * triggers the floor-info request, whose group list builds a FloorFragmentAdapter; an
 * unauthenticated one gets an UnauthenPagerAdapter instead. The chosen group is kept in
 * FloorStorage, so later loads and page swipes reopen the same group. The MediaPlayer created in
 * initVideo draws onto the surface once that surface exists, fades out a cover image when
 * rendering starts, and is released in onDestroy.
 */
package cn.welverex.lzm.entrance.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.AssetFileDescriptor
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.R as CommonR
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.BannerInfoEntity
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.fragment.BaseFragment
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.connector.weather.WeatherVm
import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.entrance.adapter.FloorFragmentAdapter
import cn.welverex.lzm.entrance.adapter.UnauthenPagerAdapter
import cn.welverex.lzm.entrance.dao.EntranceDbUtil
import cn.welverex.lzm.entrance.entity.GuardStatus
import cn.welverex.lzm.entrance.entity.LLingDoor
import cn.welverex.lzm.entrance.ui.vm.EntranceVm
import cn.welverex.lzm.entrance.utils.FloorStorage
import cn.welverex.lzm.entrance.utils.ScreenUtil

import coil.Coil
import coil.request.ImageRequest

import com.orhanobut.logger.Logger
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.entrance_fragment_control.*

import java.io.IOException

@Route(path = "/entrance/EntranceGuardFragment")
class EntranceGuardFragment : BaseFragment(R.layout.entrance_fragment_control),
    ViewPager.OnPageChangeListener, View.OnClickListener, SurfaceHolder.Callback {

    companion object {
        val TAG: String = EntranceGuardFragment::class.java.simpleName
    }

    /**
     * Created on first use and scoped to this fragment, so the banner, guard-status and floor-info
     * observers all read from the same instance.
     */
    private val entranceVm: EntranceVm by lazy {
        ViewModelProviders.of(this).get(EntranceVm::class.java)
    }

    // 天气
    private val weatherVm: WeatherVm by lazy {
        // Scoped to this fragment like entranceVm; read only by loadWeatherData.
        ViewModelProviders.of(this).get(WeatherVm::class.java)
    }

    /**
     * Descriptor of the raw video resource last handed to the player; it is replaced on each
     * weather result.
     */
    private var mFileDescriptor: AssetFileDescriptor? = null
    /**
     * Created in initVideo, reset before each new data source, then stopped and released in
     * onDestroy.
     */
    private var mMediaPlayer: MediaPlayer? = null
    /**
     * Brightness read in setup; onResume overrides it with full brightness and onPause writes this
     * value back.
     */
    private var brightness = 0f
    /**
     * Filled from the "hide_back" argument; when true, initTitleBar hides the back button.
     */
    private var mHideBackImgStatus: Boolean = false

    /**
     * 门禁状态
     */
    private var mStatus: GuardStatus? = null
    /**
     * Set to null when the floor-info request fails with code 34102.
     */
    private var mLLingDoor: LLingDoor? = null

    /**
     * Stays null until a floor-info result with at least one group arrives; onPageSelected
     * dereferences it with !!.
     */
    private var floorAdapter: FloorFragmentAdapter? = null
    /**
     * Time in milliseconds of the last event report that checkSendTime let through; the starting
     * value of 0 lets the first check pass.
     */
    private var lastSendTime = 0L
    /**
     * Latest non-empty banner list; an advert click uses only its first entry.
     */
    private var bannerInfos: List<BannerInfoEntity>? = null

    /**
     * Scroll callbacks do nothing; all page handling happens in onPageSelected.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * All three views share this fragment as click listener, and onClick tells them apart by view
     * id.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ivInstructionsImg.setOnClickListener(this)
        tvInstructionsDes.setOnClickListener(this)
        ivAdvert.setOnClickListener(this)
    }

    /**
     * Runs on every resume, so the guard status and the banner are observed again each time the
     * fragment comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        QMUIStatusBarHelper.setStatusBarDarkMode(requireActivity())
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Forces maximum brightness; onPause restores the value saved in setup.
        ScreenUtil.setScreenBrightness(activity, 1.0f)

        loadGuardAuthInfo()
        // Requests banners for page type 4; the result decides whether the advert card and guard
        // background are shown or hidden.
        loadBanner(4)
    }

    // 当页面失去可见性时，恢复原来的亮度
    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the screen time out again once the fragment leaves the front.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        ScreenUtil.setScreenBrightness(activity, brightness)
    }

    override fun setup() {
        brightness = ScreenUtil.getScreenBrightness(activity)
        // A null arguments bundle keeps the default of false; getBoolean itself also returns false
        // when the key is absent.
        mHideBackImgStatus = arguments?.getBoolean("hide_back") ?: mHideBackImgStatus

        initTitleBar()
        vpQrcode.adapter = floorAdapter
        // One page on each side stays alive off screen; pageMargin is a pixel value, not dp.
        vpQrcode.offscreenPageLimit = 1
        vpQrcode.pageMargin = 20
        vpQrcode.addOnPageChangeListener(this)

        initVideo()

    }

    /**
     * Builds the top bar by hand: a bold centred title, a back button, a hidden right text view
     * and a translucent background.
     */
    private fun initTitleBar() {
        val activity = requireActivity() as BaseActivity
        val topBar = titleBar

        val titleView = TextView(activity)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = activity.getString(R.string.entrance_guard)
        titleView.visibility = View.VISIBLE
        // The title is capped at half the screen width and one line, and is cut with an ellipsis
        // at the end when longer.
        titleView.maxWidth = activity.getScreenWidth() / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        titleView.setTextColor(ContextCompat.getColor(activity, R.color.c11))
        topBar.setCenterView(titleView)

        val leftImageButton = QMUIAlphaImageButton(activity)
        // A 40dp button with 10dp padding on every side leaves 20dp for the image, which FIT_XY
        // stretches to fill.
        val leftParams = RelativeLayout.LayoutParams(activity.dp2px(40), activity.dp2px(40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftImageButton.layoutParams = leftParams
        leftImageButton.scaleType = ImageView.ScaleType.FIT_XY
        leftImageButton.setImageResource(R.mipmap.navigation_back_white)
        // Back finishes the hosting activity, not just this fragment.
        leftImageButton.setOnClickListener { activity.finish() }
        val divMargin = activity.dp2px(10)
        leftImageButton.setPadding(divMargin, divMargin, divMargin, divMargin)
        topBar.addLeftView(leftImageButton, CommonR.id.left_back_icon)

        val rightLayout = QMUIAlphaTextView(activity)
        rightLayout.setTextColor(ContextCompat.getColor(activity, CommonR.color.c1))
        rightLayout.text = ""
        // The right text is added empty and GONE, so it takes no space but can still be passed to
        // QMUITopBarWrapper.
        rightLayout.visibility = View.GONE
        rightLayout.setPadding(QMUIDisplayHelper.dp2px(activity, 20), 0, QMUIDisplayHelper.dp2px(activity, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightLayout.gravity = Gravity.CENTER_VERTICAL
        rightLayout.setOnClickListener { }
        topBar.addRightView(rightLayout, CommonR.id.top_bar_right_text, rightParams)
        // If making the bar or the status bar translucent throws, the error is printed and the
        // rest of the setup still runs.
        try {
            topBar.setBackgroundColor(ContextCompat.getColor(activity, R.color.translucent))
            QMUIStatusBarHelper.translucent(
                activity,
                ContextCompat.getColor(activity, R.color.translucent)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // onResume switches the status bar to dark mode again each time the fragment resumes.
        QMUIStatusBarHelper.setStatusBarLightMode(activity)

        val wrapper = QMUITopBarWrapper(leftImageButton, titleView, rightLayout, topBar)
        if (mHideBackImgStatus) {
            wrapper.setLeftImageVisibility(View.GONE)
        }
    }

    /**
     * Wires up the player before any data source exists; playback starts only after a source is
     * set and prepareAsync completes.
     */
    private fun initVideo() {
        surfaceView!!.holder.addCallback(this)
        mMediaPlayer = MediaPlayer()
        // Once prepared, the video loops and starts at once.
        mMediaPlayer!!.setOnPreparedListener { mp ->
            mp.isLooping = true
            mp.start()
        }
        // The first rendered frame starts the fade of ivVideoBg; returning false reports the info
        // event as not handled.
        mMediaPlayer!!.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                animator.start()
            }
            return@setOnInfoListener false
        }
        // Example: view 1080x1920 and video 1920x1080 give widthFactor 0.5625 and heightFactor
        // about 1.778; the gap is above 0.1 and heightFactor is larger, so the surface becomes
        // about 3413x1920 and overflows sideways to cover the view. A gap of 0.1 or less leaves
        // the layout unchanged.
        mMediaPlayer!!.setOnVideoSizeChangedListener { mp, width, height ->
            val videoWidth = mp.videoWidth.toFloat()
            val videoHeight = mp.videoHeight.toFloat()

            val viewWidth = surfaceView!!.measuredWidth.toFloat()
            val viewHeight = surfaceView!!.measuredHeight.toFloat()

            Logger.d(TAG, "videoWidth = $videoWidth")
            Logger.d(TAG, "videoHeight = $videoHeight")
            Logger.d(TAG, "viewWidth = $viewWidth")
            Logger.d(TAG, "viewHeight = $viewHeight")

            val widthFactor = viewWidth / videoWidth
            val heightFactor = viewHeight / videoHeight

            // Scale the surface to cover the view when the aspect ratios differ
            if (Math.abs(widthFactor - heightFactor) > 0.1) {
                val params = surfaceView!!.layoutParams as ConstraintLayout.LayoutParams
                if (widthFactor > heightFactor) {
                    params.width = viewWidth.toInt()
                    params.height = (videoHeight * widthFactor).toInt()
                } else {
                    params.width = (videoWidth * heightFactor).toInt()
                    params.height = viewHeight.toInt()
                }
                surfaceView!!.layoutParams = params
            }
        }
    }

    /**
     * A successful non-empty list shows the advert card and loads the first banner's image and
     * background; an empty or null list, or a failure, hides both through loadWeather.
     */
    private fun loadBanner(pageType: Int) {
        entranceVm.loadBanner(pageType).observe(this, Observer {

            when (it.state) {
                ResourceState.Success -> {
                    val banners = it.data
                    if (banners != null && banners.isNotEmpty()) {
                        ViewUtil.showView2(cvAdvert, true)
                        ViewUtil.showView(ivGuardBg, true)

                        bannerInfos = it.data
                        // A null context means the fragment is detached, so no images are loaded.
                        if (context != null) {
                            ivAdvert.loadRound(it.data!![0].imageUrl, 6)
                            val bgImageUrl = it.data!![0].bgImageUrl
                            // Coil loads bgImageUrl directly into ivGuardBg.
                            val imageLoader = Coil.imageLoader(ivGuardBg.context)
                            imageLoader.enqueue(
                                ImageRequest.Builder(ivGuardBg.context).data(bgImageUrl).target(ivGuardBg).build()
                            )
                        }
                    } else {
                        loadWeather()
                    }

                }

                ResourceState.Failure -> {
                    loadWeather()
                }
            }
        })
    }

    /**
     * Only hides the advert card and the guard background; it makes no request.
     */
    private fun loadWeather() {
        ViewUtil.showView2(cvAdvert, false)
        ViewUtil.showView(ivGuardBg, false)
    }

    /**
     * A null weather result hides the temperature group, the surface and the cover image;
     * otherwise all three are shown, the text is filled in and a matching video is loaded.
     */
    private fun loadWeatherData() {
        weatherVm.loadWeather().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    val weatherEntity = it.data
                    if (weatherEntity == null) {
                        groupTemp.visibility = View.GONE
                        surfaceView.visibility = View.GONE
                        ivVideoBg.visibility = View.GONE
                        return@Observer
                    } else {
                        groupTemp.visibility = View.VISIBLE
                        surfaceView.visibility = View.VISIBLE
                        ivVideoBg.visibility = View.VISIBLE
                    }
                    // Empty temperature, city or weather name fields show "--" instead.
                    tvTemp.text =
                        if (!TextUtils.isEmpty(weatherEntity.temperature)) weatherEntity.temperature else "--"
                    tvLocation.text =
                        if (!TextUtils.isEmpty(weatherEntity.city)) weatherEntity.city else "--"
                    tvTempDes.text =
                        if (TextUtils.isEmpty(weatherEntity.weatherName)) "--" else weatherEntity.weatherName

                    mFileDescriptor = resources.openRawResourceFd(getWeatherVideo(weatherEntity.weatherCode))
                    try {
                        // reset puts the player back to idle, so setDataSource can be called again
                        // after earlier playback.
                        mMediaPlayer?.reset()
                        mMediaPlayer?.setDataSource(
                            mFileDescriptor!!.fileDescriptor,
                            mFileDescriptor!!.startOffset,
                            mFileDescriptor!!.length
                        )
                        // Prepares in the background; the prepared listener set in initVideo then
                        // starts the looping video.
                        mMediaPlayer?.prepareAsync()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    }

                }
                // A failure hides the temperature group and the surface but leaves ivVideoBg as it
                // was.
                ResourceState.Failure -> {
                    groupTemp?.visibility = View.GONE
                    surfaceView?.visibility = View.GONE

                }
            }
        })
    }

    // Maps the weather code to its background video
    private fun getWeatherVideo(weatherCode: String): Int {
        // lzm_tq_04 is the fallback. Example: "30" falls in 26..38 and gets lzm_tq_04, "15" gets
        // lzm_tq_07, while "40" hits else and "abc" throws NumberFormatException; both of those
        // keep the fallback, as does an empty code.
        var res = R.raw.lzm_tq_04
        if (!TextUtils.isEmpty(weatherCode)) {
            try {
                val weather = Integer.parseInt(weatherCode)
                res = when {
                    weather == 0 || weather == 2 ->
                        R.raw.lzm_tq_01
                    weather == 1 || weather == 3 || weather == 6 || weather == 8 ->
                        R.raw.lzm_tq_02
                    weather == 4 || weather == 5 || weather == 7 ->
                        R.raw.lzm_tq_03
                    weather == 9 || weather in 26..38 ->
                        R.raw.lzm_tq_04
                    weather == 10 || weather == 11 ->
                        R.raw.lzm_tq_05
                    weather == 12 ->
                        R.raw.lzm_tq_06
                    weather in 13..19 ->
                        R.raw.lzm_tq_07
                    weather in 20..25 ->
                        R.raw.lzm_tq_08
                    else -> res
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

        }
        return res
    }


    /**
     * Only logs; the surface size changes nothing in playback.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Logger.d(TAG, "$format $width $height")
        Logger.d(TAG, "surfaceChanged")

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        Logger.d(TAG, "surfaceDestroyed")
    }

    /**
     * The player can only draw once the surface exists, so it is attached here rather than in
     * initVideo.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        mMediaPlayer?.setSurface(holder.surface)
    }

    /**
     * The first non-null status is always handled. Later ones are skipped only when they equal
     * mStatus by GuardStatus.equals and are authenticated, so an unchanged unauthenticated status
     * sets the unauthenticated adapter again.
     */
    private fun loadGuardAuthInfo() {
        entranceVm.guardStatus.observe(this, Observer { resource ->
            when (resource.state) {
                ResourceState.Success -> {
                    if (resource.data == null) {
                        // Null data is passed on as a failure, which onGuardStatus ignores.
                        onGuardStatus(false, null, null)
                        return@Observer
                    }
                    if (mStatus == null) {
                        mStatus = resource.data
                        onGuardStatus(true, resource.data, null)
                    } else {
                        if (mStatus == resource.data && resource.data!!.isAuthened) {
                            return@Observer
                        }
                        mStatus = resource.data
                        onGuardStatus(true, resource.data, null)
                    }
                }
                ResourceState.Failure -> {
                    onGuardStatus(false, null, resource.message)
                }
            }
        })
    }

    private fun loadFloorInfo() {
        entranceVm.floorInfo.observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    if (it.data == null) {
                        mLLingDoor = it.data
                    }
                    // A success is always passed on with code 200, even when data is null.
                    onFloorInfo(true, it.data, 200, null)
                }
                ResourceState.Failure -> {
                    // Code 34102 also clears the stored LLingDoor through EntranceDbUtil, and
                    // onFloorInfo then hides the pager.
                    if (it.code == 34102) {
                        mLLingDoor = null
                        // 本地存储的 LlingDoor 缓存也需要删除
                        EntranceDbUtil.clearLLingDoor()
                    }
                    onFloorInfo(false, null, it.code, it.message)
                }
            }
        })
    }

    /**
     * Acts only on a successful non-null status; the failure flag and message change nothing here.
     */
    private fun onGuardStatus(success: Boolean, guardStatus: GuardStatus?, msg: String?) {
        if (success && guardStatus != null) {
            if (guardStatus.isAuthened) {
                loadFloorInfo()
            } else {
                // 未认证
                vpQrcode.adapter = UnauthenPagerAdapter(guardStatus)
            }
        }
    }

    /**
     * Only a successful door with a non-empty group list rebuilds the pager; a door with an empty
     * list just makes the pager visible.
     */
    private fun onFloorInfo(success: Boolean, lLingDoor: LLingDoor?, errCode: Int, msg: String?) {

        if (success && lLingDoor != null) {
            vpQrcode.visibility = View.VISIBLE
            val groupList = lLingDoor.groupList
            if (groupList != null && groupList.isNotEmpty()) {

                // Reports at most once every 3 seconds. Example: results at t, t+2s and t+4s
                // report at t and t+4s, because 2000 ms is not above 3000 but 4000 ms is.
                if (checkSendTime()) {
                    EventPointModelUtil.loadEventPointReport(3038)
                    EventPointModelUtil.loadIntegralAdd(
                        3038,
                        80,
                        yOffset = requireContext().dp2px(50),
                        showToast = true
                    )
                }

                // A single group is always selected. With several groups the stored choice is kept
                // unless it is DEFAULT_NONE, in which case the first group is used.
                if (groupList.size == 1) {
                    FloorStorage.setSelectedGroup(groupList.get(0).groupId)
                } else if (FloorStorage.getSelectedGroup() == FloorStorage.DEFAULT_NONE) {
                    FloorStorage.setSelectedGroup(groupList.get(0).groupId)
                }
                // A new adapter is built for each result, and onPageSelected reads groups from it.
                floorAdapter = FloorFragmentAdapter(childFragmentManager, lLingDoor, groupList)
                vpQrcode.adapter = floorAdapter

                // currentPage stays 0 when the stored group id is not in the list.
                var currentPage = 0
                val selectedGroupId = FloorStorage.getSelectedGroup()
                for ((index, floorInfo) in groupList.withIndex()) {
                    if (selectedGroupId == floorInfo.groupId) {
                        currentPage = index
                        break
                    }
                }

                // The indicator is 1-based: the third of five groups shows "3/5".
                setIndicate(groupList.size, currentPage + 1)
                // INVISIBLE keeps the indicator's space in the layout when there is only one
                // group.
                tvGuardIndicate!!.visibility = if (groupList.size > 1) View.VISIBLE else View.INVISIBLE

                // The jump is posted so the pager has taken the new adapter first; it is skipped
                // if the activity is gone or finishing, and it does not animate.
                vpQrcode.post {
                    if (activity != null && !activity!!.isFinishing) {
                        vpQrcode.setCurrentItem(currentPage, false)
                    }
                }
            }
        } else if (errCode == 34102) {
            // Reached only without a successful non-null door and with code 34102; other failures
            // leave the pager as it was.
            vpQrcode.visibility = View.INVISIBLE
        }
    }

    /**
     * Only the current number is coloured white. Example: current 12 and total 15 give "12/15",
     * and the span covers indexes 0 to 2, which is "12".
     */
    private fun setIndicate(total: Int, current: Int) {
        val spannableString = SpannableString("$current/$total")
        spannableString.setSpan(ForegroundColorSpan(Color.WHITE), 0, current.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        tvGuardIndicate!!.text = spannableString
    }

    /**
     * After release the player cannot be used again, so this is the last use of mMediaPlayer.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMediaPlayer?.stop()
        mMediaPlayer?.release()
    }

    /**
     * Fades ivVideoBg from alpha 1 to 0 over 1000 ms. On end or cancel the image is hidden and its
     * alpha reset to 1, so it is opaque again if shown later. requireView means the animator must
     * be created while the view exists.
     */
    private val animator by lazy {
        ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivVideoBg), "alpha", 1f, 0f)
            .apply {
                duration = 1000
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                    }

                    // Runs when onDestroyView cancels an animation that is still running.
                    override fun onAnimationCancel(animator: Animator) {
                        requireView().findViewById<ImageView>(R.id.ivVideoBg).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.ivVideoBg).alpha = 1f
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }

                })
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        requireView().findViewById<ImageView>(R.id.ivVideoBg).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.ivVideoBg).alpha = 1f
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationRepeat(animator: Animator) {
                    }

                })
            }
    }

    /**
     * cancel runs before super so the view still exists for requireView in the listeners; if the
     * animator was never used, the lazy property creates it here first.
     */
    override fun onDestroyView() {
        animator.cancel()
        super.onDestroyView()
    }

    /**
     * Stores the group of the new page so later floor-info loads reopen it, then updates the
     * indicator from the adapter's count.
     */
    override fun onPageSelected(position: Int) {
        val floorInfo = floorAdapter!!.getCurrentGroup(position)
        FloorStorage.setSelectedGroup(floorInfo!!.groupId)
        setIndicate(floorAdapter!!.count, position + 1)
    }

    /**
     * Returns true and records the time only when more than 3000 ms have passed since the last
     * accepted call.
     */
    private fun checkSendTime(): Boolean {
        if (System.currentTimeMillis() - lastSendTime > 3 * 1000) {
            lastSendTime = System.currentTimeMillis()
            return true
        }
        return false
    }

    /**
     * The instruction image and text both open the instructions screen; an advert click jumps to
     * the first banner and logs an ad event, and does nothing while bannerInfos is null.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivInstructionsImg, R.id.tvInstructionsDes -> {
                ARouterUtil.navigation(context, "/entrance/InstructionsActivity")
            }

            R.id.ivAdvert -> {
                if (bannerInfos != null) {
                    val bannerInfoEntity = bannerInfos!![0]
                    RouterJumpUtil.onBannerJump(activity, bannerInfoEntity)
                    EventCollectUtil.onAdEvent(context, "access_index_ad", bannerInfoEntity.id)
                }
            }
        }
    }
}
