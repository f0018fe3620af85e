/*
 * Builds the app's JSON POST requests to its backend and routes each reply to an
 * OnHttpRequestStateListener on the main thread. Each public method fills a JSONObject and hands
 * its string to doCallApi, doCallApiV2 or callApi. Most bodies carry the stored locale, member ID
 * and tsb_token, the device tag, the site key, a UTC timestamp and an MD5 verification code.
 * doCallApi prefixes the host stored in DalveriaSharedPreferences, doCallApiV2 prefixes a
 * build-time base plus the locale, and getAppConfig posts to its own build-time address. callApi
 * sends asynchronously and posts one of onSuccessful, onFailed or onError. Session values are read
 * from DalveriaSharedPreferences on every call, so a method sends whatever is stored at the moment
 * it runs.
 */
package com.dalveria.tw.utility;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.dalveria.tw.BuildConfig;
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences;
import com.dalveria.tw.data.remote.entity.BaseEntity;
import com.dalveria.tw.enumeration.ArticleType;
import com.dalveria.tw.enumeration.OrderType;
import com.dalveria.tw.enumeration.WarehouseType;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Has only static members and keeps no per-instance or per-call state. Every public method returns
 * as soon as its request is queued, and its outcome arrives later through the listener.
 */
public class ApiUtil {

    /**
     * A single value is used for the connect, read and write timeouts, so each of the three phases
     * may wait up to 30 seconds before onFailure leads to onError.
     */
    private final static int CONNECT_TIMEOUT_SECONDS = 30;

    /**
     * This path is appended to the locale-prefixed base of doCallApiV2. The URL_ constants that
     * follow are appended to the stored host by doCallApi instead.
     */
    private final static String URL_GET_NOTICE_LIST = "api/bulletin/listAll";

    /**
     * Paths are relative and carry their own version segment, such as v1, v2 or v4. doCallApi
     * joins them to the stored host with no separator, so none of them starts with a slash.
     */
    private final static String URL_GET_ALL_CHILDREN_LIST = "v1/Apis/get_all_children_list";
    private final static String URL_SHIP_INFORM_METHOD = "v4/Transfer/inform_ship_method";
    private final static String URL_CANCEL_INFORM_SHIP = "v4/Transfer/cancel_inform_ship_method";
    private final static String URL_ADDRESS_INFO = "v1/member/address_info";
    private final static String URL_ADDRESS_INFO_DELETE = "v1/member/address_info_delete";
    private final static String URL_ADDRESS_INFO_GET_LIST = "v1/member/address_info_getlist";
    private final static String URL_VERIFY_EMAIL_LOG = "v1/Verify/verify_email_log";
    private final static String URL_VERIFY_EMAIL_CHECK = "v1/Verify/verify_email_check";
    private final static String URL_VERIFY_SMS_LOG = "v1/Verify/verify_sms_log";
    private final static String URL_VERIFY_SMS_CHECK = "v1/Verify/verify_sms_check";
    private final static String URL_GET_SHIPMENT_FEE_BY_WEIGHT = "v4/Transfer/get_shipment_fee_by_weight";
    private final static String URL_SHIP_ORDER_GET_LIST = "v1/member/shiporder_getlist";
    private final static String URL_CALC_PRICE = "v1/Apis/calc_price";
    private final static String URL_GET_SP_SERVICE_LIST = "v1/transfer/getSpserviceList";
    private final static String URL_GET_SHIP_VENDOR = "v1/transfer/getShipVendor";
    private final static String URL_GET_GUIDE_CONTENT = "v1/help/getGuideContent";
    private final static String URL_GET_REWARD = "v1/Transfer/getReward";
    private final static String URL_RECEIVE_CONFIRM = "v4/Transfer/receive_confirm";
    private final static String URL_RATING = "v4/Transfer/rating";
    private final static String URL_GET_MSG = "v1/member/GetMsg";
    private final static String URL_LEAVE_MSG = "v1/member/leave_msg";
    private final static String URL_GET_PRICE_ORDER_DETAIL = "v4/Transfer/get_price_order_detail";
    private final static String URL_GET_STORE_LIST = "v1/shoppingstore/getlist";
    private final static String URL_GET_BANNER_LIST = "v1/Banner/getBannerList";
    private final static String URL_LOGOUT = "v1/member/logout";
    private final static String URL_LOGIN_THIRD_PARTY = "v1/Apis/login_third_party";
    private final static String URL_UPDATE_MEMBER_NAME = "v1/member/update_member_name";
    private final static String URL_GET_RATING_LIST = "v1/member/get_rating_list";
    private final static String URL_GET_TOP_SALES = "v1/Apis/getTopSales";
    private final static String URL_GET_COUPON_LIST = "v1/member/get_coupon_list";
    private final static String URL_GET_MENU_BADGE = "v1/MenuBadge/getMenuBadge";
    private final static String URL_FORGET_PASSWORD = "v1/password/forget_password";
    private final static String URL_GET_MEMBER_INFO = "v2/member/get_member_info";
    private final static String URL_GET_SHIP_ORDER_DETAIL = "v4/Transfer/get_ship_order_detail";
    private final static String URL_GET_SHIP_ORDER_DETAIL_BY_INFORM_SHIP_STRUCT = "v4/Transfer/get_ship_order_detail_by_inform_ship_struct";
    private final static String URL_LOGIN = "v1/member/login";
    private final static String URL_CREATE = "v1/member/create";
    private final static String URL_GET_COUNTRY_LIST = "v1/Apis/get_country_list";
    private final static String URL_CREATE_SHIP_ORDER = "v4/Transfer/create_ship_order";
    private final static String URL_VERIFY_SUBMIT = "v1/member/verify_submit";
    private final static String URL_UPDATE_SHIP_ORDER = "v4/Transfer/update_ship_order";
    private final static String URL_DELETE_SHIP_ORDER = "v4/Transfer/delete_ship_order";
    private final static String URL_GET_COUNTRY_AREA_TREE_BY_CODE = "v1/Country/getCountryAreaTreeByCode";
    private final static String URL_UPDATE_APP_TOKEN = "v1/Member/update_apptoken";
    private final static String URL_GET_CAREER_LIST = "v1/member/getCareerList";
    private final static String URL_CARDS_INFO_DELETE = "v1/member/cards_info_delete";
    private final static String URL_CARDS_INFO = "v1/member/cards_info";
    private final static String URL_CHECK_AMOUNT = "v4/payment/check_amount";
    private final static String URL_PAYMENT_PROCESS = "v4/payment/process";
    private final static String URL_GET_INCLUDE_INSTRUCTION = "v4/transfer/get_include_instruction";
    private final static String URL_GET_MEMBER_SITE_ORDER_LIST = "v4/Transfer/get_msite_ship_order_list";
    private final static String URL_UPDATE_BOX_INFO = "v4/Transfer/update_box_info";
    private final static String URL_UPDATE_BOX_CUSTOM_PRICE = "v4/Transfer/update_box_custom_price";
    private final static String URL_GET_PACKAGE_TRACKING = "v4/Transfer/get_package_tracking";
    private final static String URL_INSERT_UNBOXING_RECORD = "v4/unboxing/insert_unboxing_record";
    private final static String URL_READ_ALL_MSG = "v1/member/read_all_msg";
    private final static String URL_ARTICLES_GET_LIST = "v1/Articles/get_list";

