/*
 * Parses a shipment-notice detail response into a three-level tree: each element of the "list"
 * array in BaseEntity's `data` becomes a ListItem, each of its "orders" an Orders, and each
 * order's "items" an Items. Every level fills its child list in its own init block, and a
 * JSONException at any level is logged with Timber and only cuts short that level's list, so
 * parents are still built with their scalar fields. Scalar fields are read through JsonConvert
 * with fallback values, and quantities, weights, fees and amounts are kept as strings.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ShipOrderDetailByInformShipStructEntity(response: String) : BaseEntity<JSONObject>(response) {

    val listItems = arrayListOf<ListItem>()

    init {
        // If "list" is missing or an element is not an object, the exception ends the loop;
        // entries parsed before it remain in listItems and the rest are skipped.
        try {
            data.getJSONArray("list").let { listArray ->
                for (index in 0 until listArray.length()) {
                    listArray.getJSONObject(index).let {
                        listItems.add(ListItem(it))
                    }
                }
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * An inner class, so each ListItem can only be created through an entity instance and holds a
     * reference to it; the same holds for Orders and Items.
     */
    inner class ListItem(jsonObject: JSONObject) {

        val memberId = JsonConvert.optString(jsonObject, "member_id", "")
        val informShipId = JsonConvert.optString(jsonObject, "inform_ship_id", "")
        val status = JsonConvert.optString(jsonObject, "status", "")
        val statusText = JsonConvert.optString(jsonObject, "status_text", "")
        val warehouseCode = JsonConvert.optString(jsonObject, "warehouse_code", "")
        val warehouseName = JsonConvert.optString(jsonObject, "warehouse_name", "")
        val currency = JsonConvert.optString(jsonObject, "currency", "")
        val countryName = JsonConvert.optString(jsonObject, "country_name", "")
        val shipType = JsonConvert.optString(jsonObject, "ship_type", "")
        val informShipMemo = JsonConvert.optString(jsonObject, "inform_ship_memo", "")
        val packageQty = JsonConvert.optString(jsonObject, "package_qty", "")
        val itemQty = JsonConvert.optString(jsonObject, "item_qty", "")
        val payAmount = JsonConvert.optString(jsonObject, "pay_amount", "")
        val payMethod = JsonConvert.optString(jsonObject, "pay_method", "")
        val unboxingStatus = JsonConvert.optString(jsonObject, "unboxing_status", "")
        val informTime = JsonConvert.optString(jsonObject, "inform_time", "")
        val paymentInformTime = JsonConvert.optString(jsonObject, "payment_inform_time", "")
        val paymentConfirmTime = JsonConvert.optString(jsonObject, "payment_confirm_time", "")
        val shipTime = JsonConvert.optString(jsonObject, "ship_time", "")
        val collectTime = JsonConvert.optString(jsonObject, "collect_time", "")
        /**
         * Turned into a flag by sign: 1 gives true, while 0, a negative value or the 0 fallback
         * gives false.
         */
        val enableStrengthen = JsonConvert.optInt(jsonObject, "enable_strengthen", 0) > 0
        /**
         * Must stay above the init block, since Kotlin runs property initializers and init blocks
         * in textual order and the loop below adds to this list.
         */
        var orders = arrayListOf<Orders>()

        init {
            // A ListItem without a usable "orders" array keeps an empty or partial orders list;
            // the error is logged and the item is still added to listItems by the outer loop.
            try {
                jsonObject.getJSONArray("orders").let { ordersArray ->
                    for (index in 0 until ordersArray.length()) {
                        ordersArray.getJSONObject(index).let {
                            orders.add(Orders(it))
                        }
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class Orders(jsonObject: JSONObject) {

        val shipOrderId = JsonConvert.optString(jsonObject, "ship_order_id", "")
        val warehouseCode = JsonConvert.optString(jsonObject, "warehouse_code", "")
        val warehouseName = JsonConvert.optString(jsonObject, "warehouse_name", "")
        val shipVendorId = JsonConvert.optString(jsonObject, "ship_vendor_id", "")
        val shipVendorName = JsonConvert.optString(jsonObject, "ship_vendor_name", "")
        /**
         * Read as a boolean, unlike the string-typed quantity, weight and fee fields around it.
         */
        val isSkipReceive = JsonConvert.optBoolean(jsonObject, "is_skip_receive", false)
        val shipNumber = JsonConvert.optString(jsonObject, "ship_num", "")
        val itemQty = JsonConvert.optString(jsonObject, "item_qty", "")
        val totalItemsQty = JsonConvert.optString(jsonObject, "total_items_qty", "")
        val totalItemsWeight = JsonConvert.optString(jsonObject, "total_items_weight", "")
        val totalWarehouseFee = JsonConvert.optString(jsonObject, "total_warehouse_fee", "")
        val createTime = JsonConvert.optString(jsonObject, "create_time", "")
        val receiveTime = JsonConvert.optString(jsonObject, "receive_time", "")
        var items = arrayListOf<Items>()

        init {
            // Same truncation rule for "items": an order whose items fail part way keeps the
            // entries read before the failure.
            try {
                jsonObject.getJSONArray("items").let { itemsArray ->
                    for (index in 0 until itemsArray.length()) {
                        itemsArray.getJSONObject(index).let {
                            items.add(Items(it))
                        }
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class Items(jsonObject: JSONObject) {

        val id = JsonConvert.optString(jsonObject, "item_id", "")
        val name = JsonConvert.optString(jsonObject, "item_name", "")
        val url = JsonConvert.optString(jsonObject, "item_url", "")
        val price = JsonConvert.optString(jsonObject, "item_price", "")
        val qty = JsonConvert.optString(jsonObject, "item_qty", "")
        /**
         * Kept as the raw string from "isnew", not converted to a boolean.
         */
        val isNew = JsonConvert.optString(jsonObject, "isnew", "")
        val receivedId = JsonConvert.optString(jsonObject, "received_id", "")
        val receivedWeight = JsonConvert.optString(jsonObject, "received_weight", "")
        val weight = JsonConvert.optString(jsonObject, "item_weight", "")
    }
}
