/*
 * Shows a form template as a scrolling list of input rows, tells whether the user changed
 * anything, checks required fields and uploads attached images before handing back the result.
 * setup reads the serialized template from the arguments, snapshots every field into historyList
 * and passes only the non-hidden fields to FormAdapter; those are the same objects that entity and
 * formResult hold, not the snapshot copies. hasInput compares the live fields against the
 * snapshot, while checkSubmitEnable and isInputEmpty look only at required fields.
 * checkAfterUpload checks required fields in a coroutine, then uploads images one field at a time
 * on the main thread and reports the first error text, or null, through its callback.
 */
package cn.welverex.lzm.ts.ui.fragment

import com.alibaba.android.arouter.facade.annotation.Route
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.FileInfo
import cn.welverex.lzm.common.util.OssUploader
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.toast
import cn.welverex.lzm.connector.form.FormInputResult
import cn.welverex.lzm.connector.form.FormTemplateDetailEntity
import cn.welverex.lzm.connector.form.FormTemplateEntity
import cn.welverex.lzm.connector.form.checkHasInput
import cn.welverex.lzm.connector.form.checkNum
import cn.welverex.lzm.connector.form.checkRequired
import cn.welverex.lzm.connector.form.waitUpload
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.UploadBitmapFragment
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.adapter.FormAdapter
import cn.welverex.lzm.ts.adapter.FormDividerItemDecoration
import com.google.gson.Gson
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * description：表格内容
 */
@Route(path = "/ts/FormFragment")
class FormFragment : UploadBitmapFragment(), FormInputResult {

  /**
   * Assigned only in setup; because it is lateinit, calling formResult, hasInput or the check
   * methods before setup has succeeded throws.
   */
  private lateinit var entity: FormTemplateDetailEntity
  private lateinit var mAdapter: FormAdapter
  /**
   * Holds the running check-and-upload coroutine so that a new checkAfterUpload call or onDestroy
   * can cancel it.
   */
  private var uploadImgJob: Job? = null
  //用于判断是否编辑过控件（历史数据）
  private val historyList = arrayListOf<FormTemplateEntity>()

