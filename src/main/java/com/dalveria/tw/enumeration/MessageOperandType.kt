package com.dalveria.tw.enumeration

/**
 * The paging direction of the message list; operand is sent as "operand".
 */
enum class MessageOperandType(val operand: String) {
    BEFORE("before")
}
