/*
 * Shows a web page in a WebView, using the title and URL passed as intent extras, and sends every
 * link the page tries to follow to other apps or to a fallback page. onCreate calls initView,
 * which sets up the WebView, attaches the shared client and loads the URL; the client shows the
 * progress bar while a page loads. Members with a non-empty member id get a menu action that
 * fetches member info and opens TransferDialog. That dialog keeps the Japan warehouse address in
 * its arguments, shows it in a child fragment, and offers a transport picker that fetches member
 * info again.
 */
package com.dalveria.tw.view.activity

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.view.fragment.TransferAddressJapanFragment
import com.dalveria.tw.view.fragment.TransportBottomSheetDialogFragment

import java.net.URISyntaxException

import kotlinx.android.synthetic.main.activity_show_web.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class ShowWebActivity : BaseActivity() {

    companion object {
        /**
         * Extras keys read by initView; a missing title keeps the app name and a missing URL loads
         * nothing.
         */
        const val ACTION_TITLE = "title"
        const val ACTION_URL = "url"
    }

    private val serverApiRepository: ServerApiRepository by inject()
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * One client instance, attached to the WebView in initView; it touches the activity's
     * progressBar and webView, so it only works once setContentView has run.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Timber.d("url: $url")

            progressBar.visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.d("url: $url")

            // A blank page is swallowed without loading anything.
            if (url == "about:blank") {
                return true
            }

            // Any URL that an installed activity can view leaves the app here, including ordinary
            // http(s) links whenever a browser is installed.
            val uri = Uri.parse(url)
            val pm = packageManager
            val intent = Intent(Intent.ACTION_VIEW).setData(uri)
            if (intent.resolveActivity(pm) != null) {
                startActivity(intent)
                return true
            }

            // Reached only when nothing handled the raw URL as a view intent.
            if (url.startsWith("intent:")) {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // With the component and selector cleared, the parsed intent resolves only
                    // through its action, data and the BROWSABLE category, not through a named
                    // target.
                    intent.component = null
                    intent.selector = null
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                        return true
                    }

                    // If no app matches, an S.browser_fallback_url extra, when present, is loaded
                    // in this same WebView.
                    val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                    if (fallbackUrl != null) {
                        webView.loadUrl(fallbackUrl)
                        return true
                    }

                    // With no fallback, the store listing for the intent's package opens in a
                    // store app if one exists, otherwise as a web page inside the WebView.
                    return Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=${intent.`package`}"))
                        .run {
                            if (resolveActivity(pm) != null) {
                                startActivity(this)
                                true
                            } else {
                                view.loadUrl("https://play.google.com/store/apps/details?id=${intent.`package`}")
                                true
                            }
                        }
                } catch (e: URISyntaxException) {
                    // A malformed intent URI is only logged, and control falls through to the
                    // market check and the final return.
                    Timber.e(e)
                }
            }

            if (url.startsWith("market:")) {
                return (Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))).run {
                    if (resolveActivity(pm) != null) {
                        startActivity(this)
                        true
                    } else {
                        view.loadUrl("https://play.google.com/store/apps/details?id=${url.replace("market://details?id=", "")}")
                        true
                    }
                }
            }

            // Every branch returns true, so the WebView never follows a link on its own; pages
            // change only through the loadUrl calls above.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Timber.d("url: $url")

            progressBar.visibility = View.INVISIBLE
        }

        @TargetApi(Build.VERSION_CODES.M)
        override fun onReceivedError(
            view: WebView,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            // The error's description and code getters need API 23, so older devices skip the log.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Timber.e("request rul: ${request.url}" +
                        ", error description: ${error.description}" +
                        ", error code: ${error.errorCode}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_web)

        Timber.d("onCreate()")

        // Init view
        initView()

    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The address menu is inflated only for a logged-in member; returning true still shows the
        // action bar menu, which is simply empty otherwise.
        if (dalveriaSharedPreferencesRepository.memberId.isNotEmpty()) {
            menuInflater.inflate(R.menu.menu_web_activity, menu)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow reuses back handling, so it first steps back through web history.
                onBackPressed()
                true
            }

            R.id.action_address -> {
                doGetMemInfo()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // Back walks the WebView's history before it closes the activity.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun initView() {
        // Default title; it is replaced below if the extras carry ACTION_TITLE.
        setTitle(R.string.app_name)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Progress bar color filter
        progressBar.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(this, R.color.colorPrimary),
            PorterDuff.Mode.SRC_IN
        )

        // Get intent data
        intent.extras?.also { intent ->
            // Set title
            intent.getString(ACTION_TITLE)?.also { title ->
                Timber.d("title: $title")

                // Nothing is done when the extras bundle itself is null, so the WebView then keeps
                // its default settings and no client.
                setTitle(title)
            }

            // Set web view
            webView.run {
                settings.javaScriptEnabled = true // 設定 WebView 能夠執行 JavaScript

                // 縮放控制項
                settings.setSupportZoom(true)
                settings.builtInZoomControls = true // 出現縮放工具
                settings.displayZoomControls = false // 隱藏縮放工具

                // 開啟 DOM storage
                settings.domStorageEnabled = true

                // 對 WebView 設定 WebViewClient
                webViewClient = this@ShowWebActivity.webViewClient
            }

            // Set url
            val url = intent.getString(ACTION_URL)
            Timber.d("url: $url")
            // With no URL extra, the WebView stays empty and the progress bar keeps its layout
            // visibility.
            url?.also {
                webView.loadUrl(it)

                // Shown at once so the bar is visible before onPageStarted fires.
                progressBar.visibility = View.VISIBLE
            }
        }

    }

    private fun doGetMemInfo() {
        // getMemberInfo takes a lambda that returns the listener; on error or failure nothing
        // happens and no dialog appears.
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // The entity is built straight from the raw response string.
                    val memberInfoEntity = MemberInfoEntity(response)
                    showTransferDialog(memberInfoEntity)
                }

                override fun onError() {
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                }

            }
        }
    }

    internal fun showTransferDialog(memberInfoEntity: MemberInfoEntity) {
        val ft = supportFragmentManager
        // The dialog's overridden show adds it through its own transaction.
        TransferDialog.newInstance(memberInfoEntity).show(ft, "FragmentDialog")
    }

    /**
     * A nested (non-inner) class, so the system can rebuild it without an activity reference.
     */
    class TransferDialog : DialogFragment() {
        companion object {
            fun newInstance(memberInfoEntity: MemberInfoEntity) = TransferDialog().apply {
                // Only the Japan warehouse address goes into the arguments, under the key that
                // warehouseAddressJP reads back.
                arguments = Bundle().apply { putSerializable("ARGUMENTS_WAREHOUSE_ADDRESS", memberInfoEntity.warehouseAddressJP) }
            }
        }

        private val serverApiRepository: ServerApiRepository by inject()

        // Only the Japan address is read; it is kept in the arguments, so a dialog that the system rebuilds has it too.
        private val warehouseAddressJP get() = requireArguments().getSerializable("ARGUMENTS_WAREHOUSE_ADDRESS") as MemberInfoEntity.WarehouseAddress

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return super.onCreateDialog(savedInstanceState).apply {
                // The title bar is removed before the content is set, and the window is stretched
                // to full screen.
                requestWindowFeature(Window.FEATURE_NO_TITLE)

                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.dialog_warehouse_info, container, false).apply {
                val tvTransportName = findViewById<TextView>(R.id.tvTransportName)

                // The label starts at Japan to match the fragment that onViewCreated places in the
                // container.
                tvTransportName.text = getString(R.string.transport_japan)

                val rlTransportType = findViewById<RelativeLayout>(R.id.rlTransportType)

                // Tapping the transport row opens the picker and passes the label along.
                rlTransportType.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showTransportBottomSheetDialog(tvTransportName)
                    }
                })

            }

        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // This runs after onCreateView because rlContainer lives in the inflated dialog
            // layout; commitAllowingStateLoss lets the commit go through even after state has been
            // saved.
            childFragmentManager.beginTransaction().apply {
                replace(R.id.rlContainer, TransferAddressJapanFragment.newInstance(warehouseAddressJP))
                addToBackStack(null)
                commitAllowingStateLoss()
            }
        }

        /**
         * If the commit throws IllegalStateException, for example after the host has saved its
         * state, the dialog is simply not shown and the error is logged.
         */
        override fun show(manager: FragmentManager, tag: String?) {
            try {
                manager.beginTransaction().run {
                    add(this@TransferDialog, tag)
                    commit()
                }
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }

        private fun showTransportBottomSheetDialog(tvTransportName: TextView) {
            // Member info is fetched again on each tap, because the bottom sheet takes the full
            // entity rather than the stored address.
            serverApiRepository.getMemberInfo {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        val memberInfoEntity = MemberInfoEntity(response)

                        // The choices are listed as Japan first, then USA.
                        val localTransportNameList: ArrayList<String> = ArrayList()
                        localTransportNameList.add(tvTransportName.context.getString(R.string.transport_japan))
                        localTransportNameList.add(tvTransportName.context.getString(R.string.transport_usa))

                        // The picker gets the list, the label view, a prompt, the container id and
                        // the fetched entity, and is hosted by this dialog's child fragment
                        // manager.
                        TransportBottomSheetDialogFragment.newInstance(
                            localTransportNameList,
                            tvTransportName,
                            getString(R.string.choose_transport),
                            R.id.rlContainer,
                            memberInfoEntity
                        ).show(childFragmentManager, "")
                    }

                    /**
                     * Errors and failures are ignored, so a failed fetch leaves the picker closed.
                     */
                    override fun onError() {
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                    }
                }
            }
        }

    }

}
