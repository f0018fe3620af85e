/*
 * Tests the volumetric-weight price calculator in two places against the backend: the navigation
 * drawer's page and the copy embedded in the home page. The helpers tap rows in the bottom sheets
 * the calculator opens, set its text fields, and count the rows of the price dialog shown for the
 * server's answer. The tests check which fields each place shows for a given warehouse and
 * country. They also check that a malformed weight is flagged on the form, and that a sheet left
 * open across an activity recreation is gone while the rebuilt calculator still picks.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog as PlatformAlertDialog

@RunWith(RobolectricTestRunner::class)
class VolumetricWeightPriceFragmentTest : BackendAppTest() {

    /**
     * True only when all three lists are non-null; the tests wait on this before any pick.
     */
    private fun VolumetricWeightPriceFragment.ready() =
        warehouseAddressListEntity != null && countryListEntity != null && childrenListEntity != null

    /** Taps [row] (the row's text) in the sheet that [opener] brings up. */
    private fun Fragment.pick(opener: Int, row: String) {
        // Recording the fragments that are already present lets the wait below find only the sheet
        // this click adds, not one left over from an earlier pick.
        val earlier = childFragmentManager.fragments.toSet()
        requireView().findViewById<View>(opener).performClick()
        var list: RecyclerView? = null
        waitFor {
            // If the new fragment is not a DialogFragment, or its view is not built yet, list
            // stays null and the wait goes on.
            list = (childFragmentManager.fragments.firstOrNull { it !in earlier } as? DialogFragment)?.view?.findViewById(R.id.recyclerView)
            (list?.childCount ?: 0) > 0
        }
        (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { shows(it, row) }
            .findViewById<View>(R.id.linearLayoutArea).performClick()
    }

    /**
     * Sets the text straight on the view, with no key events.
     */
    private fun Fragment.type(id: Int, text: String) { requireView().findViewById<TextView>(id).text = text }

    /** The price list the server answered, shown in a dialog. */
    private fun resultRows(): Int {
        var rows = 0
        waitFor {
            // A dialog that is not an AlertDialog, or that has no rvList, counts as 0 rows, so the
            // wait continues until a price list with at least one row appears.
            rows = (ShadowDialog.getLatestDialog() as? PlatformAlertDialog)?.findViewById<RecyclerView>(R.id.rvList)?.adapter?.itemCount ?: 0
            rows > 0
        }
        return rows
    }

    /** The home page's calculator, once its lists have come. */
    private fun homeCalculator(main: MainActivity = open(launch().first())): VolumetricWeightPriceFragment {
        var calc: VolumetricWeightPriceFragment? = null
        waitFor {
            // On the home page the calculator is a child of whatever fragment fills flContent,
            // found by its TAG_HOME_PAGE tag.
            calc = main.supportFragmentManager.findFragmentById(R.id.flContent)?.childFragmentManager
                ?.findFragmentByTag(VolumetricWeightPriceFragment.TAG_HOME_PAGE) as? VolumetricWeightPriceFragment
            calc?.ready() == true
        }
        return calc!!
    }

    @Test
    fun theDrawersCalculatorPricesAParcelFromTheChosenWarehouseCountryAndCity() {
        val main = open<MainActivity>(launch().first())
        // Calls the activity's listener directly with the drawer's calculate item, instead of
        // opening the drawer and tapping it.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_calculate))
        var calc: VolumetricWeightPriceFragment? = null
        // From the drawer, the calculator itself is the fragment in flContent, unlike the home
        // page's nested copy.
        waitFor { calc = main.supportFragmentManager.findFragmentById(R.id.flContent) as? VolumetricWeightPriceFragment; calc?.ready() == true }
        val view = calc!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewPackageMeasurement).visibility)

        calc!!.pick(R.id.viewWareHouse, "USA warehouse")
        // Choosing the USA warehouse shows the zip code and the pound weight title; switching back
        // to Japan must hide the zip code again.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewZipCode).visibility)
        assertEquals(main.getString(R.string.common_str_package_weight_lb), view.findViewById<TextView>(R.id.textViewPackageWeightTitle).text.toString())
        calc!!.pick(R.id.viewWareHouse, "Japan warehouse")
        assertEquals(View.GONE, view.findViewById<View>(R.id.viewZipCode).visibility)

        calc!!.pick(R.id.viewCountry, "China")
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.viewCity).visibility)
        calc!!.pick(R.id.viewCity, "Guangdong")
        // The chosen city is checked through its id, held in the view's tag, rather than through
        // its text.
        assertEquals("901", view.findViewById<TextView>(R.id.textViewCity).tag)
        calc!!.type(R.id.editTextLength, "30")
        calc!!.type(R.id.editTextWidth, "20")
        calc!!.type(R.id.editTextHigh, "10")
        calc!!.type(R.id.editTextPackageWeight, "1.5")
        view.findViewById<View>(R.id.buttonCalculate).performClick()

        assertEquals(2, resultRows())   // the Japan warehouse's two ship methods
    }

    @Test
    fun homesCalculatorHidesTheSizeAndPricesByWeightAlone() {
        val calc = homeCalculator()
        // The home copy hides the size block, so only the weight is typed before calculating.
        assertEquals(View.GONE, calc.requireView().findViewById<View>(R.id.viewPackageMeasurement).visibility)

        calc.pick(R.id.viewWareHouse, "Japan warehouse")
        calc.pick(R.id.viewCountry, "Taiwan")
        calc.type(R.id.editTextPackageWeight, "2")
        calc.requireView().findViewById<View>(R.id.buttonCalculate).performClick()

        assertEquals(2, resultRows())
    }

    @Test
    fun aWeightThatIsNoNumberIsRefusedOnTheFormAndAHalfKiloIsPriced() {
        val calc = homeCalculator()
        calc.pick(R.id.viewWareHouse, "Japan warehouse")
        calc.pick(R.id.viewCountry, "Taiwan")
        val weight = calc.requireView().findViewById<TextView>(R.id.editTextPackageWeight)
        calc.type(R.id.editTextPackageWeight, "1..5")
        calc.requireView().findViewById<View>(R.id.buttonCalculate).performClick()
        // A null error makes this comparison fail, so the test also catches a form that does not
        // flag the weight.
        assertEquals(calc.getString(R.string.common_str_formerror), weight.error?.toString())

        // A weight below one kilogram must still bring back priced rows.
        calc.type(R.id.editTextPackageWeight, "0.5")
        calc.requireView().findViewById<View>(R.id.buttonCalculate).performClick()
        assertEquals(2, resultRows())
    }

    @Test
    fun aSheetOpenWhenHomeIsRotatedClosesAndTheRebuiltCalculatorStillPicks() {
        val before = homeCalculator()
        before.requireView().findViewById<View>(R.id.viewWareHouse).performClick()
        // The activity is recreated only once the warehouse sheet's view exists, so the sheet is
        // really showing at that moment.
        waitFor { before.childFragmentManager.fragments.any { it is WarehouseBottomSheetDialogFragment && it.view != null } }
        opened.recreate()
        // The calculator is looked up again on the activity that opened.get() returns after
        // recreate; before belongs to the old activity.
        val calc = homeCalculator(opened.get() as MainActivity)
        // No dialog fragment remains among the rebuilt calculator's children, so the sheet did not
        // come back.
        assertTrue(calc.childFragmentManager.fragments.none { it is DialogFragment })

        calc.pick(R.id.viewWareHouse, "USA warehouse")
        // The warehouse text shows that the pick reached the rebuilt fragment.
        assertEquals("USA warehouse", calc.requireView().findViewById<TextView>(R.id.textViewWareHouse).text.toString())
    }
}
