/*
 * Covers creating a shipping order from Main's create-order page. canCreate builds a new menu
 * through the fragment's own onCreateOptionsMenu and reads whether the create action is visible.
 * The main test fills in the ship number, adds an item through AddItemActivity, passes its result
 * back to Main by hand, creates the order, and follows the host to the waiting list to check the
 * new row's service. The second test makes the carrier load fail after a warehouse switch.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.shows
import com.dalveria.tw.view.activity.AddItemActivity
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CreateOrderFragmentTest : BackendAppTest() {

    /**
     * A new MenuBuilder is built on each call, so the visibility reflects the fragment's state at
     * that moment.
     */
    private fun canCreate(fragment: CreateOrderFragment) = MenuBuilder(fragment.requireContext()).let {
        fragment.onCreateOptionsMenu(it, fragment.requireActivity().menuInflater)
        it.findItem(R.id.action_create).isVisible
    }

    @Test
    fun anOrderWithAnItemAndAServiceIsCreatedAndWaitsForArrival() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val nav = main.findViewById<NavigationView>(R.id.navigationView)
        main.onNavigationItemSelected(nav.menu.findItem(R.id.nav_create_order))
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent) is CreateOrderFragment }
        val create = main.supportFragmentManager.findFragmentById(R.id.flContent) as CreateOrderFragment
        // The carrier button stays hidden until the carrier list loads; "Yamato Transport" is
        // expected on it.
        waitFor { main.findViewById<View>(R.id.buttonShippingCarrier).visibility == View.VISIBLE }
        assertEquals("Yamato Transport", main.findViewById<TextView>(R.id.buttonShippingCarrier).text.toString())
        // With no item yet, the create action must be hidden.
        assertFalse(canCreate(create))
        main.findViewById<EditText>(R.id.editTextItemShipNum).setText("4001-1111-2222")

        main.findViewById<View>(R.id.btnAddItem).performClick()
        val request = nextStarted()
        val add = open<AddItemActivity>(request)
        val services = add.findViewById<ViewGroup>(R.id.viewServiceBlock)
        waitFor { services.childCount == 2 }
        // Done with an empty name must keep the screen open and show the empty-name warning.
        add.findViewById<View>(R.id.buttonDone).performClick()
        assertFalse(add.isFinishing)
        assertEquals(View.VISIBLE, add.findViewById<View>(R.id.textViewItemNameEmpty).visibility)
        add.findViewById<EditText>(R.id.editTextItemName).setText("Tea cups")
        add.findViewById<EditText>(R.id.editTextItemPrice).setText("1500")
        add.findViewById<EditText>(R.id.editTextItemQuantity).setText("2")
        // Selects the first of the two services offered.
        services.getChildAt(0).findViewById<View>(R.id.llServiceRoot).performClick()
        add.findViewById<View>(R.id.buttonDone).performClick()
        assertTrue(add.isFinishing)
        // Robolectric records started activities without running the result hand-off, so
        // AddItemActivity's result is delivered to Main explicitly.
        shadowOf(main).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        assertTrue(shows(main.findViewById(R.id.viewItemList), "Tea cups"))
        // With a ship number and an item in place, create becomes visible.
        assertTrue(canCreate(create))

        shadowOf(main).clickMenuItem(R.id.action_create)
        // Create reports success in a dialog, whose message is compared by its text.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMsg)?.text == main.getString(R.string.fragment_create_order_done) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()

        // The host shows the waiting list, where the new order's row lists the service chosen.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent) is OrderListMainFragment }
        val lists = main.supportFragmentManager.findFragmentById(R.id.flContent)!!.childFragmentManager
        // The list page holds one OrderListFragment per order type; the waiting-shipment one is
        // picked by its type argument.
        waitFor { lists.fragments.any { it is OrderListFragment && it.view != null } }
        val waiting = lists.fragments.filterIsInstance<OrderListFragment>()
            .first { it.arguments?.getSerializable(OrderListFragment.ARGUMENTS_ORDER_TYPE) == OrderType.WAIT_SHIPMENT }
        val rows = waiting.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (0 until rows.childCount).any { shows(rows.getChildAt(it), "Tea cups") } }
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { shows(it, "Tea cups") }
        row.findViewById<View>(R.id.tvTypeService).performClick()
        // Tapping the row's service label opens a dialog that names the chosen service.
        assertTrue(shows(ShadowDialog.getLatestDialog().window!!.decorView, "Photo of contents"))
    }

    @Test
    fun aCarrierListThatFailsToLoadLeavesNoCarrierOfTheOtherWarehouse() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_create_order))
        waitFor { main.findViewById<View>(R.id.buttonShippingCarrier)?.visibility == View.VISIBLE }

        preferences.apiHost = backend.url() + "no-such-base/"   // the server can't be reached
        // Switching to the US warehouse reloads the carriers. When that load fails, the carrier
        // button must hide rather than keep the other warehouse's carrier.
        main.findViewById<View>(R.id.buttonWarehouseUS).performClick()
        waitFor { main.findViewById<View>(R.id.buttonShippingCarrier).visibility == View.GONE }
    }
}
