/*
 * Shows the member's mail addresses in a pull-to-refresh list and opens MailAddressEditActivity
 * for a tapped address or, from the floating button, with no address data. The list is fetched
 * from ServerApiRepository on each onResume and on each swipe. A successful response replaces the
 * contents of memberAddresses, the list given to the adapter, and then the adapter is told to
 * redraw. Success, failure and error each end the refresh spinner.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberAddressListEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.adapter.MailAddressRecyclerViewAdapter
import kotlinx.android.synthetic.main.activity_mail_address.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class MailAddressActivity : BaseActivity() {
    private lateinit var mailAddressRecyclerViewAdapter: MailAddressRecyclerViewAdapter
    private val serverApiRepository: ServerApiRepository by inject()
    /**
     * Only cleared and refilled, never reassigned, so it stays the same instance that initView
     * passes to the adapter.
     */
    private val memberAddresses = arrayListOf<MemberAddressListEntity.MemberAddress>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_address)
        Timber.d("onCreate()")
        this.initView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on first display and again each time the activity returns to the foreground, for
        // example after coming back from MailAddressEditActivity.
        getAddressInfoGetList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        super.onDestroy()
    }

    /** 初始化畫面物件 */
    private fun initView() {
        setTitle(R.string.common_str_member_mailaddress)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // The spinner is turned on here because the first fetch starts right after, in onResume.
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = true
            getAddressInfoGetList()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        mailAddressRecyclerViewAdapter = MailAddressRecyclerViewAdapter(memberAddresses, onItemClickListener)
        recyclerView.adapter = mailAddressRecyclerViewAdapter
        floatingActionButton.setOnClickListener(onClickListener)
    }

    private fun getAddressInfoGetList() {
        // The listener is built inside a trailing lambda. Of its three outcomes, only onFailed
        // shows a message, and each one stops the spinner.
        serverApiRepository.getAddressInfoGetList(false) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val memberAddressListEntity = MemberAddressListEntity(response)
                    doInUiThread(memberAddressListEntity)
                    stopRefresh()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    frameLayout.showSnackBar(message)
                    stopRefresh()
                }

                override fun onError() {
                    stopRefresh()
                }
            }
        }
    }

    private fun doInUiThread(memberAddressListEntity: MemberAddressListEntity) {
        // Skips the list and view updates if the activity is already finishing when the response
        // arrives.
        if (!isFinishing) {
            // Clearing before addAll replaces the old entries, so repeated refreshes do not stack
            // duplicate rows.
            memberAddresses.clear()
            memberAddresses.addAll(memberAddressListEntity.memberAddresses)
            mailAddressRecyclerViewAdapter.notifyDataSetChanged()

            recyclerView.layoutAnimation = UtilityTools.listAnimator

            // The no-data layout is shown only when the server returned zero addresses.
            layoutNoData.visibility = if (memberAddressListEntity.memberAddresses.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun stopRefresh() {
        if (!isFinishing) {
            swipeRefreshLayout.isRefreshing = false
        }
    }

    private val onItemClickListener = object : MailAddressRecyclerViewAdapter.OnItemClickListener {
        override fun onItemClick(position: Int, memberAddress: MemberAddressListEntity.MemberAddress) {
            // These are vars because a two-level address is shifted one level down before it is
            // sent to the editor.
            var provinceName = memberAddress.provinceName
            var province = memberAddress.province
            var cityName = memberAddress.cityName
            var cityId = memberAddress.cityId
            var areaName = memberAddress.areaName
            var areaId = memberAddress.areaId

            // For example, provinceName "A", cityName "B" and areaName "" become areaName "B",
            // cityName "A" and an empty province. The area is assigned before the city is
            // overwritten, so that order must be kept.
            if (provinceName.isNotEmpty() && cityName.isNotEmpty() && areaName.isEmpty()) {
                // 沒有區域時，省、市欄位各往下移一層
                areaName = cityName
                areaId = cityId
                cityName = provinceName
                cityId = province
                provinceName = ""
                province = ""
            }

            val bundle = Bundle()
            bundle.putString("PARAMS_ADDRESSID", memberAddress.id)
            bundle.putString("PARAMS_NAME", memberAddress.name)
            bundle.putString("PARAMS_NAME_EN", memberAddress.englishName)
            bundle.putString("PARAMS_COUNTRY", memberAddress.country)
            bundle.putString("PARAMS_COUNTRYNAME", memberAddress.countryName)
            bundle.putString("PARAMS_PROVINCE", province)
            bundle.putString("PARAMS_PROVINCENAME", provinceName)
            bundle.putString("PARAMS_ADDRESS", memberAddress.address)
            bundle.putString("PARAMS_ADDRESS_EN", memberAddress.englishAddress)
            bundle.putString("PARAMS_ZIPCODE", memberAddress.zipCode)
            bundle.putString("PARAMS_PHONE", memberAddress.phone)
            // An empty city name is sent as the localized "other" string, while PARAMS_CITY still
            // carries the raw id.
            bundle.putString("PARAMS_CITYNAME", if (cityName.isEmpty()) getString(R.string.str_other) else cityName)
            bundle.putString("PARAMS_CITY", cityId)
            bundle.putString("PARAMS_AREANAME", areaName)
            bundle.putString("PARAMS_AREA", areaId)

            UtilityTools.changeActivity(this@MailAddressActivity, MailAddressEditActivity::class.java, bundle)
        }
    }

    private val onClickListener = View.OnClickListener {
        // No bundle is passed, unlike the item listener, so no address fields reach the edit
        // screen.
        UtilityTools.changeActivity(this, MailAddressEditActivity::class.java, null)
    }
}
