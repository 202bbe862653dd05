package com.elrevio.gmm25

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.AppPreferences

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.context = applicationContext
        AppPreferences.init(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }
}