    /**
     * Sent as the "device" field by most requests. getBannerList sends "app" instead, and
     * getAppConfig and getWarehouseAddressList send no device field at all.
     */
    private final static String DEVICE = "android";

    /**
     * Sent as "site_key" in every signed request, next to the timestamp and verification_code.
     */
    private final static String SITE_KEY = "SITE_KEY_PLACEHOLDER";
    /**
     * Never placed in a field on its own. It only enters the MD5 input of verification_code, right
     * after the timestamp.
     */
    private final static String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";

    /**
     * Every request in this class posts a JSON body of this type, with UTF-8 encoding taken from
     * the charset parameter.
     */
    private final static MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Used only by getWarehouseAddressList through doCallApi, so it is also appended to the stored
     * host rather than to the V2 base.
     */
    private final static String URL_WAREHOUSE_ADDRESS_LIST = "warehouse/address_list";

    /**
     * The stored host and the path are joined with no separator. For example, a host ending in "/"
     * plus "v1/member/login" gives a complete address, so the stored host has to end with the
     * slash.
     */
    private static void doCallApi(String methodName, String paras, OnHttpRequestStateListener callback) {
        String url = DalveriaSharedPreferences.getApiHost() + methodName;
        callApi(url, paras, callback);
    }

    private static void doCallApiV2(String methodName, String paras, OnHttpRequestStateListener callback) {
        // Builds base + locale + "/" + path. With locale "en" and URL_GET_NOTICE_LIST this gives
        // the base followed by "en/api/bulletin/listAll". Only the slash after the locale is
        // inserted here, so the base must carry its own trailing slash.
        String url = BuildConfig.EnvironmentType_2.newApiUrl + DalveriaSharedPreferences.getAppLocale() + "/" + methodName;
        callApi(url, paras, callback);
    }

