package com.dalveria.tw.enumeration

/**
 * The units of the shipping-cost calculator (cm/kg or in/lb); unit is sent as "units".
 */
enum class CalculatePackageUnitType(val unit: String) {
    METRIC("metric"),
    IMPERIAL("imperial");

    companion object {
        fun convertUnit(calculatePackageUnitType: CalculatePackageUnitType): CalculatePackageUnitType =
            if (calculatePackageUnitType == METRIC) IMPERIAL else METRIC
    }
}
