/*
 * Shows one shipped item's details from a serialized ShipOrderDetailEntity.Items passed in the
 * launching intent. onCreate reads the item and the isJP flag, then initViews fills every field.
 * Invalid values show in red as a starred error message. isJP picks yen or USD labels and is
 * passed to UtilityTools.formattedPrice. Two popups, for the item's spService entries and for the
 * storage fee, share the alertDialog field, so whichever opened last is the one its Confirm button
 * and onDestroy dismiss.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import org.koin.android.ext.android.inject
import timber.log.Timber

class ItemContentActivity : BaseActivity() {
    /**
     * Used only to look up the storage-fee web page URL for the chosen isJP value.
     */
    private val dalveriaSharedPreferencesRepository : DalveriaSharedPreferencesRepository by inject()

    companion object {
        // Intent key for the serialized ShipOrderDetailEntity.Items that this screen displays.
        const val EXTRAS_SHIP_ORDER_DETAIL_ENTITY_ITEMS = "EXTRAS_SHIP_ORDER_DETAIL_ENTITY_ITEMS"
        // Intent key for the boolean that switches currency labels and price formatting; a missing
        // extra reads as false.
        const val EXTRAS_IS_JP = "EXTRAS_IS_JP"
    }

    /**
     * Set once in onCreate and only read afterwards; initViews and both dialog builders
     * dereference it with !!, so they must only run when it is non-null.
     */
    private var shipOrderDetailEntityItems:  ShipOrderDetailEntity.Items?  = null
    private var isJP : Boolean = false

    /**
     * Holds the most recently shown dialog; each new dialog overwrites it, and the Confirm
     * listeners read it at click time rather than capturing their own dialog.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_content)

        Timber.d("onCreate()")
        setTitle(R.string.common_str_item_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The extra is read twice, once for the null check and once for the cast; a missing extra
        // leaves the field null.
        shipOrderDetailEntityItems = if(intent.getSerializableExtra(
                EXTRAS_SHIP_ORDER_DETAIL_ENTITY_ITEMS)!=null)
            intent.getSerializableExtra(
                EXTRAS_SHIP_ORDER_DETAIL_ENTITY_ITEMS) as ShipOrderDetailEntity.Items else null
        isJP = intent.getBooleanExtra(EXTRAS_IS_JP,false)

        Timber.d("shipOrderDetailEntityItems: $shipOrderDetailEntityItems, isJP: $isJP")
        // Without an item, initViews is skipped and the screen keeps the layout's default
        // contents, but the title and up button still work.
        if(shipOrderDetailEntityItems!=null)
            initViews()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        // Dismissing the open dialog before the activity is destroyed keeps its window from
        // outliving the activity.
        alertDialog?.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action-bar up arrow enabled in onCreate behaves like the back button.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Precondition: shipOrderDetailEntityItems is non-null (guarded in onCreate). Inside
     * with(...), bare names such as name, price, qty, spService, warehouseFee and taxPrice are the
     * item's own properties.
     */
    private fun initViews(){
        with(shipOrderDetailEntityItems!!) {
            // The storage-fee title runs the shared format string, filled with the currency unit,
            // through HtmlCompat so that markup in the string resource is rendered.
            if(isJP){
                findViewById<TextView>(R.id.textViewItemPriceTitle).setText(R.string.fragment_create_order_item_price_jp)
                findViewById<TextView>(R.id.textViewStorageFeeTitle).text = HtmlCompat.fromHtml(
                    String.format(getString(R.string.warehouse_storage_fee_currency),
                        getString(R.string.common_str_single_yen)),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }else{
                findViewById<TextView>(R.id.textViewItemPriceTitle).setText(R.string.fragment_create_order_item_price_us)
                findViewById<TextView>(R.id.textViewStorageFeeTitle).text = HtmlCompat.fromHtml(
                    String.format(getString(R.string.warehouse_storage_fee_currency),
                        getString(R.string.common_str_single_usd)),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }

            findViewById<TextView>(R.id.textViewStorageFeeDesc).text = HtmlCompat.fromHtml(
                getString(R.string.warehouse_storage_fee_desc),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )

            // Tapping the description opens ShowWebActivity on the stored storage-fee URL for the
            // current isJP value.
            findViewById<TextView>(R.id.textViewStorageFeeDesc).setOnClickListener{
                val bundle = Bundle()
                bundle.putString("url",
                    dalveriaSharedPreferencesRepository.getStorageFeeUrl(isJP))
                UtilityTools.changeActivity( this@ItemContentActivity, ShowWebActivity::class.java, bundle)
            }

            // An empty name becomes a red "*" plus the formatted error message naming the
            // item-name field; otherwise the name shows in the normal text color.
            if(name.isEmpty()){
                findViewById<TextView>(R.id.textViewItemName).text = "*"+
                        String.format(getString(R.string.fragment_create_order_error_msg),getString(R.string.fragment_create_order_item_name))
                findViewById<TextView>(R.id.textViewItemName).setTextColor(ContextCompat.getColor(this@ItemContentActivity, R.color.color_ff4358))
            }else{
                findViewById<TextView>(R.id.textViewItemName).text = shipOrderDetailEntityItems!!.name
                findViewById<TextView>(R.id.textViewItemName).setTextColor(ContextCompat.getColor(this@ItemContentActivity, R.color.color_353c45))
            }

            // The URL is shown as-is and also opens in ShowWebActivity when tapped.
            findViewById<TextView>(R.id.textViewItemUrl).text = shipOrderDetailEntityItems!!.url
            findViewById<TextView>(R.id.textViewItemUrl).setOnClickListener{
                val bundle = Bundle()
                bundle.putString("url", shipOrderDetailEntityItems!!.url)
                UtilityTools.changeActivity( this@ItemContentActivity, ShowWebActivity::class.java, bundle)
            }

            if(price.isEmpty() || price.toDouble() <= 0){
                // The error text names the currency-specific price label, so a Japanese order
                // reads its price field by the yen title.
                if(isJP){
                    findViewById<TextView>(R.id.textViewItemPrice).text = "*"+
                            String.format(getString(R.string.fragment_create_order_error_msg),getString(R.string.fragment_create_order_item_price_jp))
                }else{
                    findViewById<TextView>(R.id.textViewItemPrice).text = "*"+ String.format(getString(R.string.fragment_create_order_error_msg),getString(R.string.fragment_create_order_item_price_us))
                }
                findViewById<TextView>(R.id.textViewItemPrice).setTextColor(ContextCompat.getColor(this@ItemContentActivity, R.color.color_ff4358))
            }else{
                findViewById<TextView>(R.id.textViewItemPrice).text = UtilityTools.formattedPrice( shipOrderDetailEntityItems!!.price,isJP)
                findViewById<TextView>(R.id.textViewItemPrice).setTextColor(ContextCompat.getColor(this@ItemContentActivity, android.R.color.black))
            }

            // Quantity follows the same rule as price, but a valid value such as "3" is shown raw,
            // without formatting.
            if(qty.isEmpty() || qty.toDouble() <= 0){
                findViewById<TextView>(R.id.textViewItemQuantity).text = "*"+ String.format(getString(R.string.fragment_create_order_error_msg),
                    getString(R.string.fragment_create_order_item_quantity))
                findViewById<TextView>(R.id.textViewItemQuantity).setTextColor(ContextCompat.getColor(this@ItemContentActivity, R.color.color_ff4358))
            }else{
                findViewById<TextView>(R.id.textViewItemQuantity).text = qty
                findViewById<TextView>(R.id.textViewItemQuantity).setTextColor(ContextCompat.getColor(this@ItemContentActivity, android.R.color.black))
            }

            // The service row is hidden when the item has no spService entries; only when entries
            // exist does tapping the type label open the list dialog.
            if(spService.isEmpty()){
                findViewById<LinearLayout>(R.id.viewServiceRoot).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.viewServiceRoot).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewTypeService).setOnClickListener{
                    showServiceDialog()
                }
            }

            // total_warehouse_fee is parsed without an empty check. For example "0.00" gives 0.0,
            // so the row text becomes the none string and the row has no click listener. Only a
            // positive fee makes viewStorageFee visible and opens the storage-fee dialog on tap.
            if(warehouseFee.total_warehouse_fee.toDouble() <= 0){
                findViewById<TextView>(R.id.textViewStorageFee).setText(R.string.coupon_choose_type_none)
                findViewById<TextView>(R.id.textViewStorageFee).setTextColor(ContextCompat.getColor(this@ItemContentActivity, android.R.color.black))
            }else{
                findViewById<LinearLayout>(R.id.viewStorageFee).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewStorageFee).text = UtilityTools.formattedPrice(warehouseFee.total_warehouse_fee,isJP)
                findViewById<TextView>(R.id.textViewStorageFee).setOnClickListener{
                    showStorageFeeDialog()
                }
            }
            // The viewCbeBlock section appears only for a non-empty taxPrice above zero. Empty,
            // "0" and negative values all hide it.
            if(taxPrice.isEmpty()){
                findViewById<LinearLayout>(R.id.viewCbeBlock).visibility = View.GONE
            }else{
                if(taxPrice.toDouble() > 0){
                    findViewById<LinearLayout>(R.id.viewCbeBlock).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewCbeFee).text = UtilityTools.formattedPrice(taxPrice, isJP)
                }
                else{
                    findViewById<LinearLayout>(R.id.viewCbeBlock).visibility = View.GONE
                }

            }
        }

    }

    /**
     * Builds a fresh popup each call with one inflated row per spService entry in list order, and
     * stores it in alertDialog.
     */
    private fun showServiceDialog() {
        val dialogSpecialServiceView: View   = View.inflate(this@ItemContentActivity, R.layout.dialog_list_data, null)
        val alertDialogBuilder :  AlertDialog.Builder   = AlertDialog.Builder(this@ItemContentActivity)
        val layoutServiceData : LinearLayout = dialogSpecialServiceView.findViewById(R.id.llList)
        for (i in 0 until shipOrderDetailEntityItems!!.spService.size) {
            val viewData: View = View.inflate(this@ItemContentActivity, R.layout.item_special_service_data, null)
            val textViewName: TextView = viewData.findViewById(R.id.tvServiceName)
            textViewName.text = shipOrderDetailEntityItems!!.spService[i].name
            val textViewPrice: TextView = viewData.findViewById(R.id.tvServicePrice)
            val textViewStatus: TextView = viewData.findViewById(R.id.tvServiceStatus)
            val imgViewStatus: ImageView = viewData.findViewById(R.id.imgStatus)
            // Status is compared as a string. "0" or "-1" gives the red error icon; the literal
            // text "null" hides the icon; any other value, such as "1", gets the confirmation icon
            // in the primary color.
            when (shipOrderDetailEntityItems!!.spService[i].status) {
                "0","-1" -> {
                    imgViewStatus.setImageResource(R.drawable.icon_m_web_s_error)
                    textViewStatus.setTextColor(ContextCompat.getColor(this@ItemContentActivity, R.color.color_ff4358))
                }
                "null" -> {
                    imgViewStatus.visibility = View.GONE
                }
                else -> {
                    imgViewStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                    textViewStatus.setTextColor(ContextCompat.getColor(this@ItemContentActivity,R.color.colorPrimary ))
                }
            }

            // The service price is formatted by formattedPrice and then wrapped in the currency
            // format string that matches isJP.
            if(isJP){
                textViewPrice.text = String.format(getString(
                    R.string.common_currency_jp_v2),
                    UtilityTools.formattedPrice( shipOrderDetailEntityItems!!.spService[i].price,true))
            }else{
                textViewPrice.text = String.format(getString(
                    R.string.common_currency_us_v2),
                    UtilityTools.formattedPrice( shipOrderDetailEntityItems!!.spService[i].price,false))
            }


            val textViewPics: TextView = viewData.findViewById(R.id.tvServiceShowPics)
            // A service with pictures shows a link to SpecialServicePictureActivity instead of its
            // status text and icon. The link passes the picture list under
            // "ACTION_PICTURE_URL_LIST".
            if (shipOrderDetailEntityItems!!.spService[i].picsList.isNotEmpty()) {
                textViewStatus.visibility = View.GONE
                imgViewStatus.visibility = View.GONE
                textViewPics.visibility = View.VISIBLE
                val list = shipOrderDetailEntityItems!!.spService[i].picsList
                textViewPics.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putStringArrayList("ACTION_PICTURE_URL_LIST", list)
                    UtilityTools.changeActivity(this@ItemContentActivity, SpecialServicePictureActivity::class.java, bundle)
                }
            }else{
                // Status text mapping differs from the icon mapping. "1" and "null" have their own
                // strings, while every other value, including "0" and "-1", shares
                // service_status_0.
                when(shipOrderDetailEntityItems!!.spService[i].status){
                    "1" ->{ textViewStatus.setText(R.string.service_status_1) }
                    "null" -> { textViewStatus.setText(R.string.service_status_default) }
                    else -> { textViewStatus.setText(R.string.service_status_0) }
                }
            }
            // The last row hides its bottom divider, so with three services only rows 0 and 1 draw
            // one.
            if (i == (shipOrderDetailEntityItems!!.spService.size-1)) {
                val vBottomLine: View = viewData.findViewById(R.id.vBottomLine)
                vBottomLine.visibility = View.GONE
            }
            layoutServiceData.addView(viewData)
        }
        // Dismisses through the field, which still points at this dialog unless another one was
        // created after it.
        dialogSpecialServiceView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }
        alertDialogBuilder.setView(dialogSpecialServiceView)
        alertDialog = alertDialogBuilder.create()
        alertDialog!!.show()
    }


    /**
     * Builds the storage-fee breakdown popup from the item's warehouseFee and stores it in
     * alertDialog.
     */
    private fun showStorageFeeDialog() {
        val dialogStorageFeeView: View   = View.inflate(this@ItemContentActivity,
            R.layout.dialog_storage_fee, null)
        val alertDialogBuilder :  AlertDialog.Builder   = AlertDialog.Builder(this@ItemContentActivity)
        val notInformDaysLayout: RelativeLayout  = dialogStorageFeeView.findViewById(R.id.rlNotInformDays)
        val notPayDaysLayout: RelativeLayout  = dialogStorageFeeView.findViewById(R.id.rlNotPayDays)
        val textViewWarningMsg : TextView = dialogStorageFeeView.findViewById(R.id.tvWarningMsg)
        val viewLine : View = dialogStorageFeeView.findViewById(R.id.vLine)

        // The warning fills the shared format string with daily_amount and the yen or USD unit
        // word, chosen by isJP.
        textViewWarningMsg.text = if(isJP){
            String.format(getString(R.string.warehouse_storage_fee_warning),
                shipOrderDetailEntityItems!!.warehouseFee.daily_amount,
                getString(R.string.common_str_single_yen))
        }else{
            String.format(getString(R.string.warehouse_storage_fee_warning),
                shipOrderDetailEntityItems!!.warehouseFee.daily_amount,
                getString(R.string.common_str_single_usd))
        }

        val textViewNotInformDays : TextView = dialogStorageFeeView.findViewById(R.id.tvNotInformDays)
        // A day count is shown only when it is not exactly the string "0". A value such as "" or
        // "00" still shows, formatted into the days string.
        if(shipOrderDetailEntityItems!!.warehouseFee.not_notify_shipment != "0"){
            textViewNotInformDays.text = String.format(getString(R.string.warehouse_storage_fee_days),
                shipOrderDetailEntityItems!!.warehouseFee.not_notify_shipment)
        }else {
            // Hiding either row also hides the single separator line, so the line shows only when
            // both day counts are non-"0".
            notInformDaysLayout.visibility = View.GONE
            viewLine.visibility = View.GONE
        }
        val textViewNotPayDays : TextView = dialogStorageFeeView.findViewById(R.id.tvNotPayDays)
        if(shipOrderDetailEntityItems!!.warehouseFee.not_pay_shipment != "0"){
            textViewNotPayDays.text = String.format(getString(R.string.warehouse_storage_fee_days),
                shipOrderDetailEntityItems!!.warehouseFee.not_pay_shipment)
        }else {
            notPayDaysLayout.visibility = View.GONE
            viewLine.visibility = View.GONE
        }


        // As in the service dialog, Confirm dismisses whatever alertDialog holds when it is
        // clicked.
        dialogStorageFeeView.findViewById<View>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }
        alertDialogBuilder.setView(dialogStorageFeeView)
        alertDialog = alertDialogBuilder.create()
        alertDialog!!.show()
    }

}