    private static void callApi(String url, final String paras, OnHttpRequestStateListener callback) {
        // The URL and the full body are logged before sending. The response-side logs repeat both,
        // so a log line can be matched to its request.
        Timber.d("Http Request => " + url + ", " + paras);

        // A new client is built for every request, so no timeout or connection setting carries
        // over from one call to the next.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();

        // The String overload of RequestBody.create encodes the text with the charset in JSON,
        // which is UTF-8.
        RequestBody requestBody = RequestBody.create(paras, JSON);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // Enqueueing through FirebasePerfOkHttpClient instead of Call.enqueue lets Firebase
        // Performance Monitoring time the request. The Callback methods run on an OkHttp worker
        // thread, not the main thread.
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The request is logged again at warning level so the failure can be tied to the
                // URL and body that caused it.
                Timber.w("Http Response <= " + url + ", " + paras);
                Timber.e(e);
                // The listener call is posted to a Handler on the main looper, so listeners run on
                // the UI thread and may touch views directly.
                new Handler(Looper.getMainLooper()).post(callback::onError);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseJson;
                try {
                    // The body is read before the status check, because the success branch needs
                    // it. string() reads the body fully and closes it, so it cannot be read a
                    // second time.
                    responseJson = Objects.requireNonNull(response.body()).string();
                } catch (IOException e) {
                    // A body read error is handled the same way as a network failure: it is
                    // logged, and the listener gets onError rather than onFailed. The return stops
                    // the status branches from running with no text.
                    onFailure(call, e);
                    return;
                }

                // Only a 2xx status reaches JSON parsing. Any other status, such as 404 or 500,
                // goes to onError without the body being examined.
                if (response.isSuccessful()) {
                    // The empty braces create an anonymous subclass, so BaseEntity<Object> is
                    // recorded as its generic superclass and can be read by reflection.
                    BaseEntity<Object> entity = new BaseEntity<Object>(responseJson) {
                    };

                    // The outcome is chosen by the responseCode in the JSON, not by the HTTP
                    // status. For example, an HTTP 200 reply whose code is FAILURE ends in
                    // onFailed.
                    switch (entity.responseCode) {
                        case SUCCESS:
                            Timber.d("Http Response <= " + url + ", " + paras);
                            Timber.d(responseJson);
                            // The listener receives the entity's response field as an Object and
                            // must read or cast it itself.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccessful(entity.response));
                            break;

                        case FAILURE:

                            Timber.w("Http Response <= " + url + ", " + paras);
                            // The raw reply is wrapped in an Exception so that server-reported
                            // failures are logged at error level with the full JSON as the
                            // message.
                            Timber.e(new Exception(responseJson));
                            // onFailed receives the server's message text. onError, used on the
                            // other failing paths, receives nothing.
                            new Handler(Looper.getMainLooper()).post(() -> callback.onFailed(entity.message));
                            break;

                        // Any responseCode other than SUCCESS or FAILURE ends in onError, just
                        // like a transport failure.
                        default:
                            Timber.w("Http Response <= " + url + ", " + paras);
                            Timber.e(new Exception(responseJson));
                            new Handler(Looper.getMainLooper()).post(callback::onError);
                            break;
                    }
                } else {
                    // A non-2xx reply is logged twice, once as text and once wrapped in an
                    // Exception. Both include the status code, URL and body.
                    Timber.w("Http Response is fault <= responseCode: " + response.code() + ", " + url + ", " + paras);
                    Timber.w(new Exception("responseCode: " + response.code() + ", " + url + ", " + paras));
                    new Handler(Looper.getMainLooper()).post(callback::onError);
                }
            }
        });
    }

    /**
     * 取得遠端的設定檔
     */
    public static void getAppConfig(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // This URL goes straight to callApi, so it is used whole, with neither the stored host nor
        // the locale prefix.
        String url = BuildConfig.EnvironmentType_2.appConfigUrl;
        // One timestamp is read and used for both current_time and the hash input. Two separate
        // getCurrentUTC calls could differ if a second boundary passed between them.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject paras = new JSONObject();

        // JSONObject.put declares the checked JSONException, which is why this try block is here.
        // Any exception is only logged, and the request is still sent with whatever fields were
        // put before the failure.
        try {
            paras.put("current_time", currentTime);
            paras.put("site_key", SITE_KEY);
            // verification_code is md5(timestamp followed by SECRET_KEY). Most methods below reuse
            // this plain form, and some append further values after the key.
            paras.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        callApi(url, paras.toString(), onHttpRequestStateListener);
    }

    /**
     * 註冊會員流程
     */
    public static void createMember(String email, String password, String name, String engName, String userName, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The identifying fields are logged, but the password is not.
        Timber.d("email: " + email + ", name: " + name + ", englishName: " + engName + ", userName: " + userName);

        // These lines sit outside the try block. A null email or userName throws from toLowerCase
        // back to the caller before any request is built.
        String ip = UtilityTools.getIPAddress(true);
        String currentTime = UtilityTools.getCurrentUTC();
        // Two hashes of the same password are sent. passwd hashes the lowercased email and passwd2
        // the lowercased user name, each followed by the password and then "buy4u".
        String password_email = UtilityTools.md5(email.toLowerCase() + password + "buy4u");
        String password_userName = UtilityTools.md5(userName.toLowerCase() + password + "buy4u");

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            // Under "token" this method sends the stored device ID, as do login, logout and
            // loginThirdParty. updateAppToken sends a caller-supplied value under the same key.
            parameter.put("token", DalveriaSharedPreferences.getDeviceId());
            parameter.put("email", email);
            parameter.put("passwd", password_email);
            parameter.put("passwd2", password_userName);
            parameter.put("name", name);
            parameter.put("englishname", engName);
            parameter.put("username", userName);
            parameter.put("device", DEVICE);
            // The address comes from UtilityTools.getIPAddress(true) and is sent under "regip".
            // login sends the same kind of value under "ip".
            parameter.put("regip", ip);
            parameter.put("current_time", currentTime);
            parameter.put("site_key", SITE_KEY);
            // The signature extends the plain form with the email and then the hashed passwd, in
            // that order after the secret key.
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + email + password_email));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CREATE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得公告列表
     */
    public static void getNoticeList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends only the device tag, with no timestamp, site key or signature. It is the only
        // public method here, apart from the second getCouponList, that goes through the
        // locale-prefixed V2 route.
        JSONObject parameter = new JSONObject();

        try {
            parameter.put("device", DEVICE);
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApiV2(URL_GET_NOTICE_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 登入流程
     */
    public static void login(String member, String passwd, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Only the member identifier is logged, never the password.
        Timber.d("member: " + member);

        // IP and timestamp are read once, so the values sent in "ip" and "current_time" are the
        // same ones hashed into verification_code.
        String ip = UtilityTools.getIPAddress(true);
        String currentTime = UtilityTools.getCurrentUTC();
        // Two MD5 hashes are joined by a comma: the first uses member exactly as typed, the second
        // uses it lowercased. For member "Ann" this gives md5("Ann"+passwd+"buy4u") + "," +
        // md5("ann"+passwd+"buy4u"). If member is already lowercase, the two halves are equal.
        String password = UtilityTools.md5(member + passwd + "buy4u") + "," + UtilityTools.md5(member.toLowerCase() + passwd + "buy4u");

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("member", member);
            parameter.put("passwd", password);
            parameter.put("token", DalveriaSharedPreferences.getDeviceId());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("ip", ip);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            // The signature covers timestamp, secret key, member, the whole comma-joined password
            // string and the IP, in that order.
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + member + password + ip));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_LOGIN, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得銷售列表
     */
    public static void getTopSales(final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // Requests items 1 through 10. The bounds are sent as JSON numbers, not strings.
            parameter.put("start", 1);
            parameter.put("end", 10);
            parameter.put("current_time", currentTime);
            parameter.put("device", DEVICE);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("site_key", SITE_KEY);

            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_TOP_SALES, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 忘記密碼
     */
    public static void forgetPassword(String email, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Needs no stored member ID or tsb_token, only the email, so it works before anyone is
        // logged in.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("email", email);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);

            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_FORGET_PASSWORD, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得網路商店列表
     */
    public static void getStoreList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends no member fields, only locale, device and the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_STORE_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 根據用戶 ID 取得選單標記
     */
    public static void getMenuBadge(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "member_id" here. The key for the same value varies by endpoint
        // ("id", "memberid", "member_id"), and each method uses its own.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_MENU_BADGE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得會員資料
     */
    public static void getMemberInfo(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID is sent under "id" rather than "member_id", together with the stored
        // tsb_token.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_MEMBER_INFO, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得配送商列表
     */
    public static void getShipVendor(String warehouseCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // warehouseCode is passed through as given. getSpServiceList sends the same key with the
        // same plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("warehouse_code", warehouseCode);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SHIP_VENDOR, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得配送方式列表
     */
    public static void getSpServiceList(String warehouseCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Same body as getShipVendor, with the fields in a different order; key order in the JSON
        // does not change its meaning.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("warehouse_code", warehouseCode);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SP_SERVICE_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 建立包裹資訊
     */
    public static void createShipOrderV4(String warehouseCode, String shipVendorId, String shipNum, String rakutenUncheckedNum, JSONArray orderType, JSONArray items, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Builds a body with one package carrying the vendor, tracking number, order types, items
        // and an optional unchecked number, plus the member session fields.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The package is built as its own object and wrapped in a one-element array under
            // "package". updateShipOrderV4 sends a bare object under the same key.
            JSONObject packageItem = new JSONObject();
            packageItem.put("ship_vendor_id", shipVendorId);
            packageItem.put("ship_num", shipNum);
            // orderType and items are JSONArray arguments and are nested as arrays, not flattened
            // into strings.
            packageItem.put("order_type", orderType);

            // A non-empty value is split 6-8-rest with hyphens, so "12345678901234567890" becomes
            // "123456-78901234-567890". An empty value leaves the field out. Input shorter than 14
            // characters makes substring throw; the catch logs it, and since the top-level puts
            // come later, the body sent is "{}".
            if (!rakutenUncheckedNum.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(rakutenUncheckedNum.substring(0, 6));
                sb.append("-");
                sb.append(rakutenUncheckedNum.substring(6, 14));
                sb.append("-");
                sb.append(rakutenUncheckedNum.substring(14));
                packageItem.put("rakuten_unchecked_num", sb.toString());
            }

            packageItem.put("items", items);
            JSONArray packageList = new JSONArray();
            packageList.put(packageItem);

            // The top-level fields are put only after the package is complete, so an exception
            // while building the package leaves them all unset.
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("warehouse_code", warehouseCode);
            parameter.put("package", packageList);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CREATE_SHIP_ORDER, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 會員申請
     */
    public static void getVerifySubmit(String name, String englishName, String careerId, String sex, String birthday, String telephone, String countryCode, String provinceCode, String provinceId, String postalCode,  String address, String city, String region, String idBack, String idFront, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends the member's profile, address and two ID images together with the session fields.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("memberid", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("name", name);
            parameter.put("englishname", englishName);
            parameter.put("careerid", careerId);
            parameter.put("sex", sex);
            parameter.put("birthday", birthday);
            parameter.put("phone", telephone);
            parameter.put("country_code", countryCode);
            parameter.put("province_code", provinceCode);
            // provinceId goes under "addressid", while provinceCode goes under "province_code".
            parameter.put("addressid", provinceId);
            parameter.put("zipcode", postalCode);
            // The city and region arguments are sent under "city_id" and "area_id".
            parameter.put("city_id", city);
            parameter.put("area_id", region);
            parameter.put("address", address);
            // The data-URI header is added here, so idBack and idFront must be bare base64 JPEG
            // data. A value that already carries the header would end up with it twice.
            parameter.put("id_img_back", "data:image/jpeg;base64," + idBack);
            parameter.put("id_img_front", "data:image/jpeg;base64," + idFront);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_VERIFY_SUBMIT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得國家列表
     */
    public static void getCountryList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The locale is sent under "lang" rather than "locale". getAllChildrenList does the same.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("lang", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_COUNTRY_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 寄送地址(國內 國外)
     */
    public static void getAllChildrenList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Same body as getCountryList, sent to a different path.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("lang", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_ALL_CHILDREN_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 刪除包裹
     */
    public static void deleteShipOrderV4(String orderId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The single orderId goes under "id" as a string, paired with type "ship_order_id".
        // getShipOrderDetail sends an array under "id" with type "order_id".
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("id", orderId);
            parameter.put("type", "ship_order_id");
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_DELETE_SHIP_ORDER, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 職業列表
     */
    public static void getCareerList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Needs no member fields, only locale, device and the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_CAREER_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新包裹資訊
     */
    public static void updateShipOrderV4(String orderId, String shipVendorId, String shipNum, String rakutenUncheckedNum, JSONArray order_type, JSONArray items, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Builds the same package fields as createShipOrderV4, plus the ship_order_id being
        // changed.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            JSONObject object = new JSONObject();
            object.put("ship_order_id", orderId);
            object.put("ship_vendor_id", shipVendorId);
            object.put("ship_num", shipNum);
            object.put("order_type", order_type);

            // Uses the same 6-8-rest hyphen split as createShipOrderV4. In the else branch the
            // field is still sent, as an empty string, so the key is always present on update.
            if (!rakutenUncheckedNum.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append(rakutenUncheckedNum.substring(0, 6));
                sb.append("-");
                sb.append(rakutenUncheckedNum.substring(6, 14));
                sb.append("-");
                sb.append(rakutenUncheckedNum.substring(14));
                object.put("rakuten_unchecked_num", sb.toString());
            } else {
                object.put("rakuten_unchecked_num", rakutenUncheckedNum);
            }

            object.put("items", items);
            // The package goes in as a single object, not wrapped in an array.
            parameter.put("package", object);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_SHIP_ORDER, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得寄送地址列表
     */
    public static void getAddressInfoGetList(boolean sendAll, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "id", and the ship method depends on sendAll.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());

            // When sendAll is true, the request names warehouse "us01" with method "include_tax".
            // When it is false, it sends method "direct" and no warehouse code.
            if (sendAll) {
                parameter.put("warehouse_code", "us01");
                parameter.put("ship_method", "include_tax");
            } else {
                parameter.put("ship_method", "direct");
            }

            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_ADDRESS_INFO_GET_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 發送配送資訊
     */
    public static void getShipInformV4(JSONArray info, String recommendation, String sendAll, String sendMethod, String remark, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The arguments go under different key names: recommendation under "enable_strengthen",
        // sendAll under "ship_country", sendMethod under "ship_type" and remark under
        // "inform_ship_memo".
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            // info is a caller-built JSONArray of ship order IDs, nested as it is.
            parameter.put("ship_order_ids", info);
            parameter.put("enable_strengthen", recommendation);
            parameter.put("ship_country", sendAll);
            parameter.put("ship_type", sendMethod);
            parameter.put("inform_ship_memo", remark);

            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            // Uses the extended signature md5(timestamp + secret key + member ID). The
            // ship-inform, cancel, fee, reward, receive, rating, message, member order list, V4
            // box, tracking, unboxing, read-all and order-detail calls use this same form.
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_SHIP_INFORM_METHOD, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新會員信用卡資訊
     */
    public static void getCardsInfo(String payInfoId, String cardNum, String cardCode, String expireDateYear, String expireDateMonth, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // Only the card number is passed through UtilityTools.EncryptText. The other card
            // fields are sent as given. Because this runs before any put, an exception here leaves
            // the body empty.
            String encryptCardNum = UtilityTools.EncryptText(cardNum);


            parameter.put("memberid", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("payinfo_id", payInfoId);
            parameter.put("pay_number", encryptCardNum);
            parameter.put("pay_name", cardCode);
            parameter.put("pay_year", expireDateYear);
            parameter.put("pay_month", expireDateMonth);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CARDS_INFO, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 刪除會員信用卡資訊
     */
    public static void deleteCardsInfo(String payInfoId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "id". The body has no tsb_token or locale field, only the card
        // ID and the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("payinfo_id", payInfoId);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CARDS_INFO_DELETE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取消寄送資訊請求
     */
    public static void cancelInformShipV4(String shipNum, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // shipNum is sent as "inform_ship_id", and the extended signature includes the member ID.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("inform_ship_id", shipNum);

            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CANCEL_INFORM_SHIP, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 刪除寄送地址
     */
    public static void deleteAddressInfo(String addressId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "id" and the address under "addressid", with no tsb_token
        // field.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("addressid", addressId);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_ADDRESS_INFO_DELETE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新寄送地址
     */
    public static void updateAddressInfo(String addressId, String receiver1, String receiver2, String nationCode, String stateCode, String address1, String address2, String cityCode, String regionCode, String postalCode, String address, String telephone, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Arguments are mapped to keys as written, for example receiver2 to "country_name" and
        // address2 to "eng_name". The keys are what the server receives, whatever the parameter
        // names suggest.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("memberid", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("addressid", addressId);
            parameter.put("name", receiver1);
            parameter.put("country_name", receiver2);
            parameter.put("country_code", nationCode);
            parameter.put("province_code", stateCode);
            parameter.put("eng_address", address1);
            parameter.put("eng_name", address2);
            parameter.put("city_id", cityCode);
            parameter.put("area_id", regionCode);
            parameter.put("zipcode", postalCode);
            parameter.put("address", address);
            parameter.put("phone", telephone);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_ADDRESS_INFO, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 要求email驗證流程
     */
    public static void verifyEmailLog(String email, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends the email together with the member's "id" and tsb_token, signed with the plain
        // form.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("email", email);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_VERIFY_EMAIL_LOG, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * email認證check
     */
    public static void verifyEmailCheck(String email, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("email", email);
            // auth_code is md5(email;time;memberId) with semicolons between the parts. For email
            // E, time T and member M this is md5("E;T;M"). It uses a fresh getCurrentUTC call
            // rather than currentTime.
            parameter.put("auth_code", UtilityTools.md5(email + ";" + UtilityTools.getCurrentUTC() + ";" + DalveriaSharedPreferences.getMemberId()));
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_VERIFY_EMAIL_CHECK, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 要求SMS驗證流程
     */
    public static void verifySMSLog(String mobile, String mobileCode, String countryId, String provinceId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends the mobile number and its code with the country and province IDs. The member ID
        // goes under "id", with no tsb_token.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("mobile", mobile);
            parameter.put("mobile_code", mobileCode);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("country_id", countryId);
            parameter.put("province_id", provinceId);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_VERIFY_SMS_LOG, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * SMS驗證check
     */
    public static void verifySMSCheck(String mobile, String authCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends the code the user entered as auth_code unchanged, unlike verifyEmailCheck, which
        // computes its auth_code.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("mobile", mobile);
            parameter.put("auth_code", authCode);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_VERIFY_SMS_CHECK, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得多個包裹重量計費資訊
     */
    public static void getShipmentFeeByWeight(String shipNum, String orderId, List<String> id, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Each entry of "data" pairs one package number with the shared inform-ship ID and address
        // ID.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            JSONArray array = new JSONArray();

            // One object is built per element of id, each repeating shipNum and orderId, with
            // orderId sent under "address_id". ["P1","P2"] gives two entries. An empty list still
            // sends an empty data array.
            for (String idTemp : id) {
                JSONObject object = new JSONObject();
                object.put("inform_ship_id", shipNum);
                object.put("package_num", idTemp);
                object.put("address_id", orderId);
                array.put(object);
            }

            parameter.put("data", array);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SHIPMENT_FEE_BY_WEIGHT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得寄件單列表
     */
    public static void getShipOrderList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "id", and paging starts at 0 with a length of 5000, sent as
        // numbers.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("startpage", 0);
            parameter.put("length", 5000);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_SHIP_ORDER_GET_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 計算包裹價格
     */
    public static void calculatePackagePrice(WarehouseType warehouseType, String shipCountry, String shipState, String sizeLength, String sizeWidth, String sizeHeight, String weight, String zipCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();
        // The warehouse code is read before the try block, so a null warehouseType throws to the
        // caller before anything is sent.
        String warehouse = warehouseType.warehouseCode;

        JSONObject parameter = new JSONObject();

        try {
            // The stored member ID is included here without a tsb_token.
            parameter.put("id", DalveriaSharedPreferences.getMemberId());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("warehouse_code", warehouse);
            // Dimensions, weight and zip code are sent as the given strings, with no unit
            // conversion or validation here.
            parameter.put("country", shipCountry);
            parameter.put("province", shipState);
            parameter.put("length", sizeLength);
            parameter.put("width", sizeWidth);
            parameter.put("height", sizeHeight);
            parameter.put("weight", weight);
            parameter.put("zipcode", zipCode);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CALC_PRICE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得指南列表
     */
    public static void getGuideContent(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Needs no member fields, only locale, device and the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_GUIDE_CONTENT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得可領取的回饋資料
     */
    public static void getReward(String warehouseCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The member ID goes under "memberid", and the body is signed with the extended form that
        // appends the member ID.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("memberid", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("warehouse_code", warehouseCode);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);

            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_REWARD, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 貨品收到通知
     */
    public static void receiveConfirm(String shipNum, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // shipNum is sent as "inform_ship_id". It uses the extended signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("inform_ship_id", shipNum);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_RECEIVE_CONFIRM, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 服務評分
     */
    public static void rating(String shipNum, int rating, String comment, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // rating is an int and goes out as a JSON number. The comment text goes under "content".
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("inform_ship_id", shipNum);
            parameter.put("rating", rating);
            parameter.put("content", comment);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_RATING, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得留言資訊
     */
    public static void getMsg(String files, int msgPage, final OnHttpRequestStateListener onHttpRequestStateListener) {

        // The JSON object is created before the timestamp here. The order does not matter, because
        // currentTime is set before the try block uses it.
        JSONObject parameter = new JSONObject();

        String currentTime = UtilityTools.getCurrentUTC();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            // The page number is converted to a string, and the page size is fixed at "10". The
            // same timestamp fills both msg_datetime and current_time.
            parameter.put("msg_page", String.valueOf(msgPage));
            parameter.put("msg_count", "10");
            parameter.put("msg_datetime", currentTime);
            // The files argument is sent under "msg_operand" as given.
            parameter.put("msg_operand", files);
            // msg_order is put as a string that contains JSON. The body therefore carries escaped
            // text, not a nested object.
            String msg_order = "{ \"dt\":\"asc\" }";
            parameter.put("msg_order", msg_order);

            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_MSG, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 發送留言
     */
    public static void leaveMsg(String content, final OnHttpRequestStateListener onHttpRequestStateListener) {

        JSONObject parameter = new JSONObject();

        // One timestamp is used for msg_datetime, current_time and the signature, so all three
        // match.
        String currentTime = UtilityTools.getCurrentUTC();

        try {

            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("message_msg", content);
            // The author name comes from the stored member name, not from an argument.
            parameter.put("message_createuser", DalveriaSharedPreferences.getMemberName());
            parameter.put("msg_datetime", currentTime);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_LEAVE_MSG, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得報價單內容
     */
    public static void getPriceOrderDetail(String pkgId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("inform_ship_id", pkgId);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_PRICE_ORDER_DETAIL, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得幻燈片資訊
     */
    public static void getBannerList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends a fixed page path and device "app" instead of DEVICE. It needs no member fields.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("page", "/welcome/index");
            parameter.put("current_time", currentTime);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", "app");
            parameter.put("site_key", SITE_KEY);
            // This second put of current_time stores the same value again. JSONObject.put replaces
            // the earlier entry, so the key appears once.
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_BANNER_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 登出
     */
    public static void logout(String memberId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // memberId comes from the caller rather than from preferences. The tsb_token and the
        // device ID under "token" are still read from preferences.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", memberId);
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("token", DalveriaSharedPreferences.getDeviceId());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_LOGOUT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 第三方登入
     */
    public static void loginThirdParty(String website, String accessToken, String uid, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // website, accessToken and uid are passed as given, and the stored device ID goes under
        // "token". The signature uses the plain form and does not cover the IP or the token.
        JSONObject parameter = new JSONObject();

        String currentTime = UtilityTools.getCurrentUTC();
        String ip = UtilityTools.getIPAddress(true);

        try {
            parameter.put("website", website);
            parameter.put("ip", ip);
            parameter.put("uid", uid);
            parameter.put("access_token", accessToken);
            parameter.put("token", DalveriaSharedPreferences.getDeviceId());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_LOGIN_THIRD_PARTY, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新會員名稱
     */
    public static void updateMemberName(String name, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends the new name with the member session fields, signed with the plain form.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("name", name);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_MEMBER_NAME, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得事先評分列表
     */
    public static void getRatingList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Needs no member fields, only locale, device and the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_RATING_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得可用抵用券列表
     */
    public static void getCouponList(final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            // Adds the device IP to a member request that is otherwise standard.
            parameter.put("ip", UtilityTools.getIPAddress(true));
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_COUPON_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得集運中心列表
     * 參數列表：
     * 1. enName：會員英文名
     * 2. japName：會員日文名
     */
    public static void getWarehouseAddressList(String enName, String japName, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Uses camelCase keys and sends no timestamp or signature. When the stored member ID is
        // empty, the body holds only localeCode and the two names are dropped.
        JSONObject parameter = new JSONObject();

        try {
            if (!DalveriaSharedPreferences.getMemberId().isEmpty()) {
                parameter.put("memberId", DalveriaSharedPreferences.getMemberId());
                parameter.put("enName", enName);
                parameter.put("japName", japName);
            }

            parameter.put("localeCode", DalveriaSharedPreferences.getAppLocale());
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_WAREHOUSE_ADDRESS_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 費用結帳明細
     */
    public static void checkAmount(String shipAmount, String[] couponId, String offset, String shipNum, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("amount", shipAmount);

            // The couponId array is copied into a list and then into a JSONArray. An empty array
            // sends "coupon_id": [].
            List<String> coupons = new ArrayList<>(Arrays.asList(couponId));
            parameter.put("coupon_id", new JSONArray(coupons));
            // offset goes under "redeem", and shipAmount under "amount", as given.
            parameter.put("redeem", offset);
            parameter.put("inform_ship_id", shipNum);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_CHECK_AMOUNT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 新增付款資訊
     */
    public static void paymentProcess(String token, String shipAmount, String shipNum, String[] couponId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // Payment fields, including member_id, are nested under "data". tsb_token and the
            // signing fields stay at the top level.
            JSONObject data = new JSONObject();

            // The token argument is sent as the payment "source".
            data.put("source", token);
            data.put("amount", shipAmount);
            data.put("inform_ship_id", shipNum);

            List<String> coupons = new ArrayList<>(Arrays.asList(couponId));
            data.put("coupon_id", new JSONArray(coupons));
            // The currency is fixed to "USD", and the body names "stripe" under "bank".
            data.put("currency", "USD");
            data.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("data", data);
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("bank", "stripe");
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_PAYMENT_PROCESS, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得收件國家說明
     */
    public static void getIncludeInstruction(String nationCode, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // nationCode goes under "country_id" with the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("country_id", nationCode);
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_INCLUDE_INSTRUCTION, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 透過國碼轉州
     */
    public static void getCountryAreaTreeByCode(ArrayList<String> countryCodeList, OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The country codes are copied into a JSONArray in list order. An empty list sends an
            // empty array.
            JSONArray countryList = new JSONArray();

            for (String country : countryCodeList) {
                countryList.put(country);
            }

            parameter.put("country_id", countryList);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_COUNTRY_AREA_TREE_BY_CODE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得會員寄件單列表
     */
    public static void getMemberSiteOrderList(OrderType orderType, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // orderType contributes its state value under "type". Paging starts at 0 with a limit of
        // 50000, sent as numbers.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("type", orderType.state);
            parameter.put("page", 0);
            parameter.put("limit", 50000);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_MEMBER_SITE_ORDER_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新箱子相關資訊
     */
    public static void updateBoxInfo(JSONObject[] boxInfoJSONObjectList, OnHttpRequestStateListener onHttpRequestStateListener) {
        // Each box object is added to "packages" unchanged, and the body is signed with the plain
        // form. updateBoxInfoV4 posts to the same path but takes a ready JSONArray and uses the
        // member-ID signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            JSONArray packages = new JSONArray();

            for (JSONObject box : boxInfoJSONObjectList) {
                packages.put(box);
            }

            parameter.put("packages", packages);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_BOX_INFO, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新箱子相關資訊
     */
    public static void updateBoxInfoV4(JSONArray packageList, OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The caller's JSONArray is nested as it is under "packages".
            parameter.put("packages", packageList);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_BOX_INFO, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新箱子客製化價格資訊
     */
    public static void updateBoxCustomPriceV4(JSONArray boxInfoArray, OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The box array goes under "data", not "packages", and the member-ID signature is
            // used.
            parameter.put("data", boxInfoArray);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_BOX_CUSTOM_PRICE, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得包裹路徑列表
     */
    public static void getPackageTracking(String orderNum, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // orderNum is sent as "tracking_num" together with the member session fields.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("tracking_num", orderNum);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_PACKAGE_TRACKING, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 整理開箱影片連結
     */
    public static void insertUnboxingRecord(String pkgId, String link, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The link is sent as given under "unboxing_link", together with the package's
        // inform_ship_id.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("inform_ship_id", pkgId);
            parameter.put("unboxing_link", link);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_INSERT_UNBOXING_RECORD, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 留言已讀
     */
    public static void readAllMsg(final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Sends only the session and signing fields. The endpoint path alone says what to do.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_READ_ALL_MSG, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 更新會員 token
     */
    public static void updateAppToken(String token, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // The caller-supplied token goes under "token", in place of the device ID that other
        // methods send under that key. It uses the plain signature.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("token", token);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_UPDATE_APP_TOKEN, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得寄件單詳細
     */
    public static void getShipOrderDetail(String pkgId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The single pkgId is wrapped in a one-element array under "id", with type "order_id".
            JSONArray array = new JSONArray();
            array.put(pkgId);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("id", array);
            parameter.put("type", "order_id");
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SHIP_ORDER_DETAIL, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得寄件單詳細
     */
    public static void getShipOrderDetail(ArrayList<String> shipNumList, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            JSONArray array = new JSONArray();

            // The IDs are copied in list order. This overload also adds step "ship_inform", which
            // the single-ID overload does not.
            for (int i = 0; i < shipNumList.size(); i++) {
                array.put(shipNumList.get(i));
            }

            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("step", "ship_inform");
            parameter.put("id", array);
            parameter.put("type", "order_id");
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SHIP_ORDER_DETAIL, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得寄件單詳細
     */
    public static void getShipOrderDetailByInformShipStruct(String informShipId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // informShipId is wrapped in a one-element array under "inform_ship_id", not under
            // "id".
            JSONArray array = new JSONArray();
            array.put(informShipId);
            parameter.put("member_id", DalveriaSharedPreferences.getMemberId());
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("inform_ship_id", array);
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY + DalveriaSharedPreferences.getMemberId()));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_GET_SHIP_ORDER_DETAIL_BY_INFORM_SHIP_STRUCT, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得文章列表
     */
    public static void getArticlesList(ArticleType articleType, final OnHttpRequestStateListener onHttpRequestStateListener) {
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The article type's type value is sent with page "1" and limit "1000" as strings, not
            // numbers.
            parameter.put("type", articleType.type);
            parameter.put("page", "1");
            parameter.put("limit", "1000");
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        doCallApi(URL_ARTICLES_GET_LIST, parameter.toString(), onHttpRequestStateListener);
    }

    /**
     * 取得優惠券清單
     * 參數列表：
     * 1. couponId：優惠券 UID
     */
    public static void getCouponList(String couponId, final OnHttpRequestStateListener onHttpRequestStateListener) {
        // Differs from the no-argument getCouponList. It goes through the V2 route, and the member
        // ID and coupon ID travel in the path rather than in the body.
        String currentTime = UtilityTools.getCurrentUTC();

        JSONObject parameter = new JSONObject();

        try {
            // The body carries no member_id, because the member ID is part of the path built
            // below.
            parameter.put("tsb_token", DalveriaSharedPreferences.getTSBToken());
            parameter.put("locale", DalveriaSharedPreferences.getAppLocale());
            parameter.put("device", DEVICE);
            parameter.put("site_key", SITE_KEY);
            parameter.put("current_time", currentTime);
            parameter.put("verification_code", UtilityTools.md5(currentTime + SECRET_KEY));
        } catch (Exception e) {
            Timber.e(e);
        }

        // The member and coupon IDs are joined into the path with "/". Member "42" and coupon "C1"
        // give "api/coupon/getCouponList/42/C1", which doCallApiV2 then places after the base and
        // locale.
        String methodName = "api/coupon/getCouponList/" + DalveriaSharedPreferences.getMemberId() + "/" + couponId;

        doCallApiV2(methodName, parameter.toString(), onHttpRequestStateListener);
    }
}
