/*
 * Holds one order-detail row read from JSON. makeString joins its nine fields in a fixed order
 * with no separators. SoftBankOrder builds these through the package-private constructor and
 * appends each row's string to its own hash string. A missing key is logged, and the fields after
 * it keep their "" defaults.
 */
package com.dalveria.tw.softbank;

import com.dalveria.tw.utility.UtilityTools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SoftBankOrderDetail implements Serializable {
    public String dtl_rowno = "";
    public String dtl_item_id = "";
    public String dtl_item_name = "";
    public String dtl_item_count = "";
    public String dtl_tax = "";
    public String dtl_amount = "";
    public String dtl_free1 = "";
    public String dtl_free2 = "";
    public String dtl_free3 = "";

    SoftBankOrderDetail(JSONObject jsonObject) {
        try {
            dtl_rowno = jsonObject.getString("dtl_rowno");
            dtl_item_id = jsonObject.getString("dtl_item_id");
            //jsonObject.getString("dtl_item_name") 此處會收到Unicode,需轉換
            dtl_item_name = UtilityTools.StringToUnicode(jsonObject.getString("dtl_item_name"));
            dtl_item_count = jsonObject.getString("dtl_item_count");
            dtl_tax = jsonObject.getString("dtl_tax");
            dtl_amount = jsonObject.getString("dtl_amount");
            dtl_free1 = jsonObject.getString("dtl_free1");
            dtl_free2 = jsonObject.getString("dtl_free2");
            dtl_free3 = jsonObject.getString("dtl_free3");
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * The order here decides the row's share of the parent's hash string.
     */
    String makeString() {
        return dtl_rowno + dtl_item_id + dtl_item_name + dtl_item_count + dtl_tax + dtl_amount + dtl_free1 + dtl_free2 + dtl_free3;
    }
}
