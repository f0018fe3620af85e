/*
 * Hosts a tabbed pager of four order lists: awaiting shipment, shipment notice, payment and
 * delivered. initViews adds the pages in that order, each with a Boolean the host gives through
 * onOrderType. It then gives every tab a custom view from the adapter and refreshes whichever page
 * becomes selected. reloadCount asks the host to update its badges and fetches a menu badge
 * response from the server. setOrderNumber reads that response and updates each tab's flag, using
 * the enum ordinal as the tab index. The host context must implement
 * OnOrderListMainFragmentListener, and initViews must run before any tab update.
 */
package com.dalveria.tw.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MenuBadgeEntity
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.adapter.OrderListFragmentPagerAdapter

import org.koin.android.ext.android.inject

import timber.log.Timber

class OrderListMainFragment : Fragment() {
    private var onOrderListMainFragmentListener: OnOrderListMainFragmentListener? = null
    private lateinit var orderListFragmentPagerAdapter: OrderListFragmentPagerAdapter
    /**
     * Resolved by Koin on first use, which is the first menuBadge call.
     */
    private val serverApiRepository: ServerApiRepository by inject()


    interface OnOrderListMainFragmentListener {
        fun getBadge()

        fun onOrderType(orderType: OrderType): Boolean
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The as cast throws ClassCastException if the host does not implement the interface.
        onOrderListMainFragmentListener = context as OnOrderListMainFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Set only here, so reloadCount, toNotify and setOrderNumber all need onViewCreated to
        // have run first.
        orderListFragmentPagerAdapter =
            OrderListFragmentPagerAdapter(childFragmentManager, requireContext())
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
            orderListFragmentPagerAdapter
        // The tab layout builds its tabs from the adapter's pages and titles, and rebuilds them
        // when the adapter reports a change.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        orderListFragmentPagerAdapter.also {
            // The Boolean passed last comes from the host, or false once the host has been
            // detached.
            it.addFrag(
                OrderListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(
                            "ARGUMENTS_ORDER_TYPE",
                            OrderType.WAIT_SHIPMENT
                        )
                    }
                },
                getString(R.string.nav_waiting),
                onOrderListMainFragmentListener?.onOrderType(OrderType.WAIT_SHIPMENT) ?: false
            )
            it.addFrag(
                OrderListShipmentInformFragment(),
                getString(R.string.fragment_oversea_inform_ship),
                onOrderListMainFragmentListener?.onOrderType(OrderType.SHIPMENT_INFORM) ?: false
            )

            it.addFrag(
                OrderListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(
                            "ARGUMENTS_ORDER_TYPE",
                            OrderType.PAYMENT
                        )
                    }
                },
                getString(R.string.str_order_payment),
                onOrderListMainFragmentListener?.onOrderType(OrderType.PAYMENT) ?: false
            )


            it.addFrag(
                OrderListFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(
                            "ARGUMENTS_ORDER_TYPE",
                            OrderType.SHIPPED
                        )
                    }
                },
                getString(R.string.str_order_delivered),
                onOrderListMainFragmentListener?.onOrderType(OrderType.SHIPPED) ?: false
            )

            // Announces the four new pages so the pager and the tab layout build them before the
            // loop below replaces the tab views.
            it.notifyDataSetChanged()
        }

        // Runs after the tabs exist, putting the adapter's custom view on each tab by index.
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)?.customView =
                orderListFragmentPagerAdapter.getTabView(i)
        }

        requireView().findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    // Pages are added in OrderType order, so the position maps to the type
                    val orderType = OrderType.values()[position]
                    when (orderType) {
                        OrderType.WAIT_SHIPMENT,
                        OrderType.PAYMENT,
                        OrderType.SHIPPED -> {
                            (orderListFragmentPagerAdapter.getItem(position) as OrderListFragment).refresh()
                        }
                        OrderType.SHIPMENT_INFORM -> {
                            (orderListFragmentPagerAdapter.getItem(position) as OrderListShipmentInformFragment).refreshList()
                        }
                        else -> {

                        }
                    }
                }
            })

    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        // Drops the host reference so the fragment does not keep the activity after detaching.
        onOrderListMainFragmentListener = null
        super.onDetach()
    }

    fun reloadCount() {
        // Updates both the host's badges and this fragment's tab flags.
        onOrderListMainFragmentListener?.getBadge()
        menuBadge()
    }

    fun toNotify() {
        // Index 2 is the payment page, the third page added. A real page change fires
        // onPageSelected, which refreshes that list.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 2
    }

    private fun menuBadge() {
        // Only a successful response changes anything: the body is parsed into a MenuBadgeEntity
        // and applied to the tabs. Errors and failures leave the tabs as they were.
        serverApiRepository.getMenuBadge {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val menuBadgeEntity = MenuBadgeEntity(response)
                    setOrderNumber(menuBadgeEntity)
                }

                override fun onError() {

                }

                override fun onFailed(message: String, statusCode: StatusCode) {

                }

            }
        }
    }

    internal fun setOrderNumber(menuBadgeEntity: MenuBadgeEntity) {
        // Skips updates once the fragment is no longer added, for example when the server answers
        // after the user has left.
        if (isAdded) {
            orderListFragmentPagerAdapter.setTabView(
                OrderType.WAIT_SHIPMENT.ordinal,
                hasData(menuBadgeEntity, OrderType.WAIT_SHIPMENT)
            )

            orderListFragmentPagerAdapter.setTabView(
                OrderType.SHIPMENT_INFORM.ordinal,
                hasData(menuBadgeEntity, OrderType.SHIPMENT_INFORM)
            )

            orderListFragmentPagerAdapter.setTabView(
                OrderType.PAYMENT.ordinal,
                hasData(menuBadgeEntity, OrderType.PAYMENT)
            )

            orderListFragmentPagerAdapter.setTabView(
                OrderType.SHIPPED.ordinal,
                hasData(menuBadgeEntity, OrderType.SHIPPED)
            )
        }
    }

    /**
     * Each order type reads its own field, and any value other than exactly "0" counts as having
     * data. If transfer4 is "3", the payment tab gets true; if it is "0", it gets false. Because
     * this when has no else, a new OrderType value will not compile until it is handled here.
     */
    private fun hasData(menuBadgeEntity: MenuBadgeEntity, orderType: OrderType): Boolean =
        when (orderType) {
            OrderType.SHIPPED -> {
                menuBadgeEntity.transfer6 != "0"
            }
            OrderType.PAYMENT -> {
                menuBadgeEntity.transfer4 != "0"
            }
            OrderType.SHIPMENT_INFORM -> {
                menuBadgeEntity.transfer2 != "0"
            }
            OrderType.WAIT_SHIPMENT -> {
                menuBadgeEntity.transfer1 != "0"
            }
        }
}
