/*
 * Shows a vertical list of NEWS articles fetched through the injected ServerApiRepository, and
 * reloads it on every resume and on each swipe-to-refresh pull. onViewCreated attaches the
 * RecyclerView to an adapter built over the fragment's own purchaseInfoList. articlesGetList
 * passes a successful response to setList, which refills that same list in place and notifies the
 * adapter. Errors and failures leave the displayed list as it was.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ArticlesListEntity
import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.adapter.PurchaseInfoLatestRecyclerViewAdapter
import org.koin.android.ext.android.inject
import timber.log.Timber

class PurchaseInfoLatestFragment : Fragment() {
    private val serverApiRepository: ServerApiRepository by inject()
    private lateinit var purchaseInfoLatestRecyclerViewAdapter: PurchaseInfoLatestRecyclerViewAdapter
    /**
     * The adapter is built over this list. It is only ever cleared and refilled, never reassigned.
     */
    private val purchaseInfoList = ArrayList<ArticlesListEntity.ListItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_purchase_info_latest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // The spinner is switched off at once, before the request is sent, so it never stays
            // visible while the response is pending.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            articlesGetList()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // The adapter is created only here, so setList depends on onViewCreated having run.
            // onResume, which starts the first fetch, comes after onViewCreated in the lifecycle.
            purchaseInfoLatestRecyclerViewAdapter = PurchaseInfoLatestRecyclerViewAdapter(purchaseInfoList)
            adapter = purchaseInfoLatestRecyclerViewAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches on every resume, including the first, so coming back to this fragment reloads
        // the list.
        articlesGetList()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun articlesGetList() {
        val articleType = ArticleType.NEWS
        // The trailing lambda returns the listener. onSuccessful parses the raw response as NEWS
        // items, and the empty onError and onFailed bodies leave the list untouched.
        serverApiRepository.getArticlesList(articleType) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val articlesListEntity = ArticlesListEntity(articleType, response)
                    setList(articlesListEntity)
                }

                override fun onError() {}

                override fun onFailed(message: String, statusCode: StatusCode) {}
            }
        }
    }

    internal fun setList(articlesListEntity: ArticlesListEntity) {
        // A response can arrive after the fragment has been detached. In that case the list and
        // adapter are left alone.
        if (isAdded) {
            purchaseInfoList.apply {
                clear()
                addAll(articlesListEntity.listItems)
            }
            purchaseInfoLatestRecyclerViewAdapter.notifyDataSetChanged()
        }
    }
}
