/*
 * Parses a tax-instruction response whose data object comes from getData() in the base class. It
 * reads "style", then walks the "info" array and files each entry under jpDataObject or
 * usDataObject by its warehouse code. Each DataObject holds the Description records (type, country
 * id, content) from that entry's "description" array. JSON errors are logged, and whatever was
 * parsed before the error is kept.
 */
package com.dalveria.tw.data.remote.entity;

import com.dalveria.tw.utility.JsonConvert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class IncludeTaxInstructionV4Entity extends BaseEntity<JSONObject> {
    public String style;
    public DataObject usDataObject;
    public DataObject jpDataObject;

    public IncludeTaxInstructionV4Entity(String result) {
        super(result);

        try {
            JSONObject dataJson = getData();
            style = JsonConvert.optString(dataJson, "style", "");
            // A missing "info" array throws here and is caught below, leaving style set and both
            // DataObject fields null.
            JSONArray infoArray = dataJson.getJSONArray("info");

            for (int i = 0; i < infoArray.length(); i++) {
                // The code matches "jp01" after lowercasing, so "JP01" also counts. Every other
                // code goes to usDataObject. With several entries of one kind the last one wins,
                // and a kind with no entry leaves its field null.
                if (infoArray.getJSONObject(i).getString("warehouse_code").toLowerCase().equals("jp01")) {
                    jpDataObject = new DataObject(infoArray.getJSONObject(i));
                } else {
                    usDataObject = new DataObject(infoArray.getJSONObject(i));
                }
            }
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    public class DataObject {
        public String warehouseCode;
        public ArrayList<Description> descriptions = new ArrayList<>();

        public DataObject(JSONObject jsonObject) {
            warehouseCode = JsonConvert.optString(jsonObject, "warehouse_code", "");

            try {
                // A missing "description" array, or an element that is not an object, ends the
                // loop; descriptions parsed before that stay in the list.
                JSONArray descriptionArry = jsonObject.getJSONArray("description");
                for (int i = 0; i < descriptionArry.length(); i++) {
                    descriptions.add(new Description(descriptionArry.getJSONObject(i)));
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }

    public class Description {
        public String type;
        public String applyCountryId;
        public String content;

        public Description(JSONObject jsonObject) {
            type = JsonConvert.optString(jsonObject, "type", "");
            applyCountryId = JsonConvert.optString(jsonObject, "apply_country_id", "");
            content = JsonConvert.optString(jsonObject, "content", "");
        }
    }
}
