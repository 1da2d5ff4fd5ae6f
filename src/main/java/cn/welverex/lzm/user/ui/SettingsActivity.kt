/*
 * Builds the settings screen. It sets up a custom top bar and rows that open web pages, the about
 * page, account cancellation and the system notification settings, plus controls for clearing the
 * cache, checking for updates and logging out. setup inflates the layout and builds the bar, then
 * attaches listeners, shows the cache size and loads the notification switches, in that order.
 * Cache clearing asks for confirmation, then runs a coroutine that clears on the IO dispatcher and
 * refreshes the size; the job is kept so onDestroy can cancel it. Logout observes LoginVm's
 * LiveData and, on success, returns to the index route with a clear-top flag.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.dialog.LoadingDialog
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.DataCleanManager
import cn.welverex.lzm.common.util.FileUtl
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.UiUtils
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.widget.SwitchButton
import cn.welverex.lzm.connector.update.AppUpdateServiceUtils
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.LoginVm
import cn.welverex.lzm.user.ui.vm.SettingVm

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * Description: 设置页
 */
@Route(path = "/user/settings")
class SettingsActivity : BaseActivity(), View.OnClickListener {

  /**
   * Lazily fetched, so LoginVm is only created when logout first needs it; ViewModelProviders
   * scopes it to this activity.
   */
  private val loginVm by lazy { ViewModelProviders.of(this).get(LoginVm::class.java) }
  /**
   * Assigned in setup; reading it before setup runs would throw
   * UninitializedPropertyAccessException.
   */
  private lateinit var settingVm: SettingVm

  /**
   * Created in setup and used through safe calls from the clear-cache coroutine.
   */
  private var loadingDialog: LoadingDialog? = null

  /**
   * Holds the running clear coroutine; GlobalScope is not tied to this activity, so onDestroy
   * cancels it explicitly.
   */
  private var clearJob: Job? = null


