/*
 * Declares the server calls the app can make, one method per operation: configuration, login and
 * membership, SMS and email verification, ship orders and inform-ship records, addresses, coupons,
 * payment, messages and ratings. Every method returns Unit and, except getPublicIpAddress, takes a
 * last parameter of type () -> OnCallServerListener, a function that yields a listener rather than
 * the listener itself. Results therefore reach callers only through whatever listener that
 * function returns, when an implementation invokes it. Request data arrives as Strings, enums,
 * lists or org.json arrays, so building the JSON is left to callers.
 */
package com.dalveria.tw.repository.interfaces

import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.enumeration.CalculatePackageUnitType
import com.dalveria.tw.enumeration.MessageOperandType
import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

interface ServerApiRepository {
    /**
     * Because a lambda is passed, each caller can supply a fresh OnCallServerListener; when and
     * how often it is invoked is up to the implementation.
     */
    fun getAppConfig(onCallServerListener: () -> OnCallServerListener)
    fun loginThirdParty(website: String, accessToken: String, uid: String, onCallServerListener: () -> OnCallServerListener)
    fun login(member: String, passWord: String, onCallServerListener: () -> OnCallServerListener)
    fun forgetPassword(email: String, onCallServerListener: () -> OnCallServerListener)
    fun updateMemberName(name: String, onCallServerListener: () -> OnCallServerListener)
    /**
     * The only method with no listener parameter, so its result cannot be reported back through
     * this interface's callback pattern.
     */
    fun getPublicIpAddress()
    fun readAllMessage(onCallServerListener: () -> OnCallServerListener)
    fun verifySmsCheck(mobile: String, authCode: String, onCallServerListener: () -> OnCallServerListener)
    fun verifySmsLog(mobile: String, mobileCode: String, countryId: String, provinceId: String, onCallServerListener: () -> OnCallServerListener)
    fun createMember(email: String, password: String, name: String, englishName: String, userName: String, onCallServerListener: () -> OnCallServerListener)
    fun sendMessage(messageType: MessageType, message: String, onCallServerListener: () -> OnCallServerListener)
    fun updateAppToken(token: String, onCallServerListener: () -> OnCallServerListener)
    fun verifyEmailLog(email: String, onCallServerListener: () -> OnCallServerListener)
    fun getShipOrderList(onCallServerListener: () -> OnCallServerListener)
    fun getShipOrderDetail(orderId: String, onCallServerListener: () -> OnCallServerListener)
    /**
     * Takes a MutableList where other multi-id calls use ArrayList or JSONArray; any MutableList
     * is accepted, including an empty one.
     */
    fun getMultiShipOrderDetail(orderIds: MutableList<String>, onCallServerListener: () -> OnCallServerListener)
    fun getShipOrderDetailByInformShipStruct(informShipId: String, onCallServerListener: () -> OnCallServerListener)
    fun getPriceOrderDetail(informShipId: String, onCallServerListener: () -> OnCallServerListener)
    fun getMemberSiteOrderList(orderType: OrderType, onCallServerListener: () -> OnCallServerListener)
    fun getMemberInfo(onCallServerListener: () -> OnCallServerListener)
    fun logout(memberId: String, onCallServerListener: () -> OnCallServerListener)
    fun getBannerList(onCallServerListener: () -> OnCallServerListener)
    fun getArticlesList(articleType: ArticleType, onCallServerListener: () -> OnCallServerListener)
    /**
     * All fifteen data parameters are Strings, including birthday, sex and both ID image values,
     * so their formats are set by callers and the implementation, not by the type.
     */
    fun getVerifySubmit(name: String, englishName: String, careerId: String, sex: String, birthday: String, phone: String,
                        countryCode: String, provinceCode: String, addressId: String, zipCode: String, address: String,
                        cityId: String, areaId: String, idImageBack: String, idImageFront: String, onCallServerListener: () -> OnCallServerListener)
    fun getWarehouseAddressList(englishName: String, japanName: String, onCallServerListener: () -> OnCallServerListener)
    fun getAddressInfoGetList(isIncludeTax: Boolean, onCallServerListener: () -> OnCallServerListener)
    fun getCouponList(onCallServerListener: () -> OnCallServerListener)
    fun getAllChildrenList(onCallServerListener: () -> OnCallServerListener)
    fun getTopSales(onCallServerListener: () -> OnCallServerListener)
    fun getNoticeList(onCallServerListener: () -> OnCallServerListener)
    fun getCareerList(onCallServerListener: () -> OnCallServerListener)
    fun getStoreList(onCallServerListener: () -> OnCallServerListener)
    fun getGuideContent(onCallServerListener: () -> OnCallServerListener)
    fun getCountryList(onCallServerListener: () -> OnCallServerListener)
    /**
     * java.util.ArrayList is the same type as Kotlin's ArrayList alias, so callers can pass
     * either; the explicit import only makes that visible.
     */
    fun getCountryAreaTreeByCode(countryIds: ArrayList<String>, onCallServerListener: () -> OnCallServerListener)
    fun sendRating(informShipId: String, rating: Int, content: String, onCallServerListener: () -> OnCallServerListener)
    fun getMenuBadge(onCallServerListener: () -> OnCallServerListener)
    fun getSpServiceList(warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener)
    fun showNotice(warehouseType: WarehouseType, transportType: TransportType, countryId: String, onCallServerListener: () -> OnCallServerListener)
    /**
     * Dimensions, weight and zip code are all Strings, so any numeric parsing happens behind this
     * interface rather than at the call site.
     */
    fun calculatePackagePrice(warehouseType: WarehouseType, calculatePackageUnitType: CalculatePackageUnitType, country: String, province: String, length: String, width: String, height: String, weight: String, zipCode: String, onCallServerListener: () -> OnCallServerListener)
    fun getShipVendor(warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener)
    /**
     * Order type and items are passed as prebuilt JSONArrays, while ship_num and
     * rakuten_unchecked_num stay Strings; the snake_case names are used as they stand.
     */
    fun createShipOrderV4(warehouseType: WarehouseType, ship_vendor_id: String, ship_num: String, rakuten_unchecked_num: String, order_type: JSONArray, items: JSONArray, onCallServerListener: () -> OnCallServerListener)
    /**
     * Mirrors createShipOrderV4 but takes ship_order_id in place of the warehouse type.
     */
    fun updateShipOrderV4(ship_order_id: String, ship_vendor_id: String, ship_num: String, rakuten_unchecked_num: String, order_type: JSONArray, items: JSONArray, onCallServerListener: () -> OnCallServerListener)
    fun deleteShipOrderV4(id: String, onCallServerListener: () -> OnCallServerListener)
    fun updateAddressInfo(addressId: String, name: String, countryName: String, countryCode: String, provinceC: String, englishAddress: String, englishName: String, cityId: String, areaId: String, zipCode: String, address: String, phone: String, onCallServerListener: () -> OnCallServerListener)
    fun deleteAddressInfo(addressId: String, onCallServerListener: () -> OnCallServerListener)
    @Throws(JSONException::class)
    fun updateBoxInfo(packageArray: JSONArray, onCallServerListener: () -> OnCallServerListener)
    /**
     * couponIds is an Array<String> here and in paymentProcess, not a List, so callers convert
     * collections with toTypedArray().
     */
    fun checkAmount(amount: String, couponIds: Array<String>, redeem: String, wmsInformShipId: String, onCallServerListener: () -> OnCallServerListener)
    /**
     * Overloads the no-argument getCouponList; callers choose by whether they pass an id.
     */
    fun getCouponList(informId: String, onCallServerListener: () -> OnCallServerListener)
    fun paymentProcess(token: String, amount: String, wmsInformShipId: String, couponIds: Array<String>, onCallServerListener: () -> OnCallServerListener)
    fun getPackageTracking(trackingNumber: String, onCallServerListener: () -> OnCallServerListener)
    fun updateBoxCustomPriceV4(dataArray: JSONArray, onCallServerListener: () -> OnCallServerListener)
    /**
     * Ids go in as a JSONArray while enable_strengthen is a String, not a Boolean, so its accepted
     * values are fixed by the implementation.
     */
    fun informShip(ship_order_ids: JSONArray, enable_strengthen: String, ship_country: String, transportType: TransportType, inform_ship_memo: String, onCallServerListener: () -> OnCallServerListener)
    fun getShipmentFeeByWeight(informShipId: String, selectAddressId: String, packageIds: MutableList<String>, onCallServerListener: () -> OnCallServerListener)
    fun insertUnboxingRecord(informShipId: String, unboxingLink: String, onCallServerListener: () -> OnCallServerListener)
    fun getMessage(messageOperandType: MessageOperandType, messagePage: Int, onCallServerListener: () -> OnCallServerListener)
    fun getRatingList(onCallServerListener: () -> OnCallServerListener)
    fun cancelInformShipV4(informShipId: String, onCallServerListener: () -> OnCallServerListener)
    fun receiveConfirm(informShipId: String, onCallServerListener: () -> OnCallServerListener)
}
