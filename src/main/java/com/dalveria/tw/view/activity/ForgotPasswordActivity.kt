/*
 * Handles a forgot-password screen: the user types an email and taps send, and the server's answer
 * is shown in a dialog. A blank field only shows an inline error. Otherwise a progress dialog is
 * shown and the email goes to the repository, together with a factory that builds the callback.
 * Each callback outcome hides the progress dialog on its own path before showing its result.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import org.koin.android.ext.android.inject
import timber.log.Timber

class ForgotPasswordActivity : BaseActivity() {
    /**
     * Koin resolves this lazily, on first access, which is the first send.
     */
    private val serverApiRepository: ServerApiRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgotpassword)
        Timber.d("onCreate()")

        setTitle(R.string.common_str_forgot_password)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        UtilityTools.setEditTextListener(
            findViewById(R.id.editTextEmail),
            findViewById(R.id.textInputLayoutEmail)
        )

        findViewById<Button>(R.id.buttonSend).setOnClickListener(onClickListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow turned on in onCreate arrives as android.R.id.home; returning true
            // marks the event as handled.
            android.R.id.home -> {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * This property is set when the activity is constructed, so it exists before onCreate
     * registers it; findViewById inside runs only when a click happens.
     */
    private val onClickListener = View.OnClickListener {
        // Compares the clicked view with the send button by equality; a click from any other view
        // does nothing.
        when(it) {
            findViewById<Button>(R.id.buttonSend) -> {
                UtilityTools.hideKeyboard(this)

                val editTextEmail = findViewById<EditText>(R.id.editTextEmail)
                val email = editTextEmail.text.toString()
                // Input such as "   " counts as blank, but a non-blank value is sent as typed,
                // surrounding spaces included, because the field is read again without trimming.
                if (email.trim().isEmpty()) {
                    findViewById<TextInputLayout>(R.id.textInputLayoutEmail).error = getString(R.string.common_str_formerror)

                } else {
                    progressDialog.show()
                    forgetPassword( findViewById<EditText>(R.id.editTextEmail).text.toString())
                }
            }
        }
    }

    private fun forgetPassword(email: String) {
        // The repository takes a factory that builds the server callback
        serverApiRepository.forgetPassword(email) {
            object: OnCallServerListener{
                override fun onSuccessful(response: String) {
                    showSuccessfulDialog()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                /**
                 * Unlike the other two outcomes, this one dismisses the progress dialog here
                 * instead of in a dialog method.
                 */
                override fun onError() {
                    progressDialog.dismiss()
                    showMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    internal fun showSuccessfulDialog() {
        // If the activity is closing, no dialog is built, and the progress dismissal is skipped as
        // well.
        if (!isFinishing) {
            progressDialog.dismiss()
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.dialog_success, null)
            view.findViewById<TextView>(R.id.tvMsg).setText(R.string.page_forgotpassword_successful)

            // The handler is empty, so confirm only closes the dialog.
            builder.setPositiveButton(R.string.common_str_confirm) { _: DialogInterface, _: Int -> }
            builder.setView(view)
            builder.show()
        }
    }

    internal fun showFailedDialog(error: String) {
        if (!isFinishing) {
            progressDialog.dismiss()
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.dialog_error, null)
            val tvMsg = view.findViewById<TextView>(R.id.tvMsg)
            // The message from onFailed is shown exactly as it arrives.
            tvMsg.text = error

            builder.setPositiveButton(R.string.common_str_confirm) { _: DialogInterface, _: Int -> }
            builder.setView(view)
            builder.show()
        }
    }
}
