/*
 * Collects or edits one express recipient and hands it back to the screen that started it. A
 * caller opens the page through lunchForResult, passing an existing bean to edit or null to create
 * one. setup reads that extra, builds the top bar and prefills the fields. The region picker
 * writes the chosen province, city and area into recipientBean. Confirm copies the text fields
 * into the bean, validates and saves it, then returns it as the result. recipientBean is the
 * shared state every handler works on, and setup assigns it before any click can reach the
 * handlers.
 */
package cn.welverex.lzm.express.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.connector.address.utils.AddressUtil
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.dao.ExpressDaoUtil

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Description：快递寄送收件人信息页
 */
@Route(path = "/express/PostAddressActivity")
class PostAddressActivity: BaseActivity(), View.OnClickListener {
    companion object {
        const val REQ_CODE_RECIPIENT: Int = 1002
        /**
         * 此方法返回结果为 JSONString，使用请自行转义
         */
        fun lunchForResult(activity: AppCompatActivity, bean: ExpressRecipientBean?, requestCode: Int) {
            // The bean, which may be null, travels under the key "ExpressRecipientBean". A null
            // bean makes setup open the page in create mode. The caller receives the outcome in
            // onActivityResult under requestCode.
            ARouterUtil.getARouter().build("/express/PostAddressActivity")
                .withSerializable("ExpressRecipientBean", bean)
                .navigation(activity, requestCode)
        }
    }

    /**
     * Created at the end of setup, so the picker's non-null assertions hold once the user can
     * click.
     */
    private var addressUtil: AddressUtil? = null
    /**
     * Non-null once setup finishes, because both branches assign it. The !! uses in bindData,
     * showPickerView, getData and onClick rely on this.
     */
    internal var recipientBean: ExpressRecipientBean? = null

    override fun setup() {
        setContentView(R.layout.express_activity_post_address)

        (intent?.getSerializableExtra("ExpressRecipientBean") as? ExpressRecipientBean)?.let {
            recipientBean = it
            // Edit mode: the top bar shows the delete action.
            findViewById<QMUITopBarLayout>(R.id.titleBar).initTitleBar(showDelete = true)

            // Runs after the assignment above, since bindData dereferences recipientBean.
            bindData()
        } ?: run {
            findViewById<QMUITopBarLayout>(R.id.titleBar).initTitleBar(showDelete = false)
            // Create mode starts from an empty bean, so the picker and getData still have an
            // object to write into.
            recipientBean = ExpressRecipientBean()

        }

        findViewById<LinearLayout>(R.id.llSelectArea).setOnClickListener(this)
        findViewById<Button>(R.id.btnConfirm).setOnClickListener(this)

        //解析收件人地址
        addressUtil = AddressUtil().apply {
            // Loads the region data that showPickerView reads its three option levels from.
            initData(this@PostAddressActivity)
        }
    }

    private fun bindData() {
        findViewById<EditText>(R.id.edtName).setText(recipientBean!!.name)
        findViewById<EditText>(R.id.etPhone).setText(recipientBean!!.phone)
        findViewById<EditText>(R.id.etAddressDetail).setText(recipientBean!!.addressDetail)
        // Shows the combined area string. The separate province, city and area values stay in the
        // bean untouched until the picker runs again.
        findViewById<TextView>(R.id.tvSelectArea).setText(recipientBean!!.area)
    }

