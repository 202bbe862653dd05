/*
 * Holds one comment as Gson maps it from the JSON keys in the annotations, plus a commentCount
 * string. Only commentCount can be read from outside. equals, hashCode and toString cover all five
 * fields, so two instances decoded from identical JSON compare equal and can serve as hash keys.
 */
package com.elrevio.gmm25.comment

import com.google.gson.annotations.SerializedName

class CommentDao {
    @SerializedName("profileName")
    private var profileName: String? = null
    @SerializedName("profileImg")
    private var profileImg: String? = null
    @SerializedName("text")
    private var text: String? = null
    @SerializedName("time")
    private var time: String? = null
    @SerializedName("commentCount")
    val commentCount: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CommentDao) return false

        if (profileName != other.profileName) return false
        if (profileImg != other.profileImg) return false
        if (text != other.text) return false
        if (time != other.time) return false
        return commentCount == other.commentCount
    }

    /**
     * Each step multiplies the running value by 31 and adds the next field's hash, using 0 for
     * null, so an instance with every field null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = profileName?.hashCode() ?: 0
        result = 31 * result + (profileImg?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (time?.hashCode() ?: 0)
        result = 31 * result + (commentCount?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CommentDao(profileName=$profileName, profileImg=$profileImg, text=$text, time=$time, commentCount=$commentCount)"
    }


}
