/*
 * Singleton DialogInterface.OnClickListener that accepts a null dialog and does nothing on click.
 */
package com.dalveria.tw.view.fragment

import android.content.DialogInterface

internal object SoftBankFailedDialogNoOpListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
