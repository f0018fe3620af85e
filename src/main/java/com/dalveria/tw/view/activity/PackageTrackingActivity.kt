/*
 * Shows the tracking events for the shipment number passed in EXTRA_SHIP_NUMBER. onCreate sets the
 * layout, the action bar and the list, then requests tracking only when that extra is present. One
 * adapter is bound to listItems for the whole life of the activity. A response refills that list
 * in place and notifies the adapter, or shows the no-data panel when it has no items. The progress
 * bar is shown before the request and hidden in every callback.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PackageTrackingEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.adapter.TrackingJsonRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_package_tracking.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class PackageTrackingActivity : BaseActivity() {

    companion object {
        const val EXTRA_SHIP_NUMBER = "EXTRA_SHIP_NUMBER"
    }

    private val serverApiRepository: ServerApiRepository by inject()

    /**
     * The adapter holds this same list, so it is changed in place and never reassigned. That lets
     * notifyDataSetChanged pick up new items without replacing the adapter.
     */
    private val listItems = arrayListOf<PackageTrackingEntity.ListItem>()
    private var trackingJsonRecyclerViewAdapter: TrackingJsonRecyclerViewAdapter = TrackingJsonRecyclerViewAdapter(listItems)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_package_tracking)

        Timber.d("onCreate()")

        setupActionBar()

        initView()

        // If the extra is missing, no request is made, the list stays empty and the progress bar
        // keeps its layout default.
        val shipNumber = intent.getStringExtra(EXTRA_SHIP_NUMBER)
        Timber.d("shipNumber: %s", shipNumber)
        if (shipNumber != null) {
            packageTracking(shipNumber)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        setTitle(R.string.deliver_tracking)
    }

    private fun initView() {
        recyclerViewTracking.apply {
            layoutManager = LinearLayoutManager(this@PackageTrackingActivity, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            adapter = trackingJsonRecyclerViewAdapter
        }
    }

    private fun packageTracking(shipNumber: String) {
        showLoadingView(true)

        serverApiRepository.getPackageTracking(shipNumber) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val packageTrackingEntity = PackageTrackingEntity(response)
                    updateList(packageTrackingEntity)
                    showLoadingView(false)
                }

                /**
                 * Failure and error only show a message. The list and the no-data panel keep their
                 * current state.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    showServerMsg(message)
                    showLoadingView(false)
                }

                override fun onError() {
                    showServerMsg(getString(R.string.common_str_system_error))
                    showLoadingView(false)
                }
            }
        }
    }


    fun showServerMsg(message: String) {
        showMsg(message)
    }

    fun showLoadingView(isShow: Boolean) {
        progressBarLoading.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun updateList(packageTrackingEntity: PackageTrackingEntity) {
        // A response can arrive after the activity has begun finishing. In that case the views are
        // not touched.
        if (isFinishing) return
        if (packageTrackingEntity.listItems.isNotEmpty()) {

            // hide no data message
            layoutNoData.visibility = View.GONE

            // Clearing before adding means the list mirrors only the latest response, with no
            // duplicates from earlier loads.
            with(listItems) {
                clear()
                addAll(packageTrackingEntity.listItems)
            }
            trackingJsonRecyclerViewAdapter.notifyDataSetChanged()
        } else {
            // In this branch listItems is not cleared, so any earlier items stay in the list while
            // the no-data message is shown.
            layoutNoData
                .findViewById<TextView>(R.id.tvNoDataMsg)
                .setText(R.string.deliver_tracking_no_data)
            layoutNoData.visibility = View.VISIBLE
        }
    }
}
