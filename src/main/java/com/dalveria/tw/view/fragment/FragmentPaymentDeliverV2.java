/*
 * Shows the shipping ways from the fee entity passed in as an argument, one inflated row each with
 * its name, day range, fee and a radio icon, and lets the user pick a way, a delivery date and
 * optionally insurance and an ID number. Tapping a row runs setSelectedDeliver, which sets the
 * shared state the rest of the screen reads: selectedItem, warehouseDate (earliest ship date), the
 * excluded weekdays, and a date moved up to that minimum. showDateDialog needs warehouseDate, so a
 * way must be chosen before a date. btnConfirm checks date, way and ID in order and then hands the
 * result to the host activity through OnFragmentInteractionListener.
 */
package com.dalveria.tw.view.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MultiShipmentFeeByWeightEntity;
import com.dalveria.tw.utility.UtilityTools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import timber.log.Timber;

/**
 * 付款流程 - 訂單主頁
 * 配送方式與配送日期頁
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
@EFragment(R.layout.fragment_payment_deliver_v2)
public class FragmentPaymentDeliverV2 extends Fragment {
    /**
     * Host activity, set in onAttach and cleared in onDetach; every method below calls it, so they
     * must run while the fragment is attached.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;

    @ViewById
    ScrollView scrollView;

    @ViewById
    LinearLayout llDeliverWays, llInsurance, llIDArea;
    @ViewById
    TextView tvClearCustomDesc, tvCBEDesc, tvChooseDate;
    @ViewById
    Button btnInsurance;
    @ViewById
    EditText etIdNum;
    @FragmentArg
    MultiShipmentFeeByWeightEntity entityGetMultiShipmentFeeByWeight;

    /**
     * One radio icon per list item, at the same index as in listItems; clearChecked and
     * setSelectedDeliver use it to redraw the selection.
     */
    private ImageView[] imageViews;
    /**
     * Earliest ship date of the selected way; null until a way with a parsable enableShipDate is
     * selected, and showDateDialog refuses to open while it is null.
     */
    private Date warehouseDate;
    /**
     * Null until setSelectedDeliver runs; btnConfirm reports no way chosen while it is null.
     */
    private MultiShipmentFeeByWeightEntity.ListItem selectedItem;

    /**
     * Initial date of the date picker: afterViews moves it to tomorrow, and the picker callback
     * sets it to the last picked date.
     */
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Chosen date with a 1-based month; year 0 means no date has been set yet.
     */
    private int year, month, day;
    /**
     * Format of enableShipDate in the entity; a string in another format fails to parse and is
     * only logged.
     */
    private SimpleDateFormat simpleDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Weekdays the selected way will not deliver on, compared against DAY_OF_WEEK minus one, so 0
     * is Sunday and 6 is Saturday.
     */
    private ArrayList<Integer> selectedExcludeWeekdays = new ArrayList<>();
    /**
     * True when the current date falls on an excluded weekday; btnConfirm refuses to continue
     * while it is set.
     */
    private boolean isHolidaySelected = false;
    private boolean insurance = false;
    private boolean isNeedId = false;

    /**
     * Toggles the insurance flag and swaps the button between its selected look (white text) and
     * unselected look.
     */
    @Click
    void btnInsurance() {
        if (insurance) {
            btnInsurance.setBackgroundResource(R.drawable.bg_create_order_function_button_un_select);
            btnInsurance.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_666666));
            insurance = false;
        } else {
            btnInsurance.setBackgroundResource(R.drawable.bg_create_order_function_button_selected);
            btnInsurance.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            insurance = true;
        }
    }

    /**
     * Checks run in a fixed order, so only the first problem is shown: forbidden weekday, then no
     * date, then no way. An ID is required when the order includes tax or the chosen way needs
     * one; otherwise an empty ID is passed. The date goes out through common_str_date_format with
     * unpadded parts, e.g. month 3 and day 5 are passed as "3" and "5".
     */
    @Click
    void btnConfirm() {
        if (isHolidaySelected) {
            onFragmentInteractionListener.showDialog(getString(R.string.payment_deliver_date_sunday));
        } else if (year == 0) {
            onFragmentInteractionListener.showDialog(getString(R.string.payment_deliver_date_not_choose));
        } else if (selectedItem == null) {
            // 尚未選擇配送方式
            onFragmentInteractionListener.showDialog(getString(R.string.payment_deliver_way_not_choose));
        } else {
            if (onFragmentInteractionListener.getIsIncludeTax()) {
                if (checkID()) {
                    onFragmentInteractionListener.afterChooseDeliverWay(selectedItem.shipShortCode,
                            insurance, String.format(getString(R.string.common_str_date_format),
                                    String.valueOf(year), String.valueOf(month), String.valueOf(day)),
                            etIdNum.getText().toString().trim());
                } else {
                    onFragmentInteractionListener.showDialog(getString(R.string.deliver_id_num_error));
                }
            } else {
                if (isNeedId) {
                    if (checkID()) {
                        onFragmentInteractionListener.afterChooseDeliverWay(selectedItem.shipShortCode,
                                insurance, String.format(getString(R.string.common_str_date_format),
                                        String.valueOf(year), String.valueOf(month), String.valueOf(day)),
                                etIdNum.getText().toString().trim());
                    } else {
                        onFragmentInteractionListener.showDialog(getString(R.string.deliver_id_num_error));
                    }
                } else {
                    onFragmentInteractionListener.afterChooseDeliverWay(selectedItem.shipShortCode,
                            insurance, String.format(getString(R.string.common_str_date_format),
                                    String.valueOf(year), String.valueOf(month), String.valueOf(day)),
                            "");
                }
            }
        }
    }

    @Click
    void tvChooseDate() {
        showDateDialog();
    }

    public FragmentPaymentDeliverV2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    /**
     * Fails at attach time with a RuntimeException if the host activity does not implement the
     * listener, so later calls can assume it is there.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @AfterViews
    void afterViews() {
        // Starts the picker's default date at tomorrow.
        calendar.add(Calendar.DATE, 1);

        // When tax is included the ID area is always shown and, in btnConfirm, always required.
        if (onFragmentInteractionListener.getIsIncludeTax()) {
            llIDArea.setVisibility(View.VISIBLE);
        } else {
            llIDArea.setVisibility(View.GONE);
        }
        etIdNum.setText(onFragmentInteractionListener.getPersonalId());

        // Sized to the number of ways before the loop fills one slot per row.
        imageViews = new ImageView[entityGetMultiShipmentFeeByWeight.listItems.size()];

        for (int i = 0; i < entityGetMultiShipmentFeeByWeight.listItems.size(); i++) {
            View view = View.inflate(getContext(), R.layout.item_payment_deliver_way_v2, null);
            ((TextView) view.findViewById(R.id.tvDeliverWayName)).setText(entityGetMultiShipmentFeeByWeight.listItems.get(i).shipName);
            ((TextView) view.findViewById(R.id.tvDeliverWayDays)).setText(String.format(getString(R.string.payment_deliver_way_days), entityGetMultiShipmentFeeByWeight.listItems.get(i).minDay, entityGetMultiShipmentFeeByWeight.listItems.get(i).maxDay));
            TextView tvDeliverWayFeeTitle = view.findViewById(R.id.tvDeliverWayFeeTitle);
            if (onFragmentInteractionListener.isJP()) {
                tvDeliverWayFeeTitle.setText(getString(R.string.payment_selected_address_fee_jp_title));
            } else {
                tvDeliverWayFeeTitle.setText(getString(R.string.payment_selected_address_fee_usd_title));
            }
            TextView tvDeliverWayFee = view.findViewById(R.id.tvDeliverWayFee);
            TextView tvDeliverWayFeeFinal = view.findViewById(R.id.tvDeliverWayFeeFinal);

            // If the original and final fee are equal, only the original is shown. Otherwise the
            // original is struck through and the final fee shown beside it.
            if (entityGetMultiShipmentFeeByWeight.listItems.get(i).shipping.original.equals(entityGetMultiShipmentFeeByWeight.listItems.get(i).shipping.finalFee)) {
                tvDeliverWayFee.setText(UtilityTools.formattedPrice(entityGetMultiShipmentFeeByWeight.listItems.get(i).shipping.original, onFragmentInteractionListener.isJP()));
                tvDeliverWayFeeFinal.setVisibility(View.GONE);
            } else {
                tvDeliverWayFee.setText(UtilityTools.formattedPrice(entityGetMultiShipmentFeeByWeight.listItems.get(i).shipping.original, onFragmentInteractionListener.isJP()));
                Paint textPaint = tvDeliverWayFee.getPaint();
                // setFlags replaces every paint flag with strike-through alone, so anti-aliasing
                // is turned back on in the next line.
                textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                textPaint.setAntiAlias(true);
                tvDeliverWayFeeFinal.setText(UtilityTools.formattedPrice(entityGetMultiShipmentFeeByWeight.listItems.get(i).shipping.finalFee, onFragmentInteractionListener.isJP()));
            }

            ImageView imgCheck = view.findViewById(R.id.imgCheck);
            imageViews[i] = imgCheck;
            // A way flagged as selected in the entity only gets the selected icon here;
            // selectedItem, warehouseDate and the excluded weekdays stay unset until a row is
            // tapped.
            if (entityGetMultiShipmentFeeByWeight.listItems.get(i).isSelected) {
                imageViews[i].setImageResource(R.drawable.icon_m_web_m_form_radio_button_selected);
            }

            // Copy of the loop index so the click lambda can capture it.
            int finalI = i;
            view.setOnClickListener(v -> {
                        // Resets every icon and isSelected flag before the tapped way is handled,
                        // so at most one way shows as selected.
                        clearChecked();
                        if (entityGetMultiShipmentFeeByWeight.listItems.get(finalI).isSelected) {
                            imgCheck.setImageResource(R.drawable.icon_m_web_m_form_radio_button_deselected);
                            entityGetMultiShipmentFeeByWeight.listItems.get(finalI).isSelected = false;
                        } else {
                            setSelectedDeliver(finalI);
                        }
                        // Japan orders show the CBE note, other orders the customs clearance note.
                        if (onFragmentInteractionListener.isJP()) {
                            tvClearCustomDesc.setVisibility(View.GONE);
                            tvCBEDesc.setVisibility(View.VISIBLE);
                            // Without tax included, the ID area appears only for JP ways that need
                            // an identity number; isNeedId drives the ID check in btnConfirm.
                            if (entityGetMultiShipmentFeeByWeight.listItems.get(finalI).enableNeedIdentityNumber) {
                                llIDArea.setVisibility(View.VISIBLE);
                                isNeedId = true;
                                // Scrolls after the layout pass so the newly shown ID field is on
                                // screen.
                                scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
                            } else {
                                // Leaves the ID area visible when tax is included, as afterViews
                                // showed it for that case.
                                if (!onFragmentInteractionListener.getIsIncludeTax()) llIDArea.setVisibility(View.GONE);
                                isNeedId = false;
                            }
                        } else {
                            tvClearCustomDesc.setVisibility(View.VISIBLE);
                            tvCBEDesc.setVisibility(View.GONE);
                        }
                    }
            );

            try {
                // The default date comes from the first item's enableShipDate; setSelectedDeliver
                // moves it up to a later way's date. A parse failure is only logged and leaves year
                // at 0, so btnConfirm asks for a date.
                Date date = simpleDateFormat.parse(entityGetMultiShipmentFeeByWeight.listItems.get(0).enableShipDate);
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                // Month is unpadded and day padded to two digits, e.g. month 3 and day 5 show as
                // "…/3/05".
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy/M/dd", Locale.getDefault());
                tvChooseDate.setText(simpleDateFormat1.format(date));
            } catch (ParseException e) {
                Timber.e(e);
            }

            llDeliverWays.addView(view);
        }

        // With a single way, it is selected right away by running its row's click listener.
        if (llDeliverWays.getChildCount() == 1) {
            llDeliverWays.getChildAt(0).performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the host's title each time the fragment comes back to the front.
        onFragmentInteractionListener.setActivityTitle(getString(R.string.payment_deliver_way_choose));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        super.onDestroy();
    }

    /**
     * Applies the tapped way: shows the insurance option only if the way offers it, marks it
     * selected, replaces the excluded weekdays and reads its earliest ship date. If that date
     * fails to parse, warehouseDate keeps whatever value an earlier selection left.
     */
    private void setSelectedDeliver(int position) {
        if (entityGetMultiShipmentFeeByWeight.listItems.get(position).enableInsurance) {
            llInsurance.setVisibility(View.VISIBLE);
        } else {
            llInsurance.setVisibility(View.GONE);
        }

        entityGetMultiShipmentFeeByWeight.listItems.get(position).isSelected = true;
        imageViews[position].setImageResource(R.drawable.icon_m_web_m_form_radio_button_selected);
        selectedExcludeWeekdays.clear();
        selectedExcludeWeekdays.addAll(entityGetMultiShipmentFeeByWeight.listItems.get(position).excludeWeekdays);
        try {
            warehouseDate = simpleDateFormat.parse(entityGetMultiShipmentFeeByWeight.listItems.get(position).enableShipDate);
        } catch (ParseException e) {
            Timber.e(e);
        }
        // Only a date already set is adjusted. If it is before the way's earliest ship day it
        // moves up to that day, e.g. day 3 with an earliest ship day of 5 in the same month
        // becomes day 5. Either way the weekday check is redone against the new way's excluded
        // days.
        if (year != 0) {
            Calendar chosenDate = new GregorianCalendar(year, month - 1, day);
            if (warehouseDate != null) {
                Calendar minDate = new GregorianCalendar();
                minDate.setTime(warehouseDate);
                // warehouseDate carries a time of day, so the comparison uses a midnight copy of
                // it, matching chosenDate, which is built at midnight.
                if (chosenDate.before(new GregorianCalendar(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH)))) {
                    year = minDate.get(Calendar.YEAR);
                    month = minDate.get(Calendar.MONTH) + 1;
                    day = minDate.get(Calendar.DAY_OF_MONTH);
                    // minDate keeps its time of day, but only its weekday is read below, so that
                    // does not matter.
                    chosenDate = minDate;
                    tvChooseDate.setText(new SimpleDateFormat("yyyy/M/dd", Locale.getDefault()).format(warehouseDate));
                }
            }
            isHolidaySelected = checkForbiddenDay(chosenDate.get(Calendar.DAY_OF_WEEK));
        }

        // Set last, after the way's date limits have been applied.
        selectedItem = entityGetMultiShipmentFeeByWeight.listItems.get(position);
    }

    /**
     * clearChecked
     * 清除所有已選取的配送方式
     */
    private void clearChecked() {
        // Skips icon slots that are still null and clears the isSelected flag on every item.
        for (int i = 0; i < entityGetMultiShipmentFeeByWeight.listItems.size(); i++) {
            if (imageViews[i] != null) imageViews[i].setImageResource(R.drawable.icon_m_web_m_form_radio_button_deselected);
            entityGetMultiShipmentFeeByWeight.listItems.get(i).isSelected = false;
        }
    }

    /**
     * Accepts an ID that is 18 characters once spaces are removed, with the first 17 characters
     * being the digits 0 to 9 and the last one any character. For example, 17 digits followed by
     * 'X' passes, while 17 digits alone fail the length check. Input made only of spaces passes
     * the first check but fails the length check.
     */
    private boolean checkID() {
        if (etIdNum.getText().toString().isEmpty()) {
            return false;
        }
        if (etIdNum.getText().toString().replace(" ", "").length() != 18) {
            return false;
        }

        // 最後一碼不檢查是否為數字
        char[] idCharArray = etIdNum.getText().toString().replace(" ", "").toCharArray();
        for (int i = 0; i < idCharArray.length - 1; i++) {
            if (idCharArray[i] < '0' || idCharArray[i] > '9') {
                return false;
            }
        }
        return true;
    }

    private void showDateDialog() {
        DatePickerDialog datePickerDialog;

        // A way must be chosen first, because the picker's range is based on its ship date.
        if (warehouseDate == null) {
            UtilityTools.showToastMsg(getContext(), getString(R.string.payment_deliver_way_not_choose));
            return;
        }

        // The picker opens on the field calendar's date, and its month is 0-based, so it is stored
        // plus one in month.
        datePickerDialog = new DatePickerDialog(getContext(), (view, year, month, dayOfMonth) -> {
            FragmentPaymentDeliverV2.this.year = year;
            FragmentPaymentDeliverV2.this.month = month + 1;
            FragmentPaymentDeliverV2.this.day = dayOfMonth;
            // Keeps the picked date, with the picker's 0-based month, so it is used for the
            // weekday check and as the next opening date.
            calendar.set(year, month, dayOfMonth);
            tvChooseDate.setText(String.format(getString(R.string.common_str_date_format), String.valueOf(FragmentPaymentDeliverV2.this.year),
                    String.valueOf(FragmentPaymentDeliverV2.this.month), String.valueOf(FragmentPaymentDeliverV2.this.day)));

            // A forbidden weekday is still stored as the date but flagged, so btnConfirm blocks it
            // until another day is picked.
            if (checkForbiddenDay(calendar.get(Calendar.DAY_OF_WEEK))) {
                isHolidaySelected = true;
                UtilityTools.showToastMsg(getContext(), getString(R.string.payment_deliver_date_sunday));
            } else {
                isHolidaySelected = false;
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // 可選日期為出貨日起 30 天內
        Calendar calendar = Calendar.getInstance();
        // This local calendar hides the field, so the field's opening date stays unchanged.
        calendar.setTime(warehouseDate);
        // Has to be requested before show() to take effect.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        // Added after the minimum is set, so the window runs from the ship date to 30 days after
        // it.
        calendar.add(Calendar.DAY_OF_YEAR, 30);
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Converts DAY_OF_WEEK (Sunday 1 to Saturday 7) to 0 to 6 before the lookup, e.g. Saturday 7
     * is checked as 6.
     */
    private boolean checkForbiddenDay(int date) {
        if (selectedExcludeWeekdays.contains(date - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface OnFragmentInteractionListener {
        // 更新標題
        void setActivityTitle(String title);

        // 傳最後選定宅配條件並轉頁至下一頁
        void afterChooseDeliverWay(String DeliverName, boolean insurance, String deliverDate, String etIdNum);

        //顯示Dialog
        void showDialog(String msg);

        //判斷是否為jp，若為jp則抬頭為含稅
        boolean isJP();

        /**
         * True makes the ID area visible from the start and the ID always required.
         */
        boolean getIsIncludeTax();

        /**
         * Used to prefill the ID field in afterViews.
         */
        String getPersonalId();
    }
}