  /**
   * setContentView must come first, since every findViewById below depends on the inflated layout.
   */
  override fun setup() {
    setContentView(R.layout.activity_settings)

    //标题栏
    val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
    val titleView = TextView(this)
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
    titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    titleView.text = getString(R.string.setting)
    titleView.visibility = View.VISIBLE
    // Caps the title at half the screen width; for example, a 1080px screen gives 540px, and
    // longer text is cut to one line with an ending ellipsis.
    titleView.maxWidth = getScreenWidth(this) / 2
    titleView.ellipsize = TextUtils.TruncateAt.END
    titleView.maxLines = 1
    topBar.setCenterView(titleView)

    val backButton = QMUIAlphaImageButton(this)
    // A 40dp square with 10dp padding on every side leaves a 20dp area for the icon, which is
    // stretched with FIT_XY.
    val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
    backParams.addRule(RelativeLayout.CENTER_VERTICAL)
    backButton.layoutParams = backParams
    backButton.scaleType = ImageView.ScaleType.FIT_XY
    backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
    backButton.setOnClickListener {
      finish()
    }
    val backPadding = dp2px(this, 10)
    backButton.setPadding(backPadding, backPadding, backPadding, backPadding)
    topBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

    // The right text view is added hidden, with empty text and a click listener that does nothing,
    // so the slot exists but shows nothing.
    val rightTextView = QMUIAlphaTextView(this)
    rightTextView.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
    rightTextView.text = ""
    rightTextView.visibility = View.GONE
    rightTextView.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
    val rightParams = RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
    rightTextView.gravity = Gravity.CENTER_VERTICAL
    rightTextView.setOnClickListener {
    }
    topBar.addRightView(rightTextView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

    // A failure while setting the colour or the translucent status bar only prints the stack
    // trace, and setup continues; light mode is still applied below.
    try {
      topBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
      QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    QMUIStatusBarHelper.setStatusBarLightMode(this)
    QMUITopBarWrapper(backButton, titleView, rightTextView, topBar)

    settingVm = ViewModelProviders.of(this).get(SettingVm::class.java)

    loadingDialog = LoadingDialog(this, resources.getString(R.string.clearing_cache))

    initListener()
    // Shows the size once on entry; clearCache calls this again after deleting.
    showCacheSize()
    initNotifySetting()

    findViewById<RelativeLayout>(R.id.rlAboutUs).setOnClickListener {
      ARouterUtil.navigation(this@SettingsActivity, "/user/AboutActivity")
    }

    //用户信息授权管理
    findViewById<RelativeLayout>(R.id.rl_user_info).setOnClickListener {
      val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
      postcard.withSerializable(
          "web_param", WebParam(
              getString(R.string.user_info_protocol_url),
              title = getString(R.string.setting_user_info),
              anim = true
          ))
      postcard.navigation(this@SettingsActivity)
    }

    //第三方共享个人信息清单
    findViewById<RelativeLayout>(R.id.rl_other_view).setOnClickListener {
      val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
      postcard.withSerializable(
          "web_param", WebParam(
              getString(R.string.setting_other_protocol_url),
              title = getString(R.string.setting_other),
              anim = true
          ))
      postcard.navigation(this@SettingsActivity)
    }

    //隐私政策
    findViewById<RelativeLayout>(R.id.rl_privacy_policy).setOnClickListener {
      val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
      postcard.withSerializable(
          "web_param", WebParam(
              getString(R.string.privacy_protocol_url),
              title = getString(R.string.privacy_policy),
              anim = true
          ))
      postcard.navigation(this@SettingsActivity)
    }

    //用户协议
    findViewById<RelativeLayout>(R.id.rl_user_policy).setOnClickListener {
      // register_protocol_url is used as a format string, and url_project_name is inserted into it
      // to form the page URL.
      val postcard = ARouterUtil.getARouter().build("/web/WebViewActivity")
      postcard.withSerializable(
          "web_param", WebParam(
              String.format(
                  getString(R.string.register_protocol_url),
                  getString(R.string.url_project_name)
              ),
              title = getString(R.string.user_protocol),
              anim = true
          ))
      postcard.navigation(this@SettingsActivity)
    }

    findViewById<RelativeLayout>(R.id.rl_log_out).setOnClickListener {
      // Unlike the other navigation calls here, this one passes no context.
      ARouterUtil.navigation("/user/LogoutServiceActivity")
    }
  }

  private fun initListener() {
    findViewById<RelativeLayout>(R.id.rlClearCache).setOnClickListener(this)
    findViewById<RelativeLayout>(R.id.viSettingCheckUpdate).setOnClickListener(this)
    findViewById<TextView>(R.id.tvLogout).setOnClickListener(this)
  }

  private fun initNotifySetting() {

    // When nothing is stored yet, sound defaults to off and vibrate to on; each toggle writes its
    // new state at once under the same key it was read from.
    findViewById<SwitchButton>(R.id.sbSound).setChecked(SpAccessor.getBool("notify_sound", false))
    findViewById<SwitchButton>(R.id.sbSound).setOnCheckedChangeListener(
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
          SpAccessor.putBool("notify_sound", isChecked)
        })


    findViewById<SwitchButton>(R.id.sbVibrate).setChecked(
        SpAccessor.getBool(
            "notify_vibrate",
            true
        )
    )
    findViewById<SwitchButton>(R.id.sbVibrate).setOnCheckedChangeListener(
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
          SpAccessor.putBool("notify_vibrate", isChecked)
        })


    // On API 26 and above, this first tries the app notification settings page. If startActivity
    // throws, the same intent is reused with its action switched to the app details page and a
    // package URI. Below API 26, it goes straight to the details page.
    findViewById<RelativeLayout>(R.id.rlNotify).setOnClickListener {
      val intent = Intent()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        try {
          intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
          intent.putExtra(
              Settings.EXTRA_APP_PACKAGE,
              packageName
          )
          // The extra passed under this key is the app's uid as an Int.
          intent.putExtra("android.intent.extra.CHANNEL_ID", applicationInfo.uid)

          //部分机型不支持该跳转时，改用应用详情页
          startActivity(intent)
        } catch (e: Exception) {
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.data = Uri.fromParts("package", packageName, null)
          startActivity(intent)
        }
      } else {
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.fromParts("package", packageName, null)
        startActivity(intent)
      }
    }
  }

  private fun clearCache() {
    // Clearing runs only from the confirm button; the cancel listener is null.
    TipManager.showDialog(this, "提示", "确定清空缓存吗", DialogInterface.OnClickListener { _, _ ->
      loadingDialog?.show()
      // Runs on Main so the dialog and text view are touched on the UI thread; clearData suspends
      // until the IO work ends, so close and showCacheSize run only after deletion finishes.
      clearJob = GlobalScope.launch(Dispatchers.Main) {
        clearData()
        loadingDialog?.close()
        showCacheSize()
      }
    }, null)
  }

  /**
   * Description: 清除缓存
   */
  suspend fun clearData() {
    // All three steps run on the IO dispatcher: the coil memory cache, then the contents of
    // cacheDir, then the directory returned by FileUtl.
    withContext(Dispatchers.IO) {
      UiUtils.coilLoader.memoryCache.clear()
      DataCleanManager.deleteFolderFile(cacheDir.path, false)
      DataCleanManager.deleteFolderFile(FileUtl.getCacheFileDir(this@SettingsActivity), false)
    }
  }

  override fun onResume() {
    super.onResume()
    // Refreshed on every resume, so coming back from the system settings page shows the current
    // result of the AppUtils check.
    findViewById<TextView>(R.id.tvNotifyStatus).text =
      if (AppUtils.isNotificationListenerEnabled(this@SettingsActivity)) "已开启" else "未开启"
    EventPointModelUtil.loadPushReport(this@SettingsActivity)
  }

  override fun onDestroy() {
    // Cancelled before super; if the coroutine is still inside withContext, it throws
    // CancellationException on return, so the dialog close and view update never run.
    clearJob?.cancel()
    super.onDestroy()
  }

  fun showCacheSize() {
    try {
      // Measures only cacheDir; any exception shows the size_unknown string instead.
      findViewById<TextView>(R.id.tvCacheSize).text = DataCleanManager.getCacheSize(cacheDir)
    } catch (e: Exception) {
      e.printStackTrace()
      findViewById<TextView>(R.id.tvCacheSize).setText(R.string.size_unknown)
    }
  }

  /**
   * Created on the first logout and reused on later ones.
   */
  private val logoutLoadingDialog by lazy {
    LoadingDialog(this, resources.getString(R.string.please_wait_for_logout))
  }

  /**
   * Description: 退出登录
   */
  private fun logout() {

    logoutLoadingDialog.show()

    // Each call observes a fresh LiveData bound to this activity's lifecycle. On Success, it
    // closes the dialog and navigates to the index with CLEAR_TOP and logout set to true. On
    // Failure, it only closes the dialog. Any other state leaves the dialog showing.
    loginVm.logout().observe(this, Observer<Resource<Map<String, Any>?>> { resource ->
      when (resource.state) {
        ResourceState.Success -> {
          logoutLoadingDialog.close()

          val postcard = ARouterUtil.getARouter().build("/scaffold/index")
          postcard.withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
          postcard.withBoolean("logout", true)
          postcard.navigation(this@SettingsActivity)

        }
        ResourceState.Failure -> {
          logoutLoadingDialog.close()
        }
      }
    })
  }

  /**
   * Handles the three views registered in initListener; clicks from any other id are ignored.
   */
  override fun onClick(v: View) {
    when (v.id) {
      R.id.rlClearCache -> clearCache()
      R.id.viSettingCheckUpdate -> AppUpdateServiceUtils.checkUpdate(
          this@SettingsActivity,
          2,
          true,
          "setting"
      )
      // The confirm button calls logout; the cancel button only dismisses the dialog.
      R.id.tvLogout -> TipManager.showDialog(
          this,
          ResUtil.str(R.string.dialog_tip_title),
          ResUtil.str(R.string.logout_confirm),
          DialogInterface.OnClickListener { dialog, which ->
            logout()
          },
          DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
          }
      )
      else -> {
      }
    }
  }
}
