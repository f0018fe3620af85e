/*
 * Parses a member-profile response into four nested value groups: the member's own info, their
 * address, the ID image paths, and one warehouse address for each of Japan and the USA. The outer
 * init reads each section from the base class's `data` object and hands it to a nested class,
 * whose fields read their own keys through JsonConvert with a fallback per key. Building
 * MemberInfo also writes the member's approval state into the injected shared-preferences
 * repository, so parsing has a side effect beyond the returned object.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.GenderType
import com.dalveria.tw.enumeration.MemberVerifyType
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MemberInfoEntity(response: String) : BaseEntity<JSONObject>(response) {
    var memberInfo: MemberInfo
    var memberAddress: MemberAddress
    var memberVerifying: MemberVerifying
    var warehouseAddressJP: WarehouseAddress
    var warehouseAddressUSA: WarehouseAddress

    init {
        // Sections are parsed in this order, so if a later getJSONObject throws for a missing or
        // non-object key, MemberInfo has already been built and the verification flag has already
        // been stored.
        val memberInfoObject = data.getJSONObject("member_info")
        memberInfo = MemberInfo(memberInfoObject)
        val memberAddressObject = data.getJSONObject("member_address")
        memberAddress = MemberAddress(memberAddressObject)
        val memberVerifyingObject = data.getJSONObject("member_verifyimg")
        memberVerifying = MemberVerifying(memberVerifyingObject)
        // Each warehouse is looked up by its WarehouseType code inside the shared
        // "warehouse_address" object, so a response lacking either code fails the whole entity.
        val warehouseJPObject = data.getJSONObject("warehouse_address").getJSONObject(WarehouseType.JAPAN.warehouseCode)
        warehouseAddressJP = WarehouseAddress(warehouseJPObject)
        val warehouseUSAObject = data.getJSONObject("warehouse_address").getJSONObject(WarehouseType.AMERICA.warehouseCode)
        warehouseAddressUSA = WarehouseAddress(warehouseUSAObject)
    }

    class MemberInfo(jsonObject: JSONObject) : KoinComponent {
        /**
         * Koin's inject is lazy, so the repository is resolved only when init first uses it, and
         * that requires Koin to be started before this entity is parsed.
         */
        private val dalveriaSharedPreferencesRepository by inject<DalveriaSharedPreferencesRepository>()

        val id = JsonConvert.optString(jsonObject, "member_id", "")
        val name = JsonConvert.optString(jsonObject, "member_name", "")
        val englishName = JsonConvert.optString(jsonObject, "member_englishname", "")
        val email = JsonConvert.optString(jsonObject, "member_email", "")
        val phone = JsonConvert.optString(jsonObject, "member_mphone", "")
        val careerId = JsonConvert.optString(jsonObject, "career_id", "")
        val careerContentLabel = JsonConvert.optString(jsonObject, "careercontent_label", "")
        /**
         * When "member_sexual" is absent, the fallback passed to getGenderType is -1.
         */
        val sexual = GenderType.getGenderType(JsonConvert.optInt(jsonObject, "member_sexual", -1))
        val birthday = JsonConvert.optString(jsonObject, "member_birthday", "")
        val emailIsAuthTime = JsonConvert.optString(jsonObject, "member_emailisauthtime", "")
        val phoneAuthTime = JsonConvert.optString(jsonObject, "member_phoneauthtime", "")
        val verifyImageResult = JsonConvert.optString(jsonObject, "member_verifyimageresult", "")
        /**
         * When "member_verifyimage" is absent, verifyType is derived from the fallback 0.
         */
        val verifyType = MemberVerifyType.getMemberVerifyType(JsonConvert.optInt(jsonObject, "member_verifyimage", 0))
        /**
         * This is a var, but the preference is written only once, in init, so later assignments
         * are not persisted.
         */
        var hasVerified = verifyType == MemberVerifyType.APPROVE
        /**
         * These three flags are true only when the field is exactly 1. A missing field falls back
         * to 0, which gives false, and a value of 2 also gives false.
         */
        val status = 1 == JsonConvert.optInt(jsonObject, "member_status", 0)
        val emailIsAuth = 1 == JsonConvert.optInt(jsonObject, "member_emailisauth", 0)
        val phoneIsAuth = 1 == JsonConvert.optInt(jsonObject, "member_mphoneisauth", 0)

        /**
         * This block sits after every property initializer, so hasVerified is already computed
         * when it runs.
         */
        init {
            dalveriaSharedPreferencesRepository.memberVerify = hasVerified
        }
    }

    class MemberAddress(jsonObject: JSONObject) {
        val id = JsonConvert.optString(jsonObject, "memberaddress_id", "")
        val country = JsonConvert.optString(jsonObject, "memberaddress_country", "")
        val countryName = JsonConvert.optString(jsonObject, "memberaddress_countryname", "")
        val province = JsonConvert.optString(jsonObject, "memberaddress_province", "")
        val provinceName = JsonConvert.optString(jsonObject, "memberaddress_provincename", "")
        val zipCode = JsonConvert.optString(jsonObject, "memberaddress_zipcode", "")
        val address = JsonConvert.optString(jsonObject, "memberaddress_address", "")
        val phone = JsonConvert.optString(jsonObject, "memberaddress_phone", "")
        val cityId = JsonConvert.optString(jsonObject, "city_id", "")
        val cityName = JsonConvert.optString(jsonObject, "city_name", "")
        val areaId = JsonConvert.optString(jsonObject, "area_id", "")
        val areaName = JsonConvert.optString(jsonObject, "area_name", "")
    }

    class MemberVerifying(jsonObject: JSONObject) {
        val frontPath = JsonConvert.optString(jsonObject, "front_path", "")
        val backPath = JsonConvert.optString(jsonObject, "back_path", "")
    }

    /**
     * Of the nested types, only this one implements java.io.Serializable, so only warehouse
     * addresses can be written out through Java serialization.
     */
    class WarehouseAddress(jsonObject: JSONObject) : Serializable {
        val address = JsonConvert.optString(jsonObject, "address", "")
        val city = JsonConvert.optString(jsonObject, "city", "")
        val province = JsonConvert.optString(jsonObject, "province", "")
        val zipCode = JsonConvert.optString(jsonObject, "zipcode", "")
        val name = JsonConvert.optString(jsonObject, "name", "")
        val phone = JsonConvert.optString(jsonObject, "service_phone", "")
        val jsName = JsonConvert.optString(jsonObject, "jsname", "")
        val englishName = JsonConvert.optString(jsonObject, "english_name", "")
        val shortMemberId = JsonConvert.optString(jsonObject, "short_member_id", "")
    }
}
