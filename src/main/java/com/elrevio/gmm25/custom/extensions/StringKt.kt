/*
 * Turns a null message into a fixed fallback error text and keeps any other message as it is.
 */
package com.elrevio.gmm25.custom.extensions

fun String?.orUnknownError(): String {
    return this ?: "Un know error"
}
