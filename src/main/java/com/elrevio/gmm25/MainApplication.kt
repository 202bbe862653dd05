/*
 * Sets up process-wide state when the app starts: it stores the application context, initialises
 * preferences and the Firebase and Facebook SDKs, and enables vector drawables from resources.
 */
package com.elrevio.gmm25

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import com.elrevio.gmm25.util.AppContext
import com.elrevio.gmm25.util.AppPreferences
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.context = applicationContext
        AppPreferences.init(this)
        // the SDKs' init providers do not run here, so they start with the app
        FirebaseApp.initializeApp(this)
        FacebookSdk.sdkInitialize(this)
        // Lets vector drawables referenced through resources, for example inside selectors, load
        // on older Android versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, which comes before onCreate, so classes in secondary dex
        // files can be loaded by everything that onCreate calls.
        MultiDex.install(this)
    }
}
