/*
 * Passes picked media to the owner activity's adapter as feedback images, replacing its current
 * list.
 */
package cn.welverex.lzm.connector.photo

class FeedBackPictureResult(private val owner: AddImgClickListener) : PickMediaUtil.PictureResult {

    override fun result(pathList: List<PickMediaUtil.PictureBean>) {
        owner.activity.mAddAdapter?.refreshData(pathList.toFeedBackImgList())
    }
}
