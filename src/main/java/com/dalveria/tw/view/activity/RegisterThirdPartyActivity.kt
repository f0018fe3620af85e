/*
 * Collects a member name for third-party registration, sends it to the server, and on success
 * fetches member info before opening the registration-success screen. The button listener checks
 * the field, shows the shared progress dialog and calls updateMemberName. That request's success
 * handler closes the dialog and calls getMemberInfo, whose success handler opens the next
 * activity. A failed name update is shown in a warning dialog. Each UI step after a server reply
 * first checks isFinishing, because replies can arrive while the activity is closing.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools

import kotlinx.android.synthetic.main.activity_register_thirdparty.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class RegisterThirdPartyActivity : BaseActivity() {

    /**
     * Koin resolves this lazily, so the repository is only fetched when the first request is sent.
     */
    private val serverApiRepository by inject<ServerApiRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_thirdparty)
        Timber.d("onCreate()")

        setTitle(R.string.page_register_successful_title)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        UtilityTools.setEditTextListener(editTextName, textInputLayoutName)
        buttonNextStep.setOnClickListener(onClickListener)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /********************************
     * 主要方法
     ********************************/

    private val onClickListener = View.OnClickListener { view ->

        when (view) {
            buttonNextStep -> {
                Timber.d("event->buttonNextStep")
                UtilityTools.hideKeyboard(this)
                val name = editTextName.text.toString()

                // Only a blank or whitespace-only name is rejected: "   " trims to empty and shows
                // the form error. The untrimmed text is what gets sent.
                if (name.trim().isEmpty()) {
                    textInputLayoutName.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // Each handler of the update request below dismisses this dialog.
                progressDialog.show()
                updateMemberName(name)
            }
        }
    }

    /********************************
     * 其他方法
     ********************************/

    private fun updateMemberName(name: String) {
        serverApiRepository.updateMemberName(name) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    dismissProgressDialog()
                    // Navigation depends on a second request: a successful name update leads here,
                    // and only a successful getMemberInfo opens the next screen.
                    getMemberInfo()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    dismissProgressDialog()
                    // Turns JSON-escaped slashes back into plain ones before display, so "a\/b"
                    // becomes "a/b".
                    showWarnDialog(message.replace("""\/""", "/"))
                }

                override fun onError() = dismissProgressDialog()
            }
        }
    }

    private fun dismissProgressDialog() {
        // This is skipped once the activity is finishing, since a server reply may arrive after
        // the user has left.
        if (!isFinishing) progressDialog.dismiss()
    }

    private fun getMemberInfo() {
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    MemberInfoEntity(response)
                    intentRegisterSuccessfulView()
                }

                /**
                 * If this request fails or errors, the user stays on this screen and sees no
                 * message.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {}
                override fun onError() {}
            }
        }
    }

    private fun intentRegisterSuccessfulView() {
        if (!isFinishing) {
            UtilityTools.changeActivity(
                this,
                RegisterSuccessfulActivity::class.java, null
            )
        }
    }

    private fun showWarnDialog(error: String) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            val v = View.inflate(this, R.layout.dialog_warning, null)
            v.findViewById<TextView>(R.id.tvWarnMsg).text = error
            builder.setView(v)
            builder.setPositiveButton(R.string.common_str_confirm) { _, _ -> }
            builder.show()
        }
    }

    /********************************
     * 內部工具
     ********************************/

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
