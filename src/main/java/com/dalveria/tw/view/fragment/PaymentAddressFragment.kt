/*
 * Shows the member's saved addresses, lets the user pick one and hands the chosen address to the
 * host activity, which must implement OnFragmentInteractionListener. memberAddresses is the one
 * list shared with the adapter: it is seeded from arguments in onViewCreated, refilled in place by
 * setList after each server load and written back to arguments in onPause. Every onResume and
 * every swipe-to-refresh calls addressList, whose listener routes success to setList and failures
 * to stopRefreshing plus a warning. selectedAddress survives reloads and is matched against fresh
 * items by id.
 */
package com.dalveria.tw.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.MailAddressActivity
import com.dalveria.tw.view.adapter.PaymentAddressRecyclerViewAdapter
import org.koin.android.ext.android.inject
import timber.log.Timber

class PaymentAddressFragment : Fragment() {

  companion object {

    /**
     * Written in onPause and read back in onViewCreated, so a recreated view can show the last
     * loaded list before the server answers.
     */
    private const val ARGUMENTS_MEMBER_ADDRESS_LIST = "ARGUMENTS_MEMBER_ADDRESS_LIST"

    /**
     * Public so callers can set it in arguments; the flag is passed to the address request.
     */
    const val ARGUMENTS_IS_INCLUDE_TAX = "ARGUMENTS_IS_INCLUDE_TAX"
  }

  private val serverApiRepository: ServerApiRepository by inject()

  private var onFragmentInteractionListener: OnFragmentInteractionListener? = null

  private var isIncludeTax: Boolean = false

  /**
   * This exact instance is given to the adapter, so it must be changed with clear/addAll and never
   * reassigned, or the adapter would keep showing the old list.
   */
  private lateinit var memberAddresses: ArrayList<PaymentAddressEntity.MemberAddress>
  private lateinit var paymentAddressRecyclerViewAdapter: PaymentAddressRecyclerViewAdapter
  /**
   * Set only by a row click and never cleared, so it persists across reloads until another row is
   * tapped.
   */
  private var selectedAddress: PaymentAddressEntity.MemberAddress? = null

  private val onItemClickListener = object : PaymentAddressRecyclerViewAdapter.OnItemClickListener {
    override fun onItemClick(position: Int, memberAddress: PaymentAddressEntity.MemberAddress) {
      Timber.d("position: $position, memberAddress: ${memberAddress.address}")
      selectedAddress = memberAddress
    }
  }

