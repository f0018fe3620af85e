/*
 * Shows the member's transfer address screen. Once the view exists it asks the server for member
 * info. On success it fills a child container with the Japan address fragment and shows or hides
 * the prompt and auth button by the stored verify flag. One shared click listener handles two
 * views: the transport row fetches member info again and opens a Japan/USA bottom sheet, and the
 * auth button opens MemberAuthActivity. Only onSuccessful replies change the screen; onError and
 * onFailed do nothing.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.MemberAuthActivity
import org.koin.android.ext.android.inject
import timber.log.Timber

class TransAddressFragment : Fragment() {

    /**
     * Both are resolved lazily by Koin, on first use rather than at construction.
     */
    private val serverApiRepository: ServerApiRepository by inject()
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_transaddress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views share one listener, which tells them apart by comparing the clicked view with
        // the view found by id.
        this.requireView()
            .findViewById<ConstraintLayout>(R.id.constraintLayoutTransportType)
            .setOnClickListener(onClickListener)

        this.requireView().findViewById<AppCompatButton>(R.id.buttonAuth).setOnClickListener(onClickListener)

        // The listeners are set before this call, so the row and button respond even if the reply
        // never arrives.
        getMemberInfo()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun getMemberInfo() {
        // The lambda yields the listener that handles the reply; its onSuccessful parses the
        // response string into a MemberInfoEntity.
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {
                override fun onError() {}

                override fun onSuccessful(response: String) {
                    val memberInfoEntity = MemberInfoEntity(response)

                    setAccountInfo(memberInfoEntity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {}
            }
        }
    }


    /**
     * The work is posted to the UI thread through the activity; if the fragment is detached,
     * activity is null and nothing runs. Japan is always shown first, whatever was picked before.
     */
    fun setAccountInfo(memberInfoEntity: MemberInfoEntity) {
        activity?.runOnUiThread {
            val textViewTransportName =
                this.requireView().findViewById<TextView>(R.id.textViewTransportName)
            textViewTransportName.text = getString(R.string.transport_japan)

            // This replaces whatever is in rlContainer. commitAllowingStateLoss lets it run even
            // after the activity saved its state, but then the change can be lost on restore.
            requireActivity()
                .supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.rlContainer,
                    TransferAddressJapanFragment.newInstance(memberInfoEntity.warehouseAddressJP)
                )
                .commitAllowingStateLoss()

            // A verified member sees neither the prompt nor the auth button; otherwise both are
            // shown.
            if (dalveriaSharedPreferencesRepository.memberVerify) {
                this.requireView().findViewById<TextView>(R.id.textViewPrompt).visibility =
                    View.GONE

                this.requireView().findViewById<AppCompatButton>(R.id.buttonAuth).visibility =
                    View.GONE
            } else {
                this.requireView().findViewById<TextView>(R.id.textViewPrompt).visibility =
                    View.VISIBLE

                this.requireView().findViewById<AppCompatButton>(R.id.buttonAuth).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * The listener is built at construction, but requireView runs only on a click, when the view
     * exists. A click from any other view matches no branch.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            this.requireView()
                .findViewById<ConstraintLayout>(R.id.constraintLayoutTransportType) -> {

                showTransportBottomSheetDialog()
            }
            this.requireView().findViewById<AppCompatButton>(R.id.buttonAuth) -> {
                UtilityTools.changeActivity(
                    this@TransAddressFragment.requireContext(),
                    MemberAuthActivity::class.java, null
                )
            }
        }
    }

    /**
     * Each tap fetches member info again instead of reusing the first reply; if the call does not
     * succeed, no sheet appears.
     */
    private fun showTransportBottomSheetDialog() {
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {
                override fun onError() {}

                override fun onSuccessful(response: String) {
                    val memberInfoEntity = MemberInfoEntity(response)

                    showTransportBottomSheetDialogUI(memberInfoEntity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {}
            }
        }
    }

    /**
     * The list order is Japan, then USA. The sheet gets the transport name view, the rlContainer
     * id and the entity, and is shown with an empty tag.
     */
    fun showTransportBottomSheetDialogUI(memberInfoEntity: MemberInfoEntity) {
        val transportList = ArrayList<String>()

        transportList.add(requireActivity().getString(R.string.transport_japan))
        transportList.add(requireActivity().getString(R.string.transport_usa))

        TransportBottomSheetDialogFragment.newInstance(
            transportList,
            requireView().findViewById<TextView>(R.id.textViewTransportName),
            getString(R.string.choose_transport),
            R.id.rlContainer,
            memberInfoEntity
        ).show(
            requireActivity().supportFragmentManager,
            ""
        )
    }
}
