/*
 * Response to posting a comment: a status code, an alert message and a single CommentDao under
 * data, and only data can be read from outside. Equality and hashing delegate to CommentDao for
 * data, so two responses match only when their comments match field by field.
 */
package com.elrevio.gmm25.comment

import com.google.gson.annotations.SerializedName

class PostCommentStatusDao {
    @SerializedName("status")
    private var status: Int? = null
    @SerializedName("alert")
    private var alert: String? = null
    @SerializedName("data")
    val data: CommentDao? =null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PostCommentStatusDao) return false

        if (status != other.status) return false
        if (alert != other.alert) return false
        return data == other.data
    }

    override fun hashCode(): Int {
        var result = status?.hashCode() ?: 0
        result = 31 * result + (alert?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PostCommentStatusDao(status=$status, alert=$alert, data=$data)"
    }


}
