/*
 * A screen for editing the current user's nickname and gender and for replacing the avatar. setup
 * builds a custom top bar whose right-hand submit text starts disabled. It then loads the stored
 * user info into the views. The gender menu and the nickname watcher both call updateRightStatus,
 * which enables submit only when a non-blank nickname and a chosen gender differ from the stored
 * values. Submitting calls updateUserInfo and closes on success, while a successful avatar upload
 * calls uploadFinish, which resends nickname and gender without closing.
 */
package cn.welverex.lzm.user.ui

import android.graphics.Typeface
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.CurrentUserInfo
import cn.welverex.lzm.common.dialog.ExpressDialog
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.DisplayUtil
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.gson
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.connector.photo.UploadBitmapActivity
import cn.welverex.lzm.user.data.bean.KeyValueBean
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.user.widget.BottomMenu
import cn.welverex.lzm.user.R

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import kotlinx.android.synthetic.main.activity_my_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/MyInfoActivity")
class MyInfoActivity : UploadBitmapActivity(), View.OnClickListener {

    private lateinit var userVm: UserVm
    /**
     * Its selectItem is the gender read by the submit button and by updateRightStatus, and its key
     * is the number sent to the server.
     */
    private lateinit var sexMenu: BottomMenu<KeyValueBean>
    /**
     * Snapshot of the stored user that edits are compared against; it is overwritten in place
     * after a successful update.
     */
    private lateinit var userInfo: CurrentUserInfo
    private lateinit var topbarWrapper: QMUITopBarWrapper
    /**
     * Only ever cleared, in uploadFinish after a successful upload.
     */
    var imgPath: String? = null
    /**
     * sexMenu and topbarWrapper must be assigned before showUserInfo and updateRightStatus run at
     * the end, because both read them.
     */
    override fun setup() {
        setContentView(R.layout.activity_my_info)
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        //初始化titlebar
        val barLayout = findViewById(R.id.myInfoTitleBar) as QMUITopBarLayout
        val titleString = R.string.user_title_my_info
        val rightString = R.string.user_my_info_submit
        val titleColor = R.color.c7
        val bgColor = R.color.c9
        val backResource = cn.welverex.lzm.common.R.mipmap.navigation_back_black

        val title = TextView(this)
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        title.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        title.text = getString(titleString)
        title.visibility = View.VISIBLE
        //设置title最长为屏幕的一半，超出部分要用省略号
        title.maxWidth = getScreenWidth(this) / 2
        title.ellipsize = TextUtils.TruncateAt.END
        title.maxLines = 1
        barLayout.setCenterView(title)

        //设置返回按钮
        val leftBackImage = QMUIAlphaImageButton(this)
        // A 40dp square with 10dp padding on every side leaves a 20dp area that FIT_XY stretches
        // the back icon into.
        val imageParams = RelativeLayout.LayoutParams(dp2px(this, 40), dp2px(this, 40))
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftBackImage.run {
            layoutParams = imageParams
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(backResource)
            setOnClickListener { finish() }
            setPadding(dp2px(this@MyInfoActivity, 10), dp2px(this@MyInfoActivity, 10), dp2px(this@MyInfoActivity, 10), dp2px(this@MyInfoActivity, 10))
        }
        barLayout.addLeftView(leftBackImage, cn.welverex.lzm.common.R.id.left_back_icon)

        //设置右侧标题
        val rightText = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(this@MyInfoActivity, titleColor))
            text = getString(rightString)
            visibility = View.VISIBLE
            setPadding(QMUIDisplayHelper.dp2px(this@MyInfoActivity, 20), 0, QMUIDisplayHelper.dp2px(this@MyInfoActivity, 15), 0)
        }

        val rightTextParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        rightTextParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightText.gravity = Gravity.CENTER_VERTICAL
        rightText.setOnClickListener {
            // The !! depends on the button being enabled only when selectItem is non-null, which
            // updateRightStatus enforces.
            updateUserInfo(findViewById<EditText>(R.id.edt_userinfo_nickname).text.toString(), sexMenu.selectItem!!.key, true)
        }
        barLayout.addRightView(rightText, cn.welverex.lzm.common.R.id.top_bar_right_text, rightTextParams)

        //设置背景颜色
        try {
            barLayout.setBackgroundColor(ContextCompat.getColor(this, bgColor))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, bgColor))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topbarWrapper = QMUITopBarWrapper(leftBackImage, title, rightText, barLayout)
        // Stays disabled until updateRightStatus runs at the end of setup.
        topbarWrapper.rightTextView.isEnabled = false


        // Requires stored user info; with none, the !! throws and the screen fails to open.
        userInfo = SpAccessor.getUserInfo()!!
        sexMenu = BottomMenu<KeyValueBean>(this, LinearLayoutManager(this)).apply {
            setListener(object : ExpressDialog.ItemClickListener<KeyValueBean> {
                override fun onItemClick(item: KeyValueBean) {
                    this@MyInfoActivity.tv_userinfo_sex.text = item.value
                    // Shows the picked label, then recomputes whether submit is allowed.
                    updateRightStatus()
                }
            })
        }
        // Keys 1 and 2 are the gender values sent to the server. uploadFinish maps any label
        // starting with 男 to 1 and anything else to 2, so the labels must keep that prefix.
        sexMenu.items = mutableListOf(KeyValueBean(1, "男士"), KeyValueBean(2, "女士"))
        sexMenu.setTitle("性别")
        // The cursor stays hidden until the field is tapped (see onClick).
        edt_userinfo_nickname.isCursorVisible = false
        //昵称变化时刷新提交按钮状态
        edt_userinfo_nickname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                updateRightStatus()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        tv_userinfo_sex.setOnClickListener(this)
        edt_userinfo_nickname.setOnClickListener(this)
        iv_avatar.setOnClickListener(this)
        showUserInfo()
        updateRightStatus()
    }

    override fun onDestroy() {
        sexMenu.onDestory()
        super.onDestroy()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_userinfo_sex,
            R.id.vi_userinfo_sex -> {
                sexMenu.show(view, DisplayUtil.getResDimen(this@MyInfoActivity, R.dimen.ll_height130))
            }
            R.id.edt_userinfo_nickname -> {
                edt_userinfo_nickname.isCursorVisible = true
            }
            R.id.iv_avatar -> {
                // Asks the picker for at most one image.
                showPhotoDialog(1, null, object : PickMediaUtil.PictureResult {
                    override fun result(result: MutableList<PickMediaUtil.PictureBean>) {
                        val paths = result.map { it.compressPath }
                        val folder = "business/usr/avatar/${SpAccessor.getUserPhone()}"
                        // An empty pick is treated as a successful upload, so the current nickname
                        // and gender are still resubmitted.
                        if (paths.isEmpty()) {
                            uploadFinish(true)
                        } else {
                            OssUploader.upload(this@MyInfoActivity, paths.mapTo(ArrayList()) { FileInfo(it, folder, false) })
                            { compressFailed: Boolean, isSuccess: Boolean, totalNum: Int, successNum: Long, failedNum: Long,
                              allTimeMillis: Long, compressUseTime: Long, uploadUseTime: Int, resourceUrlList: MutableList<String> ->
                                if (compressFailed) {
                                    uploadFinish(false)
                                    TipManager.showDialog(this@MyInfoActivity,
                                            this@MyInfoActivity.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
                                            this@MyInfoActivity.getString(cn.welverex.lzm.connector.R.string.compress_failed))
                                    return@upload
                                }

                                if (isSuccess) {
                                    uploadFinish(true)
                                }
                            }
                        }
                    }


                })
            }
        }
    }

    /**
     * Switches to the main dispatcher and then posts to iv_avatar's queue, so the views are read
     * on the UI thread.
     */
    private fun uploadFinish(success: Boolean) = GlobalScope.launch(Dispatchers.Main) {
        iv_avatar.post {
            if (success) {
                TipManager.showToast(this@MyInfoActivity, ResUtil.str(R.string.avatar_upload_success))
                this@MyInfoActivity.imgPath = null
                updateUserInfo(edt_userinfo_nickname.text.toString(),
                        if (TextUtils.isEmpty(tv_userinfo_sex.text.toString())) userInfo.gender else {
                            if (tv_userinfo_sex.text.toString().startsWith("男")) 1 else 2
                        }, false)
            } else
                this@MyInfoActivity.toast("上传失败")
        }
    }

    private fun showUserInfo() {
        iv_avatar.loadHeadImg(userInfo.getAvatar())
        tv_userinfo_phone.text = StringUtil.showPhoneNumber(userInfo.phone)
        // When the gender string is empty, selectItem is left untouched (null at start), so submit
        // stays disabled until a gender is picked.
        if (!TextUtils.isEmpty(userInfo.getGenderStr())) {
            sexMenu.selectItem = KeyValueBean(userInfo.gender, userInfo.getGenderStr())
            tv_userinfo_sex.text = userInfo.getGenderStr()
        }
        // setText fires the TextWatcher and so calls updateRightStatus, which works only because
        // topbarWrapper is assigned earlier in setup.
        edt_userinfo_nickname.setText(userInfo.nickname)
    }

    private fun updateRightStatus() {
        // The predicate trims every character up to and including the space, so control characters
        // are removed as well as blanks.
        val nickname = edt_userinfo_nickname.text.toString().trim { it <= ' ' }
        if (!TextUtils.isEmpty(nickname) && sexMenu.selectItem != null &&
                (nickname != userInfo.nickname || userInfo.gender != sexMenu.selectItem!!.key)) { //昵称不为空、已选性别且有改动时才可提交
            topbarWrapper.rightTextView.setTextColor(ResUtil.color(R.color.c1))
        } else {
            topbarWrapper.rightTextView.setTextColor(ResUtil.color(R.color.c6))
        }
        // Same condition as the color choice. For example, with stored nickname "A" and gender 1,
        // typing "A " trims to "A" with gender 1 and leaves submit disabled.
        topbarWrapper.rightTextView.isEnabled = (!TextUtils.isEmpty(nickname) && sexMenu.selectItem != null &&
                (nickname != userInfo.nickname || userInfo.gender != sexMenu.selectItem!!.key))
    }

    /**
     * Each call adds a new observer on the returned LiveData, and only the Success state is
     * handled; any other state changes nothing and shows no message.
     */
    fun updateUserInfo(nickName: String, gender: Int, finishAfter: Boolean) {
        val map = HashMap<String, Any>()
        map["nickname"] = nickName
        // The gender is sent as a string, for example 2 becomes "2".
        map["gender"] = "" + gender
        userVm.updateUserInfo(BodyBuilder.build(map)).observe(this@MyInfoActivity, Observer {
            if (it.state == ResourceState.Success) {
                // The in-memory snapshot is updated only after the server accepts, so later
                // updateRightStatus checks compare against the saved values.
                userInfo.nickname = nickName
                userInfo.gender = gender

                iv_avatar.loadHeadImg(userInfo.getAvatar())
                // Persists the updated snapshot as JSON under the "user_info" key.
                SpAccessor.put("user_info", gson.toJson(userInfo))
                toast("信息修改成功")
                if (finishAfter)
                    finish()
            }
        })
    }
}
