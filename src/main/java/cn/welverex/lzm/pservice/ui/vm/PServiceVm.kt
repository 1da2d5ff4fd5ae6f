/*
 * Exposes peripheral-service, service-news, company-style, menu and comment data to the UI by
 * forwarding each call to one PlatformRepo and returning that repo's LiveData of Resource wrappers
 * unchanged. The view model holds no state besides the repo, so callers observe the returned
 * LiveData directly. The only logic here is in like and cancelLike, which turn a LIKE_TYPE
 * constant and the matching ids into a relative REST path before delegating. deleteComment instead
 * expects the caller to supply the whole path.
 */
package cn.welverex.lzm.pservice.ui.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.bean.ListResponse
import cn.welverex.lzm.pservice.data.PlatformRepo
import cn.welverex.lzm.pservice.data.dto.CommentEntity
import cn.welverex.lzm.pservice.data.dto.CompanyStyleMenuEntity
import cn.welverex.lzm.pservice.data.dto.MenuListEntity
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceDetailEntity
import cn.welverex.lzm.pservice.data.dto.PeripheralServiceTypeEntity
import cn.welverex.lzm.pservice.data.dto.ReplyEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsDetailEntity
import cn.welverex.lzm.pservice.data.dto.ServiceNewsEntity
import cn.welverex.lzm.pservice.data.dto.SimpleContentEntity
import cn.welverex.lzm.pservice.data.dto.TabGroupEntity

import okhttp3.RequestBody

class PServiceVm : ViewModel() {

    /**
     * Created on the first call to any method and then reused for the life of this view model, so
     * every request goes through one repository instance.
     */
    private val platformRepo by lazy { PlatformRepo() }

    fun loadPeripheralServiceTab(parentId: Int): LiveData<Resource<List<PeripheralServiceTypeEntity>>> = platformRepo.loadPeripheralServiceTab(parentId)

    fun loadPeripheralServiceList(
        paternalClassificationId: Int,
        pageNum: Int,
        pageSize: Int
    ): LiveData<Resource<ListResponse<PeripheralServiceDetailEntity>>> =
        platformRepo.loadPeripheralServiceList(paternalClassificationId, pageNum, pageSize)

    fun loadPeripheralServiceDetail(id: Int): LiveData<Resource<PeripheralServiceDetailEntity>> = platformRepo.loadPeripheralServiceDetail(id)
    /**
     * The result is an untyped map, so callers must know its keys and cast the values themselves.
     */
    fun getMenus(groupType : Int) : LiveData<Resource<Map<String,Any>>> {
        return  platformRepo.getMenus(groupType)
    }
    fun getServiceContent(menuId : Int) : LiveData<Resource<SimpleContentEntity>> {
        return platformRepo.getServiceContent(menuId)
    }
    fun loadServiceNews(menuId: Int,pageNum: Int,
                        pageSize: Int): LiveData<Resource<ListResponse<ServiceNewsEntity>>> {
        return platformRepo.loadServiceNews(menuId,pageNum,pageSize)
    }
    /**
     * Same parameters and result type as loadServiceNews, but it delegates to the repo's separate
     * Ylh variant.
     */
    fun loadYlhServiceNews(menuId: Int,pageNum: Int,
                        pageSize: Int): LiveData<Resource<ListResponse<ServiceNewsEntity>>> {
        return platformRepo.loadYlhServiceNews(menuId,pageNum,pageSize)
    }
    fun loadServiceNewsDetail(infoId : Int) : LiveData<Resource<ServiceNewsDetailEntity>> {
        return platformRepo.loadServiceNewsDetail(infoId)
    }

    fun loadYlhServiceNewsDetail(infoId : Int) : LiveData<Resource<ServiceNewsDetailEntity>> {
        return platformRepo.loadYlhServiceNewsDetail(infoId)
    }

    fun loadCompanyStyleList(pageNum: Int,
                             pageSize: Int): LiveData<Resource<ListResponse<CompanyStyleMenuEntity>>> {
        return platformRepo.loadCompanyStyleList(pageNum,pageSize)
    }

    fun loadMenuList(groupName : String) : LiveData<Resource<ListResponse<MenuListEntity>>> {
        return platformRepo.loadMenuList(groupName)
    }

    fun loadServiceNewsTab(groupId : Int) : LiveData<Resource<TabGroupEntity>> {
        return platformRepo.loadServiceNewsTab(groupId)
    }


