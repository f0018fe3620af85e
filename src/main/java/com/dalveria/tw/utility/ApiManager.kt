/*
 * Builds the JSON request body for each backend endpoint the app calls and posts it, reporting the
 * outcome to the caller's OnHttpRequestStateListener. A typical method reads member id, tsb_token
 * and locale from DalveriaSharedPreferences at call time, adds device, site_key, a fresh UTC
 * timestamp and an MD5 verification_code, serializes the object and hands the string to doCallApi.
 * doCallApi prefixes the stored API host, doCallApiV2 prefixes the newer API base plus the locale,
 * and both end in callApi, which logs the URL and calls Http.post with a CallApiLambda. The object
 * holds only constants, so request methods can be called in any order.
 */
package com.dalveria.tw.utility

import com.dalveria.tw.BuildConfig
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences
import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.enumeration.CalculatePackageUnitType
import com.dalveria.tw.enumeration.MessageOperandType
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnHttpRequestStateListener
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Api管理員
 */
object ApiManager {

    /**
     * Sent in the clear as site_key in most bodies, identifying the caller alongside the hashed
     * verification_code.
     */
    private const val SITE_KEY = "YOUR_SITE_KEY"
    /**
     * Never placed in a body as a field; it only reaches the server mixed into the MD5 input of
     * verification_code, so both sides must hold the same value for a code to match.
     */
    private const val SECRET_KEY = "YOUR_SECRET_KEY"
    /**
     * Value of the device field in almost every body; getBannerList sends the literal "app"
     * instead of this constant.
     */
    private const val DEVICE = "android"
    /**
     * Shared by both getShipOrderDetail overloads so the single-id and the list variant always
     * post to the same endpoint path.
     */
    private const val URL_GET_SHIP_ORDER_DETAIL = "v4/Transfer/get_ship_order_detail"


    /**
     * 呼叫api
     *
     * @param postUrl  網址
     * @param paras    參數
     * @param listener 監聽事件
     */
    private fun doCallApi(postUrl: String, paras: String, listener: OnHttpRequestStateListener) {
        // The relative path is glued directly onto the host read from preferences at call time,
        // with no separator added, so the stored host has to end where the path can follow; for
        // "v1/member/login" the URL is exactly host + "v1/member/login". A host change in
        // preferences takes effect on the next call.
        callApi(DalveriaSharedPreferences.getApiHost() + postUrl, paras, listener)
    }

    /**
     * 呼叫api
     *
     * @param postUrl  網址
     * @param paras    參數
     * @param listener 監聽事件
     */
    private fun doCallApiV2(postUrl: String, paras: String, listener: OnHttpRequestStateListener) {
        // The locale becomes a path segment between the newer API base and the endpoint: with
        // locale "en" and postUrl "api/bulletin/listAll" the URL is the base followed by
        // "en/api/bulletin/listAll". The base comes from BuildConfig.EnvironmentType rather than
        // the stored host, while the locale follows the current app setting.
        callApi(BuildConfig.EnvironmentType.getNewApiUrl() + DalveriaSharedPreferences.getAppLocale() + "/" + postUrl, paras, listener)
    }

    /**
     * 呼叫Api
     *
     * @param url      網址
     * @param paras    參數
     * @param listener 監聽事件
     */
    private fun callApi(url: String, paras: String, listener: OnHttpRequestStateListener) {
        // Only the URL is logged; the body, which can hold password hashes and tokens, is not
        // written out here.
        Timber.d("Http Request => $url")
        // The listener is never invoked directly by this object; it reaches Http.post wrapped in a
        // CallApiLambda together with the url and body, and that wrapper is what the HTTP layer
        // calls back.
        Http.post(url, paras, CallApiLambda(url, paras, listener))
    }

