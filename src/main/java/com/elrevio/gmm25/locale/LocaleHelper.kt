package com.elrevio.gmm25.locale

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

object LocaleHelper {

  fun onAttach(context: Context): Context {
    val lang = Locale.getDefault().language
    return setLanguage(context, getPersistedLanguage(context, lang))
  }

  fun setLanguage(context: Context, language: String?): Context {
    persistLanguage(context, language)
    return setNewLocale(context, language)
  }

  private fun getPersistedLanguage(context: Context, defaultLanguage: String?): String? {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    return preferences.getString("Language.Helper.Selected.Language", defaultLanguage)
  }

  private fun persistLanguage(context: Context, language: String?) {
    val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    val editor = preferences.edit()
    editor.putString("Language.Helper.Selected.Language", language)
    editor.apply()
  }

  private fun setNewLocale(context: Context, language: String?): Context {
    val locale = Locale(language)
    Locale.setDefault(locale)
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      updateResources(context, locale)
    } else updateResourcesLegacy(context, locale)

  }

  @TargetApi(Build.VERSION_CODES.N)
  private fun updateResources(context: Context, locale: Locale): Context {
    val configuration = context.resources.configuration
    configuration.setLocale(locale)

    return context.createConfigurationContext(configuration)
  }


  private fun updateResourcesLegacy(context: Context, locale: Locale): Context {
    val resources = context.resources

    val configuration = resources.configuration
    configuration.locale = locale
    resources.updateConfiguration(configuration, resources.displayMetrics)

    return context
  }
}