    /**
     * orderBy is passed through unchanged, with no validation here.
     */
    fun loadComments(articleId : Int,
                     pageNum: Int,
                     pageSize: Int,
                     orderBy: Int): LiveData<Resource<ListResponse<CommentEntity>>> {
        return platformRepo.loadComments(articleId,pageNum,pageSize,orderBy)
    }

    /**
     * Ids that the chosen likeType does not use can stay at their default of 0, since only the
     * placeholders in that type's template are filled in.
     */
    fun like(
        articleId: Int = 0,
        commentId: Int = 0,
        replyId: Int = 0,
        likeType: Int
    ): LiveData<Resource<Map<String, Any>>> {
        // Placeholders are filled with plain toString. For example, LIKE_TYPE_COMMENT with
        // articleId 5 and commentId 9 gives business/ser/v1/articles/5/comments/9/likes. A
        // likeType outside the three constants takes the else branch.
        val baseUrl = when (likeType) {
            LIKE_TYPE_ARTICLE -> {
                "business/ser/v1/articles/{id}/likes"
                    .replace("{id}", articleId.toString())
            }
            LIKE_TYPE_COMMENT -> {
                "business/ser/v1/articles/{articleId}/comments/{commentId}/likes"
                    .replace("{articleId}", articleId.toString())
                    .replace("{commentId}", commentId.toString())
            }
            // Reply likes need all three ids: articleId 5, commentId 9 and replyId 3 give
            // business/ser/v1/articles/5/comments/9/replies/3/likes.
            LIKE_TYPE_REPLY -> {
                "business/ser/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"
                    .replace("{articleId}", articleId.toString())
                    .replace("{commentId}", commentId.toString())
                    .replace("{replyId}", replyId.toString())
            }
            else -> ""
        }
        return platformRepo.like(baseUrl)
    }

    /**
     * Builds exactly the same path as like for each likeType, so a like and its cancellation
     * address the same resource. Only the repo call and the result type differ.
     */
    fun cancelLike(
        articleId: Int = 0,
        commentId: Int = 0,
        replyId: Int = 0,
        likeType: Int
    ): LiveData<Resource<Any>> {
        val baseUrl = when (likeType) {
            LIKE_TYPE_ARTICLE -> {
                "business/ser/v1/articles/{id}/likes"
                    .replace("{id}", articleId.toString())
            }
            LIKE_TYPE_COMMENT -> {
                "business/ser/v1/articles/{articleId}/comments/{commentId}/likes"
                    .replace("{articleId}", articleId.toString())
                    .replace("{commentId}", commentId.toString())
            }
            LIKE_TYPE_REPLY -> {
                "business/ser/v1/articles/{articleId}/comments/{commentId}/replies/{replyId}/likes"
                    .replace("{articleId}", articleId.toString())
                    .replace("{commentId}", commentId.toString())
                    .replace("{replyId}", replyId.toString())
            }
            else -> ""
        }
        return platformRepo.cancelLike(baseUrl)
    }

    /**
     * Unlike like and cancelLike, the caller builds the full path and it is passed straight
     * through.
     */
    fun deleteComment(url: String): LiveData<Resource<Any>> {
        return platformRepo.deleteComment(url)
    }


    fun addPostComment(
        articleId : Int,
         postComment : RequestBody
    ): LiveData<Resource<Map<String,Any>>>{
        return platformRepo.addPostComment(articleId, postComment)
    }

    /**
     * The reply is posted under both the article id and the comment id, and the repo returns the
     * created ReplyEntity rather than a map.
     */
    fun addPostCommentReply(
        articleId : Int,
        commentId : Int,
        postComment : RequestBody
    ): LiveData<Resource<ReplyEntity>> {
        return platformRepo.addPostCommentReply(articleId, commentId, postComment)
    }

    fun loadReplyList(
        commentId: Int,
        pageNum: Int,
        pageSize: Int
    ): LiveData<Resource<ListResponse<ReplyEntity>>> {
        return platformRepo.loadReplyList(commentId, pageNum, pageSize)
    }


    /**
     * These values are matched by the when branches in like and cancelLike, and callers pass them
     * as likeType.
     */
    companion object {
        const val LIKE_TYPE_ARTICLE = 1
        const val LIKE_TYPE_COMMENT = 2
        const val LIKE_TYPE_REPLY = 3
    }

}
