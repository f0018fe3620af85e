/*
 * Shows the guide content as a vertical list with pull-to-refresh, fed by GuideContentViewModel. A
 * fetch is requested when the view is created and on each swipe. Three LiveData observers then
 * drive the screen: the loading flag sets the spinner, a content entity replaces the list adapter,
 * and a failure message empties the list and shows a snackbar.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.GuideContentEntity
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.view.adapter.GuideContentRecyclerViewAdapter
import com.dalveria.tw.viewmodel.GuideContentViewModel
import kotlinx.android.synthetic.main.fragment_guide_content.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * 規則說明
 */
class GuideContentFragment : Fragment() {

    /**
     * Koin-provided ViewModel for this fragment; the fetch and its LiveData results are held there
     * rather than in the view.
     */
    private val guideContentViewModel: GuideContentViewModel by viewModel()

    /**
     * ===============================LifecycleOwner========================================
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.swipeRefreshLayout.apply {
            setColorSchemeResources(R.color.colorPrimary)
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    Timber.d("onRefresh()")
                    guideContentViewModel.getGuideContent()
                }
            })
        }

        this.view!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
        }

        // Bound to viewLifecycleOwner rather than the fragment, so the observers detach when the
        // view is destroyed and are not registered twice when the view is recreated.
        guideContentViewModel.isLoading.observe(this.viewLifecycleOwner, isLoadingObserver)
        guideContentViewModel.guideContentEntity.observe(this.viewLifecycleOwner, guideContentEntityObserver)
        guideContentViewModel.failedMessage.observe(this.viewLifecycleOwner, failedMessageObserver)

        // Initial load; it runs on every view creation, so a recreated view fetches again.
        guideContentViewModel.getGuideContent()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * ===============================Observer========================================
     */
    private val isLoadingObserver = object : Observer<Boolean> {
        override fun onChanged(isLoading: Boolean) {
            view!!.swipeRefreshLayout.isRefreshing = isLoading
        }
    }

    /**
     * Each emission builds a fresh adapter rather than updating the existing one, and a null
     * entity is passed to the adapter unchanged.
     */
    private val guideContentEntityObserver = object : Observer<GuideContentEntity> {
        override fun onChanged(guideContentEntity: GuideContentEntity?) {
            view!!.recyclerView.adapter = GuideContentRecyclerViewAdapter(guideContentEntity)
        }
    }

    private val failedMessageObserver = object : Observer<String?> {
        override fun onChanged(failedMessage: String?) {
            // Clearing the list first means a failed refresh does not leave the earlier content on
            // screen under the error message.
            view!!.recyclerView.adapter = GuideContentRecyclerViewAdapter(null)

            // Uses the server message when it is non-null, otherwise the generic system-error
            // string.
            view!!.constraintLayout.showSnackBar(
                failedMessage.let { it } ?: getString(R.string.common_str_system_error)
            )
        }
    }

}
