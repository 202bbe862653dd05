/*
 * Wraps one page of a comment list response: a status code, an alert message, the comments as
 * CommentDao entries, whether a next page exists, and the page number. Only data, nextPage and
 * page can be read from outside. equals compares the data lists element by element through
 * CommentDao.equals, in order, and hashCode folds in the list's hash in the same way.
 */
package com.elrevio.gmm25.comment

import com.google.gson.annotations.SerializedName

class CommentStatusDao {
    @SerializedName("status")
    private var status: Int? = null
    @SerializedName("alert")
    private var alert: String? = null
    @SerializedName("data")
    val data: ArrayList<CommentDao>? = null
    @SerializedName("nextPage")
    val nextPage: Boolean? = null
    @SerializedName("page")
    val page: Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentStatusDao) return false

        if (status != other.status) return false
        if (alert != other.alert) return false
        if (data != other.data) return false
        if (nextPage != other.nextPage) return false
        return page == other.page
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (alert?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + (nextPage?.hashCode() ?: 0)
        result = 31 * result + (page?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentStatusDao(status=$status, alert=$alert, data=$data, nextPage=$nextPage, page=$page)"
    }


}
