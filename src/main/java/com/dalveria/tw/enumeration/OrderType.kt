package com.dalveria.tw.enumeration

/**
 * The order-list tabs, in tab order; state is sent as the list "type".
 */
enum class OrderType(val state: String) {
    WAIT_SHIPMENT("wait_shipment"),
    SHIPMENT_INFORM("shipment_inform"),
    PAYMENT("payment"),
    SHIPPED("shipped")
}
