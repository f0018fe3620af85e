/*
 * Turns an order-pricing JSON response into a tree of Serializable value objects that are built
 * once and then only read. The base class supplies `data`, and init reads its "info" object in
 * three steps: summary strings, optional sub-objects (shipping and handling sums, totals, SoftBank
 * order, payment info) and finally the "package" array. Each PackageInfo builds its receiver
 * address, its own handling and shipping sums and its item list, and each Items builds a
 * warehouse-fee block and a list of SpService entries. Every nested type is an inner class, so it
 * keeps a reference to the enclosing entity, and Java serialization of any nested object also
 * writes that entity.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.data.remote.entity.softbank.SoftBankOrder
import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * All fields are assigned in init from data's "info" object. Because `data` is dereferenced with
 * !!, a null `data` throws NullPointerException before any field is set.
 */
class PriceOrderDetailEntity(response: String) : BaseEntity<JSONObject>(response),
    Serializable {
    /**
     * Summary values are kept as text exactly as read from "info", with "" passed to
     * JsonConvert.optString as the fallback for each key.
     */
    val warehouseCode: String
    val warehouseName: String
    val informShipId: String
    val totalWeight: String
    val totalItemsQty: String
    val totalItemsQtyCount: String
    val packageCount: String
    val packFee: String
    val boxsSummary: String
    val totalCustoms: String

    /**
     * Filled only by the loop at the end of init. It stays empty when "info" has no "package"
     * array, and it holds only a leading part of the packages when one of them fails to parse.
     */
    val packageInfos: ArrayList<PackageInfo>
    /**
     * sumShipping, sumHandling, totalInfo, softBankOrder and paidInfo are never null after init.
     * An absent block is built from an empty JSONObject instead, so its numbers read 0.0 and its
     * strings hold the fallback.
     */
    var sumShipping: SumShipping
    var sumHandling: SumHandling
    val totalInfo: TotalInfo
    var softBankOrder: SoftBankOrder
    val paidInfo: PaidInfo
    val isRakuten: Boolean

    init {
        // getJSONObject("info") throws JSONException when the key is missing or is not an object.
        // Nothing in init catches that outside the package loop, so construction fails as a whole.
        warehouseCode =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "warehouse_code",
                ""
            )
        warehouseName =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "warehouse_name",
                ""
            )
        informShipId =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "inform_ship_id",
                ""
            )
        totalWeight =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "total_weight",
                ""
            )
        totalItemsQty =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "total_items_qty",
                ""
            )
        totalItemsQtyCount =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "total_items_qty_count",
                ""
            )
        packageCount =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "package_count",
                ""
            )
        packFee =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "pack_fee",
                ""
            )
        boxsSummary =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "boxs_summary",
                ""
            )
        totalCustoms =
            JsonConvert.optString(
                data!!.getJSONObject("info"),
                "total_customs",
                ""
            )

        // Created empty here so the package loop below has a list to append to.
        packageInfos =
            ArrayList()
        // The has() check keeps a missing block from throwing. The caller always gets an object,
        // and an order with no "sum_shipping" simply shows original = 0.0 and discount = 0.0.
        sumShipping = if (data!!.getJSONObject("info").has("sum_shipping"))
            SumShipping(data!!.getJSONObject("info").getJSONObject("sum_shipping"))
        else
            SumShipping(JSONObject())
        sumHandling = if (data!!.getJSONObject("info").has("sum_handling"))
            SumHandling(data!!.getJSONObject("info").getJSONObject("sum_handling"))
        else
            SumHandling(JSONObject())
        totalInfo = if (data!!.getJSONObject("info").has("total"))
            TotalInfo(data!!.getJSONObject("info").getJSONObject("total"))
        else
            TotalInfo(JSONObject())
        // Both conditions must hold. A "softbank" object that lacks "payment_link_url", for
        // example {"softbank":{}}, is treated like a missing one, and SoftBankOrder is built from
        // an empty object.
        softBankOrder = if (data!!.getJSONObject("info").has("softbank") && data!!.getJSONObject("info").getJSONObject("softbank").has("payment_link_url"))
            SoftBankOrder(data!!.getJSONObject("info").getJSONObject("softbank"))
        else
            SoftBankOrder(JSONObject())
        paidInfo = if (data!!.getJSONObject("info").has("paid_info"))
            PaidInfo(data!!.getJSONObject("info").getJSONObject("paid_info"))
        else
            PaidInfo(JSONObject())
        // optBoolean yields false when "is_rakuten" is absent or cannot be read as a boolean.
        isRakuten = data!!.getJSONObject("info").optBoolean("is_rakuten")
            // Only package parsing is wrapped, and the list is appended in order. Take three
            // packages where the second lacks "received": the first is kept, the JSONException is
            // logged through Timber, and the third is never read. The order-level fields above are
            // already set at that point.
            try {
                val packageJsonArray =
                    data!!.getJSONObject("info").getJSONArray("package")
                //forEach package
                for (i in 0 until packageJsonArray.length()) {
                    val jsonObject = packageJsonArray.getJSONObject(i)
                    val result = PackageInfo(jsonObject)
                    packageInfos.add(result)

                }
            } catch (e: JSONException) {
                Timber.e(e)
            }

    }

    /**
     * One package of the order. "received" and "items" are required; a JSONException from either,
     * or from any item, propagates to the outer package loop.
     */
    inner class PackageInfo(jsonObject: JSONObject) : Serializable{

        val packageNumber: String
        val trackingNumber: String
        val dimension: String
        val weight: String
        val shipShortId: String
        val shipShortWmsId: String
        val shipShortCode: String
        val shipName: String
        val enableStrengthen :Boolean
        val enableInsurance: Boolean
        val hopeShipDate: String
        val estDay: String
        val shipMethod: String
        val shipTime: String
        val status: String
        val trackingUrl: String
        val packageTotalCustoms: String
        val boxFee: String
        val boxStrengthenFee: String
        val boxAlcoholStrengthenFee: String
        val boxExtraAddressFee: String
        val includeTax: String
        val insurance: String
        val domesticShipping: String
        val alcoholFee: String
        val overweightFee: String
        val totalSp: String
        val totalWarehouseFee: String
        val received: Received
        var insuranceUpperLimitStr: String
        var includeTaxUpperLimitStr: String
        val items: ArrayList<Items>
        var handling: SumHandling
        var shipping: SumShipping


        init {
            packageNumber = JsonConvert.optString(jsonObject, "package_num", "")
            trackingNumber = JsonConvert.optString(jsonObject, "tracking_num", "")
            // The dimension is reformatted for display. "30,20,10" becomes "30 * 20 * 10"; a value
            // with no comma is left unchanged.
            dimension = JsonConvert.optString(jsonObject, "dimension", "")
                .replace(",", " * ")
            weight = JsonConvert.optString(jsonObject, "weight", "")
            shipShortId = JsonConvert.optString(jsonObject, "ship_short_id", "")
            shipShortWmsId = JsonConvert.optString(jsonObject, "ship_short_wms_id", "")
            shipShortCode = JsonConvert.optString(jsonObject, "ship_short_code", "")
            shipName = JsonConvert.optString(jsonObject, "ship_name", "")
            // The flags are read as integers with 0 as the fallback. Only values above zero count
            // as enabled: 1 gives true, while 0, a negative number or a missing key gives false.
            enableStrengthen = JsonConvert.optInt(jsonObject, "enable_strengthen", 0) > 0
            enableInsurance = JsonConvert.optInt(jsonObject, "enable_insurance", 0) > 0
            hopeShipDate = JsonConvert.optString(jsonObject, "hope_ship_date", "")
            estDay = JsonConvert.optString(jsonObject, "est_day", "")
            shipMethod = JsonConvert.optString(jsonObject, "ship_method", "")
            shipTime = JsonConvert.optString(jsonObject, "ship_time", "")
            status = JsonConvert.optString(jsonObject, "status", "")
            trackingUrl = JsonConvert.optString(jsonObject, "tracking_url", "")
            packageTotalCustoms = JsonConvert.optString(jsonObject, "package_total_customs", "")
            boxFee = JsonConvert.optString(jsonObject, "box_fee", "")
            boxStrengthenFee = JsonConvert.optString(jsonObject, "box_strengthenfee", "")
            boxAlcoholStrengthenFee =
                JsonConvert.optString(jsonObject, "box_alcoholstrengthenfee", "")
            boxExtraAddressFee = JsonConvert.optString(jsonObject, "box_extraaddress_fee", "")
            includeTax = JsonConvert.optString(jsonObject, "include_tax", "")
            insurance = JsonConvert.optString(jsonObject, "insurance", "")
            domesticShipping = JsonConvert.optString(jsonObject, "domestic_shipping", "")
            alcoholFee = JsonConvert.optString(jsonObject, "alcohol_fee", "")
            overweightFee = JsonConvert.optString(jsonObject, "overweight_fee", "")
            totalSp = JsonConvert.optString(jsonObject, "total_sp", "")
            totalWarehouseFee = JsonConvert.optString(jsonObject, "total_warehouse_fee", "")
            // getJSONObject throws when "received" is missing, unlike the string fields, so a
            // package without an address aborts the package loop.
            received = Received(jsonObject.getJSONObject("received"))
            // The "text" block is optional. When it is absent, both upper-limit strings are "",
            // and when it is present, each key inside it still falls back to "".
            insuranceUpperLimitStr = if (jsonObject.has("text"))
                JsonConvert.optString(jsonObject.getJSONObject("text"), "insurance_upper_limit_str", "")
            else ""
            includeTaxUpperLimitStr = if (jsonObject.has("text"))
                JsonConvert.optString(jsonObject.getJSONObject("text"), "include_tax_upper_limit_str", "")
            else ""
            items = ArrayList()

            // Per-package handling and shipping reuse the order-level sum classes, with the same
            // empty-object fallback.
            handling = if (jsonObject.has("handling"))
                SumHandling(jsonObject.getJSONObject("handling"))
            else
                SumHandling(JSONObject())
            shipping =  if (jsonObject.has("shipping"))
                SumShipping(jsonObject.getJSONObject("shipping"))
            else
                SumShipping(JSONObject())

            // "items" is required, and an empty array yields an empty list. Items are added in
            // array order, so a failure partway through propagates out of this constructor and
            // takes the whole package with it.
            val itemsJsonArray = jsonObject.getJSONArray("items")
            for (i in 0 until itemsJsonArray.length()) {
                val itemsJsonObject = itemsJsonArray.getJSONObject(i)
                items.add(Items(itemsJsonObject))

            }
        }
    }

    /**
     * One item within a package. Most values are kept as text, while totalCustom is the only
     * number and falls back to 0.0.
     */
    inner class Items(jsonObject: JSONObject) : Serializable{
        val id: String
        val wmsOrderId: String
        val name: String
        val price: String
        val customs: String
        val qty: String
        val url: String
        val status: String
        val wmsReceivedId: String
        val totalCustom: Double
        val itemTotalSpPrice: String
        val spServices: ArrayList<SpService>
        val warehouseFee: WarehouseFee
        val custom_recognized_price: String
        val mix_tax_rate: String
        val tax_price: String

        init {
            id = JsonConvert.optString(jsonObject, "item_id", "")
            wmsOrderId = JsonConvert.optString(jsonObject, "wms_order_id", "")
            name = JsonConvert.optString(jsonObject, "item_name", "")
            price = JsonConvert.optString(jsonObject, "item_price", "")
            customs =
                JsonConvert.optString(jsonObject, "item_customs", "")
            qty = JsonConvert.optString(jsonObject, "item_qty", "")
            url = JsonConvert.optString(jsonObject, "item_url", "")
            status = JsonConvert.optString(jsonObject, "status", "")
            wmsReceivedId =
                JsonConvert.optString(jsonObject, "wms_received_id", "")
            totalCustom = JsonConvert.optDouble(jsonObject, "total_custom", 0.0)
            itemTotalSpPrice =
                JsonConvert.optString(jsonObject, "item_total_sp_price", "")
            spServices = ArrayList()
            // "warehouse_fee" and "spservice" are both read with throwing getters. A missing key
            // fails this item, and with it the enclosing package.
            warehouseFee = WarehouseFee(jsonObject.getJSONObject("warehouse_fee"))
            custom_recognized_price = JsonConvert.optString(jsonObject, "custom_recognized_price", "")
            mix_tax_rate = JsonConvert.optString(jsonObject, "mix_tax_rate", "")
            tax_price = JsonConvert.optString(jsonObject, "tax_price", "")

            // Services are appended in array order, and an empty "spservice" array leaves
            // spServices empty.
            val spJsonArray = jsonObject.getJSONArray("spservice")
            for (i in 0 until spJsonArray.length()) {
                val spJsonObject = spJsonArray.getJSONObject(i)
                spServices.add(SpService(spJsonObject))
            }
        }
    }

    /**
     * One extra service attached to an item. The list of picture strings is optional and stays
     * empty without "pics".
     */
    inner class SpService(jsonObject: JSONObject) : Serializable{
        val itemId: String
        val spName: String
        val type: String
        val price: String
        val qty: String
        val wmsId: String
        val memo: String
        val status: String
        val unitPrice: String
        val wmsReceivedId: String
        var picsList: ArrayList<String>

        init {
            itemId = JsonConvert.optString(jsonObject, "item_id", "")
            spName = JsonConvert.optString(jsonObject, "spname", "")
            type = JsonConvert.optString(jsonObject, "type", "")
            // A ".00" in the text is removed so whole amounts display without decimals: "120.00"
            // becomes "120", while "12.50" is left as is. unitPrice below is treated the same way.
            price = JsonConvert.optString(jsonObject, "price", "").replace(".00", "")
            qty = JsonConvert.optString(jsonObject, "qty", "")
            wmsId = JsonConvert.optString(jsonObject, "wms_id", "")
            memo = JsonConvert.optString(jsonObject, "memo", "")
            status = JsonConvert.optString(jsonObject, "status", "")
            unitPrice = JsonConvert.optString(jsonObject, "unit_price", "").replace(".00", "")
            wmsReceivedId =
                JsonConvert.optString(jsonObject, "wms_received_id", "")
            picsList = ArrayList()
            // "pics" is optional here, unlike the required arrays in the parent classes, and
            // entries are taken in array order.
            if (jsonObject.has("pics")) {
                val picsJsonArray = jsonObject.getJSONArray("pics")
                for (i in 0 until picsJsonArray.length()) {
                    picsList.add(picsJsonArray.getString(i))
                }
            }
        }
    }

    /**
     * Storage-fee figures for one item, all kept as text with "" as the fallback.
     */
    inner class WarehouseFee(jsonObject: JSONObject) : Serializable{
        val dailyAmount: String
        val notNotifyShipment: String
        val notPayShipment: String
        val totalWarehouseFee: String

        init {
            dailyAmount = JsonConvert.optString(jsonObject, "daily_amount", "")
            notNotifyShipment = JsonConvert.optString(jsonObject, "not_notify_shipment", "")
            notPayShipment = JsonConvert.optString(jsonObject, "not_pay_shipment", "")
            totalWarehouseFee =
                JsonConvert.optString(jsonObject, "total_warehouse_fee", "")
        }
    }

    /**
     * Receiver and address details of a package, copied field by field as text with "" as the
     * fallback. The key "zipcode" has no underscore, unlike most of the other keys.
     */
    inner class Received(jsonObject: JSONObject) : Serializable{
        val receiver: String
        val receiverEnglishName: String
        val countryIndex: String
        val countryId: String
        val countryName: String
        val provinceId: String
        val provinceName: String
        val cityId: String
        val cityName: String
        val areaId: String
        val areaName: String
        val zipCode: String
        val address: String
        val fullAddress: String
        val englishAddress: String
        val addressId: String
        val phone: String
        val personalId: String

        init {
            receiver = JsonConvert.optString(jsonObject, "receiver", "")
            receiverEnglishName =
                JsonConvert.optString(jsonObject, "receiver_english_name", "")
            countryIndex = JsonConvert.optString(jsonObject, "country_index", "")
            countryId = JsonConvert.optString(jsonObject, "country_id", "")
            countryName = JsonConvert.optString(jsonObject, "country_name", "")
            provinceId = JsonConvert.optString(jsonObject, "province_id", "")
            provinceName = JsonConvert.optString(jsonObject, "province_name", "")
            cityId = JsonConvert.optString(jsonObject, "city_id", "")
            cityName = JsonConvert.optString(jsonObject, "city_name", "")
            areaId = JsonConvert.optString(jsonObject, "area_id", "")
            areaName = JsonConvert.optString(jsonObject, "area_name", "")
            zipCode = JsonConvert.optString(jsonObject, "zipcode", "")
            address = JsonConvert.optString(jsonObject, "address", "")
            fullAddress = JsonConvert.optString(jsonObject, "full_address", "")
            englishAddress = JsonConvert.optString(jsonObject, "english_address", "")
            addressId = JsonConvert.optString(jsonObject, "address_id", "")
            phone = JsonConvert.optString(jsonObject, "phone", "")
            personalId = JsonConvert.optString(jsonObject, "personal_id", "")

        }
    }

    /**
     * Order total breakdown. The JSON key "final" is stored in totalFinal.
     */
    inner class TotalInfo(jsonObject: JSONObject) : Serializable{
        val original: String
        val discount: String
        val couponDiscount: String
        val redeem: String
        val totalFinal: String


        init {
            original = JsonConvert.optString(jsonObject, "original", "")
            discount = JsonConvert.optString(jsonObject, "discount", "")
            couponDiscount = JsonConvert.optString(jsonObject, "coupon_discount", "")
            redeem = JsonConvert.optString(jsonObject, "redeem", "")
            totalFinal = JsonConvert.optString(jsonObject, "final", "")

        }
    }

    /**
     * Shipping sum used both for the whole order and for each package. Only original and discount
     * are parsed as Double with a 0.0 fallback; the other values stay as text.
     */
    inner class SumShipping(jsonObject: JSONObject) : Serializable{
        val original: Double
        val discount: Double
        val couponDiscount: String
        val redeem: String
        val afterDiscount: String
        val finalPrice: String

        init {
            original = JsonConvert.optDouble(jsonObject, "original", 0.0)
            discount = JsonConvert.optDouble(jsonObject, "discount", 0.0)
            couponDiscount = JsonConvert.optString(jsonObject, "coupon_discount", "")
            redeem = JsonConvert.optString(jsonObject, "redeem", "")
            afterDiscount = JsonConvert.optString(jsonObject, "after_discount", "")
            finalPrice = JsonConvert.optString(jsonObject, "final", "")
        }
    }

    /**
     * Same shape as SumShipping without the "final" value, and used at both order and package
     * level.
     */
    inner class SumHandling(jsonObject: JSONObject) : Serializable {
        val original: Double
        val discount: Double
        val couponDiscount: String
        val redeem: String
        val afterDiscount: String

        init {
            original = JsonConvert.optDouble(jsonObject, "original", 0.0)
            discount = JsonConvert.optDouble(jsonObject, "discount", 0.0)
            couponDiscount = JsonConvert.optString(jsonObject, "coupon_discount", "")
            redeem = JsonConvert.optString(jsonObject, "redeem", "")
            afterDiscount = JsonConvert.optString(jsonObject, "after_discount", "")
        }
    }

    /**
     * Payment record of the order. Several of its keys are written without underscores
     * ("memberid", "paidamount", "paytime"), so they must match the response exactly or they fall
     * back to "".
     */
    inner class PaidInfo(jsonObject: JSONObject) : Serializable{
        val transactionRecordWmsInformShipId: String
        val memberId: String
        val paymentRecordMethod: String
        val usedReward: String
        val paidAmount: String
        val payTime: String
        val shipCouponName: String
        val handlingCouponName: String

        init {
            transactionRecordWmsInformShipId = JsonConvert.optString(jsonObject, "transactionrecord_wmsinformshipid", "")
            memberId = JsonConvert.optString(jsonObject, "memberid", "")
            paymentRecordMethod = JsonConvert.optString(jsonObject, "paymentrecord_method", "")
            usedReward = JsonConvert.optString(jsonObject, "usedreward", "")
            paidAmount = JsonConvert.optString(jsonObject, "paidamount", "")
            payTime = JsonConvert.optString(jsonObject, "paytime", "")
            shipCouponName = JsonConvert.optString(jsonObject, "ship_coupon_name", "")
            handlingCouponName = JsonConvert.optString(jsonObject, "handling_coupon_name", "")
        }
    }
}
