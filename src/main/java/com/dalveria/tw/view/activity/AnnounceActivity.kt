/*
 * Shows the announcement list in a RecyclerView with pull-to-refresh. initView reads the id extra
 * and wires up the refresh gesture and the adapter, then loads the list at once. Every load,
 * whether initial or pulled, goes through getNoticeList, which shows the spinner and asks
 * ServerApiRepository for the list. On success the response is parsed into AnnounceEntity and
 * copied into the list the adapter holds; on failure or error a message is shown instead. Each
 * outcome turns the spinner off, except a success that arrives after the activity is finishing.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AnnounceEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.adapter.AnnounceListRecyclerViewAdapter

import org.koin.android.ext.android.inject

import timber.log.Timber

class AnnounceActivity : BaseActivity() {
  /**
   * Announcement id from the launching intent, or null if it is absent; it is handed to the
   * adapter once at creation and is not read again on refresh.
   */
  private var clickId: String? = null
  private val serverApiRepository: ServerApiRepository by inject()
  /**
   * The adapter keeps this same list instance, so each load must clear and refill it in place;
   * assigning a new list would leave the adapter showing stale items.
   */
  private val announceItems: ArrayList<AnnounceEntity.AnnounceItem> = ArrayList()
  private lateinit var announceListRecyclerViewAdapter: AnnounceListRecyclerViewAdapter

  companion object {
    const val ACTION_ANNOUNCE_ID = "id"
  }

  // region LifeCycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_announce)
    Timber.d("onCreate()")

    this.initView()
  }

  override fun onOptionsItemSelected(item: MenuItem) =
      when (item.itemId) {
        android.R.id.home -> {
          onBackPressed()

          true
        }
        else -> {
          super.onOptionsItemSelected(item)
        }
      }

  override fun onDestroy() {
    Timber.d("onDestroy()")
    super.onDestroy()
  }
  // endregion

  private fun initView() {
    setTitle(R.string.fragment_main_announce)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    this.clickId = intent.extras?.getString(ACTION_ANNOUNCE_ID)
    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        .apply {
          setColorSchemeResources(R.color.colorPrimary)
          setOnRefreshListener { getNoticeList() }
        }

    findViewById<RecyclerView>(R.id.recyclerView)
        .apply {
          layoutManager = LinearLayoutManager(this@AnnounceActivity, RecyclerView.VERTICAL, false)
          setHasFixedSize(true)

          this@AnnounceActivity.announceListRecyclerViewAdapter =
              AnnounceListRecyclerViewAdapter(announceItems, clickId)
          adapter = announceListRecyclerViewAdapter
        }

    getNoticeList()
  }

  // region RESTful API
  private fun getNoticeList() {
    startRefresh()
    // The trailing lambda yields the callbacks for this request; each of them ends the spinner,
    // either directly or through setEventList.
    serverApiRepository.getNoticeList {
      object : OnCallServerListener {
        override fun onSuccessful(response: String) {
          val announceEntity = AnnounceEntity(response)
          setEventList(announceEntity)
        }

        override fun onFailed(message: String, statusCode: StatusCode) {
          showMsg(message)

          // 關閉下拉刷新動畫
          stopRefresh()
        }

        override fun onError() {
          showMsg(getString(R.string.common_str_system_error))

          // 關閉下拉刷新動畫
          stopRefresh()
        }
      }
    }
  }
  // endregion

  private fun startRefresh() {
    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        .apply {
          isRefreshing = true
        }
  }

  private fun stopRefresh() {
    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply { isRefreshing = false }
  }

  private fun setEventList(announce: AnnounceEntity) {
    // Once the activity is finishing, neither the list nor the views are touched, and in that case
    // the spinner is left running.
    if (!isFinishing) {
      this.announceItems.clear()
      this.announceItems.addAll(announce.announceItems)

      announceListRecyclerViewAdapter.notifyDataSetChanged()

      // 關閉下拉刷新動畫
      stopRefresh()
    }
  }
}
