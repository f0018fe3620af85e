/*
 * Holds the data for adding one item: id, name, link, price and quantity as strings, plus a list
 * of special-service IDs copied from the caller's list. ServiceItem is a non-static inner class
 * that reads one service record's fields from a JSONObject. If a key is missing, it logs the
 * exception and stops reading, so the fields after that key stay null.
 */
package com.dalveria.tw.data.remote.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 新增商品用參數
 */
public class EntityAddItemInfo implements Serializable {
    public String id;
    public String name;
    public String url;
    public String price;
    public String qty;
    public ArrayList<String> spService = new ArrayList<>();

    public EntityAddItemInfo(String id, String name, String url, String price, String qty, ArrayList<String> spServiceIDArry) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.price = price;
        this.qty = qty;
        // The constructor copies the elements of the caller's list, so later changes to that list
        // do not reach spService. A null list throws NullPointerException here.
        spService.addAll(spServiceIDArry);
    }

    /**
     * This is a non-static inner class, so an enclosing EntityAddItemInfo instance is needed to
     * construct it.
     */
    public class ServiceItem implements Serializable{
        public String spwmsid;
        public String spname;
        public String price;
        public String type;
        public String qty;
        public String pics;
        public String status;
        public String unit_price;

        public ServiceItem(JSONObject jsonObject) {
            // getString throws for a missing key, so fields assigned before the failing key keep
            // their values and the rest stay null; pics is read last.
            try {
                spwmsid = jsonObject.getString("spwmsid");
                spname = jsonObject.getString("spname");
                price = jsonObject.getString("price");
                type = jsonObject.getString("type");
                qty = jsonObject.getString("qty");
                status = jsonObject.getString("status");
                unit_price = jsonObject.getString("unit_price");
                pics = jsonObject.getString("pics");
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
    }
}
