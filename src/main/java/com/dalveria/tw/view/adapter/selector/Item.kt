/*
 * Base row model for the selector list; its type value chooses the row layout.
 */
package com.dalveria.tw.view.adapter.selector

abstract class Item(val title: String, val position: Int) {

    abstract val type: Int

    companion object {
        const val TYPE_GROUP = 0
        const val TYPE_CHILD = 1
    }
}
