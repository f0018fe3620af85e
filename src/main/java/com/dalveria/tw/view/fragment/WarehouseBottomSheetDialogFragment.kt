/*
 * Lets the user pick one warehouse from a list in a bottom sheet and reports the pick to a
 * caller-supplied listener. newInstance sets the title, the warehouse list and the listener as
 * plain fields. onCreateView builds one row per warehouse name. A tap looks the warehouse up by
 * position, calls the listener and closes the sheet, so the caller receives at most one choice per
 * sheet.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.WarehouseAddressListEntity
import com.dalveria.tw.view.adapter.selector.Child
import com.dalveria.tw.view.adapter.selector.Item
import com.dalveria.tw.view.adapter.selector.ItemSelectorRecyclerViewAdapter
import timber.log.Timber

class WarehouseBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Rows are built in the order of its warehouses list, and taps index back into that same list.
     */
    private lateinit var warehouseAddressListEntity: WarehouseAddressListEntity
    private lateinit var title: String
    /**
     * The only way a choice leaves this sheet; it is called once per tap, before the sheet is
     * dismissed.
     */
    private lateinit var onSelectWarehouseListener: OnSelectWarehouseListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // What newInstance set is not saved, so a sheet that the system rebuilds closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return createWarehouseListViews(inflater, container)
    }

    private fun createWarehouseListViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.custom_bottom_sheet, container, false)
        val textViewTitle = view.findViewById<TextView>(R.id.textViewTitle)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        textViewTitle.text = title
        // Each warehouse's name becomes a row carrying its index in the list.
        val selectedItems = ArrayList<Item>().apply {
            warehouseAddressListEntity.warehouses.forEachIndexed { index, warehouse ->
                add(Child(warehouse.name, index, -1))
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL,
                false
        )
        recyclerView.adapter = ItemSelectorRecyclerViewAdapter(selectedItems, object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
            override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                // A position outside the warehouses list would throw here.
                val warehouse = warehouseAddressListEntity.warehouses[position]

                // The listener receives both the index and the warehouse, so a caller can keep
                // either; the third row, for example, yields index 2.
                onSelectWarehouseListener.onSelectWarehouse(position, warehouse)
                dismiss()
            }
        })

        return view
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * Implemented by the caller; the sheet holds the reference in a field, not in arguments.
     */
    interface OnSelectWarehouseListener {

        fun onSelectWarehouse(index: Int, warehouse: WarehouseAddressListEntity.Warehouse)
    }

    companion object {
        /**
         * Nothing here goes into arguments, so the sheet must be shown from this same instance for
         * its lateinit fields to be set.
         */
        fun newInstance(title: String, warehouseAddressListEntity: WarehouseAddressListEntity, onSelectWarehouseListener: OnSelectWarehouseListener): WarehouseBottomSheetDialogFragment {
            return WarehouseBottomSheetDialogFragment().also {
                it.title = title
                it.warehouseAddressListEntity = warehouseAddressListEntity
                it.onSelectWarehouseListener = onSelectWarehouseListener
            }
        }
    }
}