    /**
     * 取得AppConfig
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getAppConfig(onHttpRequestStateListener: OnHttpRequestStateListener) {

        // Takes a complete URL from BuildConfig and calls callApi directly, so this request does
        // not depend on the API host stored in preferences.
        val url = BuildConfig.EnvironmentType.getAppConfigUrl()
        val currentUTC = UtilityTools.getCurrentUTC()
        val jsonParas = JSONObject()
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("site_key", SITE_KEY)
        // The code is the MD5 of the timestamp immediately followed by SECRET_KEY with no
        // separator; for timestamp T the input is T + SECRET_KEY. The timestamp is read once into
        // currentUTC and reused so the current_time field and the hashed value are identical.
        jsonParas.put("verification_code", UtilityTools.md5("$currentUTC$SECRET_KEY"))
        val paras = jsonParas.toString()

        callApi(url, paras, onHttpRequestStateListener)
    }

    /**
     * 註冊會員
     *
     * @param email                      電子郵件
     * @param password                   密碼
     * @param name                       名字
     * @param englishName                英文名字
     * @param userName                   用戶名
     * @param onHttpRequestStateListener 監聽事件
     */
    fun createMember(email: String, password: String, name: String, englishName: String, userName: String, onHttpRequestStateListener: OnHttpRequestStateListener) {
        // Logs the identifying fields but leaves the password out.
        Timber.d("email: $email, name: $name, englishName: $englishName, userName: $userName")

        val ip = UtilityTools.getIPAddress(true)
        val currentUTC = UtilityTools.getCurrentUTC()
        // The email is lowercased with Locale.ROOT before hashing, so the same address in any
        // letter case yields one hash regardless of the device language (Locale.ROOT avoids
        // language-specific rules such as the Turkish dotless i). The input is email + password +
        // salt concatenated with no separators.
        val md5 = UtilityTools.md5(email.lowercase(Locale.ROOT) + password + "YOUR_PASSWORD_SALT")
        // A second hash built the same way but from the lowercased username goes out as passwd2
        // next to the email-based passwd.
        val usernameMD5 = UtilityTools.md5(userName.lowercase(Locale.ROOT) + password + "YOUR_PASSWORD_SALT")

        val jsonParas = JSONObject()
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("token", DalveriaSharedPreferences.getPushToken())
        jsonParas.put("email", email)
        jsonParas.put("passwd", md5)
        jsonParas.put("passwd2", usernameMD5)
        jsonParas.put("name", name)
        jsonParas.put("englishname", englishName)
        jsonParas.put("username", userName)
        jsonParas.put("device", DEVICE)
        jsonParas.put("regip", ip)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("site_key", SITE_KEY)
        // Unlike most requests, this code also covers the email and the password hash: the input
        // is time + SECRET_KEY + email + md5. The email here is the raw argument, not the
        // lowercased form used inside md5, so "A@x" and "a@x" give the same passwd but different
        // verification codes.
        jsonParas.put("verification_code", UtilityTools.md5("$currentUTC$SECRET_KEY$email$md5"))
        val paras = jsonParas.toString()

        doCallApi("v1/member/create", paras, onHttpRequestStateListener)
    }

    /**
     * 取得通知清單
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getNoticeList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        // The body carries only device; it has no timestamp, site_key or verification_code, unlike
        // the host-based requests.
        val jsonParas = JSONObject()
        jsonParas.put("device", DEVICE)
        val paras = jsonParas.toString()

        // Routed through doCallApiV2, so the locale travels in the URL path rather than as a body
        // field.
        doCallApiV2("api/bulletin/listAll", paras, onHttpRequestStateListener)
    }

    /**
     * 登入
     *
     * @param member                     用戶
     * @param passWord                   密碼
     * @param onHttpRequestStateListener 監聽事件
     */
    fun login(member: String, passWord: String, onHttpRequestStateListener: OnHttpRequestStateListener) {
        // Logs only the member identifier, never the password.
        Timber.d("member: $member")

        val ip = UtilityTools.getIPAddress(true)
        val currentUTC = UtilityTools.getCurrentUTC()
        // The first hash keeps member exactly as typed while the second lowercases it; for member
        // "Amy" the inputs are "Amy" and "amy", each followed by the password and salt, and the
        // two hashes are equal only when member is already all lowercase.
        val passwordMd5 = UtilityTools.md5(member + passWord + "YOUR_PASSWORD_SALT")
        val usernameMD5 = UtilityTools.md5(member.lowercase(Locale.ROOT) + passWord + "YOUR_PASSWORD_SALT")
        // Both hashes are joined with a single comma into one passwd string, "<hash1>,<hash2>",
        // and that joined string is what the verification code covers.
        val passwd = passwordMd5 + "," + usernameMD5

        val jsonParas = JSONObject()
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("member", member)
        jsonParas.put("passwd", passwd)
        jsonParas.put("token", DalveriaSharedPreferences.getPushToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("ip", ip)
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        // The code covers time, SECRET_KEY, member, the comma-joined passwd and ip concatenated in
        // that order; reusing the ip read once above keeps the ip field and the hashed ip the
        // same.
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + member + passwd + ip))
        val paras = jsonParas.toString()

