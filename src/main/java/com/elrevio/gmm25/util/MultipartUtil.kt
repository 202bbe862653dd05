/*
 * Builds OkHttp request bodies for multipart uploads: a text/plain body from a string, and a
 * form-data part named param that carries the file under its own file name.
 */
package com.elrevio.gmm25.util

import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MultipartUtil {
    fun createTextBody(text: String?): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), text)
    }

    fun createFilePart(file: File, param: String): MultipartBody.Part? {
        val fileName = file.name
        // A file with an empty name yields null instead of a part.
        if (fileName.isNotEmpty()) {

            val mediaType = MediaType.parse("multipart/form-data")

            val requestFile = RequestBody.create(mediaType, file)

            return MultipartBody.Part.createFormData(param, file.name, requestFile)
        }

        return null
    }
}
