/*
 * Shows the registration success screen, placing a TransAddressFragment in the container and
 * opening MainActivity when the start text is tapped.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dalveria.tw.R
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.TransAddressFragment
import timber.log.Timber

class RegisterSuccessfulActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_successful)
        Timber.d("onCreate()")

        setTitle(R.string.page_register_successful_title)

        val fragment = TransAddressFragment()

        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the cost of the change being lost if the activity is later restored.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()

        findViewById<TextView>(R.id.textViewStart).setOnClickListener(onClickListener)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        super.onDestroy()
    }

    /**
     * Though declared after onCreate, this property is set at construction, so it already exists
     * when onCreate registers it.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { view: View ->
        when (view) {
            findViewById<TextView>(R.id.textViewStart) -> {
                UtilityTools.changeActivity(this, MainActivity::class.java, null)
            }
        }
    }

}
