/*
 * Picks and fills one display region for a feed item: pure text, one image, two images, three or
 * more images, or a landscape or portrait video cover. The public showContent reads the Flow, or
 * its first article when asked, and decides which region to use. It inflates that region's
 * ViewStub on first use, caches the view, hides the other direct children and passes the data to a
 * small controller class. Each controller wraps one inflated region, looks up its child views,
 * loads URLs through Coil with a shared placeholder, and forwards clicks with a type and an image
 * index. A new controller is built on every call, so listeners and backgrounds are set again each
 * time.
 */
package cn.welverex.lzm.ugc.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.dto.Flow

import coil.load

/**
 * UGC列表和详情的多媒体展示类
 */
class MultimediaListView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    // 4.1 纯文本显示区域
    private val vsPureText: ViewStub
    /**
     * Stays null until the stub is first inflated; later calls reuse this view because a ViewStub
     * can be inflated only once.
     */
    private var pureTextView: View? = null

    // 4.2 一张图显示区域
    private val vsOneImg: ViewStub
    private var oneImgView: View? = null

    // 4.3 两张图显示区域
    private val vsTwoImg: ViewStub
    private var twoImgView: View? = null

    // 4.4 三张图显示区域
    private val vsThreeImg: ViewStub
    private var threeImgView: View? = null

    // 4.5 横版视频显示区域
    private val vsHorizontalVideo: ViewStub
    private var horizontalVideo: View? = null

    // 4.6 竖版视频显示区域
    private val vsVerticalVideo: ViewStub
    private var verticalVideo: View? = null

    // 1.7 动态初始化View，因为viewStub只能用一次
    init {
        // The region stubs are looked up only after inflation, because they live in the attached
        // layout rather than in this view.
        LayoutInflater.from(context).inflate(R.layout.ugc_item_multimedia_list, this, true)
        // Replaces any layout params given by the inflating parent with full width and content
        // height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        vsPureText = findViewById(R.id.vsPureText)
        vsOneImg = findViewById(R.id.vsOneImg)
        vsTwoImg = findViewById(R.id.vsTwoImg)
        vsThreeImg = findViewById(R.id.vsThreeImg)
        vsHorizontalVideo = findViewById(R.id.vsHorizontalVideo)
        vsVerticalVideo = findViewById(R.id.vsVerticalVideo)
    }

    // 1.8 遍历各个区域，判断显示哪一个区域
    private fun showContentView(contentView: View) {
        // Only direct children are checked: each whose id equals the target's id becomes VISIBLE,
        // and every other child becomes GONE.
        for (i in 0 until childCount) {
            val childAt = getChildAt(i)
            if (childAt != null) {
                if (childAt.id == contentView.id) {
                    childAt.visibility = VISIBLE
                } else {
                    childAt.visibility = GONE
                }
            }
        }
    }

    // 非文章内容的显示入口
    fun showContent(t: Flow, clickListener: MultimediaItemClickListener): Boolean {
        // Delegates with isArticle false, so the Flow's own media fields are used.
        return showContent(t, false, clickListener)
    }

    // 1.9 显示动态文章多媒体信息的入口函数
    // 仅纯文本内容返回 true
    fun showContent(
        flow: Flow,
        isArticle: Boolean = false,
        clickListener: MultimediaItemClickListener
    ): Boolean {
        // sourceType is read from the Flow itself, while the media fields below may be replaced by
        // those of its first article.
        val sourceType = flow.sourceType
        var mediaUrl: String = flow.mediaUrl
        var mediaType: Int = flow.mediaType
        var videoWidth: Int = flow.videoWidth
        var videoHeight: Int = flow.videoHeight
        var content = flow.content

        // 如果是展示文章信息，这里取出文章里面的mediaUrl
        if (isArticle) {
            val articles = flow.articles
            // If articles is null or empty, the Flow's own fields stay in use.
            if (!articles.isNullOrEmpty()) {
                articles[0].also {
                    mediaUrl = it.mediaUrl
                    mediaType = it.mediaType
                    videoWidth = it.videoWidth
                    videoHeight = it.videoHeight
                    content = it.content
                }
            }
        }

        // 1. 说话
        if (sourceType == Flow.TYPE_TEXT_TOPIC) {
            // Text topics are checked before any media. They return true even when mediaUrl is
            // set, and they show the article content when isArticle selected one.
            visibility = VISIBLE
            // Inflate lazily once and cache the result, since the stub leaves the hierarchy after
            // its first inflate and cannot be inflated again.
            if (pureTextView == null) pureTextView = vsPureText.inflate()
            showContentView(pureTextView!!)

            // A new controller per call picks a new random background each time the item is bound.
            PureTextViewController(pureTextView!!).showContent(content)
            return true
        }

        // 如果没有媒体信息，就不显示
        if (mediaUrl.isEmpty()) {
            // Reached only for items that are not text topics; an empty URL hides the whole view
            // and returns false.
            this.visibility = GONE
            return false
        } else {
            visibility = VISIBLE
        }

        // 2. 说图片
        if (mediaType == 1) {
            // The number of comma-separated URLs chooses the region: "a" gives one image, "a,b"
            // gives two, and three or more use the three-image layout. mediaUrl is non-empty here,
            // so split yields at least one entry.
            val split = mediaUrl.split(",")
            when (split.size) {
                1 -> {
                    if (oneImgView == null) oneImgView = vsOneImg.inflate()
                    showContentView(oneImgView!!)
                    OneImgViewController(oneImgView!!).showContent(split[0], clickListener)
                }
                2 -> {
                    if (twoImgView == null) twoImgView = vsTwoImg.inflate()
                    showContentView(twoImgView!!)
                    TwoImgViewController(twoImgView!!).showContent(split, clickListener)
                }
                else -> {
                    if (threeImgView == null) threeImgView = vsThreeImg.inflate()
                    showContentView(threeImgView!!)
                    ThreeImgViewController(threeImgView!!).showContent(split, clickListener)
                }
            }
        }
        // 3. 说视频
        else if (mediaType == 2) {
            // Appends a fixed processing query to the media URL; the video controllers load the
            // resulting string as an image.
            val videoSnapUrl = "$mediaUrl?x-oss-process=video/snapshot,t_0,f_jpg,m_fast"
            // Only a strictly wider video counts as landscape. A square 1080x1080 video, or sizes
            // of 0x0, goes to the portrait region.
            if (videoWidth > videoHeight) {
                if (horizontalVideo == null) horizontalVideo = vsHorizontalVideo.inflate()
                showContentView(horizontalVideo!!)
                HorizontalVideoController(horizontalVideo!!).showContent(videoSnapUrl, clickListener)
            } else {
                if (verticalVideo == null) verticalVideo = vsVerticalVideo.inflate()
                showContentView(verticalVideo!!)
                VerticalVideoController(verticalVideo!!).showContent(videoSnapUrl, clickListener)
            }
        }
        // The image and video branches both end here with false; only the text branch returns
        // true.
        return false
    }

    /**
     * 纯文本
     */
    private class PureTextViewController(view: View) {
        private val bgColors = arrayOf("#EBF4FE", "#FFF6E5", "#FAE5E5", "#F1EAFF", "#E0FAEA", "#D7F5F7")
        private val tvTopicComment: TextView = view.findViewById(R.id.tvTopicComment)
        private val clRoot: ConstraintLayout = view.findViewById(R.id.clRoot)

        // 随机选择背景颜色
        init {
            // Math.random() lies in [0, 1), so multiplying by 6 and truncating gives an index from
            // 0 to 5 that matches the six colors; for example 0.99 * 6 = 5.94 becomes 5.
            clRoot.setBackgroundColor((Color.parseColor(bgColors[(Math.random() * 6).toInt()])))
        }

        fun showContent(content: String) {
            tvTopicComment.text = content
        }

    }

    /**
     * 一张图片
     */
    private class OneImgViewController(view: View) {
        // 1. 获取界面元素
        private val ivImg: ImageView = view.findViewById(R.id.ivImg)

        // R1. 图片点击事件
        private var clickListener: MultimediaItemClickListener? = null

        /**
         * The listener is read at click time, so the one stored by showContent is the one called;
         * before showContent runs, taps do nothing.
         */
        init {
            ivImg.setOnClickListener {
                clickListener?.click(view = ivImg, type = MultimediaItemClickType.IMG, imgIndex = 0)
            }
        }

        // 2. 开始链接数据
        fun showContent(imgUrl: String, clickListener: MultimediaItemClickListener) {
            this.clickListener = clickListener

            // Coil shows the placeholder while loading and the same image if loading fails.
            ivImg.load(imgUrl) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }

    /**
     * 两张图
     */
    private class TwoImgViewController(view: View) {
        // 1. 获取界面元素
        private val ivImg1: ImageView = view.findViewById(R.id.ivImg1)
        private val ivImg2: ImageView = view.findViewById(R.id.ivImg2)

        // R1. 图片点击事件
        private var clickListener: MultimediaItemClickListener? = null

        /**
         * Each image reports its own zero-based index, so the listener can tell which one was
         * tapped.
         */
        init {
            ivImg1.setOnClickListener {
                clickListener?.click(view = it, type = MultimediaItemClickType.IMG, imgIndex = 0)
            }
            ivImg2.setOnClickListener {
                clickListener?.click(view = it, type = MultimediaItemClickType.IMG, imgIndex = 1)
            }
        }

        // 2. 开始链接数据
        fun showContent(imgUrls: List<String>, clickListener: MultimediaItemClickListener) {
            // The caller passes exactly two URLs, and both are indexed directly below, so a
            // shorter list would throw.
            this.clickListener = clickListener

            // 2.1 加载图片
            ivImg1.load(imgUrls[0]) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            ivImg2.load(imgUrls[1]) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }

    /**
     * 三张图
     */
    private class ThreeImgViewController(view: View) {
        // 1. 获取界面元素
        private val ivImg1: ImageView = view.findViewById(R.id.ivImg1)
        private val ivImg2: ImageView = view.findViewById(R.id.ivImg2)
        private val ivImg3: ImageView = view.findViewById(R.id.ivImg3)
        private val tvImgNum: TextView = view.findViewById(R.id.tvImgNum)

        // R1. 图片点击事件
        private var clickListener: MultimediaItemClickListener? = null

        init {
            ivImg1.setOnClickListener {
                clickListener?.click(view = it, type = MultimediaItemClickType.IMG, imgIndex = 0)
            }
            ivImg2.setOnClickListener {
                clickListener?.click(view = it, type = MultimediaItemClickType.IMG, imgIndex = 1)
            }
            ivImg3.setOnClickListener {
                clickListener?.click(view = it, type = MultimediaItemClickType.IMG, imgIndex = 2)
            }
        }

        // 2. 开始链接数据
        fun showContent(imgUrls: List<String>, clickListener: MultimediaItemClickListener) {
            // Needs at least three URLs; the first three are shown and the rest are only counted.
            this.clickListener = clickListener

            // 2.1 如果图片数量大于3，还要显示对应的数目。
            if (imgUrls.size > 3) {
                tvImgNum.visibility = VISIBLE
                // Shows how many URLs lie beyond the first three; for example, five URLs display
                // "+2".
                tvImgNum.text = "+${imgUrls.size - 3}"
            } else {
                tvImgNum.visibility = GONE
            }

            // 2.2 加载图片
            ivImg1.load(imgUrls[0]) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            ivImg2.load(imgUrls[1]) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
            ivImg3.load(imgUrls[2]) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }

    /**
     * 横版视频展示
     */
    private class HorizontalVideoController(view: View) {
        // 1. 获取界面元素
        private val horizontalVideo: ImageView = view.findViewById(R.id.horizontalVideo)

        // R1. 点击事件
        private var clickListener: MultimediaItemClickListener? = null

        init {
            horizontalVideo.setOnClickListener {
                // Reports the tap as VIDEO with index 0, whereas the image regions report IMG with
                // their position.
                clickListener?.click(view = it, type = MultimediaItemClickType.VIDEO, imgIndex = 0)
            }
        }

        // 2. 视频封面展示入口函数
        fun showContent(videoUrl: String, clickListener: MultimediaItemClickListener) {
            this.clickListener = clickListener

            // 2.2 加载图片
            horizontalVideo.load(videoUrl) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }

    /**
     * 竖版视频展示
     */
    private class VerticalVideoController(view: View) {
        // 1. 获取界面元素
        private val verticalVideo: ImageView = view.findViewById(R.id.verticalVideo)

        // R1. 点击事件
        private var clickListener: MultimediaItemClickListener? = null

        init {
            verticalVideo.setOnClickListener {
                // Uses the same click contract as the landscape controller: type VIDEO with index
                // 0.
                clickListener?.click(view = it, type = MultimediaItemClickType.VIDEO, imgIndex = 0)
            }
        }

        // 2. 视频封面展示入口函数
        fun showContent(url: String, clickListener: MultimediaItemClickListener) {
            this.clickListener = clickListener

            // 2.2 加载图片
            verticalVideo.load(url) {
                placeholder(R.mipmap.placeholder_banner)
                error(R.mipmap.placeholder_banner)
            }
        }
    }

}
