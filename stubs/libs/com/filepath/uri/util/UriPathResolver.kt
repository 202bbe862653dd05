// Stand-in for a Uri-to-path helper library (com.filepath.uri.util), not the library itself.
package com.filepath.uri.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * The file path behind a Uri: a file Uri's own path; for a content Uri the path the provider
 * gives, or else a copy of its bytes in the app's cache.
 */
object UriPathResolver {
    @JvmStatic
    fun getPath(uri: Uri?, context: Context?): String? {
        if (uri == null || context == null) return null
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        val resolver = context.contentResolver
        try {
            resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (column >= 0 && cursor.moveToFirst()) {
                    cursor.getString(column)?.let { if (File(it).canRead()) return it }
                }
            }
        } catch (e: Exception) {
            // no data column: copy below
        }
        val copy = File(context.cacheDir, "uri_" + (uri.lastPathSegment ?: "file").replace('/', '_'))
        val input = resolver.openInputStream(uri) ?: return null
        input.use { i -> copy.outputStream().use { i.copyTo(it) } }
        return copy.absolutePath
    }
}
