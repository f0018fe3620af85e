/*
 * Builds the JSON request body for each server endpoint the app calls and sends it through one
 * shared HttpClient. Most public methods read session values (memberId, TSBToken, appLocale,
 * pushToken) from the injected preferences repository. They add the device, site_key and
 * current_time fields, then sign the body with a verification_code: an MD5 hash of that same time
 * stamp, SECRET_KEY and sometimes more fields. The finished body goes to doCallApi (stored apiHost
 * base) or doCallApiV2 (BuildConfig new-API base plus locale), and both end in callApi, which logs
 * the request and posts it. The methods return nothing, so all response handling sits behind the
 * listener supplier the caller passes in.
 */
package com.dalveria.tw.repository

import com.dalveria.tw.BuildConfig
import com.dalveria.tw.data.remote.http.HttpClient
import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.enumeration.CalculatePackageUnitType
import com.dalveria.tw.enumeration.MessageOperandType
import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import java.util.ArrayList
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Pulls its preferences dependency through Koin's inject(). Apart from the HttpClient and that
 * injected repository it holds no per-request state, so every request is built from scratch out of
 * the arguments and the preference values read at call time.
 */
class ServerApiRepositoryImpl : KoinComponent, ServerApiRepository {

    companion object {
        /**
         * Sent as the device field in most bodies. getBannerList sends "app" in its place, and
         * loginThirdParty writes the same literal directly instead of using this constant.
         */
        private const val DEVICE = "android"
        /**
         * Never put into a body by itself. It only appears inside the input string to
         * UtilityTools.md5 for verification_code, so just the hash leaves the device.
         */
        private const val SECRET_KEY = "YOUR_SECRET_KEY"
        /**
         * Sent in plain text as site_key next to every verification_code that this class computes.
         */
        private const val SITE_KEY = "YOUR_SITE_KEY"
    }

    /**
     * Resolved lazily by Koin on first access, not at construction. Each request reads memberId,
     * TSBToken, appLocale and the other values at the moment it is built, so a value changed
     * between two calls shows up in the next request without rebuilding this object.
     */
    internal val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * A single client is reused by callApi for every POST and by getPublicIpAddress for its GET.
     */
    private val httpClient = HttpClient()

    /**
     * Joins the stored apiHost and postUrl with no separator. For example, apiHost "H/" and
     * postUrl "v1/member/login" give "H/v1/member/login". apiHost must therefore end with whatever
     * separator the server paths need, and postUrl values must not start with one.
     */
    private fun doCallApi(
        postUrl: String, paras: String, onCallServerListener: () -> OnCallServerListener
    ) = callApi(
        url = dalveriaSharedPreferencesRepository.apiHost + postUrl,
        paras = paras,
        onCallServerListener = onCallServerListener
    )

    /**
     * Builds the URL as newApiUrl + appLocale + "/" + postUrl. With appLocale "en" and postUrl
     * "api/bulletin/listAll" the result is newApiUrl + "en/api/bulletin/listAll". The locale
     * therefore travels in the path. Used by getNoticeList, getMessage, sendMessage, the informId
     * overload of getCouponList and showNotice.
     */
    private fun doCallApiV2(
        postUrl: String, paras: String, onCallServerListener: () -> OnCallServerListener
    ) = callApi(
        url = BuildConfig.EnvironmentType.newApiUrl + dalveriaSharedPreferencesRepository.appLocale + "/" + postUrl,
        paras = paras,
        onCallServerListener = onCallServerListener
    )

    /**
     * Common exit for every POST in this class. It does not invoke the listener supplier. The
     * supplier is handed, together with url and paras, to a CallApiListenerFactory, which is what
     * httpClient.post receives as its callback.
     */
    private fun callApi(
        url: String, paras: String, onCallServerListener: () -> OnCallServerListener
    ) {
        // Writes the full URL and the full JSON body to the debug log, so every field that a
        // method puts into paras appears here.
        Timber.d("Http Request => $url, $paras")

        httpClient.post(url, paras, CallApiListenerFactory(url, paras, onCallServerListener))
    }