  /**
   * Falls back to R.color.c11 when there are no arguments or the key is absent, and is handed to
   * FormAdapter.
   */
  private val bgColorRes by lazy {
    arguments?.getInt("form_background_color", R.color.c11) ?: R.color.c11
  }
  /**
   * When true, the missing-input toast names the field instead of showing the generic text.
   */
  private val toastWithTitle by lazy { arguments?.getBoolean("form_check_input_toast_with_title", false) ?: false }
  companion object {

    /**
     * The argument keys written here must match the ones read by setup, bgColorRes, toastWithTitle
     * and the over-scroll check.
     */
    fun lunch(
      entity: FormTemplateDetailEntity,
      scroll: Boolean = true,
      @ColorRes colorRes: Int = R.color.c11,
      toastWithTitle: Boolean = false
    ) = FormFragment().apply {
      arguments = Bundle().apply {
        putSerializable("form_entity", entity)
        putBoolean("form_over_scroll_mode", scroll)
        putInt("form_background_color", colorRes)
        putBoolean("form_check_input_toast_with_title", toastWithTitle)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.ts_fragment_form, container, false)
  }

  /**
   * If the template is missing it only shows a toast and returns, which leaves entity and mAdapter
   * uninitialized.
   */
  override fun setup() {
    val entity = (arguments?.getSerializable("form_entity") as? FormTemplateDetailEntity)
    if (entity == null) {
      TipManager.showToast(requireContext(), "获取数据出错，请退出重试")
      return
    }
    this@FormFragment.entity = entity
    //筛选显示的控件
    val visibleFields = entity.fields.filter { it.isHidden == 0 }
    //保存历史数据
    val copy = entity.fields.map {
      // The snapshot gets its own imgList so that adding or removing images on the live field
      // leaves the snapshot's list unchanged; the FeedBackImg items themselves are shared.
      it.copy().apply {
        this.imgList = arrayListOf<FeedBackImg>().apply {
          addAll(it.imgList ?: arrayListOf())
        }
      }
    }
    historyList.addAll(copy)
    mAdapter =
        FormAdapter(requireContext(), visibleFields, bgColorRes) { maxPic, selected, callback ->
          showPhotoDialog(maxPic, selected, callback)
        }
    requireView().findViewById<RecyclerView>(R.id.rvForm).apply {
      adapter = mAdapter
      layoutManager = LinearLayoutManager(requireContext())
      addItemDecoration(FormDividerItemDecoration(requireContext()))
      // Only an explicit false turns over-scroll off; missing arguments keep the RecyclerView
      // default.
      if (arguments?.getBoolean("form_over_scroll_mode") == false) {
        overScrollMode = RecyclerView.OVER_SCROLL_NEVER
      }
    }
  }

  override fun formResult(): FormTemplateDetailEntity {
    return entity
  }

  /**
   * 通过录入内容，判断提交按钮是否可用
   * */
  override fun checkSubmitEnable(): Boolean {
    // Finds the first required field without input. For example, if the second of three required
    // fields is empty, its toast text is shown and the method returns false.
    val firstOrNull = entity.fields.filter { it.checkRequired() }.find {
      !it.checkHasInput()
    }
    if (firstOrNull != null) {
      requireContext().toast(firstOrNull.toastText)
      return false
    }
    return true
  }

  private val FormTemplateEntity.toastText: String
    get() {
      return if (toastWithTitle) "${fieldName}未填写完整" else "请填写必填内容"
    }

  /**
   * Returns true at the first field that has a value or images and differs from its snapshot.
   * Fields with neither are skipped, so a field whose earlier value was cleared to empty does not
   * count as input.
   */
  override fun hasInput(): Boolean {

    entity.fields.forEach { field ->
      var needCheck = false
      if (field.value.isNullOrEmpty()) {
        if (field.imgList.isNullOrEmpty()) {

        } else {
          needCheck = true
        }
      } else {
        needCheck = true
      }
      if (needCheck) {
        // Snapshot fields are matched by both fieldElementCode and fieldName; a field with no
        // match counts as new input.
        val firstOrNull =
          historyList.firstOrNull { field.fieldElementCode == it.fieldElementCode && field.fieldName == it.fieldName }
        if (firstOrNull != null) {
          if (firstOrNull.value != field.value) {
            return true
          }
          // Empty lists become null on both sides so that empty and null compare equal in the size
          // and JSON checks below; this changes the snapshot and the live field.
          if (firstOrNull.imgList?.size == 0) {
            firstOrNull.imgList = null
          }
          if (field.imgList?.size == 0) {
            field.imgList = null
          }
          // A null list counts as size -1. For example, a snapshot with 2 images and a live field
          // with 3 gives 2 != 3, so the method returns true.
          if (firstOrNull.imgList?.size ?: -1 != field.imgList?.size ?: -1) {
            return true
          }
          // When the counts match, both lists are serialized with Gson so that content and order
          // are compared.
          if (gson.toJson(firstOrNull.imgList) != gson.toJson(field.imgList)) {
            return true
          }
        } else {
          return true
        }
      }
    }

    return false
  }

  private val gson by lazy { Gson() }

  /**
   * 校验输入填写是否完成
   * */
  override fun checkAfterUpload(result: (String?) -> Unit) {

    // Cancels any earlier run so that a new run starts on its own.
    try {
      uploadImgJob?.cancel()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // GlobalScope does not follow the fragment lifecycle, which is why onDestroy cancels this job
    // itself.
    uploadImgJob = GlobalScope.launch {
      val firstOrNull = entity.fields.filter { it.checkRequired() }
          .find {
            !it.checkHasInput()
          }
      if (firstOrNull != null) {

        // The callback always runs on the main thread; Main.immediate runs it straight away when
        // already there.
        launch(Dispatchers.Main.immediate) {
          result(firstOrNull.toastText)
        }
        return@launch
      } else {
        // checkNum runs on the whole template before any upload starts, and its return value is
        // not used here.
        checkNum(entity = entity)
        uploadAllImage() {
          if (it.isNullOrEmpty()) {
            launch(
              Dispatchers.Main.immediate
            ) {
              result.invoke(null)
            }
          } else {
            launch(
              Dispatchers.Main.immediate
            ) {
              result.invoke(it)
            }
          }
        }
      }


    }
  }

  override fun onDestroy() {
    uploadImgJob?.cancel()
    super.onDestroy()
  }

  /**
   * Invokes result at most once: null when no field waits for upload or every upload succeeds,
   * otherwise the first error text. If the coroutine is cancelled, it is not invoked at all.
   */
  private suspend fun uploadAllImage(result: (String?) -> Unit) {

    withContext(Dispatchers.Main.immediate) {
      val filter = entity.fields.filter { it.waitUpload(true) }

      if (filter.isEmpty()) {
        result.invoke(null)
        return@withContext
      }
      // Uploads run one after another because each uploadImg suspends until its upload callback
      // resumes it. For example, with three fields where the second fails, the error is reported
      // and the third field is never uploaded.
      filter.forEachIndexed { index, formTemplateEntity ->
        ensureActive()
        val uploadImg = uploadImg(index, formTemplateEntity)

        if (uploadImg.isNullOrEmpty().not()) {
          result.invoke(uploadImg)
          return@withContext
        }

        if (index == filter.lastIndex) {
          result.invoke(null)
        }
      }

    }
  }

  /**
   * 上传图片，失败时返回错误信息
   * */
  private suspend fun uploadImg(
    position: Int,
    entity: FormTemplateEntity
  ): String? {

    // Every path resumes the continuation: null on success, the error text on a failure.
    return suspendCoroutine { continuation ->

      val photoPathList = entity.imgList?.map { it.compressPath }
      //用于校验回调对应的控件位置
      val filed: Any = position
      // The activity is captured now so the upload callback can show dialogs with it.
      val activity = requireActivity()
      // A field with no image paths succeeds at once: its value is cleared to an empty string and
      // its tip photos are marked as uploaded.
      if (photoPathList.isNullOrEmpty()) {
        GlobalScope.launch(Dispatchers.Main) {
          if (filed is Int && position == filed) {
            entity.value = ""
            entity.tipPhotoList?.forEach { it.pictureBean?.uploaded = true }
            continuation.resume(null)
          } else {
            continuation.resume("图片上传失败，请稍后重试")
          }
        }

      } else {
        OssUploader.upload(
          activity,
          photoPathList.map {
            FileInfo(it, "business/prop/services", true)
          }
        ) { compressFailed, compressed, current, total, startPercent, endPercent, startEncode, endEncode, resUrls ->
          if (compressFailed) {
            GlobalScope.launch(Dispatchers.Main) {
              continuation.resume("图片上传失败，请稍后重试")
            }
            TipManager.showDialog(
              activity,
              activity.getString(cn.welverex.lzm.connector.R.string.dialog_tip_title),
              activity.getString(cn.welverex.lzm.connector.R.string.compress_failed)
            )
            return@upload
          }
          // The uploaded URLs are stored in the field value as one comma-joined string; two URLs
          // become "first,second".
          if (compressed) {
            val uploadedImg = resUrls.joinToString(",")

            //回到主线程操作
            GlobalScope.launch(Dispatchers.Main) {
              if (filed is Int && position == filed) {
                entity.value = uploadedImg
                entity.tipPhotoList?.forEach { it.pictureBean?.uploaded = true }
                continuation.resume(null)
              } else {
                continuation.resume("图片上传失败，请稍后重试")
              }
            }
          } else {
            // Any other callback without compressed set resumes with the failure text.
            GlobalScope.launch(Dispatchers.Main) {
              continuation.resume("图片上传失败，请稍后重试")
            }
          }
        }
      }
    }
  }

  /**
   * On ACTION_DOWN, builds the EditText's rectangle from its window position plus its width and
   * height, and clears focus when the touch falls outside it.
   */
  override fun clearEditTextFocus(event: MotionEvent, view: View?) {
    if (event.action == MotionEvent.ACTION_DOWN) {
      view?.let {
        try {
          if (it is EditText) {
            val l = intArrayOf(0, 0)
            it.getLocationInWindow(l) //获取当前控件的位置，x,y
            val left = l[0]
            val top = l[1]
            val bottom: Int = top + it.getHeight()
            val right: Int = left + it.getWidth()
            if (event.getRawX() < left || event.getRawX() > right
                    || event.getY() < top || event.getRawY() > bottom) {
              // 点击位置在EditText区域外时清除焦点
              it.clearFocus()
              // 使EditText触发一次失去焦点事件
            }
          }
        } catch (e: Exception) {
          e.printStackTrace()
        }
      }
    }
  }

  /**
   * True when no required field has input; fields that are not required are ignored, and a
   * template with no required fields counts as empty.
   */
  override val isInputEmpty: Boolean
    get() = entity.fields.filter { it.checkRequired() }.firstOrNull {
      it.checkHasInput()
    } == null
}