        doCallApi("v1/member/login", paras, onHttpRequestStateListener)
    }

    /**
     * 取得熱銷排行
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getTopSales(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // A fixed window of entries 1 through 10 sent as JSON numbers; callers cannot change the
        // range.
        jsonParas.put("start", 1)
        jsonParas.put("end", 10)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("device", DEVICE)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Apis/getTopSales", paras, onHttpRequestStateListener)
    }

    /**
     * 忘記密碼
     *
     * @param email                      電子郵件
     * @param onHttpRequestStateListener 監聽事件
     */
    fun forgetPassword(email: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Only the email identifies the account: no member id or tsb_token is sent, and the
        // verification code covers just time and SECRET_KEY.
        jsonParas.put("email", email)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/password/forget_password", paras, onHttpRequestStateListener)
    }

    /**
     * 取得商店列表
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getStoreList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Needs no logged-in member: the body carries only locale, device and the signing fields.
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/shoppingstore/getlist", paras, onHttpRequestStateListener)
    }

    /**
     * 取得主選單小紅標
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getMenuBadge(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // member_id and tsb_token are read from preferences at call time, so the request is made
        // for whichever member is stored at that moment.
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/MenuBadge/getMenuBadge", paras, onHttpRequestStateListener)
    }

    /**
     * 取得會員資訊
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getMemberInfo(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The member id goes under the key id here, while other member requests use member_id or
        // memberid; each endpoint is sent the key shown in its own body.
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v2/member/get_member_info", paras, onHttpRequestStateListener)
    }

    /**
     * 取得運送商
     *
     * @param warehouseType              倉庫類型
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipVendor(warehouseType: WarehouseType, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        // The warehouse is sent as its warehouseCode, so the vendor list requested varies with the
        // WarehouseType argument.
        jsonParas.put("warehouse_code", warehouseType.warehouseCode)
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/transfer/getShipVendor", paras, onHttpRequestStateListener)
    }

    /**
     * 取得增值服務清單
     *
     * @param warehouseType              倉庫類型
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getSpServiceList(warehouseType: WarehouseType, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Same body shape as getShipVendor, also keyed by warehouseCode, but posted to the
        // service-list endpoint.
        jsonParas.put("warehouse_code", warehouseType.warehouseCode)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/transfer/getSpserviceList", paras, onHttpRequestStateListener)
    }

    /**
     * 創建入庫單
     *
     * @param warehouseType              倉庫類型
     * @param ship_vendor_id             貨運商
     * @param ship_num                   貨運單號號碼
     * @param rakuten_unchecked_num      樂天未確認號碼
     * @param order_type                 訂單類型
     * @param items                      包裹項目陣列
     * @param onHttpRequestStateListener 監聽事件
     */
    fun createShipOrderV4(warehouseType: WarehouseType, ship_vendor_id: String, ship_num: String, rakuten_unchecked_num: String, order_type: JSONArray, items: JSONArray, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        var rawString = ""
        // A non-empty rakuten_unchecked_num is split into three dash-separated parts at offsets 6
        // and 14: the 20-character value "ABCDEF12345678UVWXYZ" becomes "ABCDEF-12345678-UVWXYZ".
        // A non-empty value shorter than 14 characters makes substring throw
        // StringIndexOutOfBoundsException before anything is sent.
        if (rakuten_unchecked_num.isNotEmpty()) {
            rawString = "${rakuten_unchecked_num.substring(0, 6)}-${rakuten_unchecked_num.substring(6, 14)}-${rakuten_unchecked_num.substring(14)}"
        }

        val packageJson = JSONObject()
        packageJson.put("ship_vendor_id", ship_vendor_id)
        packageJson.put("ship_num", ship_num)
        packageJson.put("order_type", order_type)
        // The key is added only when a number was given, so an empty input leaves
        // rakuten_unchecked_num out of the package rather than sending an empty string.
        if (rakuten_unchecked_num.isNotEmpty()) {
            packageJson.put("rakuten_unchecked_num", rawString)
        }
        packageJson.put("items", items)

        // The single package is wrapped in a one-element array under package, whereas
        // updateShipOrderV4 sends package as a bare object.
        val packageJsonArray = JSONArray()
        packageJsonArray.put(packageJson)

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // warehouse_code sits on the outer body, not inside the package entry.
        jsonParas.put("warehouse_code", warehouseType.warehouseCode)
        jsonParas.put("package", packageJsonArray)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/create_ship_order", paras, onHttpRequestStateListener)
    }

    /**
     * 一鍵認證
     *
     * @param name                       姓名
     * @param englishName                英文姓名
     * @param careerId                   職業代碼
     * @param sex                        性別
     * @param birthday                   出生年月日
     * @param phone                      手機號碼
     * @param countryCode                國籍地代碼
     * @param provinceCode               國籍代碼
     * @param addressId                  地址ID
     * @param zipCode                    郵遞區號
     * @param address                    地址
     * @param cityId                     城市ID
     * @param areaId                     區域ID
     * @param idImageBack                身分證背面圖
     * @param idImageFront               身分證正面圖
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getVerifySubmit(name: String, englishName: String, careerId: String,
                        sex: String, birthday: String, phone: String,
                        countryCode: String, provinceCode: String, addressId: String,
                        zipCode: String, address: String, cityId: String, areaId: String,
                        idImageBack: String, idImageFront: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The member id uses the key memberid in this body.
        jsonParas.put("memberid", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("name", name)
        jsonParas.put("englishname", englishName)
        jsonParas.put("careerid", careerId)
        jsonParas.put("sex", sex)
        jsonParas.put("birthday", birthday)
        jsonParas.put("phone", phone)
        jsonParas.put("country_code", countryCode)
        jsonParas.put("province_code", provinceCode)
        jsonParas.put("addressid", addressId)
        jsonParas.put("zipcode", zipCode)
        jsonParas.put("city_id", cityId)
        jsonParas.put("area_id", areaId)
        jsonParas.put("address", address)
        // Callers pass bare base64 JPEG data and the data:image/jpeg;base64, prefix is added here,
        // so a string that already carries the prefix would end up with it twice.
        jsonParas.put("id_img_back", "data:image/jpeg;base64,$idImageBack")
        jsonParas.put("id_img_front", "data:image/jpeg;base64,$idImageFront")
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/verify_submit", paras, onHttpRequestStateListener)
    }

    /**
     * 從 API 取得所有國家
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getCountryList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // This endpoint receives the locale under lang, not locale; getAllChildrenList below does
        // the same.
        jsonParas.put("lang", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Apis/get_country_list", paras, onHttpRequestStateListener)
    }

    /**
     * 取得國家全部資料
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getAllChildrenList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Same body as getCountryList, with lang rather than locale, posted to the children-list
        // endpoint.
        jsonParas.put("lang", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Apis/get_all_children_list", paras, onHttpRequestStateListener)
    }

    /**
     * 刪除入庫單
     *
     * @param id                         入庫單ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun deleteShipOrderV4(id: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // id is a single string here, labelled with type "ship_order_id"; the detail requests send
        // id as an array labelled "order_id".
        jsonParas.put("id", id)
        jsonParas.put("type", "ship_order_id")
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/delete_ship_order", paras, onHttpRequestStateListener)
    }

    /**
     * 取得工作清單
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getCareerList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Carries no member fields, only locale, device and signing fields.
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/getCareerList", paras, onHttpRequestStateListener)
    }

    /**
     * 更新入庫單
     *
     * @param ship_order_id              運送訂單ID
     * @param ship_vendor_id             運送廠商ID
     * @param ship_num                   運送單號號碼
     * @param rakuten_unchecked_num      樂天未檢查過的號碼
     * @param order_type                 訂單類型
     * @param items                      運送項目陣列
     * @param onHttpRequestStateListener 監聽事件
     */
    fun updateShipOrderV4(ship_order_id: String, ship_vendor_id: String, ship_num: String, rakuten_unchecked_num: String, order_type: JSONArray, items: JSONArray, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // Starts as the raw input so an empty value stays empty; unlike createShipOrderV4, the key
        // is always written below, so an empty input is sent as an empty rakuten_unchecked_num.
        var rawString = rakuten_unchecked_num

        if (rakuten_unchecked_num.isNotEmpty()) {
            // Same split at offsets 6 and 14 as in createShipOrderV4, with the same requirement
            // that a non-empty value be at least 14 characters long.
            rawString = "${rakuten_unchecked_num.substring(0, 6)}-${rakuten_unchecked_num.substring(6, 14)}-${rakuten_unchecked_num.substring(14)}"
        }

        val packageJson = JSONObject()
        // ship_order_id is placed inside the package object next to vendor, number, order types
        // and items.
        packageJson.put("ship_order_id", ship_order_id)
        packageJson.put("ship_vendor_id", ship_vendor_id)
        packageJson.put("ship_num", ship_num)
        packageJson.put("order_type", order_type)

        packageJson.put("rakuten_unchecked_num", rawString)

        packageJson.put("items", items)

        val jsonParas = JSONObject()
        // package is a single object here rather than an array, and no warehouse_code is sent.
        jsonParas.put("package", packageJson)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/update_ship_order", paras, onHttpRequestStateListener)
    }

    /**
     * 取得地址清單
     *
     * @param isIncludeTax               是否包含稅
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getAddressInfoGetList(isIncludeTax: Boolean, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        // With tax included the body gets warehouse_code "us01" and ship_method "include_tax";
        // otherwise only ship_method "direct" is set and warehouse_code is absent.
        if (isIncludeTax) {
            jsonParas.put("warehouse_code", "us01")
            jsonParas.put("ship_method", "include_tax")
        }
        else {
            jsonParas.put("ship_method", "direct")
        }
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/address_info_getlist", paras, onHttpRequestStateListener)
    }

    /**
     * 送出請求 通知送貨
     *
     * @param ship_order_ids             ship_order 單號
     * @param enable_strengthen          是否加強包裝
     * @param ship_country               運送國家
     * @param transportType              運送類型
     * @param inform_ship_memo           運送記事
     * @param onHttpRequestStateListener 監聽事件
     */
    fun informShip(ship_order_ids: JSONArray, enable_strengthen: String, ship_country: String, transportType: TransportType, inform_ship_memo: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // The caller's JSONArray is inserted as is, so several ship orders can be named in one
        // request.
        jsonParas.put("ship_order_ids", ship_order_ids)
        jsonParas.put("enable_strengthen", enable_strengthen)
        jsonParas.put("ship_country", ship_country)
        // The transport type is sent by its value under ship_type.
        jsonParas.put("ship_type", transportType.value)
        jsonParas.put("inform_ship_memo", inform_ship_memo)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        // This code appends the member id: time + SECRET_KEY + memberId. The id is read from
        // preferences once for member_id and again for the hash, so both reads have to return the
        // same member for the field and the code to agree.
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))

        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/inform_ship_method", paras, onHttpRequestStateListener)
    }

    /**
     * 取消通知送貨
     *
     * @param informShipId               通知送貨訂單ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun cancelInformShipV4(informShipId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("inform_ship_id", informShipId)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        // Signed with the member id appended, in the same way as informShip.
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/cancel_inform_ship_method", paras, onHttpRequestStateListener)
    }

    /**
     * 刪除使用者地址資料
     *
     * @param addressId                  地址資料ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun deleteAddressInfo(addressId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Sends the member id as id and no tsb_token, while updateAddressInfo sends memberid
        // together with tsb_token.
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("addressid", addressId)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/address_info_delete", paras, onHttpRequestStateListener)
    }

    /**
     * 新增或更新使用者地址資料
     *
     * @param addressId                  地址資料ID
     * @param name                       收貨人名字
     * @param countryName                國家名字
     * @param countryCode                國家地區
     * @param provinceC                  省C
     * @param englishAddress             英文地址
     * @param englishName                英文名字
     * @param cityId                     城市ID
     * @param areaId                     地區ID
     * @param zipCode                    郵遞區號
     * @param address                    地址
     * @param phone                      電話
     * @param onHttpRequestStateListener 監聽事件
     */
    fun updateAddressInfo(addressId: String, name: String, countryName: String, countryCode: String, provinceC: String, englishAddress: String, englishName: String, cityId: String, areaId: String, zipCode: String, address: String?, phone: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("memberid", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("addressid", addressId)
        jsonParas.put("name", name)
        jsonParas.put("country_name", countryName)
        jsonParas.put("country_code", countryCode)
        jsonParas.put("province_code", provinceC)
        jsonParas.put("eng_address", englishAddress)
        jsonParas.put("eng_name", englishName)
        jsonParas.put("city_id", cityId)
        jsonParas.put("area_id", areaId)
        jsonParas.put("zipcode", zipCode)
        // address is the only nullable argument; org.json's put removes the key when given null,
        // so a null address leaves address out of the body instead of sending JSON null.
        jsonParas.put("address", address)
        jsonParas.put("phone", phone)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/address_info", paras, onHttpRequestStateListener)
    }

    /**
     * 寄驗證信
     *
     * @param email                      電子郵件
     * @param onHttpRequestStateListener 監聽事件
     */
    fun verifyEmailLog(email: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The email is taken from the argument, not from preferences, alongside the stored member
        // id and token.
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("email", email)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Verify/verify_email_log", paras, onHttpRequestStateListener)
    }

    /**
     * 寄簡訊驗證碼
     *
     * @param mobile                     手機
     * @param mobileCode                 手機代碼
     * @param countryId                  國家Id
     * @param provinceId                 省份Id
     * @param onHttpRequestStateListener 監聽事件
     */
    fun verifySmsLog(mobile: String, mobileCode: String, countryId: String, provinceId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // No tsb_token is included, unlike verifyEmailLog; the member is identified by id alone,
        // with mobile, mobile_code, country_id and province_id passed through as strings.
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("mobile", mobile)
        jsonParas.put("mobile_code", mobileCode)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("country_id", countryId)
        jsonParas.put("province_id", provinceId)
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Verify/verify_sms_log", paras, onHttpRequestStateListener)
    }

    /**
     * 驗證簡訊碼
     *
     * @param mobile                     手機
     * @param authCode                   簡訊驗證碼
     * @param onHttpRequestStateListener 監聽事件
     */
    fun verifySmsCheck(mobile: String, authCode: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Carries mobile with auth_code and, like verifySmsLog, no tsb_token.
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("mobile", mobile)
        jsonParas.put("auth_code", authCode)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Verify/verify_sms_check", paras, onHttpRequestStateListener)
    }

    /**
     * 依重量取得運費
     *
     * @param informShipId               forward_orders的ID
     * @param selectAddressId            地址資料ID
     * @param packageIds                 forward_ship_orders的ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipmentFeeByWeight(informShipId: String, selectAddressId: String, packageIds: List<String>, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val dataJsonArray = JSONArray()
        // Builds one entry per package id, each repeating the same inform_ship_id and address_id;
        // packageIds ["P1", "P2"] yields two objects differing only in package_num, and an empty
        // list sends an empty data array.
        for (packageId in packageIds) {
            val json = JSONObject()
            json.put("inform_ship_id", informShipId)
            json.put("package_num", packageId)
            json.put("address_id", selectAddressId)
            dataJsonArray.put(json)
        }

        val jsonParas = JSONObject()
        jsonParas.put("data", dataJsonArray)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        // Signed with the member id appended, the member-bound form used by the shipping requests.
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/get_shipment_fee_by_weight", paras, onHttpRequestStateListener)
    }

    /**
     * 取得入庫單清單
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipOrderList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // startpage 0 with length 5000 requests one large page instead of paging; the body has no
        // locale field.
        jsonParas.put("startpage", 0)
        jsonParas.put("length", 5000)
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/shiporder_getlist", paras, onHttpRequestStateListener)
    }

    /**
     * 取得預估材積及運費
     *
     * @param warehouseType              倉庫類型
     * @param calculatePackageUnitType   尺寸單位
     * @param country                    國家
     * @param province                   省份
     * @param length                     長度
     * @param width                      寬度
     * @param height                     高度
     * @param weight                     重量
     * @param zipCode                    郵遞區號
     * @param onHttpRequestStateListener 監聽事件
     */
    fun calculatePackagePrice(warehouseType: WarehouseType, calculatePackageUnitType: CalculatePackageUnitType, country: String, province: String, length: String, width: String, height: String, weight: String, zipCode: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("warehouse_code", warehouseType.warehouseCode)
        // Dimensions, weight and zip code go through as the caller's strings with no parsing or
        // range checks here; the unit comes from the CalculatePackageUnitType enum.
        jsonParas.put("units", calculatePackageUnitType.unit)
        jsonParas.put("country", country)
        jsonParas.put("province", province)
        jsonParas.put("length", length)
        jsonParas.put("width", width)
        jsonParas.put("height", height)
        jsonParas.put("weight", weight)
        jsonParas.put("zipcode", zipCode)
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Apis/calc_price", paras, onHttpRequestStateListener)
    }

    /**
     * 取得指南內容
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getGuideContent(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Carries only locale, device and signing fields; no member identity is sent.
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/help/getGuideContent", paras, onHttpRequestStateListener)
    }

    /**
     * 結案
     *
     * @param informShipId               通知送貨ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun receiveConfirm(informShipId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Identified by inform_ship_id and signed with the member id appended.
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("inform_ship_id", informShipId)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/receive_confirm", paras, onHttpRequestStateListener)
    }

    /**
     * 評分
     *
     * @param informShipId               通知送貨ID
     * @param rating                     評分
     * @param content                    內容
     * @param onHttpRequestStateListener 監聽事件
     */
    fun sendRating(informShipId: String, rating: Int, content: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("inform_ship_id", informShipId)
        // rating is an Int, so it serializes as a JSON number rather than a string, while content
        // is passed as given.
        jsonParas.put("rating", rating)
        jsonParas.put("content", content)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/rating", paras, onHttpRequestStateListener)
    }

    /**
     * 訊息清單
     *
     * @param messageOperandType         訊息操作類型
     * @param messagePage                訊息頁次
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getMessage(messageOperandType: MessageOperandType, messagePage: Int, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // The page number is converted to a string and the page size is fixed at "10";
        // msg_datetime "now" and the sort order are fixed for every call, so only the page and the
        // operand vary.
        jsonParas.put("msg_page", messagePage.toString())
        jsonParas.put("msg_count", "10")
        jsonParas.put("msg_datetime", "now")
        jsonParas.put("msg_operand", messageOperandType.operand)
        // msg_order is a nested object that serializes as {"dt":"desc"}.
        jsonParas.put("msg_order", JSONObject().put("dt", "desc"))
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v1/member/GetMsg", paras, onHttpRequestStateListener)
    }

    /**
     * 留言
     *
     * @param message                    訊息
     * @param onHttpRequestStateListener 監聽事件
     */
    fun leaveMessage(message: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("message_msg", message)
        // The author name comes from the stored member name, and msg_datetime reuses the same
        // timestamp as current_time, so both fields carry one value.
        jsonParas.put("message_createuser", DalveriaSharedPreferences.getMemberName())
        jsonParas.put("msg_datetime", currentUTC)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v1/member/leave_msg", paras, onHttpRequestStateListener)
    }

    /**
     * 取得費用訂單詳情
     *
     * @param informShipId               通知出貨ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getPriceOrderDetail(informShipId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // Looked up by inform_ship_id, but unlike the other inform-ship requests the verification
        // code covers only time and SECRET_KEY.
        jsonParas.put("inform_ship_id", informShipId)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/get_price_order_detail", paras, onHttpRequestStateListener)
    }

    /**
     * 取得banner清單
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getBannerList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Banners are requested for the fixed page "/welcome/index"; the locale decides which
        // language version is asked for.
        jsonParas.put("page", "/welcome/index")
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", "app")
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Banner/getBannerList", paras, onHttpRequestStateListener)
    }

    /**
     * 登出
     *
     * @param memberId                   會員Id
     * @param onHttpRequestStateListener 監聽事件
     */
    fun logout(memberId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The member id comes from the argument, unlike the other member requests, while tsb_token
        // and the push token are still read from preferences.
        jsonParas.put("member_id", memberId)
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("token", DalveriaSharedPreferences.getPushToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/logout", paras, onHttpRequestStateListener)
    }

    /**
     * 第三方登入
     *
     * @param website                    網站
     * @param accessToken                訪問令牌
     * @param uid                        用戶識別碼
     * @param onHttpRequestStateListener 監聽事件
     */
    fun loginThirdParty(website: String, accessToken: String, uid: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // The third-party website, uid and access_token are sent as given; the verification code
        // covers only time and SECRET_KEY, whereas login also hashes its credentials into the
        // code.
        val ipAddress = UtilityTools.getIPAddress(true)

        val jsonParas = JSONObject()
        jsonParas.put("website", website)
        jsonParas.put("ip", ipAddress)
        jsonParas.put("uid", uid)
        jsonParas.put("access_token", accessToken)
        jsonParas.put("token", DalveriaSharedPreferences.getPushToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Apis/login_third_party", paras, onHttpRequestStateListener)
    }

    /**
     * 更新會員名字
     *
     * @param name                       會員姓名
     * @param onHttpRequestStateListener 監聽事件
     */
    fun updateMemberName(name: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Member id and token come from preferences, the new name from the argument; no local copy
        // of the name is changed here.
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("name", name)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/update_member_name", paras, onHttpRequestStateListener)
    }

    /**
     * 取得會員評分清單
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getRatingList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Sends no member id or token, only locale, device and signing fields.
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/get_rating_list", paras, onHttpRequestStateListener)
    }

    /**
     * 依會員編號取得該會員得到的紅利點數(優惠券)
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getCouponList(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Includes the device IP under ip; the overload taking informId uses the newer API and
        // puts the ids in the URL path instead.
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("ip", UtilityTools.getIPAddress(true))
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/member/get_coupon_list", paras, onHttpRequestStateListener)
    }

    /**
     * 取得倉庫地址清單
     *
     * @param englishName                英文名字
     * @param japanName                  日本名字
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getWarehouseAddressList(englishName: String, japanName: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        // This body uses camelCase keys and carries no timestamp, site_key or verification_code.
        // When getMemberId() returns an empty string only localeCode is sent and the names are
        // dropped; otherwise memberId, enName and japName are added.
        val jsonParas = JSONObject()
        val memberId = DalveriaSharedPreferences.getMemberId()
        if (memberId.isNotEmpty()) {
            jsonParas.put("memberId", memberId)
            jsonParas.put("enName", englishName)
            jsonParas.put("japName", japanName)
        }
        jsonParas.put("localeCode", DalveriaSharedPreferences.getAppLocale())
        val paras = jsonParas.toString()

        // The path has no version prefix but is still appended to the stored host by doCallApi.
        doCallApi("warehouse/address_list", paras, onHttpRequestStateListener)
    }

    /**
     * 檢查金額
     *
     * @param amount                     金額
     * @param couponIds                  優惠券IDs
     * @param redeem                     紅利點數
     * @param wmsInformShipId            wms的inform運輸ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun checkAmount(amount: String, couponIds: Array<String?>, redeem: String, wmsInformShipId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("amount", amount)
        val couponJsonArray = JSONArray()
        // Coupon ids are copied into a JSONArray in their array order; an empty array sends
        // coupon_id as [].
        for (couponId in couponIds) {
            couponJsonArray.put(couponId)
        }
        jsonParas.put("coupon_id", couponJsonArray)
        jsonParas.put("redeem", redeem)
        // The inform-ship id is sent under inform_ship_id, the same key used by the other shipping
        // requests.
        jsonParas.put("inform_ship_id", wmsInformShipId)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/payment/check_amount", paras, onHttpRequestStateListener)
    }

    /**
     * 付款流程
     *
     * @param token                      令牌
     * @param amount                     金額
     * @param wmsInformShipId            wms的inform運輸ID
     * @param couponIds                  優惠券ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun paymentProcess(token: String, amount: String, wmsInformShipId: String, couponIds: Array<String?>, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // Payment details are nested under data: source carries the token, with amount,
        // inform_ship_id, coupon ids, fixed currency "USD" and member_id inside, while tsb_token
        // and bank "stripe" sit on the outer body.
        val dataJson = JSONObject()
        dataJson.put("source", token)
        dataJson.put("amount", amount)
        dataJson.put("inform_ship_id", wmsInformShipId)
        val couponJsonArray = JSONArray()
        for (couponId in couponIds) {
            couponJsonArray.put(couponId)
        }
        dataJson.put("coupon_id", couponJsonArray)
        dataJson.put("currency", "USD")
        dataJson.put("member_id", DalveriaSharedPreferences.getMemberId())

        val jsonParas = JSONObject()
        jsonParas.put("data", dataJson)
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("bank", "stripe")
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v4/payment/process", paras, onHttpRequestStateListener)
    }

    /**
     * 取得國家地區樹通過代碼
     *
     * @param countryIds                 國家代碼
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getCountryAreaTreeByCode(countryIds: ArrayList<String?>, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Any exception while filling the body is logged and swallowed; the request is still sent
        // with whatever fields were added before the failure, which can mean no verification_code.
        try {
            val countryJsonArray = JSONArray()
            for (countryId in countryIds) {
                countryJsonArray.put(countryId)
            }
            jsonParas.put("country_id", countryJsonArray)
            jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
            jsonParas.put("device", DEVICE)
            jsonParas.put("site_key", SITE_KEY)
            jsonParas.put("current_time", currentUTC)
            jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        }
        catch (e: Exception) {
            Timber.e(e)
        }

        val paras = jsonParas.toString()

        doCallApi("v1/Country/getCountryAreaTreeByCode", paras, onHttpRequestStateListener)
    }

    /**
     * 取得會員站內訂單清單
     *
     * @param orderType                  訂單類型
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getMemberSiteOrderList(orderType: OrderType, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // The order type goes as its state value, and page 0 with limit 50000 fetches one large
        // page.
        jsonParas.put("type", orderType.state)
        jsonParas.put("page", 0)
        jsonParas.put("limit", 50000)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/get_msite_ship_order_list", paras, onHttpRequestStateListener)
    }

    /**
     * 更新箱子資訊
     *
     * @param packageArray               箱子資訊json陣列
     * @param onHttpRequestStateListener 監聽事件
     */
    @Throws(JSONException::class)
    fun updateBoxInfo(packageArray: JSONArray, onHttpRequestStateListener: OnHttpRequestStateListener) {

        // JSONException from put is not caught here; it propagates to the caller and is declared
        // with @Throws for Java callers.
        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // packages is the caller's array inserted unchanged, so its element format is set by the
        // caller.
        jsonParas.put("packages", packageArray)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/update_box_info", paras, onHttpRequestStateListener)
    }

    /**
     * 更新箱子自訂價值
     *
     * @param dataArray                  箱子資訊json陣列
     * @param onHttpRequestStateListener 監聽事件
     */
    fun updateBoxCustomPriceV4(dataArray: JSONArray, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Same shape as updateBoxInfo, but the caller's array goes under data and no @Throws is
        // declared.
        jsonParas.put("data", dataArray)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/update_box_custom_price", paras, onHttpRequestStateListener)
    }

    /**
     * 取得已出貨狀態
     *
     * @param trackingNumber             追蹤號碼
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getPackageTracking(trackingNumber: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // tracking_num is passed as given, alongside the member fields and a member-bound
        // verification code.
        jsonParas.put("tracking_num", trackingNumber)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/get_package_tracking", paras, onHttpRequestStateListener)
    }

    /**
     * 插入開箱紀錄
     *
     * @param informShipId               通知出貨ID
     * @param unboxingLink               開箱連結
     * @param onHttpRequestStateListener 監聽事件
     */
    fun insertUnboxingRecord(informShipId: String, unboxingLink: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The link is passed through as a string with no format check here.
        jsonParas.put("inform_ship_id", informShipId)
        jsonParas.put("unboxing_link", unboxingLink)
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/unboxing/insert_unboxing_record", paras, onHttpRequestStateListener)
    }

    /**
     * 一次性讀取所有訊息
     *
     * @param onHttpRequestStateListener 監聽事件
     */
    fun readAllMessage(onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // Carries no message ids, only member identity and signing fields.
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v1/member/read_all_msg", paras, onHttpRequestStateListener)
    }

    /**
     * 更新Apptoken
     *
     * @param token                      代幣
     * @param onHttpRequestStateListener 監聽事件
     */
    fun updateAppToken(token: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        // The token is taken from the argument, not from getPushToken() as in login and logout.
        jsonParas.put("token", token)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Member/update_apptoken", paras, onHttpRequestStateListener)
    }

    /**
     * 取得入庫單詳情
     *
     * @param orderId                    订单编号
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipOrderDetail(orderId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // The single id is wrapped in a one-element array because both overloads send id as an
        // array.
        val idJsonArray = JSONArray()
        idJsonArray.put(orderId)

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("id", idJsonArray)
        jsonParas.put("type", "order_id")
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi(URL_GET_SHIP_ORDER_DETAIL, paras, onHttpRequestStateListener)
    }

    /**
     * 取得入庫單详情
     *
     * @param orderIds                   入庫單列表
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipOrderDetail(orderIds: List<String?>, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val idJsonArray = JSONArray()
        // Ids are copied in list order; this overload also sets step "ship_inform", which the
        // single-id version omits.
        for (orderId in orderIds) {
            idJsonArray.put(orderId)
        }

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("step", "ship_inform")
        jsonParas.put("id", idJsonArray)
        jsonParas.put("type", "order_id")
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi(URL_GET_SHIP_ORDER_DETAIL, paras, onHttpRequestStateListener)
    }

    /**
     * 取得入庫信息詳情
     *
     * @param informShipId               通知出貨ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getShipOrderDetailByInformShipStruct(informShipId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // inform_ship_id is sent as a one-element array here, while the other requests send it as
        // a plain string.
        val informShipArray = JSONArray()
        informShipArray.put(informShipId)

        val jsonParas = JSONObject()
        jsonParas.put("member_id", DalveriaSharedPreferences.getMemberId())
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("inform_ship_id", informShipArray)
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY + DalveriaSharedPreferences.getMemberId()))
        val paras = jsonParas.toString()

        doCallApi("v4/Transfer/get_ship_order_detail_by_inform_ship_struct", paras, onHttpRequestStateListener)
    }

    /**
     * 取得文章列表
     *
     * @param articleType                文章類型
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getArticlesList(articleType: ArticleType, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // The article type goes as its type value, and page "1" with limit "1000" are sent as
        // strings.
        jsonParas.put("type", articleType.type)
        jsonParas.put("page", "1")
        jsonParas.put("limit", "1000")
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApi("v1/Articles/get_list", paras, onHttpRequestStateListener)
    }

    /**
     * 取得優惠券清單
     *
     * @param informId                   通知出貨ID
     * @param onHttpRequestStateListener 監聽事件
     */
    fun getCouponList(informId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        val jsonParas = JSONObject()
        // No member_id is in the body; the member id and informId become path segments, so after
        // the locale the path is "api/coupon/getCouponList/<memberId>/<informId>".
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        doCallApiV2("api/coupon/getCouponList/${DalveriaSharedPreferences.getMemberId()}/${informId}", paras, onHttpRequestStateListener)
    }

    /**
     * 取得公告
     *
     * @param warehouseType              倉庫類型
     * @param transportType              運送類型
     * @param countryId                  國家Id
     * @param onHttpRequestStateListener 監聽事件
     */
    fun showNotice(warehouseType: WarehouseType, transportType: TransportType, countryId: String, onHttpRequestStateListener: OnHttpRequestStateListener) {

        val currentUTC = UtilityTools.getCurrentUTC()

        // Filters travel as query parameters on the URL while the body carries only token, locale
        // and signing fields; the values are inserted as they are, without URL encoding.
        val jsonParas = JSONObject()
        jsonParas.put("tsb_token", DalveriaSharedPreferences.getTSBToken())
        jsonParas.put("locale", DalveriaSharedPreferences.getAppLocale())
        jsonParas.put("device", DEVICE)
        jsonParas.put("site_key", SITE_KEY)
        jsonParas.put("current_time", currentUTC)
        jsonParas.put("verification_code", UtilityTools.md5(currentUTC + SECRET_KEY))
        val paras = jsonParas.toString()

        // For warehouse code w, transport value t and country c the path after the locale segment
        // is "api/notice/showNotice?warehouseCode=w&type=t&countryId=c".
        doCallApiV2("api/notice/showNotice?warehouseCode=${warehouseType.warehouseCode}&type=${transportType.value}&countryId=${countryId}", paras, onHttpRequestStateListener)
    }
}
