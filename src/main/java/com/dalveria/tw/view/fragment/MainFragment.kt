/*
 * Builds the app's home screen: a banner slider, a short notice list and horizontal or grid lists
 * of rating, top-sales, store and purchase-article items, each filled from a server callback.
 * initViews wires every RecyclerView to an adapter created with the fragment, then starts the
 * banner and notice requests. Only a successful notice response triggers the rating, top-sales and
 * store requests, plus the pending push action. Login state comes from memberId in the
 * shared-preferences repository and decides whether the login panel or the account panel is shown.
 * Taps go through the OnMainFragmentListener the host activity provides.
 */
package com.dalveria.tw.view.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.getbase.floatingactionbutton.FloatingActionButton
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AnnounceEntity
import com.dalveria.tw.data.remote.entity.ArticlesListEntity
import com.dalveria.tw.data.remote.entity.BannerListEntity
import com.dalveria.tw.data.remote.entity.RatingListEntity
import com.dalveria.tw.data.remote.entity.StoreListEntity
import com.dalveria.tw.data.remote.entity.TopSalesEntity
import com.dalveria.tw.enumeration.ArticleType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.AnnounceActivity
import com.dalveria.tw.view.activity.PurchaseInfoActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.view.adapter.PurchaseInfoRecyclerViewAdapter
import com.dalveria.tw.view.adapter.RatingRecyclerViewAdapter
import com.dalveria.tw.view.adapter.ShortAnnounceRecyclerViewAdapter
import com.dalveria.tw.view.adapter.StoreRecyclerViewAdapter
import com.dalveria.tw.view.adapter.TopSalesRecyclerViewAdapter
import com.dalveria.tw.view.custom.WrapDefaultSliderView
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Each list section pairs a fragment-owned ArrayList with an adapter built from it; the set*
 * callbacks clear and refill that list and then notify the adapter, so the list fields must never
 * be reassigned.
 */
class MainFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so calls on it use ?. and do nothing while the
     * fragment is detached.
     */
    private var onMainFragmentListener: OnMainFragmentListener? = null

    /**
     * Both repositories are resolved lazily by Koin on first access, after the fragment is
     * attached.
     */
    private val serverApiRepository: ServerApiRepository by inject()
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * lateinit: assigned in initViews, which onViewCreated runs before onStart and onStop touch
     * it; using it before the view exists throws.
     */
    private lateinit var sliderLayoutBanner: SliderLayout

    /**
     * The limit of 5 is passed straight to the adapter along with an empty starting list, which
     * setEventList fills later.
     */
    private val shortAnnounceRecyclerViewAdapter =
            ShortAnnounceRecyclerViewAdapter(arrayListOf(), ANNOUNCE_DISPLAY_LIMIT)

    private val topSalesList = arrayListOf<TopSalesEntity.ListItem>()
    private val topSalesRecyclerViewAdapter = TopSalesRecyclerViewAdapter(topSalesList)


    private val storeList = arrayListOf<StoreListEntity.ListItem>()
    private val storeRecyclerViewAdapter = StoreRecyclerViewAdapter(storeList)


    private val ratingList = arrayListOf<RatingListEntity.ListItem>()
    private val ratingRecyclerViewAdapter = RatingRecyclerViewAdapter(ratingList)

    private val purchaseInfoList = arrayListOf<ArticlesListEntity.ListItem>()
    private val purchaseInfoRecyclerViewAdapter = PurchaseInfoRecyclerViewAdapter(purchaseInfoList)

    /**
     * Host-activity callbacks: login, order creation and token check are handled outside this
     * fragment.
     */
    interface OnMainFragmentListener {
        fun onCreateOrder()

        fun onLogin()

        fun checkUserToken()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement OnMainFragmentListener; any other activity makes this cast throw
        // ClassCastException at attach time.
        onMainFragmentListener = context as OnMainFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // Without this the fragment's options menu, and with it the customer-service item, is
        // never shown.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_service, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The service item opens ShowWebActivity on the TAWK_URL chat page; the super result is
        // returned either way.
        if (item.itemId == R.id.action_service) {
            val bundle = Bundle()
            bundle.putString("url", TAWK_URL)
            UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, bundle)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initViews() {
        sliderLayoutBanner = requireView().findViewById(R.id.sliderLayoutBanner)
        // Clears any slides left from an earlier view before setBannerList adds new ones; the
        // duration of 5000 is in milliseconds per slide.
        sliderLayoutBanner.removeAllSliders()
        sliderLayoutBanner.setDuration(5000)

        val recyclerAnnounce = requireView().findViewById<RecyclerView>(R.id.recyclerAnnounce)
        recyclerAnnounce.layoutManager =
                LinearLayoutManager(recyclerAnnounce.context, LinearLayoutManager.VERTICAL, false)
        recyclerAnnounce.setHasFixedSize(true)
        recyclerAnnounce.adapter = shortAnnounceRecyclerViewAdapter

        val recyclerViewTopSales = requireView().findViewById<RecyclerView>(R.id.recyclerViewTopSales)
        recyclerViewTopSales.layoutManager =
                LinearLayoutManager(recyclerViewTopSales.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewTopSales.setHasFixedSize(true)
        recyclerViewTopSales.adapter = topSalesRecyclerViewAdapter

        val storeRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewStores)
        // Stores use a two-column grid, while the other sections scroll in a single row or column.
        storeRecyclerView.layoutManager = GridLayoutManager(storeRecyclerView.context, 2)
        storeRecyclerView.adapter = storeRecyclerViewAdapter

        val RatingRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewRating)
        RatingRecyclerView.layoutManager =
                LinearLayoutManager(RatingRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        RatingRecyclerView.setHasFixedSize(true)
        RatingRecyclerView.adapter = ratingRecyclerViewAdapter

        val unboxingRecyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewUnboxing)
        unboxingRecyclerView.layoutManager =
                LinearLayoutManager(unboxingRecyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        unboxingRecyclerView.setHasFixedSize(true)
        unboxingRecyclerView.adapter = purchaseInfoRecyclerViewAdapter

        // Only the logged-out state is set here; the logged-in panels are set by setAccountInfo
        // from onResume.
        if (dalveriaSharedPreferencesRepository.memberId.isEmpty())
            setLogOut()


        requireView().findViewById<TextView>(R.id.textViewAnnounceList).setOnClickListener(onClickListener)
        requireView().findViewById<Button>(R.id.buttonLogin).setOnClickListener(onClickListener)
        requireView().findViewById<RelativeLayout>(R.id.viewFacebook).setOnClickListener(onClickListener)
        requireView().findViewById<TextView>(R.id.textViewUnboxingMore).setOnClickListener(onClickListener)
        requireView().findViewById<FloatingActionButton>(R.id.fabCreateOrder).setOnClickListener(onClickListener)

        // The token check is delegated to the host once the views and listeners exist.
        onMainFragmentListener?.checkUserToken()
        addVolumetricWeightPriceView()

        // The banner and notice requests run once per view creation; the articles request runs in
        // onResume instead.
        bannerList()
        noticeList()
    }

    override fun onStart() {
        super.onStart()
        // Auto-cycling follows the visible lifecycle: started in onStart, stopped in onStop, so
        // slides don't advance while the screen is hidden.
        sliderLayoutBanner.startAutoCycle()
    }

    override fun onStop() {
        super.onStop()
        sliderLayoutBanner.stopAutoCycle()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so a login done in another screen shows here on return; articles
        // are also refetched each time.
        if (dalveriaSharedPreferencesRepository.memberId.isNotEmpty()) setAccountInfo()
        articlesGetList()
    }

    private val onClickListener = View.OnClickListener { view ->
        when (view) {
            requireView().findViewById<TextView>(R.id.textViewAnnounceList) -> {
                UtilityTools.changeActivity(requireContext(), AnnounceActivity::class.java, null)
            }
            requireView().findViewById<Button>(R.id.buttonLogin) -> {
                onMainFragmentListener?.onLogin()
            }
            requireView().findViewById<RelativeLayout>(R.id.viewFacebook) -> {
                // Open the page in the Facebook app, falling back to the web address if that fails
                try {
                    if (dalveriaSharedPreferencesRepository.facebookId.isNotEmpty()) {
                        val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("fb://page/${dalveriaSharedPreferencesRepository.facebookId}")
                        )
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    if (dalveriaSharedPreferencesRepository.facebookUrl.isNotEmpty()) {
                        val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(dalveriaSharedPreferencesRepository.facebookUrl)
                        )
                        startActivity(intent)
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.textViewUnboxingMore) -> {
                UtilityTools.changeActivity(requireContext(), PurchaseInfoActivity::class.java, null)
            }
            requireView().findViewById<FloatingActionButton>(R.id.fabCreateOrder) -> {

                // The create-order button sends logged-out users (empty memberId) to login instead
                // of order creation.
                onMainFragmentListener?.let {
                    if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
                        it.onLogin()
                    } else {
                        it.onCreateOrder()
                    }
                }

            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        onMainFragmentListener = null
        super.onDetach()
    }

    /**
     * Public so other code can switch the screen to its logged-out layout; it calls requireView
     * and so needs the view to exist.
     */
    fun setLogOut() {
        requireView().findViewById<LinearLayout>(R.id.viewLogin).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.viewWareHoseInfo).visibility = View.GONE
    }

    /**
     * Opens the page saved from a push message in ShowWebActivity; blanking pushAction afterwards
     * keeps the same action from opening again on the next notice load.
     */
    private fun checkHasFCMAction() {
        if (dalveriaSharedPreferencesRepository.pushAction.isNotEmpty()) {

            val bundle = Bundle()
            bundle.putString("url", dalveriaSharedPreferencesRepository.pushActionContent)
            bundle.putString("title", dalveriaSharedPreferencesRepository.pushActionTitle)

            UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, bundle)

            dalveriaSharedPreferencesRepository.pushAction = ""
            dalveriaSharedPreferencesRepository.pushActionContent = ""
        }
    }

    /**
     * The failure and error callbacks are empty, so a failed banner request leaves the slider
     * without slides.
     */
    private fun bannerList() {
        serverApiRepository.getBannerList { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            override fun onSuccessful(response: String) {
                setBannerList(BannerListEntity(response))
            }

            override fun onError() {}
        } }
    }

    internal fun setBannerList(bannerListEntity: BannerListEntity) {
        // Server responses can arrive after the fragment has been removed; without this guard the
        // code below would use a fragment no longer attached to its activity.
        if (!isAdded) return

        for (listItem in bannerListEntity.listItems) {
            // Banners with no image URL are skipped. Each added slide keeps its link URL in its
            // own bundle under BANNER_LINK_URL, which onSliderClickListener reads back on tap.
            if (listItem.bannerImageUrl.isNotEmpty()) {
                val wrapDefaultSliderView = WrapDefaultSliderView(context)
                val defaultSliderView = wrapDefaultSliderView
                        .empty(android.R.color.transparent)
                        .image(listItem.bannerImageUrl)

                defaultSliderView.setScaleType(BaseSliderView.ScaleType.Fit)

                wrapDefaultSliderView.bundle(Bundle())
                wrapDefaultSliderView.bundle.putString(BANNER_LINK_URL, listItem.bannerUrl)
                wrapDefaultSliderView.setOnSliderClickListener(onSliderClickListener)

                sliderLayoutBanner.addSlider(wrapDefaultSliderView)
            }

            sliderLayoutBanner.visibility = View.VISIBLE
        }
    }

    /**
     * Shared by every slide; it reads the link URL saved in the tapped slide's bundle and opens it
     * in ShowWebActivity.
     */
    private val onSliderClickListener = object : BaseSliderView.OnSliderClickListener {
        override fun onSliderClick(slider: BaseSliderView) {
            val bundle = Bundle()
            bundle.putString("url", slider.bundle.getString(BANNER_LINK_URL))
            UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, bundle)
        }
    }

    private fun noticeList() {
        serverApiRepository.getNoticeList { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            /**
             * The notice list is filled first, then secondHalfApi starts the remaining requests,
             * so those requests depend on this one succeeding.
             */
            override fun onSuccessful(response: String) {
                setEventList(AnnounceEntity(response))
                secondHalfApi()
            }

            override fun onError() {}
        } }
    }

    internal fun setEventList(announceEntity: AnnounceEntity) {
        if (isAdded) shortAnnounceRecyclerViewAdapter.setAnnounceItems(announceEntity.announceItems)
    }

    /**
     * Starts the rating, top-sales and store requests without waiting on one another, then handles
     * any saved push action; in this file it is only reached from the notice success callback.
     */
    internal fun secondHalfApi() {
        getRatingList()
        topSales()
        recommendStoreList()
        checkHasFCMAction()
    }

    private fun topSales() {
        serverApiRepository.getTopSales { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            override fun onSuccessful(response: String) {
                setTopSalesList(TopSalesEntity(response))
            }

            override fun onError() {}
        } }
    }

    internal fun setTopSalesList(topSalesEntity: TopSalesEntity) {
        if (isAdded) {
            // Clearing before adding replaces the old items instead of appending to them; for
            // example a second response of 3 items leaves 3 rows, not old plus 3.
            topSalesList.clear()
            topSalesList.addAll(topSalesEntity.listItems)
            topSalesRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    private fun recommendStoreList() {
        serverApiRepository.getStoreList { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            override fun onSuccessful(response: String) {
                setStoreList(StoreListEntity(response))
            }

            override fun onError() {}
        } }
    }

    /**
     * Same clear, refill and notify pattern as setTopSalesList, applied to the store grid.
     */
    internal fun setStoreList(storeListEntity: StoreListEntity) {
        if (isAdded) {
            storeList.clear()
            storeList.addAll(storeListEntity.listItems)
            storeRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    private fun setAccountInfo() {
        // Both branches toggle the login panel and the warehouse panel in opposite directions, so
        // exactly one of the two is visible afterwards.
        if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.viewLogin).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.viewWareHoseInfo).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewLogin).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.viewWareHoseInfo).visibility = View.VISIBLE

            // A new TransAddressFragment replaces whatever is in viewAccount on each call;
            // commitAllowingStateLoss lets the commit go through even after the state has been
            // saved, and that change may then be lost if the state is restored.
            val fragment = TransAddressFragment()

            childFragmentManager
                    .beginTransaction()
                    .replace(R.id.viewAccount, fragment)
                    .commitAllowingStateLoss()
        }
    }

    private fun addVolumetricWeightPriceView() {

        // Added once per view creation under the tag "HOME_PAGE"; replace swaps out any fragment
        // already in that container.
        val fragment = VolumetricWeightPriceFragment()

        childFragmentManager
                .beginTransaction()
                .replace(R.id.viewVolumetricWeightPrice, fragment, "HOME_PAGE")
                .commitAllowingStateLoss()
    }

    private fun getRatingList() {
        serverApiRepository.getRatingList { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            override fun onSuccessful(response: String) {
                setRatingList(RatingListEntity(response))
            }

            override fun onError() {}
        } }
    }

    /**
     * Same clear, refill and notify pattern for the horizontal rating row.
     */
    internal fun setRatingList(ratingListEntity: RatingListEntity) {
        if (isAdded) {
            ratingList.clear()

            ratingList.addAll(ratingListEntity.listItems)
            ratingRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    private fun articlesGetList() {
        // The same ArticleType is passed both to the request and to the ArticlesListEntity that
        // parses its response.
        val articleType = ArticleType.HOME_NEWS
        serverApiRepository.getArticlesList(articleType) { object : OnCallServerListener {
            override fun onFailed(message: String, statusCode: StatusCode) {}

            override fun onSuccessful(response: String) {
                setPurchaseInfo(ArticlesListEntity(articleType, response))
            }

            override fun onError() {}
        } }
    }

    internal fun setPurchaseInfo(articlesListEntity: ArticlesListEntity) {
        if (isAdded) {

            purchaseInfoList.clear()
            // An empty response hides the whole unboxing section; the list is cleared first either
            // way, so no old articles remain.
            if (articlesListEntity.listItems.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.viewUnboxingLayout).visibility = View.GONE
            } else {
                purchaseInfoList.addAll(articlesListEntity.listItems)
            }

            purchaseInfoRecyclerViewAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        const val TAG = "FRAGMENT_MAIN"
        private const val ANNOUNCE_DISPLAY_LIMIT = 5
        /**
         * Bundle key shared by setBannerList, which writes the link, and onSliderClickListener,
         * which reads it.
         */
        private const val BANNER_LINK_URL = "BANNER_LINK_URL"
        private const val TAWK_URL =
                "https://tawk.to/chat/YOUR_TAWK_PROPERTY_ID/default/?\$_tawk_popout=true&\$_tawk_sk=YOUR_TAWK_SK&\$_tawk_tk=YOUR_TAWK_TK&v=569"
    }
}
