/*
 * Forwards a package's checkbox toggle to the fragment as a single-package ship-info update,
 * showing the fragment's progress dialog first.
 */
package com.dalveria.tw.view.fragment

import android.widget.CompoundButton
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import kotlin.jvm.internal.Ref

internal class PackageCheckedChangeListener(
    private val packageInfo: PriceOrderDetailEntity.PackageInfo,
    private val fragment: PaymentConfirmFragment,
    private val totalWeight: Ref.DoubleRef,
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        fragment.progressDialog.show()
        // The new checked state goes along with the package's ship code, number, hoped ship date
        // and received data, and any check change, including one set in code, triggers this call.
        fragment.updateSinglePackageShipInfo(
            packageInfo.shipShortCode,
            packageInfo.packageNumber,
            isChecked,
            packageInfo.hopeShipDate,
            packageInfo.received,
        )
    }
}
