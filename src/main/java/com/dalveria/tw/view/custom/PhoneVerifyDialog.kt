/*
 * Shows a dialog for typing a verification code, with one main input kept to at most six
 * characters and four one-character inputs that pass focus along in a loop. Construction inflates
 * the layout, attaches a text watcher to each input, and asks for the soft keyboard on the main
 * field. Pressing OK hides the keyboard and, if the main field is not empty, passes only that
 * field's text to the Event callback.
 */
package com.dalveria.tw.view.custom

import android.app.AlertDialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.dalveria.tw.R

class PhoneVerifyDialog(context: Context, event: Event) : AlertDialog(context) {
    var dialog_phone_verify: EditText? = null
    var dialog_phone_verify_1: EditText? = null
    var dialog_phone_verify_2: EditText? = null
    var dialog_phone_verify_3: EditText? = null
    var dialog_phone_verify_4: EditText? = null
    var mEvent: Event? = event
    /**
     * Set to this in init so the OK click listener can reach the dialog's current focus; the init
     * block comes after these declarations, so their null initializers run first and cannot
     * overwrite it.
     */
    var phoneVerifyDialog: PhoneVerifyDialog? = null

    /**
     * Callbacks supplied by the caller; ok receives the main field's text when OK is pressed.
     */
    interface Event {
        fun ok(verify_code: String)
        fun cancel()
    }

    init {
        phoneVerifyDialog = this
        initLayout()
    }

    private fun initLayout() {
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val viewLayout =
            inflater.inflate(R.layout.dialog_phone_verify, null)
        setView(viewLayout)
        dialog_phone_verify = viewLayout.findViewById<View>(R.id.dialog_phone_verify) as EditText
        dialog_phone_verify!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // When an edit pushes the text past six characters, only the first inserted
                // character is kept. For example, with "123456" and "7" typed at the end, start is
                // 6, s is "1234567", and the text becomes "7"; the nested change that setText
                // causes has length 1, so it stops there.
                if (dialog_phone_verify!!.text.length > 6) {
                    dialog_phone_verify!!.setText(s.toString()[start].toString())
                    // setText leaves the cursor at the start, so it is moved to the end so that
                    // typing continues after the kept character.
                    dialog_phone_verify!!.setSelection(dialog_phone_verify!!.text.toString().length)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        dialog_phone_verify_1 = viewLayout.findViewById<View>(R.id.dialog_phone_verify_1) as EditText
        dialog_phone_verify_2 = viewLayout.findViewById<View>(R.id.dialog_phone_verify_2) as EditText
        dialog_phone_verify_3 = viewLayout.findViewById<View>(R.id.dialog_phone_verify_3) as EditText
        dialog_phone_verify_4 = viewLayout.findViewById<View>(R.id.dialog_phone_verify_4) as EditText
        dialog_phone_verify_1!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The same trim as in the main field, but with a limit of one character: a second
                // character typed in becomes the field's only character.
                if (dialog_phone_verify_1!!.text.length > 1) {
                    dialog_phone_verify_1!!.setText(s.toString()[start].toString())
                }
                // Focus moves on every text change, including deletions and the nested change
                // caused by setText above.
                dialog_phone_verify_2!!.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        dialog_phone_verify_2!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (dialog_phone_verify_2!!.text.length > 1) {
                    dialog_phone_verify_2!!.setText(s.toString()[start].toString())
                }
                dialog_phone_verify_3!!.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        dialog_phone_verify_3!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (dialog_phone_verify_3!!.text.length > 1) {
                    dialog_phone_verify_3!!.setText(s.toString()[start].toString())
                }
                dialog_phone_verify_4!!.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        dialog_phone_verify_4!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (dialog_phone_verify_4!!.text.length > 1) {
                    dialog_phone_verify_4!!.setText(s.toString()[start].toString())
                }
                // The last box sends focus back to the first, so the four boxes form a cycle.
                dialog_phone_verify_1!!.requestFocus()
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val btnOk = viewLayout.findViewById<View>(R.id.btnOk)
        btnOk.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The keyboard is hidden from whichever view holds focus; if nothing holds focus,
                // hiding is skipped.
                val curFocus = phoneVerifyDialog!!.currentFocus
                if (curFocus != null) {
                    val inputManager =
                        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(
                        curFocus
                            .windowToken, 0
                    )
                }
                // The dialog is not dismissed here; closing it after ok is left to the caller.
                if (checkForm()) {
                    mEvent!!.ok(dialog_phone_verify!!.text.toString())
                }
            }
        })
        // Asks for the keyboard to show when the dialog window gets focus; the showSoftInput call
        // below also requests it for the main field.
        window!!.setSoftInputMode(
            //顯示软键盘
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )
        dialog_phone_verify!!.requestFocus()
        val inputMgr =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMgr.showSoftInput(dialog_phone_verify, InputMethodManager.SHOW_IMPLICIT)
    }

    fun setContent(verifyCode: String?) {
        // Text longer than six characters is cut by the main field's watcher down to its first
        // character.
        dialog_phone_verify!!.setText(verifyCode)
    }

    private fun checkForm(): Boolean {
        // Only emptiness is checked, so any text from one to six characters passes.
        return if (dialog_phone_verify!!.text.toString() == "") {
            false
        } else {
            true
        }
    }
}
