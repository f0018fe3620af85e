package com.dalveria.tw.view.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.LanguageType
import com.dalveria.tw.repository.DalveriaSharedPreferencesRepositoryImpl
import java.util.Locale

/**
 * The base of the app's screens: shows them in the saved language, holds the shared progress
 * dialog and shows short messages.
 */
open class BaseActivity : AppCompatActivity() {

    lateinit var progressDialog: ProgressDialog

    override fun attachBaseContext(newBase: Context) {
        val languageType = DalveriaSharedPreferencesRepositoryImpl(newBase).languageType
        super.attachBaseContext(newBase.createConfigurationContext(localeConfiguration(newBase, languageType)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(this).apply {
            setMessage(getString(R.string.common_str_waiting))
            setCancelable(false)
        }
    }

    /** Runs once the views are bound (the AndroidAnnotations `_` screens call it). */
    open fun afterViews() {}

    open fun showMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
    }

    /** Saves the language, applies it to the app and shows this screen again in it. */
    fun changeLanguage(languageType: LanguageType) {
        DalveriaSharedPreferencesRepositoryImpl(this).languageType = languageType
        Locale.setDefault(Locale(languageType.language, languageType.countryCode))
        val appResources = applicationContext.resources
        @Suppress("DEPRECATION")
        appResources.updateConfiguration(localeConfiguration(applicationContext, languageType), appResources.displayMetrics)
        recreate()
    }

    private fun localeConfiguration(context: Context, languageType: LanguageType): Configuration =
        Configuration(context.resources.configuration).apply {
            setLocale(Locale(languageType.language, languageType.countryCode))
        }
}
