/*
 * Opens the fragment's custom-payment flow for one package, with a region flag computed from the
 * package's received country id.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import kotlin.jvm.internal.Ref

internal class PaymentCustomClickListener(
    private val packageInfo: PriceOrderDetailEntity.PackageInfo,
    private val fragment: PaymentConfirmFragment,
    private val totalWeight: Ref.DoubleRef,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // isRegion is false only when countryId is "234" with isJP set, or "50" without it; for
        // example, countryId "50" with isJP false gives false.
        val isRegion = if (fragment.isJP) {
            packageInfo.received.countryId != "234"
        } else {
            packageInfo.received.countryId != "50"
        }

        fragment.onPaymentConfirmListener?.toPaymentCustom(packageInfo, isRegion)
    }
}