  /**
   * Matches the clicked view against buttonNext in the current view; the null check makes the
   * later !! hold, and with no choice the user only gets a warning.
   */
  private val onClickListener = View.OnClickListener { view ->
    when (view) {
      requireView().findViewById<Button>(R.id.buttonNext) -> {
        if (selectedAddress == null) {
          showServerMsg(getString(R.string.payment_choose_address_not_choose))
        } else {
          onFragmentInteractionListener?.toChooseDeliver(selectedAddress!!)
        }
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The host must implement the listener; otherwise attaching fails at once with a
    // RuntimeException.
    when (context) {
      is OnFragmentInteractionListener -> onFragmentInteractionListener = context
      else -> throw RuntimeException("$context must implement OnFragmentInteractionListener")
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Timber.d("onCreate()")
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_payment_address, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setHasOptionsMenu(true)

    // No arguments or no stored key both give false.
    isIncludeTax = arguments?.getBoolean(ARGUMENTS_IS_INCLUDE_TAX) ?: false
    Timber.d("isIncludeTax: $isIncludeTax")

    // Without saved arguments the list starts empty and fills when addressList succeeds in
    // onResume.
    if (arguments?.getSerializable(ARGUMENTS_MEMBER_ADDRESS_LIST) != null) {
      memberAddresses =
          arguments?.getSerializable(ARGUMENTS_MEMBER_ADDRESS_LIST) as ArrayList<PaymentAddressEntity.MemberAddress>
    } else {
      memberAddresses = ArrayList()
    }
    paymentAddressRecyclerViewAdapter =
        PaymentAddressRecyclerViewAdapter(memberAddresses, onItemClickListener)

    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(
        object : SwipeRefreshLayout.OnRefreshListener {
          override fun onRefresh() {
            // Empties the rows while reloading; if the request then fails, the list stays empty
            // and stopRefreshing switches to the no-data layout.
            memberAddresses.clear()
            paymentAddressRecyclerViewAdapter.notifyDataSetChanged()
            addressList()
          }
        }
    )

    view.findViewById<RecyclerView>(R.id.recyclerView).run {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
      adapter = paymentAddressRecyclerViewAdapter
    }

    view.findViewById<Button>(R.id.buttonNext).setOnClickListener(onClickListener)
  }

  override fun onPause() {
    super.onPause()
    // Stores the shared list back into arguments so the next onViewCreated can restore it.
    arguments?.putSerializable(ARGUMENTS_MEMBER_ADDRESS_LIST, memberAddresses)
  }

  override fun onResume() {
    super.onResume()
    onFragmentInteractionListener?.setActivityTitle(getString(R.string.payment_choose_address))
    // Reloads on every resume, which also picks up changes made in the edit screen opened from the
    // menu.
    addressList()
  }

  override fun onDestroy() {
    Timber.d("onDestroy()")
    super.onDestroy()
  }

  override fun onDetach() {
    onFragmentInteractionListener = null
    super.onDetach()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.menu_edit_text, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId
    when (id) {
      R.id.action_edit -> {
        // Opens the address edit screen; the method still returns the superclass result for every
        // item.
        UtilityTools.changeActivity(requireActivity(), MailAddressActivity::class.java, null)
      }
      else -> {
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun addressList() {
    // The repository takes a factory that supplies the result listener
    serverApiRepository.getAddressInfoGetList(isIncludeTax) {
      object : OnCallServerListener {
        override fun onSuccessful(response: String) {
          setList(PaymentAddressEntity(response))
        }

        /**
         * Both failure paths end the spinner first, then show the server text or a generic error
         * through the host.
         */
        override fun onFailed(message: String, statusCode: StatusCode) {
          stopRefreshing()
          showServerMsg(message)
        }

        override fun onError() {
          stopRefreshing()
          showServerMsg(getString(R.string.common_str_system_error))
        }
      }
    }
  }

  private fun stopRefreshing() {
    // The reply can arrive after the view is gone; in that case nothing is touched.
    val rootView = view ?: return
    if (isAdded) {
      rootView.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
      // Only switches to the no-data layout when nothing is loaded; rows restored from arguments
      // stay visible after a failure.
      if (memberAddresses.isEmpty()) {
        rootView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        rootView.findViewById<View>(R.id.layoutNoData).visibility = View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.viewNext).visibility = View.GONE
        rootView.findViewById<Button>(R.id.buttonNext).visibility = View.GONE
      }
    }
  }

  internal fun setList(paymentAddressEntity: PaymentAddressEntity) {
    if (isAdded) {
      if (selectedAddress != null) {
        // The response holds new objects, so selection is restored by id: with selectedAddress.id
        // 7 and response ids 3 and 7, index 1 gets isSelected = true.
        for (i in paymentAddressEntity.listItems.indices) {
          if (selectedAddress!!.id == paymentAddressEntity.listItems[i].id) {
            paymentAddressEntity.listItems[i].isSelected = true
          }
        }
      }

      val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
      swipeRefreshLayout.isRefreshing = false
      memberAddresses.clear()
      memberAddresses.addAll(paymentAddressEntity.listItems)
      paymentAddressRecyclerViewAdapter.notifyDataSetChanged()

      // Both branches set all four views so the layout matches the current data whatever the
      // previous state was.
      if (memberAddresses.isEmpty()) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        requireView().findViewById<View>(R.id.layoutNoData).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.viewNext).visibility = View.GONE
        requireView().findViewById<Button>(R.id.buttonNext).visibility = View.GONE
      } else {
        requireView().findViewById<Button>(R.id.buttonNext).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.layoutNoData).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.viewNext).visibility = View.VISIBLE
        // Jumps back to the top and reapplies the list animation for the fresh rows.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutAnimation =
            UtilityTools.listAnimator
      }
    }
  }

  internal fun showServerMsg(msg: String) {
    // Skipped when the fragment is detached, since the listener may already be null.
    if (isAdded) {
      onFragmentInteractionListener?.showWarningMsg(msg)
    }
  }

  /**
   * Host callbacks: the title shown on resume, warning messages, and moving on with the chosen
   * address.
   */
  interface OnFragmentInteractionListener {
    fun setActivityTitle(title: String)
    fun showWarningMsg(msg: String)
    fun toChooseDeliver(selectedAddress: PaymentAddressEntity.MemberAddress)
  }
}
