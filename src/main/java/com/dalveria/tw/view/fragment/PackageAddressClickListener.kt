/*
 * Records a package number in the fragment's shared wmsPackageIds list, then asks the fragment's
 * listener to open address selection for that package.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import kotlin.jvm.internal.Ref

internal class PackageAddressClickListener(
    private val packageInfo: PriceOrderDetailEntity.PackageInfo,
    private val fragment: PaymentConfirmFragment,
    private val totalWeight: Ref.DoubleRef,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The contains check keeps each package number in the list at most once across repeated
        // clicks.
        if (!fragment.wmsPackageIds.contains(packageInfo.packageNumber)) {
            fragment.wmsPackageIds.add(packageInfo.packageNumber)
        }

        // Nothing opens when onPaymentConfirmListener is null; the first argument is true only
        // when shipMethod is "include_tax".
        fragment.onPaymentConfirmListener?.toSelectedAddressActivity(
            packageInfo.shipMethod == "include_tax",
            fragment.wmsPackageIds,
            packageInfo.packageNumber,
        )
    }
}
