/*
 * Binds one evaluation list item (product logo, name, spec, a praise/stamp choice, tag chips, a
 * text box and picked photos) and writes each user edit back into the bound EvaluationBean. bind
 * stores the bean and position, then praise() sets the two Lottie views from bean.praise (null,
 * true or false) and calls showTag, which refreshes the selected-tag text, the text box, the
 * images and the chip set. Each edit updates the bean, then calls integralChangeListener; praise
 * and stamp clicks also call praiseListener. The state shared across calls is bean, pos, the
 * pooled tagViewList and showJob, which cancels any earlier chip rebuild.
 */
package cn.welverex.lzm.ec.adapter

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationBean
import cn.welverex.lzm.ec.data.bean.EvaluationEventRule
import cn.welverex.lzm.ec.data.bean.EvaluationTagEntity
import cn.welverex.lzm.ec.data.bean.getEditContent
import cn.welverex.lzm.ec.data.bean.getImageList
import cn.welverex.lzm.ec.data.bean.getSelectTagList
import cn.welverex.lzm.ec.data.bean.isValid
import cn.welverex.lzm.ec.data.bean.setEditContent
import cn.welverex.lzm.ec.data.bean.setImageList
import cn.welverex.lzm.ec.ui.weidge.PickPhotoView
import coil.load
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * When rule is null, or isValid rejects it, bind hides the integral hint.
 */
