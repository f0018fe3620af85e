package com.dalveria.tw.view.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalveria.tw.BuildConfig
import com.dalveria.tw.R
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import com.rey.material.widget.Button
import org.koin.android.ext.android.inject

/**
 * The About page of the drawer: app version, service time, mail to the seller, the Google Play
 * page, and the membership terms and privacy policy (opened in ShowWebActivity).
 * The view fields stay open to AboutFragment_, which binds the same views again.
 */
open class AboutFragment : Fragment() {

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    @JvmField var snackbar_layout: LinearLayout? = null
    @JvmField var tvTitle: TextView? = null
    @JvmField var tvVersion: TextView? = null
    @JvmField var tvServiceTime: TextView? = null
    @JvmField var btnSendMail: Button? = null
    @JvmField var btnSendPhone: Button? = null
    @JvmField var btnTerm: Button? = null
    @JvmField var btnPrivacy: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_about, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        snackbar_layout = view.findViewById(R.id.snackbar_layout)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvVersion = view.findViewById(R.id.tvVersion)
        tvServiceTime = view.findViewById(R.id.tvServiceTime)
        btnSendMail = view.findViewById(R.id.btnSendMail)
        btnTerm = view.findViewById(R.id.btnTerm)
        btnPrivacy = view.findViewById(R.id.btnPrivacy)
        btnSendMail?.setOnClickListener { clickSendMail() }
        view.findViewById<View>(R.id.btnGooglePlay)?.setOnClickListener { clickGooglePlay() }
        btnTerm?.setOnClickListener { clickTerm() }
        btnPrivacy?.setOnClickListener { clickPrivacy() }
        afterViews()
    }

    fun afterViews() {
        tvVersion?.text = getString(R.string.about_version, BuildConfig.VERSION_NAME)
        tvServiceTime?.text = getString(R.string.about_service_time, dalveriaSharedPreferencesRepository.serviceDays)
    }

    fun clickSendMail() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + dalveriaSharedPreferencesRepository.sellerMail))
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            snackbar_layout?.showSnackBar(getString(R.string.about_no_mail_app))
        }
    }

    fun clickGooglePlay() {
        val packageName = requireContext().packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            openWeb("https://play.google.com/store/apps/details?id=$packageName", getString(R.string.about_google_play))
        }
    }

    fun clickTerm() {
        openWeb(dalveriaSharedPreferencesRepository.membershipTermsUrl, getString(R.string.about_term))
    }

    fun clickPrivacy() {
        openWeb(dalveriaSharedPreferencesRepository.privacyTermsUrl, getString(R.string.about_privacy))
    }

    private fun openWeb(url: String, title: String) {
        val bundle = Bundle()
        bundle.putString(ShowWebActivity.ACTION_URL, url)
        bundle.putString(ShowWebActivity.ACTION_TITLE, title)
        UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, bundle)
    }
}
