/*
 * Parses a member's ship-order list response into ListItem rows and also sorts those rows by
 * warehouse. The outer init walks the list array and builds one ListItem per entry. Each ListItem
 * builds its Rakuten, SpService and Tracking children. Each Tracking builds a Json, whose Content
 * entries convert their times with that Json's timezone. All nested types are inner classes, so
 * every instance holds a reference to the enclosing entity. Values are read during construction,
 * with absent keys falling back to empty strings, false or empty lists, and JSON errors caught in
 * try blocks are logged through Timber rather than rethrown.
 */
package com.dalveria.tw.data.remote.entity

import android.content.Context

import com.dalveria.tw.R
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.JsonConvert
import com.dalveria.tw.utility.UtilityTools

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class MemberSiteOrderListEntity(response: String) : BaseEntity<JSONObject>(response), Serializable {

    /**
     * One ship-order row. Property initializers run top to bottom before init, so warehouseType is
     * already set when paymentAmount reads it, and shipMethod is set before init computes
     * isIncludeTax.
     */
    inner class ListItem(data: JSONObject) : Serializable {
        /** 出貨單號 */
        val shipOrderId: String = JsonConvert.optString(data, "ship_order_id", "")
        /** 倉庫代碼 */
        val warehouseCode: String = JsonConvert.optString(data, "warehouse_code", "")
        /** 倉庫類型 */
        val warehouseType: WarehouseType? = WarehouseType.getWarehouseType(JsonConvert.optString(data, "warehouse_code", ""))
        /** 倉庫名稱 */
        val warehouseName: String = JsonConvert.optString(data, "warehouse_name", "")
        /** 幣值代號 */
        val currency: String = JsonConvert.optString(data, "currency", "")
        /** 商品id */
        val shipOrderItemsId: String = JsonConvert.optString(data, "item_id", "")
        /** WMS 出貨單號商品id */
        val wmsItemsId: String = JsonConvert.optString(data, "wms_itemsid", "")
        /** 商品名稱 */
        val shipOrderItemsName: String = JsonConvert.optString(data, "item_name", "")
        val shipOrderItemsShipNumber: String = JsonConvert.optString(data, "ship_num", "")
        /** 商品收取實際重量 */
        val receivedWeight: String = JsonConvert.optString(data, "received_weight", "")
        /** 商品總重量 */
        val totalItemsWeight: String = JsonConvert.optString(data, "total_items_weight", "")
        /** 通知出貨單號 */
        val wmsInformShipId: String = JsonConvert.optString(data, "inform_ship_id", "")
        /** 出貨單狀態 */
        val status: String = JsonConvert.optString(data, "status", "")
        /** 狀態文字描述 */
        val statusText: String = JsonConvert.optString(data, "status_text", "")
        /** 商品合計數量 */
        val itemsCount: String = JsonConvert.optString(data, "total_items_qty", "")
        /** 包裹數量 */
        val packageQuantity: String = JsonConvert.optString(data, "package_qty", "")
        /** 國內幹線號碼 */
        val shipPackageShipNo: String = JsonConvert.optString(data, "shippackage_shipno", "")
        /** 運送類型 */
        val shipMethod: String = JsonConvert.optString(data, "ship_type", "")
        /** 付款金額（日本倉去除 ".00"） */
        val paymentAmount: String = if (warehouseType == WarehouseType.JAPAN)
            /**
             * For a Japan warehouse every ".00" substring is removed, so "1500.00" becomes "1500".
             * Other warehouses, or a null type, keep the raw text.
             */
            JsonConvert.optString(data, "pay_amount", "").replace(".00", "")
        else JsonConvert.optString(data, "pay_amount", "")
        /** 開箱狀態 */
        val unboxingStatus: String = JsonConvert.optString(data, "unboxing_status", "")
        /** 出貨單加入時間 */
        val createTime: String = if (data.isNull("create_time")) "" else UtilityTools.utcToLocalTime(data.optString("create_time"))
        /** 入庫時間 */
        val receiveTime: String = if (data.isNull("receive_time")) "" else UtilityTools.utcToLocalTime(data.optString("receive_time"))
        /** 通知出貨時間 */
        val informTime: String = if (data.isNull("inform_time")) "" else UtilityTools.utcToLocalTime(data.optString("inform_time"))
        /** 請款時間 */
        val paymentInformTime: String = if (data.isNull("payment_inform_time")) "" else UtilityTools.utcToLocalTime(data.optString("payment_inform_time"))
        /** 付款確認時間 */
        val paymentConfirmTime: String = if (data.isNull("payment_confirm_time")) "" else UtilityTools.utcToLocalTime(data.optString("payment_confirm_time"))
        /** 交付宅配時間 */
        val shipTime: String = if (data.isNull("ship_time")) "" else UtilityTools.utcToLocalTime(data.optString("ship_time"))
        /** WMS 入庫商品單 ID */
        val wmsReceivedId: String = JsonConvert.optString(data, "wms_received_id", "")
        /** 通知出貨原因 */
        val informShipMemo: String = JsonConvert.optString(data, "inform_ship_memo", "")
        /** 出貨單商品的特殊服務 */
        val shipOrderItemsSpService: String = JsonConvert.optString(data, "shiporderitems_spservice", "")
        /** 轉運方式 */
        val transportMethod: String = JsonConvert.optString(data, "transportmethod", "")
        /**
         * Starts true and is cleared in init if any spservice entry has a missing or null status.
         */
        var isServiceFinish: Boolean = true
        /**
         * Filled in init with one SpService per spservice element, in array order.
         */
        val spServices = ArrayList<SpService>()
        /**
         * Filled in init with one Tracking per tracking element, in array order.
         */
        val trackingList = ArrayList<Tracking>()

        /**
         * False when is_pre is absent.
         */
        val isPre: Boolean = JsonConvert.optBoolean(data, "is_pre", false)
        val rakutenUncheckedNumber: String = JsonConvert.optString(data, "rakuten_unchecked_num", "")
        /**
         * Not changed anywhere in this class, so a row starts unselected and selectable.
         */
        var isSelected:Boolean= false
        var canSelect: Boolean = true
        /**
         * Both flags are set in init and stay false if the try block throws before reaching them.
         */
        var skipReceive: Boolean = false
        var isIncludeTax: Boolean = false
        var rakuten: Rakuten


        init {
            // Assigned before the try, so rakuten is always initialized. An absent key, or a value
            // that is not an object such as JSON null, gives a Rakuten with all defaults.
            rakuten = if (!data.has("rakuten")) {
                Rakuten(JSONObject())
            } else {
                if (data.get("rakuten") is JSONObject)
                    Rakuten(data.getJSONObject("rakuten"))
                else Rakuten(JSONObject())
            }
            // One try guards every step below. A missing or non-array order_type is skipped, so
            // the later steps still run.
            try {
                data.optJSONArray("order_type")?.let{
                    for (i in 0 until it.length()) {
                        // Only "skip_receive" has an effect, and other order types are ignored. A
                        // duplicate entry just sets the flag again.
                        when(it.getString(i)) {
                            "skip_receive" -> {
                                skipReceive = true
                            }
                        }
                    }
                }
                // True only when ship_type is exactly "include_tax".
                isIncludeTax = shipMethod == "include_tax"
                // 增加特殊服務
                if (data.has("spservice")) {
                    // getJSONArray throws if spservice exists but is not an array, and the catch
                    // then also skips the tracking step.
                    val jsonArray = data.getJSONArray("spservice")
                    for (i in 0 until jsonArray.length()) {
                        spServices.add(SpService(jsonArray.getJSONObject(i)))
                        // isNull is also true for a missing key, so an entry without a status
                        // counts as unfinished.
                        if (jsonArray.getJSONObject(i).isNull("status"))
                            isServiceFinish = false
                    }
                }
                // 增加追蹤列表
                if (data.has("tracking")) {
                    // Same pattern as spservice: a non-array value throws, and the catch leaves
                    // trackingList empty.
                    val jsonArray = data.getJSONArray("tracking")
                    for (i in 0 until jsonArray.length()) {
                        trackingList.add(Tracking(jsonArray.getJSONObject(i)))
                    }
                }
            } catch (e: JSONException) {
                // Values parsed before the exception are kept, so spServices may be only partly
                // filled.
                Timber.e(e)
            }
        }
    }

    /**
     * One special service attached to a row. status falls back to the text "null", which
     * getStatusText maps to the default label.
     */
    inner class SpService(data: JSONObject) : Serializable {
        /** 特殊服務id */
        val wmsId: String = JsonConvert.optString(data, "spwmsid", "")
        /** 名稱 */
        val name: String = JsonConvert.optString(data, "spname", "")
        /** 總金額 */
        val price: String = JsonConvert.optString(data, "price", "")
        /** 單價 */
        val unitPrice: String = JsonConvert.optString(data, "unit_price", "")
        /** 服務類型 */
        val type: String = JsonConvert.optString(data, "type", "")
        /** 數量 */
        val qty: String = if (!data.isNull("qty")) data.getString("qty") else ""
        /** 狀態 */
        val status: String = JsonConvert.optString(data, "status", "null")
        /**
         * Holds picture strings from pics, and stays empty when pics is missing, null or fails to
         * parse.
         */
        var picsList: ArrayList<String> = ArrayList()

        init {
            try {
                // Checking has and isNull together skips both an absent key and an explicit JSON
                // null.
                if (data.has("pics") && !data.isNull("pics")) {
                    val  jsonArray = data.getJSONArray("pics")
                    for (i in 0 until jsonArray.length()) {
                        picsList.add(jsonArray.getString(i))
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }

        /**
         * Maps "0", "1" and "-1" to their own string resources. Anything else, including the
         * "null" fallback, maps to service_status_default.
         */
        fun getStatusText(context: Context):String {
            return when(status) {
                "0" -> context.getString(R.string.service_status_0)
                "1" -> context.getString(R.string.service_status_1)
                "-1" -> context.getString(R.string.service_status_n1)
                else -> context.getString(R.string.service_status_default)
            }
        }
    }

    /**
     * One tracking record. search is true only when enabled_search is a positive integer, and it
     * defaults to 0, or false.
     */
    inner class Tracking(data: JSONObject) : Serializable {
        /** 網頁連結 */
        val url: String = JsonConvert.optString(data, "tracking_url", "")
        /** 國際幹線是否開放查詢 */
        val search: Boolean = JsonConvert.optInt(data, "enabled_search", 0) > 0
        /** 國際幹線編號 */
        val shipPackageShipNo: String = JsonConvert.optString(data, "tracking_num", "")
        /** 國際運送軌跡 */
        var json: Json

        init {
            // An absent or null json gives an empty Json, so json is assigned before the try
            // below.
            json = if (!data.has("json") || data.isNull("json")) {
                Json(JSONObject())
            } else {
                Json(data.getJSONObject("json"))
            }
            try {
                if (data.has("json") && !data.isNull("json")) {
                    json = Json(data.getJSONObject("json"))
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class Rakuten(data: JSONObject) : Serializable {
        /** 單號 */
        val number: String = JsonConvert.optString(data, "num", "")
        /** 訊息 */
        val message: String = JsonConvert.optString(data, "msg", "")
        /** 付款日期 */
        val payDate: String = JsonConvert.optString(data, "pay_date", "")
        /** 折扣金額 */
        val discountAmount: String = JsonConvert.optString(data, "discount_amount", "")
        /** 日期天數 */
        val count: String = JsonConvert.optString(data, "count", "")
        /** 是否過期 */
        val isExpired: Boolean = JsonConvert.optBoolean(data, "is_expired", false)

    }

    /**
     * Shipping-history block. status is true only for a positive integer.
     */
    inner class Json(data: JSONObject) : Serializable {
        /** 時區 */
        val timezone:String  = JsonConvert.optString(data, "timezone", "")
        /** 狀態 */
        val status: Boolean  = JsonConvert.optInt(data, "status", 0) > 0
        /** 運送歷程陣列 */
        var contentList: ArrayList<Content>

        /**
         * timezone is initialized above this block, so every Content receives the value already
         * parsed.
         */
        init {
            contentList = ArrayList()
            try {
                if (data.has("content") && !data.isNull("content")) {
                    val jsonArray = data.getJSONArray("content")
                    for (i in 0 until jsonArray.length()) {
                        // Each entry is converted with this block's timezone, so entries are tied
                        // to the Json that holds them.
                        contentList.add(Content(jsonArray.getJSONObject(i), timezone))
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    /**
     * time is checked for null or absence first, then converted by
     * UtilityTools.timeZoneToLocalTime using the timezone passed in by Json.
     */
    inner class Content(data: JSONObject, timeZone: String) : Serializable {
        /** 時間 */
        val time: String = if (data.isNull("time")) "" else UtilityTools.timeZoneToLocalTime(data.optString("time"), timeZone)
        /** 運送進度 */
        val step: String = JsonConvert.optString(data, "step", "")
    }

    /**
     * Declared before the init below, so the lists exist when it fills them. listItems keeps every
     * row in response order, while listJP and listUS hold the same ListItem objects for the Japan
     * and America warehouses.
     */
    val listItems = ArrayList<ListItem>()
    val listJP = ArrayList<ListItem>()
    val listUS = ArrayList<ListItem>()

    init {
        try {
            // A missing or non-array list throws and is caught below, leaving all three lists
            // empty.
            val arr = data.getJSONArray("list")
            val size = arr.length()
            for (i in 0 until size) {
                val item = ListItem(arr.getJSONObject(i))
                listItems.add(item)
                // Rows with a null warehouseType, or any other type, go only into listItems.
                item.warehouseType?.run {
                    when (this) {
                        WarehouseType.JAPAN -> listJP.add(item)
                        WarehouseType.AMERICA -> listUS.add(item)
                        else -> { }
                    }
                }
            }
        } catch (e: JSONException) {
            // Rows added before a failing element stay in the lists.
            Timber.e(e)
        }
    }
}
