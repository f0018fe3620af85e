/*
 * Signs a member in either with an account and password or through the Facebook or Weibo SDK. It
 * then stores the returned member id, name, email and token in shared preferences and moves on to
 * the next screen. One click listener routes every button. The account path validates the fields
 * and calls loginMember. The social buttons start an SDK flow whose result comes back through
 * onActivityResult, and both social flows end in loginThirdParty with the provider's token. Each
 * server path shows the progress dialog before its request and dismisses it on success, failure or
 * error.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.LoginEntity
import com.dalveria.tw.data.remote.entity.LoginThirdPartyEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import kotlinx.android.synthetic.main.activity_login.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class LoginActivity : BaseActivity() {

    private val serverApiRepository: ServerApiRepository by inject()
    internal val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
    /**
     * Collects Facebook login results. It only receives them because onActivityResult forwards
     * every result to it, and initView registers the LoginManager callback against it.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * Stays null until initView creates it, so every use goes through a safe call.
     */
    private var wbApi: IWBAPI? = null
    @JvmField
    var accessToken: AccessToken? = null

    /**
     * Shared by all five clickable views. It tells them apart by comparing the clicked view with
     * each looked-up view; a view that matches none falls through and nothing happens.
     */
    private val onClickListener = object :
        View.OnClickListener {
        override fun onClick(view: View?) {
            when (view) {
                findViewById<AppCompatButton>(R.id.buttonLogin) -> {
                    // Checks run in order and stop at the first failure: empty account, then empty
                    // password, then length. The account error goes on the layout, the password
                    // errors on the field itself. The length check uses untrimmed text, so a
                    // 3-character password fails, 4 to 16 pass, and surrounding spaces count.
                    if (etAcc.text.toString().trim().isEmpty()) {
                        tilAcc.error = getString(R.string.common_str_formerror)
                        return
                    } else if (etPwd.text.toString().trim().isEmpty()) {
                        etPwd.error = getString(R.string.common_str_formerror)
                        return
                    } else if (etPwd.text.toString().length < 4 || etPwd.text.toString().length > 16) {
                        etPwd.error = getString(R.string.common_str_pwdlengtherror)
                        return
                    }

                    // The dialog is shown before the request; loginMember's listener is what
                    // dismisses it.
                    progressDialog.show()
                    loginMember(etAcc.text.toString(), etPwd.text.toString())
                    UtilityTools.hideKeyboard(this@LoginActivity)
                }
                findViewById<LinearLayout>(R.id.linearLayoutFacebookLogin) -> {
                    // Logging out first drops any current Facebook session, so the login flow runs
                    // again and onSuccess receives a fresh token.
                    LoginManager.getInstance().logOut()
                    LoginManager.getInstance().logInWithReadPermissions(
                        this@LoginActivity,
                        listOf("public_profile", "email", "user_birthday")
                    )
                }
                findViewById<LinearLayout>(R.id.linearLayoutWeiboLogin) -> {
                    // The outcome returns through authorizeCallback in onActivityResult and then
                    // reaches wbAuthListener.
                    wbApi?.authorize(wbAuthListener)
                }
                findViewById<AppCompatButton>(R.id.buttonRegister) -> UtilityTools.changeActivity(
                    this@LoginActivity,
                    RegisterActivity::class.java,
                    null
                )
                findViewById<TextView>(R.id.textViewForgotPwd) -> UtilityTools.changeActivity(
                    this@LoginActivity,
                    ForgotPasswordActivity::class.java,
                    null
                )
            }
        }
    }

    /**
     * Handles the Weibo authorization outcome. Only a valid session proceeds, passing the Weibo
     * token and uid to loginThirdParty. The work is posted to the UI thread because it shows the
     * dialog.
     */
    private val wbAuthListener = object : WbAuthListener {
        override fun onComplete(oauth2AccessToken: Oauth2AccessToken) {
            Timber.d("Weiob onSuccess")
            runOnUiThread {
                if (oauth2AccessToken.isSessionValid) {
                    progressDialog.show()
                    val target = oauth2AccessToken.accessToken
                    val openId = oauth2AccessToken.uid

                    loginThirdParty("weibo", target, openId)
                    Timber.d("Weibo onSuccess")
                }
            }
        }

        override fun onCancel() {
            Timber.d("Weiob onCancel")
        }

        override fun onError(errorMessage: UiError) {
            Timber.e("Weiob onError: " + errorMessage.errorMessage + ", error code: " + errorMessage.errorCode)
            // Shows the SDK's own error text to the user; a cancel only logs.
            Toast.makeText(this@LoginActivity, errorMessage.errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        Timber.d("onCreate()")
        Timber.d("FacebookSdk.isInitialized(): %s", FacebookSdk.isInitialized())
        Timber.d("FacebookSdk.getApplicationId(): %s", FacebookSdk.getApplicationId())

        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Every result goes to both SDK handlers before the superclass, since both social login
        // screens report back only through this method.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        wbApi?.authorizeCallback(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun initView() {

        setTitle(R.string.common_str_login)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        UtilityTools.setEditTextListener(etAcc, tilAcc)
        UtilityTools.setEditTextListener(etPwd, tilPwd)
        buttonLogin.setOnClickListener(onClickListener)
        linearLayoutFacebookLogin.setOnClickListener(onClickListener)
        linearLayoutWeiboLogin.setOnClickListener(onClickListener)
        buttonRegister.setOnClickListener(onClickListener)
        textViewForgotPwd.setOnClickListener(onClickListener)

        // On success the callback fetches the profile with a Graph "me" request. When that request
        // completes, it sends the token to loginThirdParty with an empty uid, whereas Weibo passes
        // its uid.
        LoginManager.getInstance().registerCallback(callbackManager, object :
            FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                //Success Login
                Timber.d("Facebook onSuccess")

                accessToken = loginResult.accessToken

                // The callback ignores the returned profile object and response; only the stored
                // token is used.
                val request = GraphRequest.newMeRequest(accessToken
                ) { _, _ ->

                    try {
                        accessToken!!
                        Timber.d("accessToken received")

                        // Shown here rather than at the button click, so the dialog appears only
                        // once Facebook has returned a token.
                        progressDialog.show()

                        loginThirdParty("facebook", accessToken!!.token, "")
                    } catch (e: Exception) {
                        Timber.e(e)
                    }

                }
                val parameters = Bundle()
                // Limits the "me" request to these profile fields.
                parameters.putString("fields", "id,name,first_name,last_name,gender")
                request.parameters = parameters
                request.executeAsync()
            }

            override fun onCancel() {
                Timber.d("Facebook onCancel")
            }

            override fun onError(exception: FacebookException) {
                Timber.e("Facebook onError: %s", exception.message)
            }
        })

        Timber.d("Weibo: %s", "WEIBO_APP_KEY")
        // Builds the Weibo app registration from the app key and redirect URL.
        val authInfo = AuthInfo(
            this,
            "WEIBO_APP_KEY",
            "https://api.weibo.com/oauth2/default.html",
            ""
        )
        // Created and registered here, during onCreate, before any click can call authorize.
        wbApi = WBAPIFactory.createWBAPI(this)
        wbApi?.registerApp(this, authInfo)
    }

    /**
     * Sends the credentials through the repository, passing a lambda that builds the listener. On
     * success it parses the response into LoginEntity, stores id, name, email and token, then
     * navigates and only afterwards dismisses the dialog. On failure the server message shows in a
     * snackbar; on error the dialog just closes.
     */
    private fun loginMember(member: String, password: String) {
        UtilityTools.hideKeyboard(this@LoginActivity)

        serverApiRepository.login(member, password) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val loginEntity =
                        LoginEntity(response)

                    dalveriaSharedPreferencesRepository.memberId = loginEntity.memberId
                    dalveriaSharedPreferencesRepository.memberName = loginEntity.memberName
                    dalveriaSharedPreferencesRepository.memberEmail = loginEntity.memberEmail
                    dalveriaSharedPreferencesRepository.TSBToken = loginEntity.tsbToken

                    onSuccessLogin()

                    dismissProgressDialog()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                    dismissProgressDialog()
                }

                override fun onError() {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Opens MainActivity and finishes this screen so Back does not return to the login form. It is
     * skipped when the activity is already finishing, so a late reply does not launch another
     * screen.
     */
    internal fun onSuccessLogin() {

        if (!isFinishing) {
            UtilityTools.changeActivity(this, MainActivity::class.java, null)
            finish()
        }
    }

    /**
     * Guarded by isFinishing so a reply that arrives after the activity closes does not touch the
     * dialog.
     */
    internal fun dismissProgressDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The callers here pass "facebook" or "weibo" as website. Facebook passes an empty uid. The
     * stored fields match loginMember's.
     */
    internal fun loginThirdParty(website: String, accessToken: String, uid: String) {
        UtilityTools.hideKeyboard(this@LoginActivity)

        serverApiRepository.loginThirdParty(
            website,
            accessToken,
            uid
        ) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // Unlike loginMember, the dialog is dismissed before the response is parsed
                    // and before any navigation.
                    dismissProgressDialog()

                    val loginThirdPartyEntity =
                        LoginThirdPartyEntity(response)

                    dalveriaSharedPreferencesRepository.memberId =
                            loginThirdPartyEntity.memberId
                    dalveriaSharedPreferencesRepository.memberName =
                            loginThirdPartyEntity.memberName
                    dalveriaSharedPreferencesRepository.memberEmail =
                            loginThirdPartyEntity.memberEmail
                    dalveriaSharedPreferencesRepository.TSBToken =
                            loginThirdPartyEntity.tsbToken

                    onSuccessLoginThirdParty(loginThirdPartyEntity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                        dismissProgressDialog()
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * registered arrives as a string and toBoolean gives true only for "true" in any letter case.
     * Any other value, including an empty one, takes the first branch, which opens MainActivity
     * and finishes. "true" opens RegisterThirdPartyActivity and leaves this activity open
     * underneath.
     */
    internal fun onSuccessLoginThirdParty(loginThirdPartyEntity: LoginThirdPartyEntity) {
        if (!isFinishing) {
            if (!loginThirdPartyEntity.registered.toBoolean()) {
                UtilityTools.changeActivity(this, MainActivity::class.java, null)
                finish()
            } else {
                UtilityTools.changeActivity(
                    this,
                    RegisterThirdPartyActivity::class.java,
                    null
                )
            }
        }
    }
}
