/*
 * Parses a ship-order detail response into a tree of objects: the orders in the "list" array, each
 * order's items, and each item's value-added services, photos and warehouse fees. Each level is
 * filled in its own init block, and a JSONException there is caught and logged, so a malformed
 * section leaves its list partly filled or empty instead of aborting the whole parse. The separate
 * "ship_inform_check" object is read into its own holder beside the list.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

@Suppress("unused")
class ShipOrderDetailEntity(response: String) : BaseEntity<JSONObject>(response), Serializable {
    /**
     * Never null: when "ship_inform_check" is absent it is built from an empty JSONObject, so its
     * fields take their fallbacks (false and "").
     */
    var shipInformCheck: ShipInformCheck
    val listItems: ArrayList<ListItem> = arrayListOf()

    init {
        shipInformCheck = if (data.has("ship_inform_check")) {
            ShipInformCheck(data.getJSONObject("ship_inform_check"))
        } else {
            ShipInformCheck(JSONObject())
        }
        // If "list" is missing or entry i is not an object, the catch below ends the loop, and
        // orders added before that entry stay in listItems.
        try {
            val listArray = data.getJSONArray("list")
            val count = listArray.length()
            for (i in 0 until count) {
                val jsonObject = listArray.getJSONObject(i)
                listItems.add(ListItem(jsonObject))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    inner class ListItem(jsonObject: JSONObject) : Serializable {
        val shipOrderId: String = JsonConvert.optString(jsonObject, "ship_order_id", "")
        val memberId: String = JsonConvert.optString(jsonObject, "member_id", "")
        val status: String = JsonConvert.optString(jsonObject, "status", "")
        val statusText: String = JsonConvert.optString(jsonObject, "status_text", "")
        val warehouseCode: String = JsonConvert.optString(jsonObject, "warehouse_code", "")
        @Suppress("unused")
        val warehouseType =
            WarehouseType.getWarehouseType(JsonConvert.optString(jsonObject, "warehouse_code", ""))
        val warehouseName: String = JsonConvert.optString(jsonObject, "warehouse_name", "")
        val currency: String = JsonConvert.optString(jsonObject, "currency", "")
        val shipVendorId: String = JsonConvert.optString(jsonObject, "ship_vendor_id", "")
        val shipVendorName: String = JsonConvert.optString(jsonObject, "ship_vendor_name", "")
        val shipNumber: String = JsonConvert.optString(jsonObject, "ship_num", "")
        val itemQty: String = JsonConvert.optString(jsonObject, "item_qty", "")
        val totalItemsQty: String = JsonConvert.optString(jsonObject, "total_items_qty", "")
        val totalItemsWeight: String = JsonConvert.optString(jsonObject, "total_items_weight", "")
        val totalWarehouseFee: String = JsonConvert.optString(jsonObject, "total_warehouse_fee", "")
        val createTime: String = JsonConvert.optString(jsonObject, "create_time", "")
        val receiveTime: String = JsonConvert.optString(jsonObject, "receive_time", "")
        val totalTaxPrice: String = JsonConvert.optString(jsonObject, "total_tax_price", "")
        /**
         * These numeric flags are true only for values above zero: 1 gives true, while 0, a
         * negative number or a missing key gives false. isClearance and spServiceEditable below
         * are instead read as JSON booleans.
         */
        val canUseCbe: Boolean = JsonConvert.optInt(jsonObject, "can_use_cbe", 0) > 0
        val rakutenUncheckedNumber: String =
            JsonConvert.optString(jsonObject, "rakuten_unchecked_num", "")
        val isContraband: Boolean = JsonConvert.optInt(jsonObject, "is_contraband", 0) > 0
        val contraBandMessage: String = JsonConvert.optString(jsonObject, "contraband_message", "")
        val includeSplit: Boolean = JsonConvert.optInt(jsonObject, "include_split", 0) > 0
        val includeSplitMessage: String =
            JsonConvert.optString(jsonObject, "include_split_message", "")
        val isClearance: Boolean = JsonConvert.optBoolean(jsonObject, "is_clearance", false)
        val isOverPrice: Boolean = JsonConvert.optInt(jsonObject, "is_over_price", 0) > 0
        val overPriceMessage: String = JsonConvert.optString(jsonObject, "over_price_message", "")
        val spServiceEditable: Boolean =
            JsonConvert.optBoolean(jsonObject, "spservice_editable", false)
        val items: ArrayList<Items> = arrayListOf()
        /**
         * Only this init block sets it, and only to true when some "order_type" entry equals
         * "skip_receive".
         */
        var isSkipReceive = false

        init {
            // A missing "order_type" reads as an empty array, so the items loop still runs.
            try {
                val orderTypeArray = jsonObject.optJSONArray("order_type") ?: JSONArray()
                for (i in 0 until orderTypeArray.length()) {
                    if (orderTypeArray.getString(i) == "skip_receive") {
                        isSkipReceive = true
                    }
                }
                // The order-type scan runs first, so isSkipReceive keeps its value even when
                // "items" is missing and the catch leaves items empty.
                val itemsArray = jsonObject.getJSONArray("items")
                for (i in 0 until itemsArray.length()) {
                    val item = itemsArray.getJSONObject(i)
                    items.add(Items(item))
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    /**
     * Can throw from the "warehouse_fee" read, which is outside its own try. ListItem's init calls
     * this constructor inside its try, so an item whose "warehouse_fee" is present but not an
     * object ends that order's items loop, and earlier items stay.
     */
    inner class Items @Throws(JSONException::class) constructor(jsonObject: JSONObject) : Serializable {
        val id: String = JsonConvert.optString(jsonObject, "item_id", "")
        val name: String = JsonConvert.optString(jsonObject, "item_name", "")
        val url: String = JsonConvert.optString(jsonObject, "item_url", "")
        val price: String = JsonConvert.optString(jsonObject, "item_price", "")
        val qty: String = JsonConvert.optString(jsonObject, "item_qty", "")
        val isNew: String = JsonConvert.optString(jsonObject, "isnew", "")
        val receivedId: String = JsonConvert.optString(jsonObject, "received_id", "")
        val receivedWeight: String = JsonConvert.optString(jsonObject, "received_weight", "")
        val weight: String = JsonConvert.optString(jsonObject, "item_weight", "")
        val mixTaxRate: String = JsonConvert.optString(jsonObject, "mix_tax_rate", "")
        val taxPrice: String = JsonConvert.optString(jsonObject, "tax_price", "")
        val taxPriceCn: String = JsonConvert.optString(jsonObject, "tax_price_cn", "")
        val needSplit: Boolean = JsonConvert.optInt(jsonObject, "need_split", 0) > 0
        /**
         * Each serviceId entry comes from the same "spwmsid" key as spService[i].wmsId, so
         * serviceId[i] matches that wmsId.
         */
        var spService: ArrayList<ServiceItem> = arrayListOf()
        var serviceId: ArrayList<String> = arrayListOf()
        var warehouseFee: WarehouseFee = if (jsonObject.has("warehouse_fee")) {
            WarehouseFee(jsonObject.getJSONObject("warehouse_fee"))
        } else {
            WarehouseFee(JSONObject())
        }

        init {
            try {
                // serviceId is filled in step with spService. An absent "spwmsid" reads as "".
                val serviceArray = jsonObject.getJSONArray("spservice")
                for (i in 0 until serviceArray.length()) {
                    val item = serviceArray.getJSONObject(i)
                    spService.add(ServiceItem(item))
                    serviceId.add(JsonConvert.optString(item, "spwmsid", ""))
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class ServiceItem(jsonObject: JSONObject) : Serializable {
        val wmsId: String = JsonConvert.optString(jsonObject, "spwmsid", "")
        val name: String = JsonConvert.optString(jsonObject, "spname", "")
        val price: String = JsonConvert.optString(jsonObject, "price", "")
        val type: String = JsonConvert.optString(jsonObject, "type", "")
        val qty: String = JsonConvert.optString(jsonObject, "qty", "")
        val status: String = JsonConvert.optString(jsonObject, "status", "")
        @Suppress("unused")
        val unitPrice: String = JsonConvert.optString(jsonObject, "unit_price", "")
        val picsList: ArrayList<String> = arrayListOf()

        init {
            try {
                // An absent or JSON-null "pics" is skipped. A value that is not an array is caught
                // below, leaving picsList empty.
                if (jsonObject.has("pics") && !jsonObject.isNull("pics")) {
                    val picsArray = jsonObject.getJSONArray("pics")
                    for (j in 0 until picsArray.length()) {
                        picsList.add(picsArray.getString(j))
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class WarehouseFee(jsonObject: JSONObject) : Serializable {
        /**
         * These fall back to "0" rather than "", so an item with no "warehouse_fee" reads as zero
         * fees.
         */
        val daily_amount: String = JsonConvert.optString(jsonObject, "daily_amount", "0")
        val not_notify_shipment: String = JsonConvert.optString(jsonObject, "not_notify_shipment", "0")
        val not_pay_shipment: String = JsonConvert.optString(jsonObject, "not_pay_shipment", "0")
        val total_warehouse_fee: String = JsonConvert.optString(jsonObject, "total_warehouse_fee", "0")
    }

    /**
     * Holds the same three fields that ListItem reads per order, but taken from the response-level
     * "ship_inform_check" object.
     */
    inner class ShipInformCheck(jsonObject: JSONObject) : Serializable {
        val canUseCbe: Boolean = JsonConvert.optInt(jsonObject, "can_use_cbe", 0) > 0
        val contraBandMessage: String = JsonConvert.optString(jsonObject, "contraband_message", "")
        val overPriceMessage: String = JsonConvert.optString(jsonObject, "over_price_message", "")

    }
}
