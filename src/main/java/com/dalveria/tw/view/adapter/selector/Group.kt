/*
 * An Item reporting TYPE_GROUP, bound by the selector adapter without a click handler.
 */
package com.dalveria.tw.view.adapter.selector

class Group(title: String, position: Int) : Item(title, position) {
    override val type: Int
        get() = Item.TYPE_GROUP
}
