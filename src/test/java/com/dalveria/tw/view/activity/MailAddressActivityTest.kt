/*
 * Adds, edits and deletes one mailing address through the member center. The address list is built
 * with its own controller, so the test can pause and resume it after each form closes. Each form
 * is a separate MailAddressEditActivity opened from the list. The list starts empty, holds one row
 * after the add and after the edit, and is empty again after the delete.
 */
package com.dalveria.tw.view.activity

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.find
import com.dalveria.tw.pick
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MailAddressActivityTest : BackendAppTest() {

    @Test
    fun anAddressIsAddedEditedAndDeleted() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        waitFor { main.findViewById<View>(R.id.viewMailAddress) != null }
        main.findViewById<View>(R.id.viewMailAddress).performClick()
        // A controller is kept so that the list can be paused and resumed later.
        val controller = Robolectric.buildActivity(MailAddressActivity::class.java, nextStarted()).setup()
        val list = controller.get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The no-data layout shows that the first load finished with no addresses.
        waitFor { list.findViewById<View>(R.id.layoutNoData).visibility == View.VISIBLE }

        // Add
        list.findViewById<View>(R.id.floatingActionButton).performClick()
        val add = open<MailAddressEditActivity>(nextStarted())
        add.findViewById<TextView>(R.id.editTextReceiverName).text = "Mei"
        // The country list arrives on its own; the button does nothing until then.
        waitFor {
            add.findViewById<View>(R.id.buttonCountry).performClick()
            // Running pending transactions lets a sheet added by this tap be seen by sheetShown
            // within the same pass.
            add.supportFragmentManager.executePendingTransactions()
            sheetShown(add)
        }
        // The country is given by both its English and its Chinese name.
        pick(add, "Japan", "日本")
        add.findViewById<View>(R.id.buttonProvince).performClick()
        pick(add, "Tokyo")
        add.findViewById<TextView>(R.id.editTextAddress).text = "1-1 Marunouchi"
        add.findViewById<TextView>(R.id.editTextZipCode).text = "100-0005"
        add.findViewById<TextView>(R.id.editTextPhone).text = "0123456789"
        add.findViewById<View>(R.id.buttonSave).performClick()
        saved(add)
        // Pausing and resuming the list lets it load again, now with the new address.
        controller.pause().resume()
        waitFor { rows.adapter!!.itemCount == 1 && rows.childCount == 1 }
        assertEquals("Tokyo", rows.getChildAt(0).findViewById<TextView>(R.id.textViewProvinceName).text.toString())

        // Edit
        rows.getChildAt(0).findViewById<View>(R.id.linearLayout).performClick()
        val edit = open<MailAddressEditActivity>(nextStarted())
        // The edit form opens already filled from the tapped row.
        assertEquals("1-1 Marunouchi", edit.findViewById<TextView>(R.id.editTextAddress).text.toString())
        edit.findViewById<TextView>(R.id.editTextReceiverName).text = "Mei Lin"
        edit.findViewById<View>(R.id.buttonSave).performClick()
        saved(edit)
        controller.pause().resume()
        waitFor { rows.childCount == 1 && rows.getChildAt(0).findViewById<TextView>(R.id.textViewAddressName).text.toString() == "Mei Lin" }
        // There is still one item, so the edit replaced the address instead of adding one.
        assertEquals(1, rows.adapter!!.itemCount)

        // Delete
        rows.getChildAt(0).findViewById<View>(R.id.linearLayout).performClick()
        val delete = open<MailAddressEditActivity>(nextStarted())
        // clickMenuItem returns true only when the activity handled the delete item.
        assertTrue(shadowOf(delete).clickMenuItem(R.id.action_delete))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { delete.isFinishing }
        controller.pause().resume()
        waitFor { rows.adapter!!.itemCount == 0 && list.findViewById<View>(R.id.layoutNoData).visibility == View.VISIBLE }
    }

    /** Waits for the saved dialog and confirms it, which closes the form. */
    private fun saved(form: MailAddressEditActivity) {
        // The whole view tree of the latest dialog is searched, and the dialog must be showing
        // before its positive button is tapped.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && find(it.window!!.decorView, form.getString(R.string.common_str_save_successful)) != null } == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { form.isFinishing }
    }
}

/**
 * True when any dialog fragment of the host has a showing dialog, which is what the add form's
 * country step waits for.
 */
private fun sheetShown(host: AppCompatActivity) =
    host.supportFragmentManager.fragments.any { it is DialogFragment && it.dialog?.isShowing == true }

