/*
 * Checks the server for a newer app version and reacts on the observing activity's thread.
 * checkUpdate reads the installed version name and asks SettingVm for upgrade data as LiveData.
 * When the result carries a url, it routes to the /user/update screen, and from the home entry a
 * non-forced prompt is limited by a stored day value. When there is no url and toast is set, a
 * worker thread scrapes a store detail page for version text, and a Handler compares that text
 * with the installed version 600 ms later, either opening the page or showing the up-to-date tip.
 */
package cn.welverex.lzm.user.connector

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.update.AppUpdateService
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.vm.SettingVm

import com.orhanobut.logger.Logger

import java.util.regex.Pattern

import org.jsoup.Jsoup
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/AppUpdateServiceImpl")
class AppUpdateServiceImpl : AppUpdateService {
    override fun init(context: Context) {

    }

    /**
     * appearType is passed straight to checkUpgrade; type matters only when it equals "home", and
     * toast only controls the no-update and missing-version feedback.
     */
    override fun checkUpdate(activity: FragmentActivity, appearType: Int, toast: Boolean, type: String?) {

        val versionName = AppUtils.getAppModuleInfo()?.verName
        if (versionName != null && !versionName.isEmpty()) {
            // The VM is scoped to the activity, so repeated calls from one activity reuse the same
            // SettingVm instance.
            val vm: SettingVm = ViewModelProviders.of(activity).get(SettingVm::class.java)
            vm.checkUpgrade(SettingVm.ANDROID, versionName, appearType)
                    .observe(activity, Observer { resource ->
                        val appVersionName = AppUtils.getAppModuleInfo()?.verName
                                ?: return@Observer

                        // This return comes before the state switch, so an Error resource with
                        // null data never reaches its branch.
                        if (resource.data == null) return@Observer// 未获取到升级信息
                        when (resource.state) {
                            ResourceState.Success -> {
                                if (!TextUtils.isEmpty(resource.data!!.url)) {
                                    if (type == "home") {
                                        // isForce == 1 skips the daily gate, so a forced update
                                        // opens the update screen on every home check.
                                        if (resource.data!!.isForce == 1) {
                                            // CLEAR_TASK combined with NEW_TASK finishes the
                                            // existing task, so the update screen starts as the
                                            // only activity in a fresh task.
                                            ARouterUtil.getARouter()
                                                    .build("/user/update")
                                                    .withSerializable("update", resource.data)
                                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                    .withTransition(R.anim.fade_in, R.anim.fade_out)
                                                    .navigation(activity)
                                        } else {
                                            // 非强制升级每天只提示一次
                                            val flag: Long = SpAccessor.getLong("update_dialog_flag", 0)
                                            // Example: if the flag holds yesterday's start time,
                                            // the values differ, the flag is overwritten with
                                            // today's and the screen opens; a second check the
                                            // same day finds equal values and does nothing.
                                            if (TimeUtil.getTodayStartTime() != flag) {
                                                SpAccessor.put("update_dialog_flag", TimeUtil.getTodayStartTime())
                                                ARouterUtil.getARouter()
                                                        .build("/user/update")
                                                        .withSerializable("update", resource.data)
                                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                        .withTransition(R.anim.fade_in, R.anim.fade_out)
                                                        .navigation(activity)
                                            }
                                        }

                                    } else {
                                        ARouterUtil.getARouter()
                                                .build("/user/update")
                                                .withSerializable("update", resource.data)
                                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                                .withTransition(R.anim.fade_in, R.anim.fade_out)
                                                .navigation(activity)
                                    }
                                } else if (toast) {// 没有更新
                                    // A one-slot array lets the worker thread hand its scraped
                                    // text to the delayed Runnable; it starts empty so a failed
                                    // fetch still leaves a value to parse.
                                    val ticket = arrayOfNulls<String>(1)
                                    ticket[0] = ""
                                    // 从应用宝页面读取线上版本号
                                    Thread(Runnable {
                                        try {
                                            val doc = Jsoup.connect("https://android.myapp.com/myapp/detail.htm?apkName=cn.welverex.yunlihui").get()
                                            val elements = doc.getElementsByClass("pp-comp-extra-p")
                                            // The second element with that class is read; with
                                            // fewer than two matches ticket[0] stays empty.
                                            if (elements.size > 1) {
                                                val message = elements[1]
                                                ticket[0] = message.text()
                                            }
                                        } catch (e: Exception) {
                                        }
                                    }).start()
                                    // Handler() binds to the current thread's Looper, the one
                                    // running this observer, so the toast and startActivity run
                                    // there. The 600 ms wait is not tied to the fetch finishing;
                                    // if ticket[0] is still empty by then, the digit string is
                                    // empty and the tip toast shows.
                                    Handler().postDelayed(Runnable {
                                        try {
                                            // The class negates "(", the digits and ")", so
                                            // replaceAll keeps digits and parentheses and drops
                                            // everything else.
                                            val p = Pattern.compile("[^(0-9)]")
                                            val m = p.matcher(ticket[0])
                                            val appHasCurVersion = m.replaceAll("").trim()
                                            val iptVersion = appVersionName.replace(".","")
                                            Logger.d("================ticket${appHasCurVersion}===appVerName${iptVersion}")
                                            // Both sides are compared as strings, character by
                                            // character: page text "2.3.0" gives "230", installed
                                            // "2.2.1" gives "221", and "230" > "221" opens the
                                            // store page.
                                            if (appHasCurVersion.compareTo(iptVersion) > 0) {
                                                val intent = Intent()
                                                intent.action = Intent.ACTION_VIEW
                                                intent.data = Uri.parse("https://android.myapp.com/myapp/detail.htm?apkName=cn.welverex.yunlihui")
                                                activity.startActivity(intent)
                                            } else {
                                                toast(activity, R.string.update_tip)
                                            }
                                        } catch (e: Exception) {
                                            // Any failure in parsing or starting the activity
                                            // falls back to the same tip toast.
                                            toast(activity, R.string.update_tip)
                                        }
                                    }, 600)
                                }
                            }
                            ResourceState.Error -> {

                            }
                        }
                    })
        } else {

            // Reached only when the installed version name is missing or empty; no request is made
            // in that case.
            if (toast) toast(activity, R.string.error_getting_current_version_information)
        }

    }
}
