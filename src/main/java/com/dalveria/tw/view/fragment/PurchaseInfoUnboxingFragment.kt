/*
 * Shows a vertical list of UNBOXING articles loaded from the injected ServerApiRepository. It
 * reuses PurchaseInfoLatestRecyclerViewAdapter and follows the same flow as the latest list. The
 * fragment fetches on every resume and on each pull-to-refresh, then setList copies the parsed
 * items into purchaseInfoList and tells the adapter to redraw. A request that errors or fails
 * changes nothing on screen.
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

class PurchaseInfoUnboxingFragment : Fragment() {
    private val serverApiRepository: ServerApiRepository by inject()
    private lateinit var purchaseInfoLatestRecyclerViewAdapter: PurchaseInfoLatestRecyclerViewAdapter
    /**
     * The adapter receives this list in onViewCreated. Updates clear and refill it in place, so
     * the instance the adapter was given is kept.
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
        return inflater.inflate(R.layout.fragment_purchase_info_unboxing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Turning the indicator off before calling articlesGetList means the user sees no
            // progress while the request runs.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            articlesGetList()
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // Assigned only here. setList relies on this lateinit field and must not run before
            // onViewCreated. onResume always comes later in the lifecycle, so the first fetch
            // finds it set.
            purchaseInfoLatestRecyclerViewAdapter = PurchaseInfoLatestRecyclerViewAdapter(purchaseInfoList)
            adapter = purchaseInfoLatestRecyclerViewAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first resume and on every later one, so the list is reloaded whenever the
        // fragment comes back into view.
        articlesGetList()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun articlesGetList() {
        val articleType = ArticleType.UNBOXING
        // The lambda yields the listener. On success the response string is parsed with the
        // UNBOXING type, and the other two callbacks are empty.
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
        // The callback can land after the fragment is detached. The isAdded check then skips the
        // update.
        if (isAdded) {
            purchaseInfoList.apply {
                clear()
                addAll(articlesListEntity.listItems)
            }
            purchaseInfoLatestRecyclerViewAdapter.notifyDataSetChanged()
        }
    }
}