    /**
     * Skips both helpers and posts straight to BuildConfig's appConfigUrl, so it does not depend
     * on the stored apiHost value. The hash input is current_time followed by SECRET_KEY, with
     * nothing else added.
     */
    override fun getAppConfig(onCallServerListener: () -> OnCallServerListener) {
        val url = BuildConfig.EnvironmentType.appConfigUrl
        // The time stamp is read once and used for both the current_time field and the hash input.
        // Reading it twice could give two different values whose hash no longer matches the field
        // sent.
        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("current_time", currentTime)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        callApi(
            url,
            paras,
            onCallServerListener
        )
    }

    override fun createMember(
        email: String,
        password: String,
        name: String,
        englishName: String,
        userName: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        // Logs the identity fields only; the password is left out of this line. callApi later logs
        // the body, which carries the hashes.
        Timber.d("email: $email, name: $name, englishName: $englishName, userName: $userName")
        val postUrl = "v1/member/create"
        val ip = UtilityTools.getIpAddress(true)
        val currentTime = UtilityTools.getCurrentUTC()
        // Locale.ROOT keeps lowercasing independent of the device language. Under a Turkish
        // locale, for example, "I" would otherwise lower to a dotless i and change the hash.
        val md5AccountPass =
            UtilityTools.md5(email.lowercase(Locale.ROOT) + password + "YOUR_PASSWORD_SALT")
        val md5UserNamePass =
            UtilityTools.md5(userName.lowercase(Locale.ROOT) + password + "YOUR_PASSWORD_SALT")

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("token", dalveriaSharedPreferencesRepository.pushToken)
        jsonObject.put("email", email)
        jsonObject.put("passwd", md5AccountPass)
        jsonObject.put("passwd2", md5UserNamePass)
        jsonObject.put("name", name)
        jsonObject.put("englishname", englishName)
        jsonObject.put("username", userName)
        jsonObject.put("device", DEVICE)
        jsonObject.put("regip", ip)
        jsonObject.put("current_time", currentTime)
        jsonObject.put("site_key", SITE_KEY)
        // Unlike most requests, this hash also covers email and md5AccountPass, in that order
        // after SECRET_KEY. Changing either value after this point would leave a code that no
        // longer matches the body.
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + email + md5AccountPass)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * passwd carries two hashes joined by a comma. The first uses member exactly as typed and the
     * second uses it lowercased. For example, member "Bob" gives md5("Bob"+pw+salt) + "," +
     * md5("bob"+pw+salt); for an all-lowercase member both halves are identical.
     */
    override fun login(
        member: String, passWord: String, onCallServerListener: () -> OnCallServerListener
    ) {
        Timber.d("member: $member")
        val postUrl = "v1/member/login"
        // The same ip value goes into both the ip field and the hash input, so it must be read
        // only once.
        val ip = UtilityTools.getIpAddress(true)
        val currentTime = UtilityTools.getCurrentUTC()
        val md5MemberPass = UtilityTools.md5(member + passWord + "YOUR_PASSWORD_SALT")
        val md5UserNamePass =
            UtilityTools.md5(member.lowercase(Locale.ROOT) + passWord + "YOUR_PASSWORD_SALT")
        val passwd = "$md5MemberPass,$md5UserNamePass"

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("member", member)
        jsonObject.put("passwd", passwd)
        jsonObject.put("token", dalveriaSharedPreferencesRepository.pushToken)
        // Repeats the locale put from above. JSONObject.put replaces the value under an existing
        // key, and both calls read appLocale, so the body still holds one locale entry.
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("ip", ip)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        // The hash input is currentTime, SECRET_KEY, member, the combined comma-joined passwd and
        // ip, concatenated in that order.
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + member + passwd + ip)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends only the email and the common fields; no member id or tsb_token is included.
     */
    override fun forgetPassword(
        email: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/password/forget_password"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("email", email)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The body holds device and nothing else: no site_key, current_time or verification_code.
     * Because it goes through doCallApiV2, the locale reaches the server through the URL path
     * instead.
     */
    override fun getNoticeList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "api/bulletin/listAll"

        val jsonObject = JSONObject()
        jsonObject.put("device", DEVICE)
        val paras = jsonObject.toString()

        doCallApiV2(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Always asks for the fixed range start 1 to end 10; callers cannot change the range.
     */
    override fun getTopSales(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/Apis/getTopSales"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("start", 1)
        jsonObject.put("end", 10)
        jsonObject.put("current_time", currentTime)
        jsonObject.put("device", DEVICE)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Carries no member fields, so it builds the same body whether or not a member is stored.
     */
    override fun getStoreList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/shoppingstore/getlist"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the stored member_id and tsb_token as they are; if nothing is stored, whatever the
     * repository returns for those values is sent.
     */
    override fun getMenuBadge(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/MenuBadge/getMenuBadge"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The member id goes under "id" here, whereas other endpoints use "member_id", "memberid" or
     * "memberId". Copy the key each endpoint already uses when adding a field. The hash does not
     * include memberId.
     */
    override fun getMemberInfo(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v2/member/get_member_info"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The warehouse is chosen by warehouseType.warehouseCode, sent as warehouse_code.
     */
    override fun getShipVendor(
        warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/transfer/getShipVendor"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("warehouse_code", warehouseType.warehouseCode)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Same body shape as getShipVendor; only the endpoint differs.
     */
    override fun getSpServiceList(
        warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/transfer/getSpserviceList"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("warehouse_code", warehouseType.warehouseCode)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Builds a single package object and sends it wrapped in a one-element JSONArray under
     * "package". The caller's order_type and items arrays are placed into it unchanged.
     */
    override fun createShipOrderV4(
        warehouseType: WarehouseType,
        ship_vendor_id: String,
        ship_num: String,
        rakuten_unchecked_num: String,
        order_type: JSONArray,
        items: JSONArray,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/create_ship_order"

        val currentTime = UtilityTools.getCurrentUTC()

        val packageJson = JSONObject()
        packageJson.put("ship_vendor_id", ship_vendor_id)
        packageJson.put("ship_num", ship_num)
        packageJson.put("order_type", order_type)
        // A non-empty number is split into three hyphen-joined parts of 6 characters, 8 characters
        // and the rest. For example, "ABCDEFGHIJKLMNOP" becomes "ABCDEF-GHIJKLMN-OP". A non-empty
        // value shorter than 14 characters makes substring throw StringIndexOutOfBoundsException.
        // An empty value leaves the field out of the package entirely.
        if (rakuten_unchecked_num.isNotEmpty()) {
            val sb = StringBuilder()
            sb.append(
                rakuten_unchecked_num.substring(0, 6)
            ).append("-").append(
                rakuten_unchecked_num.substring(6, 14)
            ).append("-").append(
                rakuten_unchecked_num.substring(14)
            )
            packageJson.put("rakuten_unchecked_num", sb.toString())
        }
        packageJson.put("items", items)

        // The array always holds exactly this one package.
        val packageArray = JSONArray()
        packageArray.put(packageJson)

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("warehouse_code", warehouseType.warehouseCode)
        jsonObject.put("package", packageArray)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Submits identity details and two ID images for member verification, keyed by "memberid" and
     * signed with the plain time-plus-key hash.
     */
    override fun getVerifySubmit(
        name: String,
        englishName: String,
        careerId: String,
        sex: String,
        birthday: String,
        phone: String,
        countryCode: String,
        provinceCode: String,
        addressId: String,
        zipCode: String,
        address: String,
        cityId: String,
        areaId: String,
        idImageBack: String,
        idImageFront: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/member/verify_submit"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("memberid", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("name", name)
        jsonObject.put("englishname", englishName)
        jsonObject.put("careerid", careerId)
        jsonObject.put("sex", sex)
        jsonObject.put("birthday", birthday)
        jsonObject.put("phone", phone)
        jsonObject.put("country_code", countryCode)
        jsonObject.put("province_code", provinceCode)
        jsonObject.put("addressid", addressId)
        jsonObject.put("zipcode", zipCode)
        jsonObject.put("city_id", cityId)
        jsonObject.put("area_id", areaId)
        jsonObject.put("address", address)
        // Expects raw base64 and prepends the JPEG data-URI prefix itself. A caller passing a
        // string that already carries the prefix would end up with it twice.
        jsonObject.put("id_img_back", "data:image/jpeg;base64," + idImageBack)
        jsonObject.put("id_img_front", "data:image/jpeg;base64," + idImageFront)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The locale is sent under "lang" here, not "locale".
     */
    override fun getCountryList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/Apis/get_country_list"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("lang", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Uses the same "lang" key for the locale as getCountryList.
     */
    override fun getAllChildrenList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/Apis/get_all_children_list"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("lang", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Deletes by a single id and marks its kind with the type "ship_order_id". getShipOrderDetail
     * uses "order_id" for the same type field.
     */
    override fun deleteShipOrderV4(
        id: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/delete_ship_order"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("id", id)
        jsonObject.put("type", "ship_order_id")
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Carries no member fields; only the locale and the common fields are sent.
     */
    override fun getCareerList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/getCareerList"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Differs from createShipOrderV4 in three ways. The package is sent as a bare object, not a
     * one-element array. rakuten_unchecked_num is always present, as an empty string when the
     * input is empty. No warehouse_code is sent.
     */
    override fun updateShipOrderV4(
        ship_order_id: String,
        ship_vendor_id: String,
        ship_num: String,
        rakuten_unchecked_num: String,
        order_type: JSONArray,
        items: JSONArray,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/update_ship_order"

        val currentTime = UtilityTools.getCurrentUTC()

        val packageJson = JSONObject()
        packageJson.put("ship_order_id", ship_order_id)
        packageJson.put("ship_vendor_id", ship_vendor_id)
        packageJson.put("ship_num", ship_num)
        packageJson.put("order_type", order_type)
        // Starts as the raw input so that the empty case is sent unchanged. The same 6-8-rest
        // split applies, with the same minimum of 14 characters for any non-empty value.
        var rakutenNumber = rakuten_unchecked_num
        if (rakuten_unchecked_num.isNotEmpty()) {
            val sb = StringBuilder()
            sb.append(
                rakuten_unchecked_num.substring(0, 6)
            ).append("-").append(
                rakuten_unchecked_num.substring(6, 14)
            ).append("-").append(
                rakuten_unchecked_num.substring(14)
            )
            rakutenNumber = sb.toString()
        }
        packageJson.put("rakuten_unchecked_num", rakutenNumber)
        packageJson.put("items", items)

        val jsonObject = JSONObject()
        jsonObject.put("package", packageJson)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Selects the address list variant by flag, with the member under "id".
     */
    override fun getAddressInfoGetList(
        isIncludeTax: Boolean, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/member/address_info_getlist"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        // When the flag is true the body adds warehouse_code "us01" and ship_method "include_tax".
        // When it is false only ship_method "direct" is added, with no warehouse_code.
        if (isIncludeTax) {
            jsonObject.put("warehouse_code", "us01")
            jsonObject.put("ship_method", "include_tax")
        } else jsonObject.put("ship_method", "direct")
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the chosen ship order ids as the caller's JSONArray together with transportType.value
     * as ship_type. Its hash appends memberId after SECRET_KEY, so the member id in the body and
     * in the hash must be the same stored value.
     */
    override fun informShip(
        ship_order_ids: JSONArray,
        enable_strengthen: String,
        ship_country: String,
        transportType: TransportType,
        inform_ship_memo: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/inform_ship_method"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("ship_order_ids", ship_order_ids)
        jsonObject.put("enable_strengthen", enable_strengthen)
        jsonObject.put("ship_country", ship_country)
        jsonObject.put("ship_type", transportType.value)
        jsonObject.put("inform_ship_memo", inform_ship_memo)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Identifies the shipment to cancel by inform_ship_id and signs with the memberId-extended
     * hash, like informShip.
     */
    override fun cancelInformShipV4(
        informShipId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/cancel_inform_ship_method"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("inform_ship_id", informShipId)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The member goes under "id" and the address under "addressid". This body has no tsb_token,
     * unlike updateAddressInfo.
     */
    override fun deleteAddressInfo(
        addressId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/member/address_info_delete"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("addressid", addressId)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the member under "memberid". The provinceC argument goes out as province_code, and the
     * English name and address use the keys eng_name and eng_address.
     */
    override fun updateAddressInfo(
        addressId: String,
        name: String,
        countryName: String,
        countryCode: String,
        provinceC: String,
        englishAddress: String,
        englishName: String,
        cityId: String,
        areaId: String,
        zipCode: String,
        address: String,
        phone: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/member/address_info"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("memberid", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("addressid", addressId)
        jsonObject.put("name", name)
        jsonObject.put("country_name", countryName)
        jsonObject.put("country_code", countryCode)
        jsonObject.put("province_code", provinceC)
        jsonObject.put("eng_address", englishAddress)
        jsonObject.put("eng_name", englishName)
        jsonObject.put("city_id", cityId)
        jsonObject.put("area_id", areaId)
        jsonObject.put("zipcode", zipCode)
        jsonObject.put("address", address)
        jsonObject.put("phone", phone)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the email to verify together with the member id under "id" and the tsb_token.
     */
    override fun verifyEmailLog(
        email: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Verify/verify_email_log"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("email", email)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * mobile_code is sent separately from country_id and province_id; this method does not check
     * whether they are consistent. No tsb_token is included.
     */
    override fun verifySmsLog(
        mobile: String,
        mobileCode: String,
        countryId: String,
        provinceId: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Verify/verify_sms_log"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("mobile", mobile)
        jsonObject.put("mobile_code", mobileCode)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("country_id", countryId)
        jsonObject.put("province_id", provinceId)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Pairs the mobile number with the auth code the user entered, under "mobile" and "auth_code".
     */
    override fun verifySmsCheck(
        mobile: String, authCode: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Verify/verify_sms_check"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("mobile", mobile)
        jsonObject.put("auth_code", authCode)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Builds one data entry per package id, each repeating the same informShipId and
     * selectAddressId. For example, ["P1","P2"] gives two objects that differ only in package_num.
     * An empty list sends an empty data array.
     */
    override fun getShipmentFeeByWeight(
        informShipId: String,
        selectAddressId: String,
        packageIds: MutableList<String>,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/get_shipment_fee_by_weight"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()

        val dataArray = JSONArray()
        packageIds.forEach {
            val dataJson = JSONObject()
            dataJson.put("inform_ship_id", informShipId)
            dataJson.put("package_num", it)
            dataJson.put("address_id", selectAddressId)
            dataArray.put(dataJson)
        }

        jsonObject.put("data", dataArray)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Always asks for rows starting at 0 with a length of 5000; the method offers no way to
     * request a later page.
     */
    override fun getShipOrderList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/shiporder_getlist"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("startpage", 0)
        jsonObject.put("length", 5000)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Dimensions, weight and zip code are passed through as strings without parsing or range
     * checks. The unit comes from calculatePackageUnitType.unit and the warehouse from
     * warehouseType.
     */
    override fun calculatePackagePrice(
        warehouseType: WarehouseType,
        calculatePackageUnitType: CalculatePackageUnitType,
        country: String,
        province: String,
        length: String,
        width: String,
        height: String,
        weight: String,
        zipCode: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Apis/calc_price"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("warehouse_code", warehouseType.warehouseCode)
        jsonObject.put("units", calculatePackageUnitType.unit)
        jsonObject.put("country", country)
        jsonObject.put("province", province)
        jsonObject.put("length", length)
        jsonObject.put("width", width)
        jsonObject.put("height", height)
        jsonObject.put("weight", weight)
        jsonObject.put("zipcode", zipCode)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Carries no member fields; only the locale and the common fields are sent.
     */
    override fun getGuideContent(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/help/getGuideContent"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Confirms receipt for one inform_ship_id, signed with the memberId-extended hash.
     */
    override fun receiveConfirm(
        informShipId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/receive_confirm"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("inform_ship_id", informShipId)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * rating is put as a JSON number and content as a string; no range check is applied here.
     */
    override fun sendRating(
        informShipId: String,
        rating: Int,
        content: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/rating"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("inform_ship_id", informShipId)
        jsonObject.put("rating", rating)
        jsonObject.put("content", content)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Routed through doCallApiV2. The caller's page is converted to a string, and count "10",
     * order "desc" and dt "now" are fixed. The hash includes memberId.
     */
    override fun getMessage(
        messageOperandType: MessageOperandType,
        messagePage: Int,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "api/memberV2/getMessageList"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("operand", messageOperandType.operand)
        jsonObject.put("page", messagePage.toString())
        jsonObject.put("count", "10")
        jsonObject.put("order", "desc")
        jsonObject.put("dt", "now")
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApiV2(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The single time stamp fills both msg_datetime and current_time. The stored memberName is
     * sent as message_createuser, so changing the name in preferences changes the author field of
     * later messages.
     */
    override fun sendMessage(
        messageType: MessageType, message: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "api/memberV2/leaveMessage"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("type", messageType.type)
        jsonObject.put("msg", message)
        jsonObject.put(
            "message_createuser", dalveriaSharedPreferencesRepository.memberName
        )
        jsonObject.put("msg_datetime", currentTime)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApiV2(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Unlike the neighbouring v4 Transfer calls, this hash leaves memberId out, even though
     * member_id is in the body.
     */
    override fun getPriceOrderDetail(
        informShipId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/get_price_order_detail"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("inform_ship_id", informShipId)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Requests banners for the fixed page value shown, with device "app" instead of DEVICE.
     * current_time is put twice with the same value, so the body holds one entry.
     */
    override fun getBannerList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/Banner/getBannerList"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("page", "/welcome/index")
        jsonObject.put("current_time", currentTime)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", "app")
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Takes memberId from its parameter rather than from preferences, so it still works if the
     * stored id was cleared first. tsb_token and the push token are still read from preferences.
     */
    override fun logout(memberId: String, onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/logout"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("token", dalveriaSharedPreferencesRepository.pushToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the provider name, uid, access token, device IP and stored push token. The hash covers
     * only the time stamp and SECRET_KEY.
     */
    override fun loginThirdParty(
        website: String,
        accessToken: String,
        uid: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Apis/login_third_party"

        val currentTime = UtilityTools.getCurrentUTC()
        val ip = UtilityTools.getIpAddress(true)

        val jsonObject = JSONObject()
        jsonObject.put("website", website)
        jsonObject.put("ip", ip)
        jsonObject.put("uid", uid)
        jsonObject.put("access_token", accessToken)
        jsonObject.put("token", dalveriaSharedPreferencesRepository.pushToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", "android")
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the new name with the stored member_id and tsb_token.
     */
    override fun updateMemberName(
        name: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/member/update_member_name"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("name", name)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Carries no member fields; only the locale and the common fields are sent.
     */
    override fun getRatingList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/get_rating_list"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * This no-argument overload goes through the apiHost route and sends the device IP. The
     * informId overload further down uses the V2 route and puts the ids in the path.
     */
    override fun getCouponList(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/get_coupon_list"

        val currentTime = UtilityTools.getCurrentUTC()
        val ip = UtilityTools.getIpAddress(true)

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("ip", ip)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * This body has no device, site_key, current_time or verification_code, and it uses camelCase
     * keys. When the stored memberId is empty, the member and name fields are skipped and only
     * localeCode is sent.
     */
    override fun getWarehouseAddressList(
        englishName: String, japanName: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "warehouse/address_list"

        val jsonObject = JSONObject()
        if (dalveriaSharedPreferencesRepository.memberId.isNotEmpty()) {
            jsonObject.put("memberId", dalveriaSharedPreferencesRepository.memberId)
            jsonObject.put("enName", englishName)
            jsonObject.put("japName", japanName)
        }
        jsonObject.put("localeCode", dalveriaSharedPreferencesRepository.appLocale)
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Copies the coupon ids into a JSONArray in their array order; an empty array sends []. amount
     * and redeem are passed through as strings.
     */
    override fun checkAmount(
        amount: String,
        couponIds: Array<String>,
        redeem: String,
        wmsInformShipId: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/payment/check_amount"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("amount", amount)
        val couponJson = JSONArray()
        couponIds.forEach {
            couponJson.put(it)
        }
        jsonObject.put("coupon_id", couponJson)
        jsonObject.put("redeem", redeem)
        jsonObject.put("inform_ship_id", wmsInformShipId)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The payment token becomes data.source. member_id sits inside the data object while tsb_token
     * sits at the top level, and currency "USD" and the bank value are fixed literals.
     */
    override fun paymentProcess(
        token: String,
        amount: String,
        wmsInformShipId: String,
        couponIds: Array<String>,
        onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/payment/process"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        val dataObject = JSONObject()
        dataObject.put("source", token)
        dataObject.put("amount", amount)
        dataObject.put("inform_ship_id", wmsInformShipId)
        val couponJson = JSONArray()
        couponIds.forEach {
            couponJson.put(it)
        }
        dataObject.put("coupon_id", couponJson)
        dataObject.put("currency", "USD")
        dataObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)

        jsonObject.put("data", dataObject)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("bank", "stripe")
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    override fun getCountryAreaTreeByCode(
        countryIds: ArrayList<String>, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Country/getCountryAreaTreeByCode"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        // Wraps building the body so that a failing put is logged instead of thrown.
        try {
            val countryIdsArray = JSONArray()
            countryIds.forEach {
                countryIdsArray.put(it)
            }
            jsonObject.put("country_id", countryIdsArray)
            jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
            jsonObject.put("device", DEVICE)
            jsonObject.put("site_key", SITE_KEY)
            jsonObject.put("current_time", currentTime)
            jsonObject.put(
                "verification_code",
                UtilityTools.md5(currentTime + SECRET_KEY)
            )
        } catch (e: Exception) {
            // After logging, execution continues. The body keeps whatever fields were put before
            // the failure and is still sent below.
            Timber.e(e)
        }

        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Fetches orders of the state given by orderType.state, with page 0 and limit 50000 fixed in
     * the body.
     */
    override fun getMemberSiteOrderList(
        orderType: OrderType, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/get_msite_ship_order_list"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("type", orderType.state)
        jsonObject.put("page", 0)
        jsonObject.put("limit", 50000)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    @Throws(JSONException::class)
    override fun updateBoxInfo(
        packageArray: JSONArray, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/update_box_info"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("packages", packageArray)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the caller's dataArray under "data" without changes, signed with the memberId-extended
     * hash.
     */
    override fun updateBoxCustomPriceV4(
        dataArray: JSONArray, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/update_box_custom_price"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("data", dataArray)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Looks up one tracking number, sent as tracking_num, with the member fields and the
     * memberId-extended hash.
     */
    override fun getPackageTracking(
        trackingNumber: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/get_package_tracking"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("tracking_num", trackingNumber)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Records an unboxing link for one shipment, identified by inform_ship_id.
     */
    override fun insertUnboxingRecord(
        informShipId: String, unboxingLink: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/unboxing/insert_unboxing_record"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("inform_ship_id", informShipId)
        jsonObject.put("unboxing_link", unboxingLink)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Carries no message ids, only the member fields, so the whole request is scoped by member_id
     * and tsb_token.
     */
    override fun readAllMessage(onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/member/read_all_msg"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Sends the caller's token under "token", whereas createMember, login and logout send the
     * stored pushToken under that same key. A token can therefore be registered here before it is
     * saved to preferences.
     */
    override fun updateAppToken(token: String, onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v1/Member/update_apptoken"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("token", token)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Wraps the single orderId in a one-element array under "id" with type "order_id". It shares
     * its endpoint with getMultiShipOrderDetail, which also adds a step field.
     */
    override fun getShipOrderDetail(orderId: String, onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v4/Transfer/get_ship_order_detail"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        val array = JSONArray()
        array.put(orderId)
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("id", array)
        jsonObject.put("type", "order_id")
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }


    /**
     * Sends every id in list order and adds step "ship_inform", which the single-id variant omits.
     * An empty list sends an empty id array.
     */
    override fun getMultiShipOrderDetail(orderIds: MutableList<String>, onCallServerListener: () -> OnCallServerListener) {
        val postUrl = "v4/Transfer/get_ship_order_detail"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        val array = JSONArray()
        orderIds.forEach {
            array.put(it)
        }
        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("step", "ship_inform")
        jsonObject.put("id", array)
        jsonObject.put("type", "order_id")
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * The single informShipId is wrapped in a one-element array, since inform_ship_id is sent as
     * an array here.
     */
    override fun getShipOrderDetailByInformShipStruct(
        informShipId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v4/Transfer/get_ship_order_detail_by_inform_ship_struct"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()

        val array = JSONArray()
        array.put(informShipId)

        jsonObject.put("member_id", dalveriaSharedPreferencesRepository.memberId)
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("inform_ship_id", array)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY + dalveriaSharedPreferencesRepository.memberId)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * page "1" and limit "1000" are sent as strings. Numbering here starts at 1, whereas
     * getMemberSiteOrderList sends page 0.
     */
    override fun getArticlesList(
        articleType: ArticleType, onCallServerListener: () -> OnCallServerListener
    ) {
        val postUrl = "v1/Articles/get_list"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("type", articleType.type)
        jsonObject.put("page", "1")
        jsonObject.put("limit", "1000")
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApi(
            postUrl, paras, onCallServerListener
        )
    }

    override fun getCouponList(
        informId: String, onCallServerListener: () -> OnCallServerListener
    ) {
        // memberId and informId become path segments. With locale "en", memberId "42" and informId
        // "7", the URL ends in "en/api/coupon/getCouponList/42/7". An empty memberId yields
        // "getCouponList//7".
        val postUrl =
            "api/coupon/getCouponList/" + dalveriaSharedPreferencesRepository.memberId + "/" + informId

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApiV2(
            postUrl, paras, onCallServerListener
        )
    }

    override fun showNotice(
        warehouseType: WarehouseType,
        transportType: TransportType,
        countryId: String,
        onCallServerListener: () -> OnCallServerListener
    ) {
        // The three values are inserted into the query string without URL encoding, so they must
        // already be URL-safe. For example, warehouseCode "us01", type "1" and countryId "5" give
        // "?warehouseCode=us01&type=1&countryId=5".
        val postUrl = "api/notice/showNotice" +
                "?warehouseCode=${warehouseType.warehouseCode}" +
                "&type=${transportType.value}" +
                "&countryId=$countryId"

        val currentTime = UtilityTools.getCurrentUTC()

        val jsonObject = JSONObject()
        jsonObject.put("tsb_token", dalveriaSharedPreferencesRepository.TSBToken)
        jsonObject.put("locale", dalveriaSharedPreferencesRepository.appLocale)
        jsonObject.put("device", DEVICE)
        jsonObject.put("site_key", SITE_KEY)
        jsonObject.put("current_time", currentTime)
        jsonObject.put(
            "verification_code",
            UtilityTools.md5(currentTime + SECRET_KEY)
        )
        val paras = jsonObject.toString()

        doCallApiV2(
            postUrl, paras, onCallServerListener
        )
    }

    /**
     * Issues a GET with no body to BuildConfig's publicIpUrl rather than going through callApi. It
     * passes this repository and the url to GetPublicIpAddressListenerFactory as the callback.
     */
    override fun getPublicIpAddress() {
        val url = BuildConfig.EnvironmentType.publicIpUrl

        Timber.d("Http Request => $url")

        httpClient.get(url, GetPublicIpAddressListenerFactory(this, url))
    }
}
