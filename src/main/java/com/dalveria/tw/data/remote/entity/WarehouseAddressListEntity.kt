/*
 * Parses a response whose data is a JSON array of warehouse records into Warehouse objects, one
 * per element. The list is filled in the constructor, so it is complete once the entity exists.
 * Each Warehouse copies its keys into string fields and maps the warehouse code to a
 * WarehouseType, so callers read typed properties instead of raw JSON.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.JsonConvert
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import org.json.JSONException

class WarehouseAddressListEntity(response: String) : BaseEntity<JSONArray>(response) {
    val warehouses: ArrayList<Warehouse> = ArrayList()

    init {
        try {
            // Elements are read in array order, so warehouses keeps the server's order. An element
            // that is not a JSON object makes getJSONObject throw, which stops the loop and keeps
            // only the warehouses built before it.
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                warehouses.add(Warehouse(item))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    /**
     * As an inner class, each Warehouse holds a reference to the entity that built it and can only
     * be created through an entity instance.
     */
    @Suppress("unused", "MemberVisibilityCanBePrivate")
    inner class Warehouse(jsonObject: JSONObject) {
        val id: String
        val code: String
        val timezone: String
        val country: String
        val venderId: String
        val apiDomain: String
        val enabled: String
        val name: String
        val locale: String
        /**
         * Null when the record has no warehouse_code key at all; otherwise it is whatever
         * WarehouseType.getWarehouseType returns for the code text.
         */
        val warehouseType: WarehouseType?
        val currency: String
        val domesticShipping: String
        val zipCode: String
        val city: String
        val province: String
        val address: String
        val servicePhone: String
        val includeTaxCountry: String
        val includeTaxMaxWeight: String
        val excludeWeekdays: String
        val shippedOnSameDaytime: String
        val includeTaxPrice9: String
        val includeTaxOverPrice9: String
        val getAddressCountry: String
        val address1: String
        val address2: String
        val orderTitle: String
        val shortMemberId: String
        val englishName: String
        val jsName: String

        init {
            // String fields are read through JsonConvert.optString with an empty-string default,
            // unlike warehouseType, which is guarded with has() instead.
            id = JsonConvert.optString(jsonObject, "id", "")
            code = JsonConvert.optString(jsonObject, "code", "")
            timezone = JsonConvert.optString(jsonObject, "timezone", "")
            country = JsonConvert.optString(jsonObject, "country", "")
            venderId = JsonConvert.optString(jsonObject, "vender_id", "")
            apiDomain = JsonConvert.optString(jsonObject, "api_domain", "")
            enabled = JsonConvert.optString(jsonObject, "enabled", "")
            name = JsonConvert.optString(jsonObject, "name", "")
            locale = JsonConvert.optString(jsonObject, "locale", "")
            // has() is checked first so an absent key stays null, rather than passing optString's
            // empty-string fallback on to getWarehouseType.
            warehouseType = if (jsonObject.has("warehouse_code")) {
                WarehouseType.getWarehouseType(jsonObject.optString("warehouse_code"))
            } else {
                null
            }
            currency = JsonConvert.optString(jsonObject, "currency", "")
            domesticShipping = JsonConvert.optString(jsonObject, "domestic_shipping", "")
            // The JSON key is all lower case, zipcode, while the field is zipCode.
            zipCode = JsonConvert.optString(jsonObject, "zipcode", "")
            city = JsonConvert.optString(jsonObject, "city", "")
            province = JsonConvert.optString(jsonObject, "province", "")
            address = JsonConvert.optString(jsonObject, "address", "")
            servicePhone = JsonConvert.optString(jsonObject, "service_phone", "")
            includeTaxCountry = JsonConvert.optString(jsonObject, "include_tax_country", "")
            includeTaxMaxWeight = JsonConvert.optString(jsonObject, "include_tax_max_weight", "")
            excludeWeekdays = JsonConvert.optString(jsonObject, "exclude_weekdays", "")
            shippedOnSameDaytime = JsonConvert.optString(jsonObject, "shipped_on_same_daytime", "")
            includeTaxPrice9 = JsonConvert.optString(jsonObject, "include_tax_price_9", "")
            includeTaxOverPrice9 = JsonConvert.optString(jsonObject, "include_tax_over_price_9", "")
            getAddressCountry = JsonConvert.optString(jsonObject, "get_address_country", "")
            address1 = JsonConvert.optString(jsonObject, "address1", "")
            address2 = JsonConvert.optString(jsonObject, "address2", "")
            orderTitle = JsonConvert.optString(jsonObject, "order_title", "")
            shortMemberId = JsonConvert.optString(jsonObject, "short_member_id", "")
            englishName = JsonConvert.optString(jsonObject, "english_name", "")
            // Read from the jsname key, with no underscore.
            jsName = JsonConvert.optString(jsonObject, "jsname", "")
        }
    }
}
