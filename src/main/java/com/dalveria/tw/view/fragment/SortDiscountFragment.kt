/*
 * Loads discount records from the server and shows one group of them in a pull-to-refresh list,
 * chosen by the sort type given when the page is made. Once the view exists, initView sets up the
 * list and refresh gesture, then couponList starts the spinner and asks the repository for data.
 * Each result handler stops the spinner and then either rebuilds the list through updateUI or
 * shows a snackbar message. updateUI splits records into unused and used, keeps the group that
 * matches the sort type, and replaces the list's adapter.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.DiscountListEntity
import com.dalveria.tw.enumeration.DiscountSortType
import com.dalveria.tw.enumeration.DiscountType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.adapter.DiscountRecyclerViewAdapter
import org.koin.android.ext.android.inject
import timber.log.Timber

class SortDiscountFragment() : Fragment() {
    // The sort type is kept in the arguments, so the system can rebuild the page through the
    // empty constructor.
    constructor(discountSortType: DiscountSortType) : this() {
        arguments = Bundle().apply { putSerializable("ARGUMENTS_DISCOUNT_SORT_TYPE", discountSortType) }
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the page was made
     * through the empty constructor without arguments.
     */
    private val discountSortType get() = requireArguments().getSerializable("ARGUMENTS_DISCOUNT_SORT_TYPE") as DiscountSortType
    /**
     * Resolved through Koin on first use, not when the page is built.
     */
    private val serverApiRepository by inject<ServerApiRepository>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sort_discount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // initView runs first, so the layout manager and an empty adapter exist before any result
        // arrives.
        couponList()
    }

    private fun couponList() {
        // The spinner is shown before the request, and each of the three handlers below turns it
        // off.
        doRefresh(true)
        // The block given to the repository returns the listener whose methods handle the result.
        serverApiRepository.getCouponList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // An answer that comes after the page's view is gone is dropped.
                    if (view == null) return
                    doRefresh(false)
                    // The raw response text is parsed into the entity here.
                    val entity = DiscountListEntity(response)
                    updateUI(entity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    if (view == null) return
                    doRefresh(false)
                    // On failure the list keeps what it showed before; only a message appears.
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).showSnackBar(message)
                }

                override fun onError() {
                    if (view == null) return
                    doRefresh(false)
                    // Calling with no entity clears the list before the system error message is
                    // shown.
                    updateUI()
                    requireView().findViewById<ConstraintLayout>(R.id.constraintLayout).showSnackBar(
                        getString(R.string.common_str_system_error)
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun initView() {
        requireView().run {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).run {
                setColorSchemeResources(R.color.colorPrimary)
                setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        // Pulling down sends the same request again.
                        couponList()
                    }
                })
            }
            findViewById<RecyclerView>(R.id.recyclerView).run {
                layoutManager = LinearLayoutManager(context)
                layoutAnimation = UtilityTools.listAnimator
                adapter = DiscountRecyclerViewAdapter(arrayListOf())
            }
        }
    }

    internal fun doRefresh(isRefresh: Boolean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = isRefresh
    }

    internal fun updateUI(discountListEntity: DiscountListEntity? = null) {
        // A null entity or null record list gives an empty list.
        val allOrderRecords = arrayListOf<DiscountListEntity.OrderRecord>()
            .also { list ->
                discountListEntity?.orderRecords?.run {
                    list.addAll(this)
                }
            }

        val unUsedOrderRecords = arrayListOf<DiscountListEntity.OrderRecord>()
        val usedOrderRecords = arrayListOf<DiscountListEntity.OrderRecord>()
        allOrderRecords.forEach {
            // Every type other than UNUSED counts as used. For records UNUSED, X, UNUSED, two go
            // to unUsedOrderRecords and one to usedOrderRecords.
            when (it.discountType) {
                DiscountType.UNUSED -> {
                    unUsedOrderRecords.add(it)
                }
                else -> {
                    usedOrderRecords.add(it)
                }
            }
        }

        val newList = arrayListOf<DiscountListEntity.OrderRecord>()
        // AVAILABILITY shows unused records, HISTORY_RECORD shows the rest, and any other sort
        // type leaves the list empty.
        when (discountSortType) {
            DiscountSortType.AVAILABILITY -> {
                newList.addAll(unUsedOrderRecords)
            }
            DiscountSortType.HISTORY_RECORD -> {
                newList.addAll(usedOrderRecords)
            }
            else -> {}
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).run {
            // A new adapter replaces the old one on each update, so the list shows only this
            // result.
            adapter = DiscountRecyclerViewAdapter(newList)
        }
    }
}
