/*
 * Reads a JSON string field, returning an empty string when the key is absent.
 */
package com.elrevio.gmm25.custom.extensions

import org.json.JSONObject

fun JSONObject.readString(key: String): String {
    return optString(key, "") ?: ""
}