class EvaluationDataViewHolder (
        itemView: View,
        private val rule: EvaluationEventRule?,
        pickPhotoListener: (pos: Int, uriList: MutableList<PickMediaUtil.PictureBean>, pickData: PickMediaUtil.PictureResult) -> Unit,
        praiseListener: (pos: Int, adapterPos: Int) -> Unit,
        private val integralChangeListener: () -> Unit) : EvaluationViewHolder(itemView) {

    companion object {
        private const val praiseSelectFolderName = "praise"
        /**
         * The folder part is also set as imageAssetsFolder in init, so the animation's image
         * assets resolve from the same folder as its JSON.
         */
        private const val praiseSelectName = "$praiseSelectFolderName/data.json"
        private const val stampSelectFolderName = "stamp"
        private const val stampSelectName = "$stampSelectFolderName/data.json"
    }

    /**
     * Null until the first bind. Before that, text and photo edits skip the write but still call
     * integralChangeListener, and praise or stamp clicks do nothing.
     */
    private var bean: EvaluationBean? = null

    /**
     * Holds the position passed to bind, which can differ from adapterPosition; praiseListener
     * receives both.
     */
    private var pos: Int = 0

    /**
     * Only one chip rebuild is kept alive: showTag cancels the previous job before it launches a
     * new one.
     */
    private var showJob: Job? = null

    /** Logo */
    private val ivLogo by lazy { itemView.findViewById<ImageView>(R.id.ivLogo) }

    /** 商品名称 */
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }

    /** 规格 */
    private val tvSpecifications by lazy { itemView.findViewById<TextView>(R.id.tvSpecifications) }

    /** 赞美 */
    private val ivPraise by lazy { itemView.findViewById<LottieAnimationView>(R.id.ivPraise) }

    /** 盖章 */
    private val ivStamp by lazy { itemView.findViewById<LottieAnimationView>(R.id.ivStamp) }

    /** 标签集合 */
    private val flSign by lazy { itemView.findViewById<FlexboxLayout>(R.id.flSign) }

    /** 编辑区域 */
    private val llEdit by lazy { itemView.findViewById<LinearLayout>(R.id.llEdit) }

    /** 已选标签 */
    private val tvSelectTag by lazy { itemView.findViewById<TextView>(R.id.tvSelectTag) }

    /** 评价输入框 */
    private val et by lazy { itemView.findViewById<EditText>(R.id.et) }

    /** 图片 */
    private val flImage by lazy { itemView.findViewById<PickPhotoView>(R.id.flImage) }

    private val tvIntegral by lazy { itemView.findViewById<TextView>(R.id.tvIntegral) }

    /** 盖章未选中图标 */
    private val stampUnSelectDrawable by lazy {
        ContextCompat.getDrawable(itemView.context, R.mipmap.ec_evaluation_un_stamp)
    }

    /** 赞美未选中图标 */
    private val praiseUnSelectDrawable by lazy {
        ContextCompat.getDrawable(itemView.context, R.mipmap.ec_evaluation_un_praise)
    }

    /**
     * Chip view pool that grows to the longest tag list seen and never shrinks; surplus views are
     * hidden instead of being dropped.
     */
    private val tagViewList: MutableList<EvaluationTagView> = mutableListOf()

    init {
        flImage.pickPhotoListener = pickPhotoListener
        flImage.photoChangeListener = { uriList ->
            bean?.let { setImageList(it, uriList) }
            integralChangeListener()
        }
        // Caps the review text at 300 characters.
        et.filters = arrayOf(InputFilter.LengthFilter(300))
        et.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // This also fires when showTag calls et.setText, so a rebind writes the same text back
            // and triggers an integral recalculation.
            override fun afterTextChanged(s: Editable?) {
                bean?.let { setEditContent(it, s.toString()) }
                integralChangeListener()
            }

        })

        ivPraise.repeatMode = LottieDrawable.RESTART
        ivPraise.repeatCount = LottieDrawable.INFINITE
        ivPraise.imageAssetsFolder = praiseSelectFolderName

        ivStamp.repeatMode = LottieDrawable.RESTART
        ivStamp.repeatCount = LottieDrawable.INFINITE
        ivStamp.imageAssetsFolder = stampSelectFolderName

        // Acts only when praise is not already true, so tapping a selected praise does not clear
        // it; the bean is set to true before the listeners run.
        ivPraise.setOnClickListener {
            bean?.let {
                if(it.praise != true){
                    it.praise = if(it.praise != true) true else null
                    praiseListener(pos, adapterPosition)
                    integralChangeListener()
                }
            }
        }

        // Mirrors the praise click: it sets praise to false and does nothing if the stamp is
        // already selected.
        ivStamp.setOnClickListener {
            bean?.let {
                if(it.praise != false){
                    it.praise = if(it.praise != false) false else null
                    praiseListener(pos, adapterPosition)
                    integralChangeListener()
                }
            }
        }
    }

    override fun bind(evaluationBean: EvaluationBean, position: Int) {
        pos = position
        bean = evaluationBean
        ivLogo.load(evaluationBean.iconUrl){
            placeholder(R.mipmap.placeholder_banner)
            error(R.mipmap.placeholder_banner)
        }
        tvName.text = evaluationBean.name
        tvSpecifications.text = evaluationBean.specifications
        // Must run after bean is assigned, because praise() and showTag read the field rather than
        // a parameter.
        praise()

        rule?.let {
            // Shows the combined points; for example, textContentPoints 5 and mediaContentPoints
            // 10 give a hint of 15 integral.
            if(isValid(it)){
                tvIntegral.visibility = View.VISIBLE
                tvIntegral.text = "评论文字+图片共得${it.textContentPoints + it.mediaContentPoints}积分"
            }else{
                tvIntegral.visibility = View.GONE
            }
        } ?:let {
            tvIntegral.visibility = View.GONE
        }
    }

    /**
     * Both animations repeat without end, so they are stopped when the item leaves the window.
     */
    override fun onViewDetachedFromWindow() {
        cancelAnimation()
    }

    private fun cancelAnimation() {
        try {
            if (ivPraise.isAnimating) ivPraise.cancelAnimation()
            if (ivStamp.isAnimating) ivStamp.cancelAnimation()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun praise() {
        // Stops whichever view was looping before, so switching from stamp to praise never leaves
        // both animating.
        cancelAnimation()
        bean?.let { bean ->
            val showTags = when (bean.praise) {
                // With no choice made, both icons show their unselected drawables, no tags are
                // shown and the edit area is hidden at the end.
                null -> {
                    ivPraise.setImageDrawable(praiseUnSelectDrawable)
                    ivStamp.setImageDrawable(stampUnSelectDrawable)
                    null
                }

                // A stamp (negative) choice plays the stamp animation and shows the negative tags;
                // the true branch does the same with the praise animation and the positive tags.
                false -> {
                    ivPraise.setImageDrawable(praiseUnSelectDrawable)
                    et.hint = "详细说说你的不满吧，你的反馈会带给我们更大的进步~"
                    ivStamp.setAnimation(stampSelectName)
                    ivStamp.playAnimation()
                    bean.tag.negatives
                }

                true -> {
                    ivStamp.setImageDrawable(stampUnSelectDrawable)
                    et.hint = "满意就毫无保留夸一夸吧~"
                    ivPraise.setAnimation(praiseSelectName)
                    ivPraise.playAnimation()
                    bean.tag.positives
                }
            }

            showTag(showTags)

            if (bean.praise == null) llEdit.visibility = View.GONE
            else llEdit.visibility = View.VISIBLE
        }
    }

    private fun showTag(showTags:List<EvaluationTagEntity>?) {
        setSelectTagText()
        // setText triggers the TextWatcher above, which writes the text back into the bean.
        et.setText(bean?.getEditContent())
        showImage()

        showJob?.cancel()
        // A null tag list skips view work and yields an empty list, so the block launched at the
        // end hides flSign.
        showJob = GlobalScope.launch {
            val list: List<EvaluationTagView> = if(showTags == null) mutableListOf() else withContext(Dispatchers.Main.immediate) {
                val visibleViewList: MutableList<EvaluationTagView> = arrayListOf()
                if (showTags.isEmpty()) return@withContext visibleViewList

                // This is the difference between the tags needed and the pooled views. For
                // example, 5 tags and 3 pooled views give 2 new views; 2 tags and 5 pooled views
                // give -3, which hides indices 2 to 4.
                val beyondNum = showTags.size - tagViewList.size
                if (beyondNum > 0) {
                    repeat(beyondNum) {
                        val view = EvaluationTagView(itemView.context)
                        // The listener reads bean when it is clicked, not when it is created, so a
                        // pooled chip always edits the bean currently bound. A tag already present
                        // (by equals) is not added twice.
                        view.selectTagListener = { isSelect, labelBean ->
                            val selectTagList = bean?.getSelectTagList()
                            val selectTag =
                                selectTagList?.firstOrNull { labelBean == it }

                            if (isSelect) {
                                if (selectTag == null) {
                                    selectTagList?.add(labelBean)
                                }
                            } else {
                                selectTag?.let {
                                    selectTagList?.remove(it)
                                }
                            }
                            setSelectTagText()
                            integralChangeListener()
                        }
                        tagViewList.add(view)
                    }
                }

                // withContext waits for this child to finish, so visibleViewList is complete when
                // it is returned.
                this.launch(Dispatchers.Main.immediate) {
                    if (beyondNum < 0) {
                        // 需要隐藏的item
                        for (i in tagViewList.size - abs(beyondNum) until tagViewList.size) {
                            if (i < 0) continue
                            val view = tagViewList[i]
                            view.visibility = View.GONE
                        }
                    }

                    for (i in showTags.indices) {
                        // The index is in range because the pool was grown above to at least
                        // showTags.size.
                        val view = tagViewList[i]
                        val labelBean = showTags[i]
                        val selectTagList = bean?.getSelectTagList()
                        val selectTag =
                            selectTagList?.firstOrNull { labelBean == it }
                        view.bind(
                            labelBean,
                            selectTag != null
                        )
                        view.visibility = View.VISIBLE
                        visibleViewList.add(view)
                    }
                }
                visibleViewList
            }
            // Rebuilds the chip container from the visible views only, so hidden pooled views are
            // not attached.
            this.launch(Dispatchers.Main.immediate) {
                flSign.removeAllViews()
                for (view in list) {
                    // A view that still has a parent cannot be added again, so it is detached from
                    // that parent first.
                    val parent = view.parent
                    if(parent is ViewGroup){
                        parent.removeView(view)
                    }
                    flSign.addView(view)
                }

                flSign.visibility = if(list.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }


    private fun showImage() {
        bean?.let {
            val imageList = it.getImageList()
            // A missing image list is shown as an empty one.
            flImage.bind(imageList ?: mutableListOf())
        }
    }

    private fun setSelectTagText(){
        // Joins the tag names with "丨", so tags A and B become "A丨B". With no bean or no
        // selection, the result is null or empty and the row is hidden.
        val sequence = bean?.getSelectTagList()?.map { it.tagName }?.joinToString("丨")
        if(sequence.isNullOrEmpty()){
            tvSelectTag.visibility = View.GONE
        }else{
            tvSelectTag.visibility = View.VISIBLE
        }

        tvSelectTag.text = sequence
    }
}
