/*
 * Fetches the user's order records from the server and shows them in a pull-to-refresh list.
 * Tapping a record opens PaymentDetailActivity for that record. initView sets up refresh and the
 * list, then starts the first load. Each server callback turns the refresh spinner off, and the
 * list is redrawn by installing a new adapter rather than updating the old one.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.OrderRecordListEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.adapter.OrderRecordRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_order_record.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class OrderRecordActivity : BaseActivity() {

    private val serverApiRepository: ServerApiRepository by inject()

    /**
     * One listener object is passed to every adapter this activity creates, so taps keep working
     * after each reload swaps the adapter.
     */
    private val onItemClickListener = object : OrderRecordRecyclerViewAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, orderRecord: OrderRecordListEntity.OrderRecord) {
            Timber.d("position: $position")


            // Despite its name, this is the Intent. The JP flag is true only when the warehouse
            // type derived from wmsInformShipId equals JAPAN.
            val bundle = Intent(this@OrderRecordActivity, PaymentDetailActivity::class.java).apply {
                putExtra(
                    "EXTRA_PACKAGE_IS_JP",
                    WarehouseType.getWarehouseTypeByInformShipId(orderRecord.wmsInformShipId) == WarehouseType.JAPAN
                )
                putExtra("EXTRA_INFORM_ID", orderRecord.wmsInformShipId)
            }

            startActivity(bundle)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        setContentView(R.layout.activity_order_record)
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun initView() {
        setTitle(R.string.common_str_address_orderrecord)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            getShipOrderList()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.layoutAnimation = UtilityTools.listAnimator

        // An empty adapter is installed up front so the list has an adapter before the first
        // response arrives.
        recyclerView.adapter = OrderRecordRecyclerViewAdapter(ArrayList(), onItemClickListener)

        getShipOrderList()
    }

    private fun getShipOrderList() {
        doRefresh(true)

        // The trailing lambda builds and returns the callback object that the repository uses for
        // this request.
        serverApiRepository.getShipOrderList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val orderRecordListEntity = OrderRecordListEntity(response)
                    showOrderRecords(orderRecordListEntity)
                    doRefresh(false)
                }

                /**
                 * On failure the list currently shown is left unchanged.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    showMsg(message)
                    doRefresh(false)
                }

                override fun onError() {
                    // Calling with no argument empties the list, unlike onFailed.
                    showOrderRecords()
                    showMsg(getString(R.string.common_str_system_error))
                    doRefresh(false)
                }
            }
        }
    }

    /**
     * The records are copied into a fresh list for a new adapter. A null entity gives an empty
     * list, which is how onError clears the screen.
     */
    fun showOrderRecords(orderRecordListEntity: OrderRecordListEntity? = null) {
        val orderRecords = ArrayList<OrderRecordListEntity.OrderRecord>().apply {
            orderRecordListEntity?.apply {
                addAll(this.orderRecords)
            }
        }

        val adapter = OrderRecordRecyclerViewAdapter(orderRecords, onItemClickListener)
        recyclerView.adapter = adapter
    }

    /**
     * All three callbacks call this with false, so the spinner stops whatever the outcome.
     */
    fun doRefresh(isRefresh: Boolean) {
        swipeRefreshLayout.isRefreshing = isRefresh
    }
}
