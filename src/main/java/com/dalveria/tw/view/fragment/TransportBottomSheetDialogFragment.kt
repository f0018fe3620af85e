/*
 * Offers a list of transport choices in a bottom sheet and reacts to the one picked. newInstance
 * hands over the choice strings, the caller's TextView, a title, a container id and the member
 * entity. onCreateView turns the strings into selector rows. A tap writes the choice into the
 * caller's TextView, may swap in a Japan or USA address fragment, and then closes the sheet. All
 * inputs live only in fields, so the sheet must be built through newInstance before it is shown.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.view.adapter.selector.Child
import com.dalveria.tw.view.adapter.selector.Item
import com.dalveria.tw.view.adapter.selector.ItemSelectorRecyclerViewAdapter
import timber.log.Timber

class TransportBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * The order of these strings defines row positions; the click handler reads a choice back by
     * indexing this list.
     */
    private val values = ArrayList<String>()
    /**
     * A view on the caller's screen, not part of this sheet; the chosen text is written into it.
     */
    private lateinit var textViewSource: TextView
    private lateinit var title: String
    private lateinit var memberInfoEntity: MemberInfoEntity
    /**
     * Id of the container that toFragment replaces; it stays 0 unless newInstance sets it.
     */
    private var container = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // What newInstance set is not saved, so a sheet that the system rebuilds closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.custom_bottom_sheet, container, false)
        val textViewTitle = view.findViewById<TextView>(R.id.textViewTitle)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        textViewTitle.text = title
        // Each string becomes one row carrying its index in values.
        val selectedItems = ArrayList<Item>().apply {
            values.forEachIndexed { index, value ->
                add(Child(value, index, -1))
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(
                recyclerView.context,
                LinearLayoutManager.VERTICAL,
                false
        )
        recyclerView.adapter = ItemSelectorRecyclerViewAdapter(selectedItems, object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
            override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                // The position must be a valid index into values, or this throws.
                val value = values[position]
                textViewSource.text = value

                // Choices are matched by their text against string resources, so a value equal to
                // neither only updates the TextView before the sheet closes.
                if (value == getString(R.string.transport_japan)) {

                    // The Japan and USA branches each pass the entity's matching warehouse address
                    // to their fragment.
                    toFragment(TransferAddressJapanFragment.newInstance(memberInfoEntity.warehouseAddressJP))
                }
                else if (value == getString(R.string.transport_usa)) {

                    toFragment(TransferAddressUsaFragment.newInstance(memberInfoEntity.warehouseAddressUSA))
                }

                dismiss()
            }
        })

        return view
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun toFragment(fragment: Fragment) {
        // The sheet's own fragment manager performs the replace, so the container id must belong
        // to a view that manager can reach.
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentTransaction.replace(container, fragment)
        // commitAllowingStateLoss lets the commit go through even after the host's state was
        // saved, at the cost of the change not being restored with that state.
        fragmentTransaction.commitAllowingStateLoss()
    }

    companion object {
        fun newInstance(value: ArrayList<String>, textView: TextView, title: String, containerId: Int, entity: MemberInfoEntity): TransportBottomSheetDialogFragment {
            return TransportBottomSheetDialogFragment().also {
                it.values.addAll(value)
                it.textViewSource = textView
                it.title = title
                it.container = containerId
                it.memberInfoEntity = entity
            }
        }
    }

}
