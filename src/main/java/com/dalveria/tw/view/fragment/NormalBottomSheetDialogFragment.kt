/*
 * Shows a bottom sheet with a title and a list of strings, and reports the chosen row to a
 * listener. newInstance fills the fragment's own lists, title and listener. onCreateView turns
 * each value into a row that carries its index. A tap looks up the value and the tag at that
 * index, passes both to the listener, then closes the sheet.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalveria.tw.R
import com.dalveria.tw.view.adapter.selector.Child
import com.dalveria.tw.view.adapter.selector.Item
import com.dalveria.tw.view.adapter.selector.ItemSelectorRecyclerViewAdapter

import kotlinx.android.synthetic.main.custom_bottom_sheet.view.*

import timber.log.Timber

class NormalBottomSheetDialogFragment : BottomSheetDialogFragment() {
    /**
     * Held only in memory and set only by newInstance, so a listener is never restored.
     */
    private var onSelectListener: OnSelectListener? = null
    private var title: String? = null
    /**
     * values and tags are parallel lists: tags needs an entry at every index that values has.
     */
    private val values = ArrayList<String>()
    private val tags = ArrayList<String>()

    interface OnSelectListener {
        fun onSelectItem(value: String, tag: String, position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // What newInstance set is not saved, so a sheet that the system rebuilds closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.custom_bottom_sheet, container, false).apply {
            textViewTitle.text = title
            val list = arrayListOf<Item>().apply {
                // Each row stores its index in values, which comes back as position on a tap.
                values.forEachIndexed { index, value ->
                    add(Child(value, index, -1))
                }
            }
            recyclerView.layoutManager = LinearLayoutManager(context)

            recyclerView.adapter = ItemSelectorRecyclerViewAdapter(list, object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
                override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                    // The adapter's title and groupPosition are ignored, and position indexes both
                    // lists; with values ["A","B"] and tags ["x","y"], tapping the second row
                    // reports ("B", "y", 1).
                    onSelectListener?.onSelectItem(values[position], tags[position], position)
                    dismiss()
                }

            })
        }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }


    companion object {
        fun newInstance(value: ArrayList<String>, tag: ArrayList<String>, title: String, onSelectListener: OnSelectListener) =
                NormalBottomSheetDialogFragment().apply {
                    // addAll copies the elements, so later changes to the caller's lists do not
                    // reach the sheet.
                    this.values.addAll(value)
                    this.tags.addAll(tag)
                    this.title = title
                    this.onSelectListener = onSelectListener
                }
    }
}
