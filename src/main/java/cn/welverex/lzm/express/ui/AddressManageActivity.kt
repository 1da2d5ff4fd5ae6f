/*
 * Lists the locally stored recipients under a custom top bar whose right-hand text opens
 * PostAddressActivity to add one. setup builds the bar and the adapter, then fills the list
 * through updateData, which reloads every recipient from ExpressDaoUtil. Tapping a row returns
 * that recipient to the caller, and the edit icon opens PostAddressActivity for that row. A
 * RESULT_OK for REQ_CODE_RECIPIENT is forwarded to the caller and closes the screen. A non-OK
 * result that carries data reloads the list.
 */
package cn.welverex.lzm.express.ui

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.dao.ExpressDaoUtil

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 *  收货地址管理列表
 */
@Route(path = "/express/AddressManageActivity")
class AddressManageActivity : BaseActivity() {
    /**
     * Nullable only until setup assigns it. updateData dereferences it with !!, so it must run
     * after setup creates the adapter.
     */
    private var adapter: CommonAdapter<ExpressRecipientBean>? = null

    companion object {
        /**
         * Opens this screen by its route path, so a picked recipient comes back to the given
         * activity's onActivityResult under requestCode.
         */
        fun lunchForResult(activity: Activity, requestCode: Int) {
            ARouterUtil.getARouter().build("/express/AddressManageActivity")
                .navigation(activity, requestCode)
        }
    }

    override fun setup() {
        setContentView(R.layout.express_activity_address_manage)

        val toolBar = findViewById<QMUITopBarLayout>(R.id.toolBar)
        // Title bar: centered title, back button on the left, "add" text on the right
        val titleView = TextView(this)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        titleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        titleView.text = getString(R.string.title_activity_addr_manage)
        titleView.visibility = View.VISIBLE
        // Half the screen width, one line and an end ellipsis keep a long title from running under
        // the side views.
        titleView.maxWidth = getScreenWidth(this) / 2
        titleView.ellipsize = TextUtils.TruncateAt.END
        titleView.maxLines = 1
        toolBar.setCenterView(titleView)

        val backButton = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on each side leaves a 20dp icon area, which FIT_XY
        // stretches the image to fill.
        val backParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        backParams.addRule(RelativeLayout.CENTER_VERTICAL)
        backButton.layoutParams = backParams
        backButton.scaleType = ImageView.ScaleType.FIT_XY
        backButton.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
        backButton.setOnClickListener {
            finish()
        }
        val padding = dp2px(this, 10)
        backButton.setPadding(padding, padding, padding, padding)
        toolBar.addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)

        val rightText = QMUIAlphaTextView(this)
        rightText.setTextColor(ContextCompat.getColor(this, cn.welverex.lzm.common.R.color.c1))
        rightText.text = getString(R.string.title_activity_addr_add)
        rightText.visibility = View.VISIBLE
        rightText.setPadding(QMUIDisplayHelper.dp2px(this, 20), 0, QMUIDisplayHelper.dp2px(this, 15), 0)
        // The text fills the bar's height and is centered vertically, so the whole height of the
        // bar is tappable.
        val rightParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // Passes a null bean, unlike the edit icon, which passes the row's bean.
            PostAddressActivity.lunchForResult(this, null, PostAddressActivity.REQ_CODE_RECIPIENT)
        }
        toolBar.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)

        // If the color lookup or the translucent status bar fails, the error is only logged and
        // setup carries on.
        try {
            toolBar.setBackgroundColor(ContextCompat.getColor(this, R.color.c9))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Light mode is applied whether or not the translucent call above succeeded.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        QMUITopBarWrapper(backButton, titleView, rightText, toolBar)

        // The adapter starts with an empty list, and updateData fills it at the end of setup.
        adapter =
            object : CommonAdapter<ExpressRecipientBean>(
                this,
                R.layout.express_rcitem_addr_manage,
                mutableListOf()
            ) {
                override fun convert(holder: ViewHolder, bean: ExpressRecipientBean, position: Int) {
                    holder.setText(
                        R.id.tvRecipientUserInfo,
                        String.format("%s %s", bean.name, bean.phone)
                    )
                    holder.setText(R.id.tvRecipientAddr, bean.address)

                    // A row tap ends the screen with RESULT_OK. The recipient goes out twice: as
                    // Gson JSON under ExpressRecipientBeanJSON and as the bean under
                    // ExpressRecipientBean.
                    holder.convertView.setOnClickListener {
                        val intent = Intent()
                        intent.putExtra("ExpressRecipientBeanJSON", gson.toJson(bean))
                        intent.putExtra("ExpressRecipientBean", bean)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    // Editing uses the same request code as adding, so both outcomes reach the
                    // REQ_CODE_RECIPIENT branch of onActivityResult.
                    holder.setOnClickListener(R.id.iv_addr_manage_edit) {
                        PostAddressActivity.lunchForResult(this@AddressManageActivity, bean, PostAddressActivity.REQ_CODE_RECIPIENT)
                    }
                }
            }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        updateData()
    }

    /**
     * Replaces the adapter's list in place with a fresh read of all recipients. The empty tip is
     * shown only when that read returns none.
     */
    private fun updateData() {
        adapter!!.datas.clear()
        adapter!!.datas.addAll(ExpressDaoUtil.getAllRecipient())
        adapter!!.notifyDataSetChanged()
        ViewUtil.showView(findViewById<LinearLayout>(R.id.vi_empty_tip), adapter!!.datas.isEmpty())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A saved add or edit result is not shown in this list. It is handed to the caller
                // as if it had been picked here, and the screen closes.
                PostAddressActivity.REQ_CODE_RECIPIENT -> {
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        } else {
            // Whatever the request code, a non-OK result reloads the list only when it carries an
            // Intent. A cancel with null data leaves the list unchanged.
            if (data != null) {
                onSelectRecipient(data)
            }
        }
    }

    /**
     * The intent is never read; only the reload matters.
     */
    private fun onSelectRecipient(data: Intent) {
        updateData()
    }

}
