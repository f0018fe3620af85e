package com.dalveria.tw.enumeration

/**
 * The ways to ship; value is sent as ship_type and compared with the lower-cased ship method.
 */
enum class TransportType(val value: String) {
    DIRECT("direct"),
    INCLUDE_TAX("include_tax"),
    CBE("cbe")
}
