/*
 * Runs the app's startup path. On creation it asks the server API repository for the public IP
 * address and the app config, and tags analytics with the stored member ID. When a config response
 * arrives, its fields are copied into shared preferences before checkVersion runs, so later
 * screens can read those values. checkVersion then picks one of three routes: an update dialog if
 * the server version is higher, the guide screen on first use, or the login check. Each route ends
 * by starting another activity and finishing this one.
 */
package com.dalveria.tw.view.activity

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.google.firebase.analytics.FirebaseAnalytics
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AppConfigEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools

import org.koin.android.ext.android.inject

import timber.log.Timber

class SplashActivity : BaseActivity() {
    private val serverApiRepository: ServerApiRepository by inject()
    /**
     * Holds the member ID, the first-use flag and every config value saved below; checkVersion,
     * the update dialog and checkLogin read it to pick the next screen.
     */
    internal val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")

        //init ip
        serverApiRepository.getPublicIpAddress()

        //init parameters
        getAppConfig()

        //Firebase Analytics
        val memberId = dalveriaSharedPreferencesRepository.memberId
        // The member ID comes from what preferences already hold, not from the config request
        // started just above.
        FirebaseAnalytics.getInstance(this).setUserId(memberId)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun getAppConfig() {
        serverApiRepository.getAppConfig {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // Parses the raw response string into the config entity; each field is then
                    // persisted one by one.
                    val appConfigEntity = AppConfigEntity(response)

                    dalveriaSharedPreferencesRepository.apiHost = appConfigEntity.apiUrl
                    dalveriaSharedPreferencesRepository.host = appConfigEntity.hostUrl
                    dalveriaSharedPreferencesRepository.sellerMail = appConfigEntity.sellerMail
                    dalveriaSharedPreferencesRepository.membershipTermsUrl =
                        appConfigEntity.membershipTermsUrl
                    dalveriaSharedPreferencesRepository.privacyTermsUrl =
                        appConfigEntity.privacyTermsUrl
                    dalveriaSharedPreferencesRepository.version = appConfigEntity.appInfo.version
                    dalveriaSharedPreferencesRepository.serviceDays = appConfigEntity.serviceDays

                    //運送方法
                    dalveriaSharedPreferencesRepository.shippingInstructionsUrl = appConfigEntity.shippingInstructionsUrl

                    //禁止配送品目
                    dalveriaSharedPreferencesRepository.prohibitedDeliveryUrl = appConfigEntity.prohibitedDeliveryUrl

                    //強化梱包
                    dalveriaSharedPreferencesRepository.strengthPackingUrl = appConfigEntity.strengthPackagingUrl

                    //出品キャップ制限
                    dalveriaSharedPreferencesRepository.hatInstructionsUrl = appConfigEntity.hatInstructionsUrl

                    //会員ステータス情報
                    dalveriaSharedPreferencesRepository.memberIdCardVerificationUrl = appConfigEntity.memberIdCardVerificationUrl

                    //支払い方法 リスト
                    dalveriaSharedPreferencesRepository.paymentMethodList = appConfigEntity.paymentMethodList

                    //Facebook Id
                    dalveriaSharedPreferencesRepository.facebookId = appConfigEntity.dgbFbId

                    //Facebook Url
                    dalveriaSharedPreferencesRepository.facebookUrl = appConfigEntity.dgbFb

                    //Rakuten activity
                    dalveriaSharedPreferencesRepository.setIsRakutenActivity(appConfigEntity.isRakutenActivity)

                    // Called only after every value is saved, so whichever screen starts next
                    // reads the new config.
                    checkVersion(appConfigEntity)
                }

                /**
                 * A server-reported failure only shows its message; nothing here navigates away,
                 * so the splash screen stays open.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    showMsg(message)
                }

                override fun onError() {
                    // A network error is handled like a failure: a message, with no navigation.
                    showMsg(getString(R.string.common_str_network_err))
                }
            }
        }
    }

    internal fun checkVersion(appConfigEntity: AppConfigEntity) {
        // Segments that are not numbers become 0, so "1.6b" parses to [1, 0].
        val clientVersion = "1.6.21".split(".").map { it.toIntOrNull() ?: 0 }
        val serverVersion = appConfigEntity.appInfo.version.split(".").map { it.toIntOrNull() ?: 0 }

        // compare segment by segment, missing segments count as 0
        var isNewer = false
        for (index in 0 until maxOf(clientVersion.size, serverVersion.size)) {
            val client = clientVersion.getOrElse(index) { 0 }
            val server = serverVersion.getOrElse(index) { 0 }
            if (client != server) {
                // Only the first differing segment decides. If every segment is equal, isNewer
                // stays false.
                isNewer = client < server
                break
            }
        }

        if (isNewer) {
            //強制 or 非強制更新
            val isForceUpgrade = appConfigEntity.appInfo.upgrade == "1"
            showUpdateDialog(appConfigEntity.appInfo.version, isForceUpgrade)
        } else if(dalveriaSharedPreferencesRepository.firstUse) {
            //導覧画面
            guidePage()
        } else {
            //check login
            checkLogin()
        }
    }

    private fun showUpdateDialog(newVersion: String, isForceUpgrade: Boolean) {
        Timber.d("newVersion: $newVersion, isForceUpgrade: $isForceUpgrade")

        // Set each time the update dialog is shown, whichever button the user then picks.
        dalveriaSharedPreferencesRepository.canShowRating = true

        val builder = AlertDialog.Builder(this)

        val message = String.format(getString(R.string.update_msg), newVersion)
        builder.setMessage(message)
        builder.setPositiveButton(
            R.string.update_now,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    try {
                        // Tries the store app's market scheme first. If no activity handles it,
                        // the catch falls back to the web store page.
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri
                                    .parse("market://details?id=" + this@SplashActivity.packageName)
                            )
                        )
                    } catch (excp: ActivityNotFoundException) {
                        Timber.e(excp)

                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri
                                    .parse("https://play.google.com/store/apps/details?id=" + this@SplashActivity.packageName)
                            )
                        )
                    }

                    // Closes the splash screen once the store has been launched, so the app does
                    // not continue past an outdated version.
                    finish()
                }
            })

        //強制更新 不能取消
        if (!isForceUpgrade) {
            // Deferring routes by member ID alone, straight to login or main. It skips the
            // first-use guide page that checkVersion would otherwise have chosen.
            builder.setNegativeButton(
                R.string.update_next_time,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
                            //login
                            UtilityTools.changeActivity(
                                this@SplashActivity,
                                LoginActivity::class.java,
                                null
                            )
                        } else {
                            UtilityTools.changeActivity(
                                this@SplashActivity,
                                MainActivity::class.java,
                                null
                            )
                        }

                        finish()
                    }
                })
        }

        // Back and outside taps cannot dismiss the dialog. With no negative button on a forced
        // update, the update button is the only way out.
        builder.setCancelable(false)
        builder.show()
    }

    private fun checkLogin() {
        // With no member ID, MainActivity is started first and LoginActivity second, so login is
        // the last activity launched.
        if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {

            //main
            UtilityTools.changeActivity(this, MainActivity::class.java, null)

            //login
            UtilityTools.changeActivity(this, LoginActivity::class.java, null)
        } else {
            UtilityTools.changeActivity(this, MainActivity::class.java, null)
        }

        finish()
    }

    private fun guidePage() {
        // Reached only when the versions don't call for an update and preferences report first
        // use.
        UtilityTools.changeActivity(this, GuideActivity::class.java, null)

        finish()
    }
}
