/*
 * Builds the JSON request bodies for the app's server endpoints and posts each one through a
 * single HttpClient. Each public override reads the current member id, tokens and locale from the
 * injected preferences repository when it is called, then adds its own fields. Most bodies are
 * also stamped with site_key, current_time and a verification_code computed by UtilityTools.md5
 * over that same time and SECRET_KEY, sometimes extended with the member id or credentials. Bodies
 * go to doCallApi, which prefixes the stored apiHost, or to doCallApiV2, which prefixes the new
 * API base URL and the locale. Both end in callApi, which logs the request and hands the caller's
 * listener lambda, unevaluated, to a CallApiListener given to httpClient.post.
 */
package com.dalveria.tw.repository.fake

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
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Implements ServerApiRepository by sending HTTP posts. KoinComponent lets the class call inject()
 * without a constructor parameter, so it is built with a plain no-argument constructor.
 */
class FakeServerApiRepositoryImpl : ServerApiRepository, KoinComponent {
    companion object {
        /**
         * Never sent as a field of its own. It is only concatenated into the input of
         * UtilityTools.md5 for verification_code, so changing it changes every verification code
         * this class produces.
         */
        private const val SECRET_KEY = "YOUR_SECRET_KEY"
        /**
         * Sent unchanged as site_key in every body built here except those of getNoticeList,
         * getWarehouseAddressList and getPublicIpAddress.
         */
        private const val SITE_KEY = "YOUR_SITE_KEY"
        /**
         * Sent as device by most methods. getAppConfig, getWarehouseAddressList and
         * getPublicIpAddress send no device field, and getBannerList sends its own literal
         * instead.
         */
        private const val DEVICE = "android"
        /**
         * Shared by getShipOrderDetail and getMultiShipOrderDetail. Both post to this one path and
         * differ only in how many ids they send and in the extra step field.
         */
        private const val URL_GET_SHIP_ORDER_DETAIL = "v4/Transfer/get_ship_order_detail"
    }

    /**
     * Resolved lazily by Koin on first access, so a binding for
     * DalveriaSharedPreferencesRepository must exist before any request method runs. Every method
     * reads member id, tokens and locale from it at call time rather than caching them, so a new
     * login or a changed locale takes effect on the next request built.
     */
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * One client instance is shared by every request this repository sends, including the public
     * IP lookup.
     */
    private val httpClient = HttpClient()

    /**
     * Route for the older endpoints: the stored apiHost is concatenated directly with postUrl and
     * no slash is inserted. The paths passed here have no leading slash, so apiHost has to carry
     * its own trailing separator for the joined URL to be well formed.
     */
    private fun doCallApi(postUrl: String, paras: String, onCallServerListener: () -> OnCallServerListener?) {
        callApi(dalveriaSharedPreferencesRepository.apiHost + postUrl, paras, onCallServerListener)
    }

    /**
     * Route for the newer endpoints: base URL from BuildConfig, then the app locale, a slash, then
     * postUrl. With locale "en" and postUrl "api/bulletin/listAll" the result is the base followed
     * by "en/api/bulletin/listAll". The base URL, like apiHost, must supply its own trailing
     * separator.
     */
    private fun doCallApiV2(postUrl: String, paras: String, onCallServerListener: () -> OnCallServerListener?) {
        callApi(BuildConfig.EnvironmentType.getNewApiUrl() + dalveriaSharedPreferencesRepository.appLocale + "/" + postUrl, paras, onCallServerListener)
    }

    /**
     * Common end point for both URL builders and for getAppConfig. The listener supplier is not
     * invoked here; it travels, together with url and paras, inside a CallApiListener.
     */
    private fun callApi(url: String, paras: String, onCallServerListener: () -> OnCallServerListener?) {
        // Logs the full URL and the whole body at debug level, so anything placed in a body,
        // including the password hashes, appears in debug logs.
        Timber.d("Http Request => $url, $paras")
        httpClient.post(url, paras, CallApiListener(url, paras, onCallServerListener))
    }

