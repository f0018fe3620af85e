/*
 * Lets the user pick one shipping way from a fee list passed in the fragment arguments, toggle
 * insurance, choose a ship date and, when required, enter an 18-character ID number, then passes
 * the result to the host activity through OnFragmentInteractionListener. initViews builds one row
 * per list item, and tapping a row runs clearChecked and then setSelectedDeliver, which records
 * the chosen item, its excluded weekdays and its earliest ship date, and moves the chosen date
 * forward if needed. The chosen date lives in year/month/day and isHolidaySelected, shared by
 * setSelectedDeliver, the date picker and the confirm check. Confirm checks the inputs in a fixed
 * order before calling afterChooseDeliverWay.
 */
package com.dalveria.tw.view.fragment

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MultiShipmentFeeByWeightEntity
import com.dalveria.tw.utility.UtilityTools

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

import timber.log.Timber

class PaymentDeliverFragment : Fragment() {

    companion object {
        /**
         * Bundle key under which the host stores the serialized MultiShipmentFeeByWeightEntity
         * that initViews reads.
         */
        const val ARGUMENTS_SHIPMENT_FEE_WAY = "ARGUMENTS_SHIPMENT_FEE_WAY"
    }

    /**
     * Chosen ship date, with month 1-based (1..12); year 0 means no date has been set yet, and
     * confirm rejects that.
     */
    private var year:Int = 0
    private var month:Int = 0
    private var day:Int = 0
    /**
     * True when the selected way requires an ID number in the JP case; confirm checks the ID only
     * if this is set or tax is included.
     */
    var isNeedId = false
    private var entityGetMultiShipmentFeeByWeight: MultiShipmentFeeByWeightEntity? = null
    /**
     * Date-picker state: starts at tomorrow (initViews adds one day) and then holds the last date
     * picked, so the picker reopens there.
     */
    private var calendar = Calendar.getInstance()
    /**
     * Format that every listItem's enableShipDate string must match to be parsed.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    /**
     * Weekday numbers the selected way cannot ship on, 0-based from Sunday (see
     * checkForbiddenDay).
     */
    private val selectedExcludeWeekdays = ArrayList<Int>()
    /**
     * Earliest ship date of the selected way; null until a way is selected, and the date picker
     * refuses to open while it is null.
     */
    private var warehouseDate: Date? = null
    private var insurance: Boolean = false
    /**
     * Radio icons in the same order as listItems, so an index into one matches an index into the
     * other.
     */
    private var imageViews: ArrayList<ImageView> = arrayListOf()
    private var selectedItem: MultiShipmentFeeByWeightEntity.ListItem? = null
    /**
     * Set when the chosen date falls on an excluded weekday; confirm shows a dialog and stops
     * while it is true.
     */
    private var isHolidaySelected: Boolean = false
    var onFragmentInteractionListener: OnFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener; any other host fails here with a RuntimeException.
        if (context is OnFragmentInteractionListener)
            onFragmentInteractionListener = context as OnFragmentInteractionListener?
        else
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_deliver, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews calls requireView(), so it must run only once the view from onCreateView
        // exists.
        initViews()
    }

    private fun initViews() {
        entityGetMultiShipmentFeeByWeight =
            arguments?.getSerializable(ARGUMENTS_SHIPMENT_FEE_WAY) as MultiShipmentFeeByWeightEntity

        if (entityGetMultiShipmentFeeByWeight == null)
            return

        // Moves the picker's starting date to tomorrow.
        calendar.add(Calendar.DATE,1)

        // With tax included the ID panel is always shown and the ID is always checked on confirm.
        if (onFragmentInteractionListener!!.getIsIncludeTax())
        {
            requireView().findViewById<LinearLayout>(R.id.viewAuthMemberId).visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<LinearLayout>(R.id.viewAuthMemberId).visibility = View.GONE
        }

        // Prefills the ID field with the value the host already holds.
        requireView().findViewById<EditText>(R.id.editViewIdNumber).setText(onFragmentInteractionListener!!.getPersonalId())

        // Builds one row per shipping way, adding the rows to llDeliverWays in list order.
        for (positionIndex in 0 until entityGetMultiShipmentFeeByWeight!!.listItems.size) {
            val deliverWayItem =
                View.inflate(context, R.layout.item_payment_deliver_way, null)
            deliverWayItem.findViewById<TextView>(R.id.textViewDeliverWayName).text =
                entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipName
            deliverWayItem.findViewById<TextView>(R.id.textViewDeliverWayDays).text =
                String.format(
                    getString(R.string.payment_deliver_way_days),
                    entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].minDay,
                    entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].maxDay
                )

            val textViewDeliverWayFeeTitle = deliverWayItem.findViewById<TextView>(R.id.textViewDeliverWayFeeTitle)

            if (onFragmentInteractionListener!!.isJP()) {
                textViewDeliverWayFeeTitle.text = getString(R.string.payment_selected_address_fee_jp_title)
            }
            else{
                textViewDeliverWayFeeTitle.text = getString(R.string.payment_selected_address_fee_usd_title)
            }

            val deliverWayFee =
                deliverWayItem.findViewById<TextView>(R.id.textViewDeliverWayFee)

            val deliverWayFeeFinal =
                deliverWayItem.findViewById<TextView>(R.id.textViewDeliverWayFeeFinal)

            // When the original and final fee are equal only one price is shown; otherwise the
            // original is struck through and the final fee is shown beside it.
            if (entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipping.original
                == entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipping.finalFee
            ) {
                deliverWayFee.text =
                    UtilityTools.formattedPrice(
                        entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipping.original,
                        onFragmentInteractionListener!!.isJP()
                    )
                deliverWayFeeFinal.visibility = View.GONE
            } else {
                deliverWayFee.text =
                    UtilityTools.formattedPrice(
                        entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipping.original,
                        onFragmentInteractionListener!!.isJP()
                    )
                deliverWayFee.paint.run {
                    // Assigning flags replaces all other paint flags, so anti-aliasing is switched
                    // back on right after.
                    flags = Paint.STRIKE_THRU_TEXT_FLAG
                    isAntiAlias = true
                }
                deliverWayFeeFinal.text =
                    UtilityTools.formattedPrice(
                        entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].shipping.finalFee,
                        onFragmentInteractionListener!!.isJP()
                    )
            }

            val imgCheck = deliverWayItem.findViewById<ImageView>(R.id.imageViewCheck)
            // Added in loop order so imageViews[positionIndex] stays aligned with
            // listItems[positionIndex].
            imageViews.add(imgCheck)
            // A preselected item only gets the selected icon here; selectedItem, warehouseDate and
            // the excluded weekdays are set only when a row is clicked.
            if (entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].isSelected) {
                imageViews[positionIndex].setImageResource(R.drawable.icon_m_web_m_form_radio_button_selected)
            }
            deliverWayItem.setOnClickListener {
                // Resets every icon and isSelected flag first, so at most one way is marked
                // afterwards.
                clearChecked()
                if (entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].isSelected) {
                    imgCheck.setImageResource(R.drawable.icon_m_web_m_form_radio_button_deselected)
                    entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].isSelected = false
                } else {
                    setSelectedDeliver(positionIndex)
                }

                if (onFragmentInteractionListener!!.isJP()) {
                    requireView().findViewById<TextView>(R.id.textViewClearCustomDesc).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewCbeDesc).visibility = View.VISIBLE

                    // The ID panel and isNeedId are driven per way only in the JP case; otherwise
                    // they keep their earlier state. With tax included the panel stays shown.
                    if (entityGetMultiShipmentFeeByWeight!!.listItems[positionIndex].enableNeedIdentityNumber)
                    {
                        requireView().findViewById<LinearLayout>(R.id.viewAuthMemberId).visibility = View.VISIBLE
                        isNeedId = true
                        // Posted so the scroll runs after the now-visible ID panel has been laid
                        // out, bringing it into view.
                        requireView().findViewById<ScrollView>(R.id.scrollView).post(Runnable {
                            requireView().findViewById<ScrollView>(R.id.scrollView).fullScroll(
                                View.FOCUS_DOWN)
                        })
                    }
                    else{
                        if (!onFragmentInteractionListener!!.getIsIncludeTax())
                            requireView().findViewById<LinearLayout>(R.id.viewAuthMemberId).visibility = View.GONE
                        isNeedId = false
                    }
                }
                else{
                    // Outside JP only the description texts change.
                    requireView().findViewById<TextView>(R.id.textViewClearCustomDesc).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.textViewCbeDesc).visibility = View.GONE
                }
            }

            requireView().findViewById<LinearLayout>(R.id.llDeliverWays).addView(deliverWayItem)
        }
        // init date
        try {
            // The initial date shown comes from the first item's enableShipDate; setSelectedDeliver
            // moves it up to a later way's date. If parsing fails, year stays 0 and confirming is
            // blocked.
            val minDate = simpleDateFormat.parse(entityGetMultiShipmentFeeByWeight!!.listItems[0].enableShipDate)
            // Copies the parsed date into year/month/day, with Calendar.MONTH converted from
            // 0-based to 1-based.
            val cal = GregorianCalendar()
            cal.time = minDate

            year = cal.get(Calendar.YEAR)
            month = cal.get(Calendar.MONTH)+1
            day = cal.get(Calendar.DAY_OF_MONTH)
            val format1 = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            requireView().findViewById<TextView>(R.id.textViewChooseDate).text = format1.format(minDate)
        } catch (e: ParseException) {
            Timber.e(e)
        }

        // Runs after the date setup, so the auto-click reaches setSelectedDeliver with year
        // already set and the date can be moved forward.
        if (requireView().findViewById<LinearLayout>(R.id.llDeliverWays).childCount == 1) {
            // 只有 1 種運送方式，直接選取
            requireView().findViewById<LinearLayout>(R.id.llDeliverWays).getChildAt(0).performClick()
        }


        // All three views share one listener, which tells them apart by comparing the clicked
        // view.
        requireView().findViewById<Button>(R.id.buttonInsurance).setOnClickListener(onClickListener)
        requireView().findViewById<Button>(R.id.buttonConfirm).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.textViewChooseDate).setOnClickListener(onClickListener)
    }

    override fun onResume() {
        super.onResume()
        // Sets the title on each resume, so it is restored when returning to this screen.
        onFragmentInteractionListener!!.setActivityTitle(getString(R.string.payment_deliver_way_choose))
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared on detach; any later call through the !! accesses would throw.
        onFragmentInteractionListener = null
    }

    /**
     * Marks the way at position as chosen: shows or hides the insurance panel, stores its excluded
     * weekdays, earliest ship date and item, then moves the chosen date forward so it is not
     * before that ship date. If the ship date fails to parse, warehouseDate keeps the value from
     * an earlier selection, or stays null.
     */
    private fun setSelectedDeliver(position: Int) {
        if (entityGetMultiShipmentFeeByWeight!!.listItems[position].enableInsurance)
        {
            requireView().findViewById<LinearLayout>(R.id.viewInsurance).visibility = View.VISIBLE
        }
        else{
            requireView().findViewById<LinearLayout>(R.id.viewInsurance).visibility = View.GONE
        }

        entityGetMultiShipmentFeeByWeight!!.listItems[position].isSelected = true
        imageViews[position].setImageResource(R.drawable.icon_m_web_m_form_radio_button_selected)
        // Replaced rather than merged, so only the current way's weekdays are excluded.
        selectedExcludeWeekdays.clear()
        selectedExcludeWeekdays.addAll(entityGetMultiShipmentFeeByWeight!!.listItems[position].excludeWeekdays)
        try {
            warehouseDate = simpleDateFormat.parse(entityGetMultiShipmentFeeByWeight!!.listItems[position].enableShipDate)
        } catch (e: ParseException) {
            Timber.e(e)
        }
        selectedItem = entityGetMultiShipmentFeeByWeight!!.listItems[position]
        if (year != 0 && warehouseDate != null) {
            val minCal = GregorianCalendar()
            minCal.time = warehouseDate
            val chosenCal = GregorianCalendar(year, month - 1, day)
            // Compares whole days only, since both calendars are built from year, month and day.
            // Example: chosen day is the 3rd and the way's ship date is the 6th of the same month,
            // so year/month/day become the 6th and the label shows that date.
            if (chosenCal.before(GregorianCalendar(minCal[Calendar.YEAR], minCal[Calendar.MONTH], minCal[Calendar.DAY_OF_MONTH]))) {
                year = minCal[Calendar.YEAR]
                month = minCal[Calendar.MONTH] + 1
                day = minCal[Calendar.DAY_OF_MONTH]
                chosenCal.set(year, month - 1, day)
                requireView().findViewById<TextView>(R.id.textViewChooseDate).text =
                    SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(warehouseDate)
            }
            // Rechecked even when the date is unchanged, because the new way may exclude different
            // weekdays.
            isHolidaySelected = checkForbiddenDay(chosenCal[Calendar.DAY_OF_WEEK])
        }
    }

    private fun clearChecked() {
        // Assumes imageViews holds one icon per list item, which initViews ensures.
        for (index in 0 until entityGetMultiShipmentFeeByWeight!!.listItems.size) {
            imageViews[index].setImageResource(R.drawable.icon_m_web_m_form_radio_button_deselected)
            entityGetMultiShipmentFeeByWeight!!.listItems[index].isSelected = false
        }
    }

    private val onClickListener = object: View.OnClickListener {

        override fun onClick(view: View) {
            // Looks each view up again on every click and compares it to the clicked one to choose
            // the action.
            if (view == requireView().findViewById<Button>(R.id.buttonInsurance))
            {
                // Toggles insurance and swaps the button's background and text colour to match.
                if (insurance)
                {
                    requireView().findViewById<Button>(R.id.buttonInsurance).setBackgroundResource(R.drawable.bg_create_order_function_button_un_select)
                    requireView().findViewById<Button>(R.id.buttonInsurance).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_666666))
                    insurance = false
                }
                else{
                    requireView().findViewById<Button>(R.id.buttonInsurance).setBackgroundResource(R.drawable.bg_create_order_function_button_selected)
                    requireView().findViewById<Button>(R.id.buttonInsurance).setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
                    insurance = true
                }
            }
            else if (view == requireView().findViewById<Button>(R.id.buttonConfirm))
            {
                // Checks run in this order: excluded weekday, missing date, missing way, then the
                // ID, and the first failure shows a dialog and stops.
                if (isHolidaySelected)
                {
                    onFragmentInteractionListener!!.showDialog(getString(R.string.payment_deliver_date_sunday))
                    return
                }

                if (year == 0)
                {
                    onFragmentInteractionListener!!.showDialog(getString(R.string.payment_deliver_date_not_choose))
                    return
                }

                if (selectedItem == null)
                {
                    onFragmentInteractionListener!!.showDialog(getString(R.string.payment_deliver_way_not_choose))
                    return
                }

                // With tax included the ID is always required; otherwise only when the selected JP
                // way asked for it, and else an empty ID is sent.
                if (onFragmentInteractionListener!!.getIsIncludeTax())
                {
                    if (checkID())
                    {
                        // The date is sent through common_str_date_format with a 1-based month;
                        // the ID is only trimmed, so inner spaces that checkID ignored are still
                        // passed on.
                        onFragmentInteractionListener!!.afterChooseDeliverWay(selectedItem!!.shipShortCode, insurance, String.format(getString(R.string.common_str_date_format),year,month,day), requireView().findViewById<EditText>(R.id.editViewIdNumber).text.toString().trim())
                    }
                    else{
                        onFragmentInteractionListener!!.showDialog(getString(R.string.deliver_id_num_error))
                        return
                    }
                }
                else {
                    if (isNeedId)
                    {
                        if (checkID())
                        {
                            onFragmentInteractionListener!!.afterChooseDeliverWay(selectedItem!!.shipShortCode, insurance, String.format(getString(R.string.common_str_date_format),year,month,day), requireView().findViewById<EditText>(R.id.editViewIdNumber).text.toString().trim())
                        }
                        else{
                            onFragmentInteractionListener!!.showDialog(getString(R.string.deliver_id_num_error))
                            return
                        }
                    }
                    else{
                        onFragmentInteractionListener!!.afterChooseDeliverWay(selectedItem!!.shipShortCode, insurance, String.format(getString(R.string.common_str_date_format),year,month,day), "")
                    }
                }
            }
            else if (view == requireView().findViewById<TextView>(R.id.textViewChooseDate))
            {
                showDateDialog()
            }
        }
    }

    /**
     * Accepts the ID when, once spaces are removed, it has exactly 18 characters and the first 17
     * are digits; the last character is not checked. Example: "12345678901234567X" passes, while
     * "1234567890123456" (16 characters) fails on length.
     */
    private fun checkID(): Boolean {
        if (requireView().findViewById<EditText>(R.id.editViewIdNumber).text.toString().length == 0)
        {
            return false
        }

        if (requireView().findViewById<EditText>(R.id.editViewIdNumber).text.toString().replace(" ","").length != 18)
        {
            return false
        }

        // Reversing and dropping one character skips the last character, so only the first 17 are
        // checked.
        for (char in requireView().findViewById<EditText>(R.id.editViewIdNumber).text.toString().replace(" ","").toCharArray().reversed().drop(1))
        {
            if (char !in '0'..'9')
            {
                return false
            }
        }

        return true
    }

    /**
     * Opens a date picker starting at calendar's date and limited to the 30 days from the selected
     * way's earliest ship date.
     */
    private fun showDateDialog() {
        // No way has been selected yet, so there is no lower bound for the picker.
        if (warehouseDate == null) {
            UtilityTools.showToastMsg(context, getString(R.string.payment_deliver_way_not_choose))
            return
        }
        val dpd = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                this.year = year
                // DatePicker months are 0-based, so one is added to match year/month/day.
                this.month = monthOfYear + 1
                this.day = dayOfMonth
                // Keeps calendar on the picked date so DAY_OF_WEEK can be read and the picker
                // reopens there.
                calendar[year, monthOfYear] = dayOfMonth
                requireView().findViewById<TextView>(R.id.textViewChooseDate).text =
                    String.format(getString(R.string.common_str_date_format),this.year,this.month,this.day)

                // Flags the date and shows a toast right away; confirm will then block it.
                if (checkForbiddenDay(calendar[Calendar.DAY_OF_WEEK]))
                {
                    isHolidaySelected = true
                    UtilityTools.showToastMsg(context, getString(R.string.payment_deliver_date_sunday))
                }
                else{
                    isHolidaySelected = false
                }
            }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DATE]
        )
        val dateCalendar = Calendar.getInstance()
        dateCalendar.time = warehouseDate
        dpd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dpd.datePicker.minDate = dateCalendar.timeInMillis
        // Moves the maximum 30 days past the earliest ship date. Example: a ship date on the 1st
        // gives a latest choice on the 31st of a 31-day month.
        dateCalendar.add(Calendar.DAY_OF_YEAR, 30)
        dpd.datePicker.maxDate = dateCalendar.timeInMillis
        dpd.show()
    }

    /**
     * Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); subtracting one maps it to 0..6, the
     * numbering used by excludeWeekdays. Example: Sunday gives 1, which becomes 0, so a list
     * containing 0 blocks Sundays.
     */
    private fun checkForbiddenDay(selectedDay: Int): Boolean {
        return selectedExcludeWeekdays.contains(selectedDay - 1)
    }

    /**
     * Contract the host activity must provide; the fragment reads the tax and JP flags and the
     * stored ID from it, shows dialogs and titles through it, and reports the final choice.
     */
    interface OnFragmentInteractionListener {
        /**
         * Receives the way's shipShortCode, the insurance flag, the formatted date and either the
         * trimmed ID or an empty string.
         */
        fun afterChooseDeliverWay(shipType: String, hasInsurance: Boolean, deliverDate: String, personalId: String)
        fun setActivityTitle(title: String)
        fun getIsIncludeTax(): Boolean
        fun getPersonalId(): String
        fun showDialog(msg: String)
        fun isJP(): Boolean
    }
}
