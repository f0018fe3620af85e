package com.dalveria.tw.enumeration

/**
 * The warehouses; warehouseCode is the server's warehouse_code. An inform-ship id starts with the
 * warehouse's two-letter prefix, e.g. "JP..." or "US...".
 */
enum class WarehouseType(val warehouseCode: String) {
    JAPAN("jp01"),
    AMERICA("us01");

    companion object {
        fun getWarehouseType(warehouseCode: String): WarehouseType? =
            values().firstOrNull { it.warehouseCode.equals(warehouseCode, true) }

        fun getWarehouseTypeByInformShipId(informShipId: String): WarehouseType? =
            values().firstOrNull { informShipId.startsWith(it.warehouseCode.substring(0, 2), true) }
    }
}