    /**
     * Posts to a complete URL taken from BuildConfig rather than through doCallApi, so it does not
     * depend on the apiHost stored in preferences. Its body carries only the time, the site key
     * and the basic verification code, with no locale or device.
     */
    override fun getAppConfig(onCallServerListener: () -> OnCallServerListener?) {
        val url =
            BuildConfig.EnvironmentType.getAppConfigUrl()
        // current_time and the hashed verification_code both come from this single reading.
        // Calling getCurrentUTC twice could give two different values, so every method below reads
        // the time exactly once.
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("current_time", currentUTC)
            put("site_key", SITE_KEY)
            // Basic signature: UtilityTools.md5 of the time string followed directly by
            // SECRET_KEY, with no separator. Most endpoints below repeat this exact form, and some
            // append the member id or credentials.
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        // Calls callApi directly because url is already complete and needs neither apiHost nor a
        // locale segment.
        callApi(url, paras, onCallServerListener)
    }

    /**
     * Registers an account. Two password hashes are sent with crossed names: the local passwd2,
     * built from the lowercased email, goes under the key passwd, and userNameMd5, built from the
     * lowercased user name, goes under passwd2. Keep that crossing in mind when renaming either
     * local.
     */
    override fun createMember(
        email: String,
        password: String,
        name: String,
        englishName: String,
        userName: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        // The password is not logged here. callApi later logs the full body, which holds only the
        // hashed forms of the password.
        Timber.d("email: $email, name: $name, englishName: $englishName, userName: $userName")

        val postUrl = "v1/member/create"
        val regIp = UtilityTools.getIpAddress(true)
        val currentUTC = UtilityTools.getCurrentUTC()
        // lowercase(Locale.ROOT) makes the hash independent of the device language; under Turkish
        // rules, for example, "I" would otherwise become a dotless i. An email typed in mixed case
        // therefore hashes the same as its lowercase form, followed by the password and the fixed
        // suffix.
        val passwd2 = UtilityTools.md5(email.lowercase(Locale.ROOT) + password + "buy4u")
        // Same recipe as the email hash, applied to the lowercased user name. "Ab1" and "ab1"
        // produce the same value.
        val userNameMd5 = UtilityTools.md5(userName.lowercase(Locale.ROOT) + password + "buy4u")
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("token", dalveriaSharedPreferencesRepository.getPushToken())
            put("email", email)
            put("passwd", passwd2)
            put("passwd2", userNameMd5)
            put("name", name)
            put("englishname", englishName)
            put("username", userName)
            put("device", DEVICE)
            put("regip", regIp)
            put("current_time", currentUTC)
            put("site_key", SITE_KEY)
            // Unlike the basic form, this code also covers the email and the email-based hash,
            // concatenated in that order after the secret. Both must be exactly the values sent in
            // email and passwd, so any change to how passwd2 is built has to be made before this
            // line.
            put("verification_code", UtilityTools.md5("$currentUTC$SECRET_KEY$email$passwd2"))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the password as two hashes joined by a comma: one over member exactly as typed, one
     * over its lowercased form. Member "Ab1" gives md5("Ab1" + password + suffix) + "," +
     * md5("ab1" + password + suffix); for an already-lowercase member both halves are identical.
     */
    override fun login(member: String, passWord: String, onCallServerListener: () -> OnCallServerListener?) {
        Timber.d("member: $member")

        val postUrl = "v1/member/login"
        // Read once so that the ip field and the value hashed into verification_code are the same.
        val ip = UtilityTools.getIpAddress(true)
        val currentUTC = UtilityTools.getCurrentUTC()
        val passwd = UtilityTools.md5(member + passWord + "buy4u")
        // The first half keeps member's original case, unlike createMember, which always
        // lowercases before hashing.
        val passwd2 = passwd + "," + UtilityTools.md5(member.lowercase(Locale.ROOT) + passWord + "buy4u")
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("member", member)
            put("passwd", passwd2)
            put("token", dalveriaSharedPreferencesRepository.getPushToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("ip", ip)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            // The hash input is time, secret, member, the comma-joined passwd value and ip,
            // concatenated with no separators. Changing how passwd2 or ip is built changes this
            // code as well.
            put("verification_code", UtilityTools.md5("$currentUTC$SECRET_KEY$member$passwd2$ip"))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Includes no member id or tsb_token, so nothing from a login session is needed to build this
     * request.
     */
    override fun forgetPassword(email: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/password/forget_password"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("email", email)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Goes through doCallApiV2 and carries neither site_key nor verification_code. Its only body
     * field is device, so the locale reaches the server only through the URL path.
     */
    override fun getNoticeList(onCallServerListener: () -> OnCallServerListener?) {
        val jsonObject = JSONObject().apply {
            put("device", DEVICE)
        }
        val paras = jsonObject.toString()
        val postUrl = "api/bulletin/listAll"

        doCallApiV2(postUrl, paras, onCallServerListener)
    }

    /**
     * Requests a fixed window, start 1 and end 10. Both are hard-coded, so callers cannot ask for
     * a different range.
     */
    override fun getTopSales(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Apis/getTopSales"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("start", 1)
            put("end", 10)
            put("current_time", currentUTC)
            put("device", DEVICE)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("site_key", SITE_KEY)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Needs no session: only locale, device and the basic signature are sent.
     */
    override fun getStoreList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/shoppingstore/getlist"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Uses the stored member id and tsb token. Nothing checks whether they are empty, so a
     * logged-out call still sends the request with whatever values preferences hold.
     */
    override fun getMenuBadge(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/MenuBadge/getMenuBadge"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the member id under the key id rather than member_id. getAddressInfoGetList,
     * deleteAddressInfo, verifyEmailLog, verifySmsLog, verifySmsCheck, getShipOrderList and
     * calculatePackagePrice do the same. The key name differs between endpoints and must be kept
     * as it is per method.
     */
    override fun getMemberInfo(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v2/member/get_member_info"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Besides locale and signing, the only input is the warehouse, sent as its warehouseCode.
     */
    override fun getShipVendor(warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/transfer/getShipVendor"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("warehouse_code", warehouseType.warehouseCode)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Same body fields as getShipVendor, in a different order. Only the path differs.
     */
    override fun getSpServiceList(warehouseType: WarehouseType, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/transfer/getSpserviceList"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("warehouse_code", warehouseType.warehouseCode)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Creates one package. Its fields go into an inner object that is wrapped in a one-element
     * package array, while member id, token and warehouse_code sit at the top level.
     * updateShipOrderV4 instead sends package as a single object and no warehouse_code.
     */
    override fun createShipOrderV4(
        warehouseType: WarehouseType,
        ship_vendor_id: String,
        ship_num: String,
        rakuten_unchecked_num: String,
        order_type: JSONArray,
        items: JSONArray,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val url = "v4/Transfer/create_ship_order"
        // Starts as the raw argument and is replaced only when the length check below passes.
        var rakuten_unchecked_num_tmp = rakuten_unchecked_num
        // Split into 6 + 8 + rest characters, joined by dashes
        if (rakuten_unchecked_num.length >= 14) {
            // Example: the 17-character value "12345678901234567" becomes "123456-78901234-567".
            // Exactly 14 characters gives an empty third part and a trailing dash,
            // "123456-78901234-". Values shorter than 14 are sent unchanged.
            val str1 = rakuten_unchecked_num.substring(0, 6)
            val str2 = rakuten_unchecked_num.substring(6, 14)
            val str3 = rakuten_unchecked_num.substring(14, rakuten_unchecked_num.length)
            rakuten_unchecked_num_tmp = "$str1-$str2-$str3"
        }
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject2 = JSONObject().apply {
            put("ship_vendor_id", ship_vendor_id)
            put("ship_num", ship_num)
            put("order_type", order_type)

            // Tested on the original argument. An empty value leaves the field out entirely, while
            // any non-empty value is sent in its formatted form.
            if (rakuten_unchecked_num.isNotEmpty()) {
                put("rakuten_unchecked_num", rakuten_unchecked_num_tmp)
            }

            put("items", items)
        }
        // package is sent as an array even though this method always puts exactly one object in
        // it.
        val jsonArray = JSONArray().apply {
            put(jsonObject2)
        }
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("warehouse_code", warehouseType.warehouseCode)
            put("package", jsonArray)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * Submits identity data and both ID images inline in one body. The member key here is
     * memberid, not id or member_id.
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
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v1/member/verify_submit"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("memberid", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("name", name)
            put("englishname", englishName)
            put("careerid", careerId)
            put("sex", sex)
            put("birthday", birthday)
            put("phone", phone)
            put("country_code", countryCode)
            put("province_code", provinceCode)
            put("addressid", addressId)
            put("zipcode", zipCode)
            put("city_id", cityId)
            put("area_id", areaId)
            put("address", address)

            // The data-URI prefix is added here, so callers must pass the bare base64 text; a
            // value that already starts with the prefix would carry it twice. Both images make the
            // logged body in callApi as large as the images themselves.
            put("id_img_back", "data:image/jpeg;base64,$idImageBack")
            put("id_img_front", "data:image/jpeg;base64,$idImageFront")
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the locale under lang rather than locale, as getAllChildrenList does too.
     */
    override fun getCountryList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Apis/get_country_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("lang", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Same body as getCountryList; only the path differs.
     */
    override fun getAllChildrenList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Apis/get_all_children_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("lang", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Deletes by a single id, with type fixed to ship_order_id. Compare getShipOrderDetail, which
     * sends type order_id with an array of ids.
     */
    override fun deleteShipOrderV4(id: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v4/Transfer/delete_ship_order"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("id", id)
            put("type", "ship_order_id")
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Needs no session: locale, device and the basic signature only.
     */
    override fun getCareerList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/getCareerList"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Differs from createShipOrderV4 in four ways. package is a single object rather than an
     * array, ship_order_id identifies the order, no warehouse_code is sent, and
     * rakuten_unchecked_num is always included, even when it is empty.
     */
    override fun updateShipOrderV4(
        ship_order_id: String,
        ship_vendor_id: String,
        ship_num: String,
        rakuten_unchecked_num: String,
        order_type: JSONArray,
        items: JSONArray,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val url = "v4/Transfer/update_ship_order"
        var rakuten_unchecked_num_tmp = rakuten_unchecked_num
        // Split into 6 + 8 + rest characters, joined by dashes
        if (rakuten_unchecked_num.length >= 14 && !rakuten_unchecked_num.contains('-')) {
            // The contains('-') check leaves a value that already has dashes untouched. An
            // undashed 15-character value "123456789012345" becomes "123456-78901234-5".
            val str1 = rakuten_unchecked_num.substring(0, 6)
            val str2 = rakuten_unchecked_num.substring(6, 14)
            val str3 = rakuten_unchecked_num.substring(14, rakuten_unchecked_num.length)
            rakuten_unchecked_num_tmp = "$str1-$str2-$str3"
        }
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject2 = JSONObject().apply {
            put("ship_order_id", ship_order_id)
            put("ship_vendor_id", ship_vendor_id)
            put("ship_num", ship_num)
            put("order_type", order_type)
            put("rakuten_unchecked_num", rakuten_unchecked_num_tmp)
            put("items", items)
        }

        val jsonObject = JSONObject().apply {
            put("package", jsonObject2)
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * isIncludeTax chooses the ship method. true sends warehouse_code us01 with ship_method
     * include_tax; false sends only ship_method direct and no warehouse_code. No other warehouse
     * can be chosen through this method.
     */
    override fun getAddressInfoGetList(isIncludeTax: Boolean, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/address_info_getlist"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            if (isIncludeTax) {
                put("warehouse_code", "us01")
                put("ship_method", "include_tax")
            }
            else {
                put("ship_method", "direct")
            }

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Announces the ship method for several orders at once. ship_order_ids is embedded as the
     * caller's JSONArray, and the transport type goes out as its value under ship_type.
     */
    override fun informShip(
        ship_order_ids: JSONArray,
        enable_strengthen: String,
        ship_country: String,
        transportType: TransportType,
        inform_ship_memo: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/Transfer/inform_ship_method"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("ship_order_ids", ship_order_ids)
            put("enable_strengthen", enable_strengthen)
            put("ship_country", ship_country)
            put("ship_type", transportType.value)
            put("inform_ship_memo", inform_ship_memo)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            // Second signing form: the stored member id is appended after SECRET_KEY. It covers
            // the same member id that is sent as member_id, and both are read from preferences
            // within this one build.
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Cancels by a single inform_ship_id and signs with the member-id form.
     */
    override fun cancelInformShipV4(
        informShipId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/Transfer/cancel_inform_ship_method"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("inform_ship_id", informShipId)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends no tsb_token, unlike updateAddressInfo. Only the member id under id and the address id
     * identify the record.
     */
    override fun deleteAddressInfo(
        addressId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v1/member/address_info_delete"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("addressid", addressId)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Uses memberid as the member key and sends the tsb token. The parameter provinceC goes out as
     * province_code, and the English fields as eng_address and eng_name.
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
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v1/member/address_info"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("memberid", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("addressid", addressId)
            put("name", name)
            put("country_name", countryName)
            put("country_code", countryCode)
            put("province_code", provinceC)
            put("eng_address", englishAddress)
            put("eng_name", englishName)
            put("city_id", cityId)
            put("area_id", areaId)
            put("zipcode", zipCode)
            put("address", address)
            put("phone", phone)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the email to verify with the member id under id and the tsb token, signed in the basic
     * form.
     */
    override fun verifyEmailLog(email: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Verify/verify_email_log"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("email", email)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends no tsb_token. countryId and provinceId travel as country_id and province_id next to
     * the mobile number and its code.
     */
    override fun verifySmsLog(
        mobile: String,
        mobileCode: String,
        countryId: String,
        provinceId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v1/Verify/verify_sms_log"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("mobile", mobile)
            put("mobile_code", mobileCode)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("country_id", countryId)
            put("province_id", provinceId)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Submits authCode for the mobile number. Like verifySmsLog it carries the member id under id
     * but no tsb_token.
     */
    override fun verifySmsCheck(mobile: String, authCode: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Verify/verify_sms_check"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("mobile", mobile)
            put("auth_code", authCode)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Builds one data entry per package id, each repeating informShipId and selectAddressId. Ids
     * ["P1", "P2"] give two objects that differ only in package_num, and an empty list sends data
     * as an empty array.
     */
    override fun getShipmentFeeByWeight(
        informShipId: String,
        selectAddressId: String,
        packageIds: List<String>,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/Transfer/get_shipment_fee_by_weight"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject()
        val jsonArray = JSONArray().apply {
            packageIds.forEach {
                val jsonObject2 = JSONObject().apply {
                    put("inform_ship_id", informShipId)
                    put("package_num", it)
                    put("address_id", selectAddressId)
                }
                put(jsonObject2)
            }
        }
        jsonObject.apply {
            put("data", jsonArray)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Both paging values are fixed constants, so every call asks for the same window and the
     * caller cannot request a later page.
     */
    override fun getShipOrderList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/shiporder_getlist"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("startpage", 0)    //	從第幾筆資料開始撈
            put("length", 5000)    //	總共撈幾筆資料

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * All measurements are passed through as strings without any checking here. The unit system
     * goes as calculatePackageUnitType.unit and the warehouse as its code. No tsb_token is sent,
     * only the member id under id.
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
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v1/Apis/calc_price"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("id", dalveriaSharedPreferencesRepository.getMemberId())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("warehouse_code", warehouseType.warehouseCode)
            put("units", calculatePackageUnitType.unit)
            put("country", country)
            put("province", province)
            put("length", length)
            put("width", width)
            put("height", height)
            put("weight", weight)
            put("zipcode", zipCode)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Needs no session: locale, device and the basic signature only.
     */
    override fun getGuideContent(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/help/getGuideContent"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the inform ship id alone and signs with the member-id form.
     */
    override fun receiveConfirm(informShipId: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v4/Transfer/receive_confirm"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("inform_ship_id", informShipId)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * rating is put as an Int, so it is serialized as a JSON number, while content stays a string.
     */
    override fun sendRating(informShipId: String, rating: Int, content: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v4/Transfer/rating"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("inform_ship_id", informShipId)
            put("rating", rating)
            put("content", content)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Posted through doCallApiV2, so the locale travels in the URL path rather than the body. page
     * and count are sent as strings; messagePage 2 goes out as "2". count is fixed at "10", order
     * at desc and dt at now, so only the operand type and the page change between calls.
     */
    override fun getMessage(
        messageOperandType: MessageOperandType,
        messagePage: Int,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "api/memberV2/getMessageList"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("operand", messageOperandType.operand)
            put("page", messagePage.toString())
            put("count", "10")
            put("order", "desc")    //	asc or desc
            put("dt", "now")

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApiV2(postUrl, paras, onCallServerListener)
    }

    /**
     * msg_datetime and current_time carry the same reading. The sender name comes from the member
     * name stored in preferences, not from a parameter. No locale is sent.
     */
    override fun sendMessage(messageType: MessageType, message: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/leave_msg"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("type", messageType.type)
            put("msg", message)
            put("message_createuser", dalveriaSharedPreferencesRepository.getMemberName())
            put("msg_datetime", currentUTC)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends member_id and tsb_token but signs with the basic form, without the member id.
     */
    override fun getPriceOrderDetail(informShipId: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v4/Transfer/get_price_order_detail"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("inform_ship_id", informShipId)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * device is the literal app here rather than DEVICE, and page is a fixed path string. No
     * member data is sent, so the request needs no session.
     */
    override fun getBannerList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Banner/getBannerList"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("page", "/welcome/index")
            put("current_time", currentUTC)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", "app")

            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * member_id comes from the parameter, while tsb_token and the push token are still read from
     * preferences. Callers should therefore invoke this before clearing stored session data, or
     * those fields go out with whatever values remain.
     */
    override fun logout(memberId: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/logout"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", memberId)
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("token", dalveriaSharedPreferencesRepository.getPushToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Forwards the third-party website name, uid and access token together with the device IP and
     * push token. Signing uses the basic form, so it does not cover the access token.
     */
    override fun loginThirdParty(website: String, accessToken: String, uid: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Apis/login_third_party"
        val currentUTC = UtilityTools.getCurrentUTC()
        val ip = UtilityTools.getIpAddress(true)
        val jsonObject = JSONObject().apply {
            put("website", website)
            put("ip", ip)
            put("uid", uid)
            put("access_token", accessToken)
            put("token", dalveriaSharedPreferencesRepository.getPushToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Changes the display name for the stored member and signs with the basic form.
     */
    override fun updateMemberName(name: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/update_member_name"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("name", name)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Needs no session: locale, device and the basic signature only.
     */
    override fun getRatingList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/get_rating_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))

        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Also sends the device IP, read once per call. This no-argument overload posts through
     * doCallApi, while the overload taking informId uses doCallApiV2.
     */
    override fun getCouponList(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/get_coupon_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val ip = UtilityTools.getIpAddress(true)
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("ip", ip)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))

        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Posted through doCallApi without site_key, device, current_time or verification_code. The
     * keys here are camelCase, unlike the snake_case used elsewhere.
     */
    override fun getWarehouseAddressList(
        englishName: String,
        japanName: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "warehouse/address_list"
        val jsonObject = JSONObject().apply {
            val memberId = dalveriaSharedPreferencesRepository.getMemberId()
            // Member fields are added only when a member id is stored, so a logged-out call sends
            // just localeCode. englishName and japanName are then ignored.
            if (memberId.isNotEmpty()) {
                put("memberId", memberId)
                put("enName", englishName)
                put("japName", japanName)
            }

            put("localeCode", dalveriaSharedPreferencesRepository.appLocale)
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Coupon ids become a JSON array in their given order; an empty array sends coupon_id as [].
     * amount and redeem are passed through as strings, and the signature is the basic form.
     */
    override fun checkAmount(
        amount: String,
        couponIds: Array<String>,
        redeem: String,
        wmsInformShipId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/payment/check_amount"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("amount", amount)
            val jsonArray = JSONArray().apply {
                couponIds.forEach {
                    put(it)
                }
            }
            put("coupon_id", jsonArray)
            put("redeem", redeem)
            put("inform_ship_id", wmsInformShipId)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Payment fields, including member_id, are nested inside data. tsb_token, bank and the signing
     * fields sit at the top level. currency is fixed to USD and bank to a fixed string, so neither
     * can be chosen by the caller.
     */
    override fun paymentProcess(
        token: String,
        amount: String,
        wmsInformShipId: String,
        couponIds: Array<String>,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/payment/process"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            val jsonObject2 = JSONObject().apply {
                // source carries the token argument unchanged.
                put("source", token)
                put("amount", amount)
                put("inform_ship_id", wmsInformShipId)
                val jsonArray = JSONArray().apply {
                    couponIds.forEach {
                        put(it)
                    }
                }
                put("coupon_id", jsonArray)
                put("currency", "USD")
                put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            }
            put("data", jsonObject2)

            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("bank", "stripe")

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends the country ids as an array with locale and basic signing.
     */
    override fun getCountryAreaTreeByCode(countryIds: ArrayList<String>, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Country/getCountryAreaTreeByCode"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject()
        // Any exception thrown while the body is built is caught and logged, and the request is
        // still posted with whatever jsonObject holds at that point. That is an empty object if
        // the array failed, or a partial one if a later put threw.
        try {
            val jsonArray = JSONArray().apply {
                countryIds.forEach {
                    put(it)
                }
            }
            jsonObject.apply {
                put("country_id", jsonArray)
                put("locale", dalveriaSharedPreferencesRepository.appLocale)

                put("device", DEVICE)
                put("site_key", SITE_KEY)
                put("current_time", currentUTC)
                put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
            }
        }
        catch (e: Exception) {
            Timber.e(e)
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Sends orderType.state as type with page 0 and a fixed limit of 50000, so every call asks for
     * the same window. It signs with the member-id form.
     */
    override fun getMemberSiteOrderList(orderType: OrderType, onCallServerListener: () -> OnCallServerListener?) {
        val url = "v4/Transfer/get_msite_ship_order_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("type", orderType.state)

            put("page", 0)
            put("limit", 50000)

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    @Throws(JSONException::class)
    override fun updateBoxInfo(packageArray: JSONArray, onCallServerListener: () -> OnCallServerListener?) {
        val url = "v4/Transfer/update_box_info"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            // packageArray is embedded as given, without copying or checking its entries.
            put("packages", packageArray)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * dataArray is embedded as given under data, with member-id signing.
     */
    override fun updateBoxCustomPriceV4(dataArray: JSONArray, onCallServerListener: () -> OnCallServerListener?) {
        val url = "v4/Transfer/update_box_custom_price"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("data", dataArray)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * Looks up one tracking number and signs with the member-id form.
     */
    override fun getPackageTracking(trackingNumber: String, onCallServerListener: () -> OnCallServerListener?) {
        val url = "v4/Transfer/get_package_tracking"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("tracking_num", trackingNumber)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * Records the inform ship id with the unboxing link as given, signed with the member-id form.
     */
    override fun insertUnboxingRecord(informShipId: String, unboxingLink: String, onCallServerListener: () -> OnCallServerListener?) {
        val url = "v4/unboxing/insert_unboxing_record"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("inform_ship_id", informShipId)
            put("unboxing_link", unboxingLink)

            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())

            put("locale", dalveriaSharedPreferencesRepository.appLocale)

            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(url, paras, onCallServerListener)
    }

    /**
     * Takes no parameters and acts on the stored member, signed with the member-id form.
     */
    override fun readAllMessage(onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/member/read_all_msg"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * The push token comes from the caller here, whereas login, createMember and logout read it
     * from preferences. Signing is the basic form.
     */
    override fun updateAppToken(token: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Member/update_apptoken"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("token", token)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Wraps the single order id in a one-element array, so the shared path receives the same shape
     * as in getMultiShipOrderDetail.
     */
    override fun getShipOrderDetail(orderId: String, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = URL_GET_SHIP_ORDER_DETAIL
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            val jsonArray = JSONArray().apply {
                put(orderId)
            }
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("id", jsonArray)
            put("type", "order_id")
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * Adds step ship_inform, which the single-id variant does not send. An empty list sends id as
     * an empty array.
     */
    override fun getMultiShipOrderDetail(orderIds: List<String>, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = URL_GET_SHIP_ORDER_DETAIL
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            val jsonArray = JSONArray().apply {
                orderIds.forEach {
                    put(it)
                }
            }
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("step", "ship_inform")
            put("id", jsonArray)
            put("type", "order_id")
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * inform_ship_id is sent as a one-element array here, while the other methods send it as a
     * plain string.
     */
    override fun getShipOrderDetailByInformShipStruct(
        informShipId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        val postUrl = "v4/Transfer/get_ship_order_detail_by_inform_ship_struct"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            val jsonArray = JSONArray().apply {
                put(informShipId)
            }
            put("member_id", dalveriaSharedPreferencesRepository.getMemberId())
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("inform_ship_id", jsonArray)
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + dalveriaSharedPreferencesRepository.getMemberId()))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    /**
     * page and limit are strings here, page fixed at "1" and limit at "1000", so larger lists
     * cannot be paged through this method.
     */
    override fun getArticlesList(articleType: ArticleType, onCallServerListener: () -> OnCallServerListener?) {
        val postUrl = "v1/Articles/get_list"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("type", articleType.type)
            put("page", "1")
            put("limit", "1000")
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApi(postUrl, paras, onCallServerListener)
    }

    override fun getCouponList(informId: String, onCallServerListener: () -> OnCallServerListener?) {
        // The member id and informId are placed in the V2 URL path, and the body holds no
        // member_id. Member 42 and inform 7 give "api/coupon/getCouponList/42/7" after the locale
        // segment.
        val postUrl = "api/coupon/getCouponList/${dalveriaSharedPreferencesRepository.getMemberId()}/$informId"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApiV2(postUrl, paras, onCallServerListener)
    }

    override fun showNotice(
        warehouseType: WarehouseType,
        transportType: TransportType,
        countryId: String,
        onCallServerListener: () -> OnCallServerListener?
    ) {
        // Query parameters are interpolated into the path as they are, with no encoding in this
        // method, and the request still goes out as a POST with the JSON body. The locale is
        // placed before this path by doCallApiV2, so the query string ends the final URL.
        val postUrl = "api/notice/showNotice?warehouseCode=${warehouseType.warehouseCode}&type=${transportType.value}&countryId=$countryId"
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonObject = JSONObject().apply {
            put("tsb_token", dalveriaSharedPreferencesRepository.getTSBToken())
            put("locale", dalveriaSharedPreferencesRepository.appLocale)
            put("device", DEVICE)
            put("site_key", SITE_KEY)
            put("current_time", currentUTC)
            put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        val paras = jsonObject.toString()

        doCallApiV2(postUrl, paras, onCallServerListener)
    }

    /**
     * Bypasses callApi and both API hosts. It posts an empty JSON object to a public IP lookup
     * service with a PublicIpAddressListener and takes no listener from the caller.
     */
    override fun getPublicIpAddress() {
        val url = "https://api64.ipify.org?format=json"
        val jsonObject = JSONObject()
        val paras = jsonObject.toString()

        // Repeats callApi's debug logging, since that helper is not used for this request.
        Timber.d("Http Request => $url, $paras")
        httpClient.post(url, paras, PublicIpAddressListener(url, paras))
    }
}
