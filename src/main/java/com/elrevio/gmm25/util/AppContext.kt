/*
 * Holds the application Context used by these utilities, and it must be assigned before its first
 * read.
 */
package com.elrevio.gmm25.util

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppContext {
    lateinit var context: Context
    val instance get() = context
}
