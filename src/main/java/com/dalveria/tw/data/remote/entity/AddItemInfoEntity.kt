/*
 * Serializable holder for one item's string fields and its service list.
 */
package com.dalveria.tw.data.remote.entity

import java.io.Serializable

class AddItemInfoEntity(
    var id: String,
    var name: String,
    var url: String,
    var price: String,
    var qty: String,
    service: ArrayList<String>
) : Serializable {
    val spService: ArrayList<String> = ArrayList()

    /**
     * Copies the elements, so later changes to the caller's list do not reach spService.
     */
    init {
        spService.addAll(service)
    }
}
