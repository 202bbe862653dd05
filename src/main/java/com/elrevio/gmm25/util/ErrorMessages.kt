/*
 * Turns a failed HTTP response into a message for the user. If the body parses as a StatusDao, the
 * server's alert text is used; otherwise a string resource is picked from the status code.
 * Resource lookups go through AppContext.context, which must be set.
 */
package com.elrevio.gmm25.util

import com.elrevio.gmm25.R
import com.elrevio.gmm25.status.StatusDao
import com.elrevio.gmm25.network.StatusCode
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import okhttp3.ResponseBody

object ErrorMessages {
    val instance get() = this
    private fun mapToMessageRes(code: Int): Int {
        // For example, 404 maps to all_error_404, and any code not matched to 404 or 500 gets the
        // generic connection error.
        return when (StatusCode.fromCode(code)) {
            StatusCode.CODE_404 -> R.string.all_error_404
            StatusCode.CODE_500 -> R.string.all_error_500
            else -> R.string.all_error_connect_server
        }
    }

    fun getErrorMessage(code: Int, response: ResponseBody?): String {
        val statusDao: StatusDao? = try {
            // Reading the body consumes it, so the caller cannot read it again.
            Gson().fromJson<StatusDao>(response?.string().orEmpty(), StatusDao::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }
        // Without a parsable body the message comes from the status code
        return if (statusDao == null) {
            getResourceString(mapToMessageRes(code))
        } else {
            statusDao.alert.orEmpty()
        }
    }

    fun getResourceString(resource: Int): String {
        return AppContext
            .context
            .getString(resource)
    }
}
