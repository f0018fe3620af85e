/*
 * Builds a payment order from a JSON object and produces the string that its hash is computed
 * over. The constructor copies each field, forces free2 to "android", Base64-encodes
 * free_csv_input into free_csv, and builds SoftBankOrderDetail rows from "order_detail".
 * makeString then joins the fields in a fixed order, with the detail rows placed between free_csv
 * and request_date. amount and request_date are not read from JSON. They stay 0 and "" unless
 * assigned after construction, yet both go into the hash string.
 */
package com.dalveria.tw.softbank;

import android.util.Base64;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SoftBankOrder implements Serializable {
    public String payment_link_url = "";
    public String pay_method = "";
    public String merchant_id = "";
    public String service_id = "";
    public String cust_code = "";
    public String sps_cust_no = "";
    public String sps_payment_no = "";
    public String order_id = "";
    public String item_id = "";
    public String pay_item_id = "";
    public String item_name = "";
    public String tax = "";
    /**
     * This is an int, not a String, and the constructor never sets it; makeString appends it as
     * decimal digits, so 1500 becomes "1500".
     */
    public int amount = 0;
    public String pay_type = "";
    public String auto_charge_type = "";
    public String service_type = "";
    public String div_settele = "";
    public String last_charge_month = "";
    public String camp_type = "";
    public String tracking_id = "";
    public String terminal_type = "";
    public String success_url = "";
    public String cancel_url = "";
    public String error_url = "";
    public String pagecon_url = "";
    public String free1 = "";
    public String free2 = "";
    public String free3 = "";
    public String free_csv_input = "";      // 不需要，但是計算hash需要造出來
    public String request_date = "";
    public String limit_second = "";
    public String hashkey = "";
    public ArrayList<SoftBankOrderDetail> orderDetail = new ArrayList<>();
    public String free_csv = "";
    /**
     * The constructor and makeString never read or write this field.
     */
    public String sps_hashcode = "";

    public SoftBankOrder(JSONObject jsonObject) {
        try {
            payment_link_url = jsonObject.getString("payment_link_url");
            pay_method = jsonObject.getString("pay_method");
            merchant_id = jsonObject.getString("merchant_id");
            service_id = jsonObject.getString("service_id");
            cust_code = jsonObject.getString("cust_code");
            sps_cust_no = jsonObject.getString("sps_cust_no");
            sps_payment_no = jsonObject.getString("sps_payment_no");
            item_id = jsonObject.getString("item_id");
            pay_item_id = jsonObject.getString("pay_item_id");
            item_name = jsonObject.getString("item_name");
            tax = jsonObject.getString("tax");
            pay_type = jsonObject.getString("pay_type");
            auto_charge_type = jsonObject.getString("auto_charge_type");
            service_type = jsonObject.getString("service_type");
            div_settele = jsonObject.getString("div_settele");
            last_charge_month = jsonObject.getString("last_charge_month");
            camp_type = jsonObject.getString("camp_type");
            tracking_id = jsonObject.getString("tracking_id");
            terminal_type = jsonObject.getString("terminal_type");
            success_url = jsonObject.getString("success_url");
            cancel_url = jsonObject.getString("cancel_url");
            error_url = jsonObject.getString("error_url");
            pagecon_url = jsonObject.getString("pagecon_url");
            free1 = jsonObject.getString("free1");
            // The JSON key "free2" is ignored; this value is fixed and becomes part of the hash
            // string.
            free2 = "android";
            free3 = jsonObject.getString("free3");
            free_csv_input = jsonObject.getString("free_csv_input");
            // NO_WRAP keeps the encoded text on one line, so no line breaks end up in the hash
            // string; for example, the input "ab" becomes "YWI=".
            free_csv = Base64.encodeToString(free_csv_input.getBytes(), Base64.NO_WRAP);
            limit_second = jsonObject.getString("limit_second");
            hashkey = jsonObject.getString("hashkey");

            // If "order_detail" is absent or is not an array, orderDetail stays empty and
            // makeString adds nothing between free_csv and request_date.
            if (jsonObject.has("order_detail")) {
                if (jsonObject.get("order_detail") instanceof JSONArray) {
                    for (int i = 0; i < jsonObject.getJSONArray("order_detail").length(); i++) {
                        orderDetail.add(new SoftBankOrderDetail(jsonObject.getJSONArray("order_detail").getJSONObject(i)));
                    }
                }
            }

            // order_id is read after the detail rows. A missing key earlier in the block skips
            // this line, leaving order_id and every field after the failing key at its "" default.
            order_id = jsonObject.getString("order_id");
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Row strings are appended in list order, so the order of the rows in "order_detail" changes
     * the result.
     */
    public String makeString() {
        String strOrderDetail = "";
        for (int i = 0; i < orderDetail.size(); i++) {
            strOrderDetail += orderDetail.get(i).makeString();
        }

        // The fields are joined with no separator in exactly this order, and an empty field adds
        // nothing; with merchant_id "123" and service_id "001" the output contains "123001".
        return pay_method + merchant_id + service_id + cust_code + sps_cust_no + sps_payment_no + order_id + item_id
                + pay_item_id + item_name + tax + amount + pay_type + auto_charge_type + service_type + div_settele + last_charge_month
                + camp_type + tracking_id + terminal_type + success_url + cancel_url + error_url + pagecon_url
                + free1 + free2 + free3 + free_csv + strOrderDetail + request_date + limit_second + hashkey;
    }
}
