/*
 * Collects sign-up details on a form, checks them one field at a time, and asks the server to
 * create a member. initView links the two term labels inside the checkbox text, wires the input
 * fields and attaches the click listener. A click on the register button runs the checks in a
 * fixed order, stops at the first one that fails and marks that field with an error, then shows
 * the progress dialog and calls registerMember. The server callback then stores the new member's
 * data and opens the success screen, shows the server's message in a warning dialog, or shows a
 * generic system error.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.RegisterEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import kotlinx.android.synthetic.main.activity_register.*
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * 會員註冊
 */
class RegisterActivity : BaseActivity() {
    /**
     * Injected lazily through Koin; only registerMember uses it, to send the createMember request.
     */
    private val serverApiRepository by inject<ServerApiRepository>()
    /**
     * Supplies the two term URLs when a link is clicked, and receives the member data after a
     * successful registration.
     */
    private val dalveriaSharedPreferencesRepository by inject<DalveriaSharedPreferencesRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Timber.d("onCreate()")

        // Must run after setContentView, because the synthetic view properties look their views up
        // in the inflated layout.
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow enabled in initView arrives as android.R.id.home and is handled like
            // the back button; returning true marks the event as consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        super.onDestroy()
    }

    private fun initView() {
        setTitle(R.string.common_str_register)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The label strings and the spans are paired by position: the first span opens the
        // membership terms URL and the second opens the privacy terms URL.
        checkBoxAcceptServiceTerm.setTextLink(arrayOf(
            getString(R.string.page_register_accept_mem),
            getString(R.string.page_register_accept_private)
        ), arrayOf<ClickableSpan>(
            object : ClickableSpan() {
                override fun onClick(p0: View) {
                    UtilityTools.changeActivity(p0.context, ShowWebActivity::class.java,
                        Bundle().apply {
                            // ShowWebActivity receives the address under the key "url"; the
                            // preference is read at click time, so the value stored at that moment
                            // is used.
                            putString("url", dalveriaSharedPreferencesRepository.membershipTermsUrl)
                        }
                    )
                }
            },
            object : ClickableSpan() {
                override fun onClick(p0: View) {
                    UtilityTools.changeActivity(p0.context, ShowWebActivity::class.java,
                        Bundle().apply {
                            putString("url", dalveriaSharedPreferencesRepository.privacyTermsUrl)
                        }
                    )
                }
            }
        ))

        UtilityTools.setEditTextListener(editTextAccount, textInputLayoutAccount)
        UtilityTools.setEditTextListener(editTextUserName, textInputLayoutUserName)
        UtilityTools.setEditTextListener(editTextUserEnglishName, textInputLayoutUserEnglishName)
        UtilityTools.setEditTextListener(editTextEmail, textInputLayoutEmail)
        UtilityTools.setEditTextListener(editTextPassword, textInputLayoutPassword)
        UtilityTools.setEditTextListener(editTextCheckPassword, textInputLayoutCheckPassword)

        buttonRegister.setOnClickListener(onClickListener)
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Matches the clicked view against buttonRegister; a click from any other view does
            // nothing.
            when (v) {
                buttonRegister -> {
                    UtilityTools.hideKeyboard(this@RegisterActivity)

                    // Each check returns on failure, so only one field shows an error per click.
                    // Trimming makes a value of only spaces count as empty.
                    if (editTextAccount.text.toString().trim().isEmpty()) {
                        textInputLayoutAccount.error = getString(R.string.common_str_formerror)
                        return
                    }

                    if (editTextUserName.text.toString().trim().isEmpty()) {
                        textInputLayoutUserName.error = getString(R.string.common_str_formerror)
                        return
                    }

                    if (editTextAccount.text.toString().trim().isEmpty()) {
                        textInputLayoutAccount.error = getString(R.string.common_str_formerror)
                        return
                    }

                    if (editTextUserEnglishName.text.toString().trim().isEmpty()) {
                        textInputLayoutUserEnglishName.error = getString(R.string.common_str_formerror)
                        return
                    }

                    if (editTextEmail.text.toString().trim().isEmpty()) {
                        textInputLayoutEmail.error = getString(R.string.common_str_formerror)
                        return
                    }

                    // Length is measured on the untrimmed text and must be 4 to 16 characters
                    // inclusive: "abc" (3) is rejected and "abcd" (4) passes.
                    if (editTextPassword.text.toString().length < 4 ||
                        editTextPassword.text.toString().length > 16) {
                        textInputLayoutPassword.error = getString(R.string.common_str_pwdlengtherror)
                        return
                    }

                    if (editTextCheckPassword.text.toString().trim().isEmpty()) {
                        textInputLayoutCheckPassword.error = getString(R.string.common_str_isempty)
                        return
                    }
                    // Both values are trimmed before comparison, so "abcd " and "abcd" count as
                    // matching.
                    if (editTextCheckPassword.text.toString().trim() != editTextPassword.text.toString().trim()) {
                        textInputLayoutCheckPassword.error = getString(R.string.common_str_check_password)
                        return
                    }

                    if (checkBoxAcceptServiceTerm.isChecked.not()) {
                        checkBoxAcceptServiceTerm.error = getString(R.string.common_str_needchecked)
                        return
                    }
                    // Clears an error left by an earlier click, because setting isChecked alone
                    // does not remove it.
                    checkBoxAcceptServiceTerm.error = null

                    // The dialog is shown before the request and is dismissed by each outcome
                    // (showWarnDialog on a server failure).
                    progressDialog.show()
                    // Sends the untrimmed field texts. The argument order (email, password, user
                    // name, English name, account) must match createMember.
                    registerMember(
                        editTextEmail.text.toString(),
                        editTextPassword.text.toString(),
                        editTextUserName.text.toString(),
                        editTextUserEnglishName.text.toString(),
                        editTextAccount.text.toString()
                    )
                }
            }
        }
    }

    private fun registerMember(email: String, password: String, userName: String, userEnglishName: String, account: String) {
        // The trailing lambda builds and returns the OnCallServerListener that receives the
        // request's outcome.
        serverApiRepository.createMember(email, password, userName, userEnglishName, account) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // Builds the entity from the raw response string.
                    val registerEntity = RegisterEntity(response)
                    // The member id, English name, email and token are stored before switching
                    // screens, so the next activity can read them from preferences. The English
                    // name is what gets saved as the member name.
                    dalveriaSharedPreferencesRepository.memberId = registerEntity.memberId
                    dalveriaSharedPreferencesRepository.memberName = registerEntity.memberEnglishName
                    dalveriaSharedPreferencesRepository.memberEmail = registerEntity.memberEmail
                    dalveriaSharedPreferencesRepository.TSBToken = registerEntity.tsbToken
                    // Dismissed before the screen change, so the dialog is gone when the success
                    // screen opens.
                    progressDialog.dismiss()
                    UtilityTools.changeActivity(this@RegisterActivity, RegisterSuccessfulActivity::class.java, null)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    // Server-side rejection: only the message is shown, and statusCode is not used
                    // here.
                    showWarnDialog(message)
                }

                /**
                 * Failure without a server message: the progress dialog is closed and a generic
                 * system error text is shown.
                 */
                override fun onError() {
                    progressDialog.dismiss()
                    showMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Its onClick body is empty; the AlertDialog closes on its own when the positive button is
     * pressed.
     */
    private val showWarnDialogOnClickListener = object : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) {
        }
    }

    /**
     * Makes the given substrings of the checkbox text clickable. The counter i advances only when
     * a target is found. For example, if the first label is missing from the text, the second
     * label gets listener[0], which is the membership terms link.
     */
    private fun CheckBox.setTextLink(target: Array<String>, listener: Array<ClickableSpan>) {
        val spannable = SpannableString(text.toString())
        var i = 0
        target.forEach {
            // indexOf returns the first occurrence only, or -1 when the target is absent, and
            // absent targets are skipped.
            text.toString().indexOf(it).also {index ->
                if (index >= 0) {
                    spannable.setSpan(
                        listener[i],
                        index,
                        index + it.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    i++
                }
            }
        }

        text = spannable
        // Without LinkMovementMethod the spans are drawn but taps never reach their onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showWarnDialog(error: String) {
        // Once the activity is finishing, neither the dismiss nor the dialog is attempted.
        if (!isFinishing) {
            progressDialog.dismiss()
            val builder = AlertDialog.Builder(this)
            // Inflated with a null root and handed to the builder through setView. The message
            // goes into its tvWarnMsg text view.
            val builderView = View.inflate(this, R.layout.dialog_warning, null)
            val tvWarnMsg = builderView.findViewById<TextView>(R.id.tvWarnMsg)
            tvWarnMsg.text = error

            builder.setPositiveButton(R.string.common_str_confirm, showWarnDialogOnClickListener)
            builder.setView(builderView)
            builder.show()
        }
    }
}
