package cn.welverex.lzm.common.widget

import android.view.View

/**
 * 拖动图片（下拉关闭）的回调，见 [cn.welverex.lzm.common.ui.fragment.ImageByPhotoViewFragment]。
 */
interface DragChangedListener {

    /**
     * 图片被拖动时调用。
     * @param changedView 被拖动的图片
     * @param scale 随拖动距离变小的比例，1 为没有拖动，可用来改变背景透明度
     */
    fun onViewPositionChanged(changedView: View?, scale: Float)

    /**
     * 拖动距离足够大时松手调用。
     * @return true 表示已处理（例如关闭了页面）；false 时图片回到原位
     */
    fun onViewReleased(): Boolean
}
