/*
 * Stateless singleton dialog button listener whose click does nothing, for places that require a
 * listener.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface

internal object IdCardSampleNoopDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // ignore
    }
}
