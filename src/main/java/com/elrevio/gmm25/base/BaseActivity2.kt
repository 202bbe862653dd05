/*
 * Wraps each activity's base context through LocaleHelper.onAttach before attaching it, so
 * subclasses start with that locale.
 */
package com.elrevio.gmm25.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.elrevio.gmm25.locale.LocaleHelper

/**
 * ใช้ extends สำหรับทำ AttachBaseContext ให้รู้จักภาษา
 *
 */
open class BaseActivity2 : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase!!))
    }
}