    /**
     * Replaces the default top bar contents with a bold centred title, a back button and an
     * optional delete text on the right.
     */
    private fun QMUITopBarLayout.initTitleBar(showDelete: Boolean) {
        val activity = this@PostAddressActivity

        val titleTextView = TextView(activity).apply {
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            this.text = getString(R.string.title_activity_express_address)
            this.visibility = View.VISIBLE
            // Width is capped at half the screen and the text kept to one ellipsized line, so a
            // long title cannot push into the side views.
            this.maxWidth = activity.getScreenWidth() / 2
            this.ellipsize = TextUtils.TruncateAt.END
            this.maxLines = 1
        }
        setCenterView(titleTextView)

        // 自定义左侧箭头
        val leftImageView = QMUIAlphaImageButton(activity).apply {
            val w = activity.dp2px(40)
            // A 40dp square with 10dp padding on every side leaves a 20dp area for the back icon.
            val h = activity.dp2px(40)
            val layoutParams = RelativeLayout.LayoutParams(w, h)
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
            this.layoutParams = layoutParams
            this.scaleType = ImageView.ScaleType.FIT_XY
            this.setImageResource(cn.welverex.lzm.common.R.mipmap.navigation_back_black)
            this.setOnClickListener {
                finish()
            }
            val padding = activity.dp2px(10)
            this.setPadding(padding, padding, padding, padding)
        }
        addLeftView(leftImageView, cn.welverex.lzm.common.R.id.left_back_icon)

        // 编辑已有地址时右侧显示删除按钮，新建时隐藏
        val rightDeleteTv = QMUIAlphaTextView(activity).apply {
            this.setTextColor(ContextCompat.getColor(activity, cn.welverex.lzm.common.R.color.c1))
            // In create mode the label is empty and the view is GONE, so it takes no space.
            this.text = if (showDelete) getString(R.string.delete) else ""
            this.visibility = if (showDelete) View.VISIBLE else View.GONE
            this.setPadding(
                QMUIDisplayHelper.dp2px(activity, 20),
                0,
                QMUIDisplayHelper.dp2px(activity, 15),
                0
            )
        }
        val params =
            RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        rightDeleteTv.gravity = Gravity.CENTER_VERTICAL
        rightDeleteTv.setOnClickListener {
            if (showDelete) {
                // The recipient is deleted only after the dialog is confirmed. finish is then
                // called without setResult, so the caller gets the default cancelled result.
                TipManager.showDialog(activity, "提示", "确定要删除该地址吗？", "删除"){ _,_->
                    ExpressDaoUtil.deleteRecipient(recipientBean)
                    finish()
                }
            }
        }
        addRightView(rightDeleteTv, cn.welverex.lzm.common.R.id.top_bar_right_text, params)


        try {
            // Any exception from colouring the bar or the status bar is only printed, and
            // setStatusBarLightMode below still runs.
            setBackgroundColor(ContextCompat.getColor(activity, R.color.c9))
            QMUIStatusBarHelper.translucent(activity, ContextCompat.getColor(activity, R.color.c9))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        QMUITopBarWrapper(leftImageView, titleTextView, rightDeleteTv, this)
    }

    private fun showPickerView() {
        // Hides the soft keyboard, which the etPhone field may have opened, so the picker is not
        // covered.
        ViewUtil.closeKeyboard(findViewById(R.id.etPhone))

        val pvOptions = OptionsPickerBuilder(this) { options1, option2, options3, _ ->
            val select = addressUtil!!.getSelect(options1, option2, options3)
            recipientBean!!.area = select
            recipientBean!!.receiverProvince=addressUtil!!.getProvince(options1)
            recipientBean!!.receiverCity=addressUtil!!.getCity(options1,option2)
            recipientBean!!.receiverArea=addressUtil!!.getArea(options1,option2,options3)
            findViewById<TextView>(R.id.tvSelectArea).text = select
        }
            .setTitleText("城市选择") // 设置标题
            .setDividerColor(resources.getColor(R.color.c8)) // 设置分割线的颜色
            .setTextColorCenter(resources.getColor(R.color.c1)) // 设置选中项的颜色
            .setContentTextSize(resources.getDimension(R.dimen.sp_8).toInt()) // 设置文字大小
            .build<Any>();

        // The three lists must line up level by level with the indices AddressUtil expects in
        // getSelect, getProvince, getCity and getArea.
        pvOptions.setPicker(addressUtil!!.getOptions1Items(), addressUtil!!.getOptions2Items(), addressUtil!!.getOptions3Items());
        pvOptions.show()
    }

    private fun getData(){
        // Only the three text fields are copied here, because the picker callback has already set
        // the area values.
        recipientBean!!.name = findViewById<EditText>(R.id.edtName).text.toString()
        recipientBean!!.phone = findViewById<EditText>(R.id.etPhone).text.toString()
        recipientBean!!.addressDetail = findViewById<EditText>(R.id.etAddressDetail).text.toString()
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.llSelectArea -> {
                try {
                    // A failure while building or showing the picker is only printed, and the page
                    // stays as it is.
                    showPickerView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.btnConfirm -> {
                getData()
                val validResult = recipientBean!!.validate()
                // On a failed check the message is shown and the page stays open, with nothing
                // saved and no result set.
                if (!validResult.isSuccess) {
                    TipManager.showToast(this, validResult.msg)
                    return
                }
                // The save time is stamped just before the bean is stored.
                recipientBean?.timeStamp = System.currentTimeMillis()
                ExpressDaoUtil.saveRecipient(recipientBean)

                val intent = Intent()
                // The result carries the bean twice: as a JSON string under its own key and as the
                // serializable object under the key lunchForResult uses.
                intent.putExtra("ExpressRecipientBeanJSON", gson.toJson(recipientBean))
                intent.putExtra("ExpressRecipientBean", recipientBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> {
            }
        }
    }
}
