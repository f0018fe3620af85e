/*
 * Handles a tapped push message without showing any screen of its own. onCreate passes the
 * launching intent to onNewIntent and then finishes. onNewIntent reads four string extras, turning
 * missing ones into empty strings, and picks a path from the message type. Customer service
 * messages open MyMessageActivity unless it is already active. For other types, if MainActivity is
 * not alive, the action, title and content are saved to shared preferences and SplashActivity is
 * started. If MainActivity is alive and the action is non-empty, the values are handed straight to
 * UtilityTools.setFCMAction.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dalveria.tw.enumeration.PushMessageType
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class PushHandlerActivity : AppCompatActivity() {

    /**
     * Koin resolves the repository on first use, and only the cold-start path uses it.
     */
    private val dalveriaSharedPreferencesRepositoryLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<DalveriaSharedPreferencesRepository>()
    }

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by dalveriaSharedPreferencesRepositoryLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")

        // The launching intent and any intent delivered later both go through one handler.
        // finish() follows at once, so the activity does not stay on the back stack.
        onNewIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Keeps getIntent() in step with the newest delivered intent.
        setIntent(intent)
        intent?.let {
            // Missing extras become empty strings, so later checks never see null.
            val action = it.getStringExtra("action") ?: ""
            val title = it.getStringExtra("title") ?: ""
            val content = it.getStringExtra("action_content") ?: ""
            val type = it.getStringExtra("type") ?: ""

            Timber.i("action: $action, title: $title, content: $content, type: $type")

            when (PushMessageType.getPushMessageType(type)) {
                //客戶服務系統訊息
                PushMessageType.CUSTOMER_SERVICE_MESSAGE -> {
                    if (!MyMessageActivity.isActive) {
                        UtilityTools.changeActivity(this, MyMessageActivity::class.java, null)
                    }
                }
                else -> {
                    if (!MainActivity.isAlive) {
                        // All three values are saved even when empty, before SplashActivity
                        // starts.
                        dalveriaSharedPreferencesRepository.pushAction = action
                        dalveriaSharedPreferencesRepository.pushActionTitle = title
                        dalveriaSharedPreferencesRepository.pushActionContent = content

                        UtilityTools.changeActivity(
                            this,
                            SplashActivity::class.java,
                            null
                        )
                    } else if (action.isNotEmpty()) {
                        UtilityTools.setFCMAction(action, title, content, this)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        super.onDestroy()
    }
}
