/*
 * Sets up the process-wide application: before any component starts, it wraps the base context in
 * the language saved in shared preferences. Then onCreate starts Koin dependency injection, crash
 * and log reporting, the Fresco image pipeline and the Stripe payment configuration, in that
 * order.
 */
package com.dalveria.tw

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate
import com.bugfender.sdk.Bugfender
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sematext.logseneandroid.Logsene
import com.stripe.android.PaymentConfiguration
import com.dalveria.tw.di.activityViewModelModule
import com.dalveria.tw.di.fragmentViewModelModule
import com.dalveria.tw.di.repositoryModule
import com.dalveria.tw.log.BugFenderTree
import com.dalveria.tw.log.CrashlyticsTree
import com.dalveria.tw.log.SemaTextTree
import com.dalveria.tw.log.SentryTree
import com.dalveria.tw.repository.DalveriaSharedPreferencesRepositoryImpl
import io.sentry.android.core.SentryAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber
import java.util.Locale

class App : MultiDexApplication() {

    /**
     * Runs before onCreate and before this application has a base context, so the saved language
     * is read through the incoming context rather than through this.
     */
    override fun attachBaseContext(context: Context) {
        val localizationDelegate = LocalizationApplicationDelegate()
        val sharedPreferencesRepository = DalveriaSharedPreferencesRepositoryImpl(context)
        val languageType = sharedPreferencesRepository.languageType
        val locale =
            Locale(languageType.language, languageType.countryCode)
        localizationDelegate.setDefaultLanguage(context, locale)
        // The delegate returns a context carrying the chosen default locale, and passing it to
        // super makes it this application's base context.
        super.attachBaseContext(localizationDelegate.attachBaseContext(context))

        // Comes after super.attachBaseContext because it needs this application's base context to
        // be set.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initKoin()
        initMonitor()
        initFresco()
        initStripePayment()
    }

    private fun initKoin() {
        // Registers the three modules in koinModuleList and binds this application as the Android
        // context they can resolve.
        startKoin {
            modules(koinModuleList)
            androidContext(this@App)
        }
    }

    /**
     * Downsampling lets the pipeline decode large images at a reduced size instead of at full
     * resolution.
     */
    private fun initFresco() {
        //Fresco initialization
        Fresco.initialize(
            this,
            ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true)
                .build()
        )
    }

    private fun initStripePayment() {
        PaymentConfiguration.init(
            applicationContext,
            BuildConfig.EnvironmentType.stripeApiPublicKey
        )
    }

    /**
     * The Timber trees are planted last, after the reporting SDKs are initialized, so a Timber
     * call made before this point reaches no tree.
     */
    private fun initMonitor() {
        //initial the crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        //initial sentry
        SentryAndroid.init(this) { options ->
            options.environment = "production"
        }
        //initial the bugfender
        Bugfender.init(
            this,
            "YOUR_BUGFENDER_APP_KEY", false
        )
        Bugfender.enableCrashReporting()
        // Initialize the SemaText
        Logsene.init(this@App)
        // enable the timber library
        Timber.plant(
            CrashlyticsTree(),
            SentryTree(),
            BugFenderTree(),
            SemaTextTree()
        )
    }


    companion object {
        private val koinModuleList =
            listOf(repositoryModule, activityViewModelModule, fragmentViewModelModule)
    }
}
