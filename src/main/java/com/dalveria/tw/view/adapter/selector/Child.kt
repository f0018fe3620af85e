/*
 * An Item reporting TYPE_CHILD that also records its group's position.
 */
package com.dalveria.tw.view.adapter.selector

class Child(title: String, position: Int, val groupPosition: Int) : Item(title, position) {
    override val type: Int
        get() = Item.TYPE_CHILD
}
