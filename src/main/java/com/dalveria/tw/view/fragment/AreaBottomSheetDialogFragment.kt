/*
 * Shows a bottom sheet of places to pick from, built from one of three kinds of loaded data, and
 * returns the choice through OnSelectAreaListener. A companion newInstance overload stores the
 * title, data, listener and any extra keys in plain fields. onCreateView then picks a builder by
 * the data's runtime type. Each of the three builders inflates the same layout and flattens its
 * data into Group and Child items for ItemSelectorRecyclerViewAdapter. On a child click, the
 * builder maps the stored indices back to the source entry, reports it and dismisses the sheet.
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
import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.data.remote.entity.ChildrenListEntity
import com.dalveria.tw.data.remote.entity.CountryAreaTreeEntity
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.view.adapter.selector.Child
import com.dalveria.tw.view.adapter.selector.Group
import com.dalveria.tw.view.adapter.selector.Item
import com.dalveria.tw.view.adapter.selector.ItemSelectorRecyclerViewAdapter
import timber.log.Timber

class AreaBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Shown as the header text by every builder and set by every newInstance overload.
     */
    private var title: String? = null
    /**
     * Called at most once per click and then the sheet dismisses; if it is null, a click only
     * closes the sheet.
     */
    private var onSelectAreaListener: OnSelectAreaListener? = null
    /**
     * Its runtime type alone decides which builder runs in onCreateView; null or any other type
     * gives no view.
     */
    private var baseEntity: BaseEntity<*>? = null
    /**
     * Set only by the children-list overload; only countries whose id equals it are listed.
     */
    private var countryId = ""
    /**
     * Set only by the tree overload, and every tree click force-unwraps it, so the tree variant
     * depends on it.
     */
    private var postType: PostType? = null
    /**
     * Path of ids from a country downward. One entry lists provinces, two list the cities of a
     * province, three list the areas of a city, and any other size lists nothing. The tree builder
     * reads the first entry unconditionally, so it must not be empty.
     */
    private val levelIds = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // What newInstance set is not saved, so a sheet that the system rebuilds closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Returning null here means the fragment has no view of its own.
        return when (baseEntity) {
            is CountryListEntity -> {
                createCountryListViews(inflater, container)
            }
            is ChildrenListEntity -> {
                createChildrenListViews(inflater, container)
            }
            is CountryAreaTreeEntity -> {
                createCountryAreaTreeViews(inflater, container)
            }
            else -> null
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun createCountryListViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.custom_bottom_sheet, container, false)
        val textViewTitle = rootView.findViewById<TextView>(R.id.textViewTitle)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        textViewTitle.text = title

        // Safe only because onCreateView routes here when baseEntity is a CountryListEntity.
        val countryListEntity = baseEntity as CountryListEntity
        val list = ArrayList<Item>()
        // Each area becomes a Group followed by its children. For areas A with children x and y,
        // and B with child z, the list is Group(A,0), Child(x,0,0), Child(y,1,0), Group(B,1),
        // Child(z,0,1).
        countryListEntity.areas.forEachIndexed { parentIndex, area ->
            list.add(
                Group(
                    if (area.text.lang.isEmpty()) area.text.en else area.text.lang,
                    parentIndex
                )
            )
            area.children.forEachIndexed { index, child ->
                list.add(
                    Child(
                        if (child.text.lang.isEmpty()) child.text.en else child.text.lang
                        , index
                        , parentIndex
                    )
                )
            }
        }

        val adapter = ItemSelectorRecyclerViewAdapter(list,
            object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
                // The indices are the ones stored in the Child, so clicking z from the example
                // gives position 0, groupPosition 1, which resolves to areas[1].children[0].
                override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                    val area = countryListEntity.areas[groupPosition]
                    val child = area.children[position]

                    onSelectAreaListener?.onSelectCountry(
                        title,
                        child.id,
                        child.topLevel
                    )
                    // Closes the sheet after the listener runs, so a second click cannot report
                    // again.
                    dismiss()
                }
            })

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context
            , LinearLayoutManager.VERTICAL
            , false
        )
        recyclerView.adapter = adapter

        return rootView
    }

    private fun createChildrenListViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.custom_bottom_sheet, container, false)
        val textViewTitle = rootView.findViewById<TextView>(R.id.textViewTitle)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        textViewTitle.text = title

        val childrenListEntity = baseEntity as ChildrenListEntity
        val array = childrenListEntity.countries

        val list = ArrayList<Item>()
        // parentIndex stays the index in the full countries array even though other countries are
        // skipped. That is what lets countries[groupPosition] in the click handler find the right
        // country.
        array.forEachIndexed { parentIndex, item ->
            if (item.id == countryId) {
                list.add(
                    Group(
                        if (item.text.lang.isEmpty()) item.text.en else item.text.lang,
                        parentIndex
                    )
                )
                item.cities.forEachIndexed { childIndex, city ->
                    list.add(
                        Child(
                            if (city.text.lang.isEmpty()) city.text.en else city.text.lang
                            , childIndex
                            , parentIndex
                        )
                    )
                }
            }
        }

        val adapter = ItemSelectorRecyclerViewAdapter(list,
            object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
                override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                    // groupPosition comes from the unfiltered index stored above, not from the
                    // country's place in the shown list.
                    val country = childrenListEntity.countries[groupPosition]
                    val city = country.cities[position]

                    onSelectAreaListener?.onSelectCity(title, city.id)
                    dismiss()
                }
            })

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context
            , LinearLayoutManager.VERTICAL
            , false
        )
        recyclerView.adapter = adapter

        return rootView
    }

    private fun createCountryAreaTreeViews(inflater: LayoutInflater, container: ViewGroup?): View {
        val rootView = inflater.inflate(R.layout.custom_bottom_sheet, container, false)
        val textViewTitle = rootView.findViewById<TextView>(R.id.textViewTitle)
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.recyclerView)
        textViewTitle.text = title

        Timber.d("levelIds: %s", levelIds)

        // The country key must be present in countries, or the force-unwrap below throws.
        val id = levelIds[0]

        val countryAreaTreeEntity = baseEntity as CountryAreaTreeEntity
        val nextCountry = countryAreaTreeEntity.countries[id]!!
        val list = ArrayList<Item>()
        // For levelIds ["c1"], every province of c1 is listed. For ["c1","p2"], only p2's cities
        // are listed. For ["c1","p2","t3"], only the areas of city t3 in p2 are listed.
        nextCountry.provincesList.forEachIndexed { groupPosition, province ->
            if (levelIds.size == 1) {
                list.add(
                    Child(
                        province.name,
                        groupPosition,
                        -1
                    )
                )
            } else if (levelIds.size == 2) {
                val provinceId = levelIds[1]
                if (province.id == provinceId) {
                    province.cityList.forEachIndexed { childPosition, city ->
                        list.add(
                            Child(
                                city.name,
                                childPosition,
                                -1
                            )
                        )
                    }
                }
            } else if (levelIds.size == 3) {
                val provinceId = levelIds[1]
                if (province.id == provinceId) {
                    val cityId = levelIds[2]
                    // only the first city with a matching id lists its areas
                    for (city in province.cityList) {
                        if (city.id == cityId) {
                            city.areaList.forEachIndexed { childPosition, area ->
                                list.add(
                                    Child(
                                        area.name,
                                        childPosition,
                                        -1
                                    )
                                )
                            }
                            break
                        }
                    }
                }
            }
        }

        val adapter = ItemSelectorRecyclerViewAdapter(list,
            object : ItemSelectorRecyclerViewAdapter.OnItemClickListener {
                override fun onItemChildClick(title: String, position: Int, groupPosition: Int) {
                    // Each branch looks up the same parent the listing used, so position indexes
                    // the list that produced the clicked row.
                    if (levelIds.size == 1) {
                        val province = nextCountry.provincesList[position]
                        onSelectAreaListener?.onSelectPostType(
                            postType!!,
                            province.name,
                            province.id,
                            province.cityList.isNotEmpty()
                        )
                    } else if (levelIds.size == 2) {
                        val provinceId = levelIds[1]
                        // Finds the first province whose id matches. The force-unwrap below relies
                        // on it existing, which holds whenever this level showed any rows.
                        var parent: CountryAreaTreeEntity.Province ?= null
                        for (province in nextCountry.provincesList) {
                            if (province.id == provinceId) {
                                parent = province
                                break
                            }
                        }
                        val province = parent!!
                        val city = province.cityList[position]

                        onSelectAreaListener?.onSelectPostType(
                            postType!!,
                            city.name,
                            city.id,
                            city.areaList.isNotEmpty()
                        )
                    } else if (levelIds.size == 3) {
                        val provinceId = levelIds[1]
                        var parent: CountryAreaTreeEntity.Province ?= null
                        for (province in nextCountry.provincesList) {
                            if (province.id == provinceId) {
                                parent = province
                                break
                            }
                        }
                        val province = parent!!

                        val cityId = levelIds[2]
                        // Same first-match rule as the listing loop, so the clicked row and this
                        // lookup agree on the city.
                        var parentCity: CountryAreaTreeEntity.City ?= null
                        for (city in province.cityList) {
                            if (city.id == cityId) {
                                parentCity = city
                                break
                            }
                        }
                        val city = parentCity!!

                        val area = city.areaList[position]
                        onSelectAreaListener?.onSelectPostType(
                            postType!!,
                            area.name,
                            area.id,
                            false
                        )
                    }

                    dismiss()
                }
            })

        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context
            , LinearLayoutManager.VERTICAL
            , false
        )
        recyclerView.adapter = adapter

        return rootView
    }

    /**
     * Each builder calls one method: the country list calls onSelectCountry, the children list
     * calls onSelectCity, and the tree calls onSelectPostType.
     */
    interface OnSelectAreaListener {
        fun onSelectCountry(
            countryTitle: String,
            countryId: String,
            isTopLevel: Boolean
        )

        fun onSelectCity(
            cityTitle: String,
            cityId: String
        )

        /**
         * postType is passed back unchanged from the tree overload, so the caller can tell which
         * request the pick belongs to.
         */
        fun onSelectPostType(postType: PostType, title: String, id: String, hasNextLevel: Boolean)
    }

    companion object {
        /**
         * Builds the country/area variant; it sets neither postType nor levelIds.
         */
        fun newInstance(
            title: String,
            countryListEntity: CountryListEntity,
            onSelectAreaListener: OnSelectAreaListener
        ): AreaBottomSheetDialogFragment {
            return AreaBottomSheetDialogFragment().apply {
                this.title = title
                this.baseEntity = countryListEntity
                this.onSelectAreaListener = onSelectAreaListener
            }
        }

        /**
         * Builds the city variant, limited to the country whose id is countryId.
         */
        fun newInstance(
            title: String,
            childrenListEntity: ChildrenListEntity,
            countryId: String,
            onSelectAreaListener: OnSelectAreaListener
        ): AreaBottomSheetDialogFragment {
            return AreaBottomSheetDialogFragment().apply {
                this.title = title
                this.baseEntity = childrenListEntity
                this.countryId = countryId
                this.onSelectAreaListener = onSelectAreaListener
            }
        }

        /**
         * Builds the tree variant; levelIds is copied into the fragment's own list, so later
         * changes to the caller's list do not reach it.
         */
        fun newInstance(
            title: String,
            type: PostType,
            countryAreaTreeEntity: CountryAreaTreeEntity,
            levelIds: List<String>,
            onSelectAreaListener: OnSelectAreaListener
        ): AreaBottomSheetDialogFragment {
            return AreaBottomSheetDialogFragment().apply {
                this.title = title
                this.postType = type
                this.baseEntity = countryAreaTreeEntity
                this.levelIds.addAll(levelIds)
                this.onSelectAreaListener = onSelectAreaListener
            }
        }
    }

}
