/*
 * Runs a package shipping price estimate form. When the view is created it sends three server
 * requests (warehouses, countries, child areas), and each request fills its own nullable field.
 * The warehouse, country and city rows open bottom-sheet pickers only after the matching field is
 * filled. Picker callbacks write the chosen warehouse type into `warehouseType` and the chosen
 * area ids into the tags of `textViewCountry` and `textViewCity`. They also change which rows are
 * visible and which unit labels are shown. The calculate button checks the inputs in a fixed
 * order, reads that shared state, shows a blocking progress dialog and sends the price request.
 * The response is shown either as a list dialog or as an error dialog.
 */
package com.dalveria.tw.view.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CalcPriceEntity
import com.dalveria.tw.data.remote.entity.ChildrenListEntity
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.data.remote.entity.WarehouseAddressListEntity
import com.dalveria.tw.enumeration.CalculatePackageUnitType
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.adapter.CalculatePriceRecyclerViewAdapter

import kotlinx.android.synthetic.main.dialog_error.view.*
import kotlinx.android.synthetic.main.fragment_volumetric_weight_price.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class VolumetricWeightPriceFragment : Fragment() {

    /**
     * `TAG_HOME_PAGE` is compared with the fragment's own transaction tag in
     * `showPackageMeasurementLayout`. When the tag matches, the measurement block and both unit
     * toggles are hidden.
     */
    companion object {
        /** 從主頁進來時的 tag */
        const val TAG_HOME_PAGE = "HOME_PAGE"
    }

    /**
     * Null until `onSelectWarehouse` assigns it. At view creation this null goes to
     * `updateWareHouseUi`, which falls into its else branch and shows metric labels.
     */
    private var warehouseType: WarehouseType? = null
    /**
     * The unit mode shared by both toggle icons and the request. Every warehouse pick resets it,
     * so a unit choice made earlier with a toggle does not survive a new warehouse selection.
     */
    private var calculatePackageUnitType: CalculatePackageUnitType = CalculatePackageUnitType.METRIC

    private val serverApiRepository by inject<ServerApiRepository>()
    /**
     * Created in `onViewCreated`. `onDestroyView` and `dismissProgressDialog` both use it, so they
     * depend on that setup having run.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * These three entities are filled only by successful server callbacks. While a field is null,
     * a click on the matching picker row does nothing.
     */
    var warehouseAddressListEntity: WarehouseAddressListEntity? = null
    var countryListEntity: CountryListEntity? = null
    var childrenListEntity: ChildrenListEntity? = null
    /**
     * Assigned inside the price callback, before the fragment-attached check, and then passed on
     * to `showCalcResult`.
     */
    private lateinit var calcPriceEntity: CalcPriceEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate(), tag: $tag")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // `attachToRoot` is false because the fragment manager adds the returned view to
        // `container` itself.
        return inflater.inflate(R.layout.fragment_volumetric_weight_price, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // The dialog cannot be cancelled, so it stays up until a price callback or `onDestroyView`
        // dismisses it.
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }

        // All six views share one listener, which branches on the identity of the clicked view.
        this.viewWareHouse.setOnClickListener(onClickListener)
        this.viewCountry.setOnClickListener(onClickListener)
        this.viewCity.setOnClickListener(onClickListener)
        this.imageViewPackageMaterialUnitConvert.setOnClickListener(onClickListener)
        this.imageViewPackageWeightUnitConvert.setOnClickListener(onClickListener)
        this.buttonCalculate.setOnClickListener(onClickListener)

        // None of these requests is awaited. Each one stores its result when it arrives, and
        // nothing here depends on the order in which they finish.
        warehouseList()
        countryList()

        childrenList()

        UtilityTools.setEditTextListener(editTextLength)
        UtilityTools.setEditTextListener(editTextWidth)
        UtilityTools.setEditTextListener(editTextHigh)

        // ui update
        updateWareHouseUi(warehouseType)
        showPackageMeasurementLayout()
    }

    override fun onDestroyView() {
        // Dismissed before the view goes away, so a dialog left open by a pending request does not
        // outlive its window.
        progressDialog.dismiss()
        super.onDestroyView()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /** (UI) 對應資料尚未載入前點擊無作用 */
    private val onClickListener = View.OnClickListener { view ->
        when (view) {
            this.viewWareHouse -> {
                // Clears any error left by validation before the picker opens.
                warehouseAddressListEntity?.also {
                    textViewWareHouse.error = null

                    val title = getString(R.string.warehouse_title)
                    val dialogFragment = WarehouseBottomSheetDialogFragment.newInstance(
                        title, it, onSelectWarehouseListener
                    )
                    dialogFragment.show(childFragmentManager, null)
                }
            }
            this.viewCountry -> {
                countryListEntity?.also {
                    textViewCountry.error = null

                    val title = getString(R.string.common_str_area)
                    val dialogFragment =
                        AreaBottomSheetDialogFragment.newInstance(title, it, onSelectAreaListener)
                    dialogFragment.show(childFragmentManager, null)
                }
            }
            this.viewCity -> {
                childrenListEntity?.also {
                    val title = getString(R.string.common_str_city)
                    // The country id stored in the tag by `onSelectCountry`. If no country has
                    // been picked yet, the tag is null and `toString()` gives the text "null".
                    val countryCode = textViewCountry.tag.toString()
                    val dialogFragment = AreaBottomSheetDialogFragment.newInstance(
                        title, it, countryCode, onSelectAreaListener
                    )
                    dialogFragment.show(childFragmentManager, null)
                }
            }
            // Both unit icons behave the same way: each one toggles the shared unit type once and
            // then refreshes the two title labels.
            this.imageViewPackageMaterialUnitConvert -> {
                calculatePackageUnitType =
                    CalculatePackageUnitType.convertUnit(calculatePackageUnitType)
                updateUnitUi(calculatePackageUnitType)
            }
            this.imageViewPackageWeightUnitConvert -> {
                calculatePackageUnitType =
                    CalculatePackageUnitType.convertUnit(calculatePackageUnitType)
                updateUnitUi(calculatePackageUnitType)
            }
            this.buttonCalculate -> {
                this.calculatePackagePrice()
            }
        }
    }

    private val onSelectWarehouseListener = object :
        WarehouseBottomSheetDialogFragment.OnSelectWarehouseListener {
        override fun onSelectWarehouse(
            index: Int, warehouse: WarehouseAddressListEntity.Warehouse
        ) {
            Timber.d("index: $index, ${warehouse.warehouseType}")

            // `updateWareHouseUi` runs again here, so the zip-code row, the city row and the unit
            // mode all follow the newly chosen warehouse.
            warehouseType = warehouse.warehouseType
            textViewWareHouse.text = warehouse.name

            updateWareHouseUi(warehouseType)
        }
    }

    private val onSelectAreaListener = object : AreaBottomSheetDialogFragment.OnSelectAreaListener {
        override fun onSelectPostType(
            postType: PostType, title: String, id: String, hasNextLevel: Boolean
        ) {

        }

        // Picking a country clears the city text and tag, because a city chosen under the previous
        // country no longer applies. `isTopLevel` decides whether the city row appears, and that
        // visibility later decides whether a province is sent.
        override fun onSelectCountry(countryTitle: String, countryId: String, isTopLevel: Boolean) {
            Timber.d("$countryTitle, $countryId, $isTopLevel")

            textViewCountry.text = countryTitle
            textViewCountry.tag = countryId
            textViewCity.text = getString(R.string.common_str_choose)
            textViewCity.tag = ""
            textViewCity.error = null

            viewCity.visibility = if (isTopLevel) View.VISIBLE else View.GONE
        }

        // The city id stored in the tag here is what gets sent as the province, but only while the
        // city row is visible.
        override fun onSelectCity(cityTitle: String, cityId: String) {
            Timber.d("$cityTitle, $cityId")

            textViewCity.text = cityTitle
            textViewCity.tag = cityId
            textViewCity.error = null
        }
    }

    /**
     * Fills `countryListEntity`. The failure snackbar appears only while a view exists, because
     * the callback can arrive after the view has been destroyed. `onError` shows nothing.
     */
    private fun countryList() {
        serverApiRepository.getCountryList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    countryListEntity = CountryListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    if (view != null) linearLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * Sends the already validated values to the repository and routes each outcome back to the UI.
     * Every one of the three callbacks closes the progress dialog first.
     */
    private fun calculatePackagePrice(
        warehouseType: WarehouseType,
        calculatePackageUnitType: CalculatePackageUnitType,
        country: String,
        province: String,
        length: String,
        width: String,
        height: String,
        weight: String,
        zipCode: String
    ) {
        serverApiRepository.calculatePackagePrice(warehouseType,
            calculatePackageUnitType,
            country,
            province,
            length,
            width,
            height,
            weight,
            zipCode
        ) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    dismissProgressDialog()
                    calcPriceEntity = CalcPriceEntity(response)
                    // `getString` and `requireActivity` throw when the fragment is detached, so
                    // the callback stops here if the fragment is no longer added.
                    if (!isAdded) return

                    // A response with no price rows is treated as a failure. An empty `calcPrices`
                    // list opens the error dialog, and one or more rows open the result list.
                    when (calcPriceEntity.calcPrices.size > 0) {
                        true -> showCalcResult(calcPriceEntity, warehouseType)
                        false -> showFailedDialog(getString(R.string.common_str_calcprice_error))
                    }
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    dismissProgressDialog()
                    if (view != null) linearLayout.showSnackBar(message)
                }

                override fun onError() {
                    dismissProgressDialog()
                }
            }
        }
    }

    fun dismissProgressDialog() {
        // Guarded by `isAdded`, because callbacks can arrive after the fragment has been removed.
        if (isAdded) progressDialog.dismiss()
    }

    /**
     * Fills `childrenListEntity`. Failures and errors are ignored, so the city picker simply stays
     * inert.
     */
    private fun childrenList() {
        serverApiRepository.getAllChildrenList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    childrenListEntity = ChildrenListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {

                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * Fills `warehouseAddressListEntity`. Unlike the other two loaders, it also shows a
     * system-error snackbar from `onError`.
     */
    private fun warehouseList() {
        serverApiRepository.getWarehouseAddressList(String(), String()) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    warehouseAddressListEntity = WarehouseAddressListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    if (view != null) linearLayout.showSnackBar(message)
                }

                override fun onError() {
                    if (view != null) linearLayout.showSnackBar(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Builds a plain dialog whose `RecyclerView` lists every entry of `calcPrices`. The adapter
     * also receives `warehouseType`, and the OK button only closes the dialog.
     */
    fun showCalcResult(calcPriceEntity: CalcPriceEntity, warehouseType: WarehouseType) {
        val builder = AlertDialog.Builder(requireActivity())
        View.inflate(requireActivity(), R.layout.dialog_calc_price_result, null)
            .apply {
                builder.setView(this)

                findViewById<RecyclerView>(R.id.rvList).apply {
                    layoutManager = LinearLayoutManager(requireActivity())
                    adapter = CalculatePriceRecyclerViewAdapter(
                        calcPriceEntity.calcPrices, warehouseType
                    )
                }
            }

        builder.setPositiveButton(android.R.string.ok) { _, _ -> }
        builder.show()
    }

    /**
     * Shows a message dialog only while the fragment is added. `tvMsg` is resolved on the inflated
     * error layout, not on the fragment's own view.
     */
    fun showFailedDialog(error: String) {
        if (isAdded) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
            View.inflate(requireActivity(), R.layout.dialog_error, null)
                .apply {
                    tvMsg.apply {
                        text = error
                    }
                    builder.setPositiveButton(R.string.common_str_confirm) { _, _ -> }
                    builder.setView(this)
                    builder.show()
                }
        }
    }

    /** 非從主頁進來時才顯示 [viewPackageMeasurement], [imageViewPackageMaterialUnitConvert], [imageViewPackageWeightUnitConvert] */
    private fun showPackageMeasurementLayout() {
        // `tag` is the fragment's transaction tag, so this visibility is fixed by how the fragment
        // was added and does not change afterwards.
        val visible = when (tag) {
            TAG_HOME_PAGE -> View.GONE
            else -> View.VISIBLE
        }
        viewPackageMeasurement.visibility = visible
        imageViewPackageMaterialUnitConvert.visibility = visible
        imageViewPackageWeightUnitConvert.visibility = visible
    }

    /**
     * The AMERICA branch shows the zip-code row, hides the city row and switches to imperial
     * units. Any other value, including null, hides the zip-code row, switches to metric and
     * leaves the city row's visibility as `onSelectCountry` last set it.
     */
    private fun updateWareHouseUi(warehouseType: WarehouseType?) {
        when (warehouseType) {
            WarehouseType.AMERICA -> {
                this.viewZipCode.visibility = View.VISIBLE
                this.viewCity.visibility = View.GONE

                this.textViewPackageMaterialTitle.text =
                    getString(R.string.common_str_package_material_in)
                this.textViewPackageWeightTitle.text =
                    getString(R.string.common_str_package_weight_lb)

                calculatePackageUnitType = CalculatePackageUnitType.IMPERIAL
                updateUnitUi(calculatePackageUnitType)
                return
            }
            else -> {
                this.viewZipCode.visibility = View.GONE

                this.textViewPackageMaterialTitle.text =
                    getString(R.string.common_str_package_material_cm)
                this.textViewPackageWeightTitle.text =
                    getString(R.string.common_str_package_weight_kg)

                calculatePackageUnitType = CalculatePackageUnitType.METRIC
                updateUnitUi(calculatePackageUnitType)
            }
        }
    }

    /**
     * Sets only the two unit title labels. The shown code never touches the contents of the input
     * fields when units change.
     */
    private fun updateUnitUi(calculatePackageUnitType: CalculatePackageUnitType) {
        when (calculatePackageUnitType) {
            CalculatePackageUnitType.IMPERIAL -> {
                textViewPackageMaterialTitle.text =
                    getString(R.string.common_str_package_material_in)
                textViewPackageWeightTitle.text = getString(R.string.common_str_package_weight_lb)
            }
            CalculatePackageUnitType.METRIC -> {
                textViewPackageMaterialTitle.text =
                    getString(R.string.common_str_package_material_cm)
                textViewPackageWeightTitle.text = getString(R.string.common_str_package_weight_kg)
            }
        }
    }

    /**
     * Checks the inputs in order: warehouse, country, length, width, height, then zip code, then
     * weight. The first field that fails gets focus and an error, and the method returns. A field
     * passes if either pattern matches. For example, "abc" fails both patterns and is rejected,
     * while an empty length matches the second pattern and passes.
     */
    private fun calculatePackagePrice() {
        // The first pattern needs leading digits, optionally a dot and more digits, so "12.5"
        // passes and "12." fails. The second accepts digits only, including none at all, so a
        // blank length, width or height gets through.
        val regex = "^[0-9]+(\\.[0-9]+)?\$".toRegex()
        val regex2 = "^[0-9]*\$".toRegex()

        when {
            this.textViewWareHouse.text.isEmpty() -> {
                this.textViewWareHouse.requestFocus()
                this.textViewWareHouse.error = getString(R.string.common_str_formerror)
                return
            }
            this.textViewCountry.text.isEmpty() -> {
                this.textViewCountry.requestFocus()
                this.textViewCountry.error = getString(R.string.common_str_formerror)
                return
            }
            !regex.matches(editTextLength.text.toString()) && !regex2.matches(editTextLength.text.toString()) -> {
                editTextLength.requestFocus()
                editTextLength.error = getString(R.string.common_str_formerror)
                return
            }
            !regex.matches(editTextWidth.text.toString()) && !regex2.matches(editTextWidth.text.toString()) -> {
                editTextWidth.requestFocus()
                editTextWidth.error = getString(R.string.common_str_formerror)
                return
            }
            !regex.matches(editTextHigh.text.toString()) && !regex2.matches(editTextHigh.text.toString()) -> {
                editTextHigh.requestFocus()
                editTextHigh.error = getString(R.string.common_str_formerror)
                return
            }
        }

        // The zip-code requirement depends on the displayed warehouse name matching a string
        // resource, not on `warehouseType`.
        if (this.textViewWareHouse.text.toString() == getString(R.string.transport_usa)) {
            if (this.editTextZipCode.text.toString().isEmpty()) {
                editTextZipCode.requestFocus()
                editTextZipCode.error = getString(R.string.common_str_formerror)
                return
            }
        }

        when {
            // Weight gets an explicit empty check, because the digits-only pattern would otherwise
            // let a blank weight through.
            this.editTextPackageWeight.text.toString().isEmpty() -> {
                editTextPackageWeight.requestFocus()
                editTextPackageWeight.error = getString(R.string.common_str_formerror)
                return
            }
            !regex.matches(editTextPackageWeight.text.toString()) && !regex2.matches(
                editTextPackageWeight.text.toString()
            ) -> {
                editTextPackageWeight.requestFocus()
                editTextPackageWeight.error = getString(R.string.common_str_formerror)
                return
            }
        }

        var country = String()
        // Walks every child of every area and copies the child id that equals the country tag. If
        // no child matches, `country` keeps its initial value. If several match, the last one
        // wins.
        countryListEntity!!.areas.forEachIndexed { index, _ ->
            countryListEntity!!.areas[index].children.forEachIndexed { index_2, _ ->
                if (countryListEntity!!.areas[index].children[index_2].id == textViewCountry.tag.toString()) {
                    country = countryListEntity!!.areas[index].children[index_2].id
                }
            }
        }

        // Shown before the request is sent, and closed in whichever callback fires.
        progressDialog.show()

        val warehouseType = warehouseType!!
        val calculatePackageUnitType = calculatePackageUnitType
        // A province is sent only while the city row is visible. A hidden row, such as for AMERICA
        // or a country that is not top-level, sends an empty string.
        val province = when (viewCity.visibility == View.VISIBLE) {
            true -> textViewCity.tag.toString()
            else -> String()
        }
        val length = editTextLength.text.toString()
        val width = editTextWidth.text.toString()
        val height = editTextHigh.text.toString()
        val weight = editTextPackageWeight.text.toString()
        // The zip code is read for every warehouse, even when its row is hidden.
        val zipCode = editTextZipCode.text.toString()

        calculatePackagePrice(
            warehouseType, calculatePackageUnitType, country, province, length, width, height, weight, zipCode
        )
    }
}
