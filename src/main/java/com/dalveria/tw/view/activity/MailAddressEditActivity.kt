/*
 * Edits or creates a mailing address through a form with receiver name, country, up to three area
 * levels (province, city, area), address, English address, zip code and phone. On start it fills
 * the form from intent extras when an address id is passed, and requests the country list and area
 * tree from the server. The area buttons open a bottom sheet built from those results, and the
 * listener writes each pick's title and id into the button's text and tag. Button tags are shared
 * state: later pickers, the save checks and the save request all read them back. Save checks
 * fields in a fixed order and then sends updateAddressInfo; the options menu can delete the
 * address instead.
 */
package com.dalveria.tw.view.activity

import android.app.AlertDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.data.remote.entity.CountryAreaTreeEntity
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment
import kotlinx.android.synthetic.main.activity_mailaddress_edit.*
import kotlinx.android.synthetic.main.dialog_success.view.*
import kotlinx.android.synthetic.main.dialog_warning.view.*
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class MailAddressEditActivity : BaseActivity() {

    /**
     * The repository is looked up from Koin once, on first use, under a lock.
     */
    private val serverApiRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getKoin().get<ServerApiRepository>()
    }

    /**
     * Parsed from the getCountryList response; stays null until that call succeeds, and while it
     * is null tapping the country button does nothing.
     */
    private var countryListEntity: CountryListEntity? = null
    /**
     * Parsed from the getCountryAreaTreeByCode response; while null, the province, city and area
     * buttons do nothing when tapped.
     */
    private var countryAreaTreeEntity: CountryAreaTreeEntity? = null

    /**
     * Passed to every bottom sheet this screen opens; choices land in the buttons' text and tag,
     * where validation and save later read them.
     */
    private val onSelectAreaListener = object : AreaBottomSheetDialogFragment.OnSelectAreaListener {
        override fun onSelectCountry(countryTitle: String, countryId: String, isTopLevel: Boolean) {
            Timber.d("$countryTitle, $countryId, $isTopLevel")
            buttonCountry.text = countryTitle
            buttonCountry.tag = countryId
            // The country id picks which area levels appear. Each showXUi call also resets its
            // button to the choose text with an empty tag, so switching country clears earlier
            // picks. For "9", province is shown and city and area start disabled until a province
            // opens them. For "8" there is no province level, so city is enabled at once.
            when (countryId) {
                "234", "50" -> {
                    showProvinceUi(true)
                    showCityUi(false)
                    showAreaUi(false)
                }
                "9" -> {
                    showProvinceUi(true)
                    showCityUi(true)
                    showAreaUi(true)
                    buttonCity.isEnabled = false
                    buttonArea.isEnabled = false
                }
                "8" -> {
                    showProvinceUi(false)
                    showCityUi(true)
                    showAreaUi(true)
                    buttonCity.isEnabled = true
                    buttonArea.isEnabled = false
                }
                else -> {
                    showProvinceUi(false)
                    showCityUi(false)
                    showAreaUi(false)
                }
            }
        }
        override fun onSelectCity(cityTitle: String, cityId: String) { }

        // Picking a level resets every deeper level to the choose text and an empty tag, and
        // enables only the next level, and only when hasNextLevel is true. For example, a province
        // with hasNextLevel false leaves city disabled, so save skips the city check, because that
        // check needs isEnabled.
        override fun onSelectPostType(postType: PostType, title: String, id: String, hasNextLevel: Boolean) {
            Timber.d("$postType, $title, $id, $hasNextLevel")
            when (postType) {
                PostType.PROVINCE -> {
                    buttonProvince.text = title
                    buttonProvince.tag = id
                    // Clears any error mark that a failed save left on this button.
                    buttonProvince.error = null

                    buttonCity.text = getString(R.string.common_str_choose)
                    buttonCity.tag = ""
                    buttonCity.error = null
                    buttonCity.isEnabled = hasNextLevel

                    buttonArea.text = getString(R.string.common_str_choose)
                    buttonArea.tag = ""
                    buttonArea.error = null
                    buttonArea.isEnabled = false
                }
                PostType.CITY -> {
                    buttonCity.text = title
                    buttonCity.tag = id
                    buttonCity.error = null

                    buttonArea.text = getString(R.string.common_str_choose)
                    buttonArea.tag = ""
                    buttonArea.error = null
                    buttonArea.isEnabled = hasNextLevel
                }
                PostType.AREA -> {
                    buttonArea.text = title
                    buttonArea.tag = id
                    buttonArea.error = null
                }
                else -> { }
            }
        }
    }

    /**
     * One listener serves all five buttons, chosen by comparing the clicked view with each button.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            buttonCountry -> {
                countryListEntity?.let { entity ->
                    AreaBottomSheetDialogFragment.newInstance(getString(R.string.common_str_area), entity, onSelectAreaListener).show(supportFragmentManager,null)
                }
            }
            buttonProvince -> {
                // The province picker gets only the country tag as its path into the tree.
                countryAreaTreeEntity?.let { entity ->
                    AreaBottomSheetDialogFragment.newInstance(getString(R.string.common_str_city), PostType.PROVINCE, entity, listOf(buttonCountry.tag.toString()), onSelectAreaListener).show(supportFragmentManager,null)
                }
            }
            buttonCity -> {
                countryAreaTreeEntity?.let { entity ->
                    var codeList = listOf(buttonCountry.tag.toString(), buttonProvince.tag.toString())
                    // Empty tags are dropped, so the path holds only the levels that have a
                    // choice. For example, country tag "8" with province tag "" gives ["8"].
                    codeList = codeList.filter { it.isNotEmpty() }
                    AreaBottomSheetDialogFragment.newInstance(getString(R.string.common_str_mailaddress_city), PostType.CITY, entity, codeList, onSelectAreaListener).show(supportFragmentManager,null)
                }
            }
            buttonArea -> {
                countryAreaTreeEntity?.let { entity ->
                    var codeList = listOf(buttonCountry.tag.toString(), buttonProvince.tag.toString(), buttonCity.tag.toString())
                    // Same path rule with three levels: tags "9", "P1", "" become ["9", "P1"].
                    codeList = codeList.filter { it.isNotEmpty() }
                    AreaBottomSheetDialogFragment.newInstance(getString(R.string.common_str_mailaddress_district), PostType.AREA, entity, codeList, onSelectAreaListener).show(supportFragmentManager,null)
                }
            }
            buttonSave -> {
                UtilityTools.hideKeyboard(this)
                // Checks return at the first failure, so one tap marks at most one field.
                if (editTextReceiverName.text.toString().trim().isEmpty()) {
                    textInputLayoutReceiverName.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // An unset country is found by comparing the shown text with the choose string,
                // not by looking at the tag.
                if (buttonCountry.text.toString() == getString(R.string.common_str_choose)) {
                    buttonCountry.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // isShown is false when the button or any parent is hidden, so levels the chosen
                // country does not use are never required.
                if (buttonProvince.isShown && buttonProvince.text.toString() == getString(R.string.common_str_choose)) {
                    buttonProvince.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // City and area are required only when enabled; a level left disabled because the
                // level above had no next level may stay unchosen.
                if (buttonCity.isShown && buttonCity.text.toString() == getString(R.string.common_str_choose) && buttonCity.isEnabled) {
                    buttonCity.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                if (buttonArea.isShown && buttonArea.text.toString() == getString(R.string.common_str_choose) && buttonArea.isEnabled) {
                    buttonArea.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                if (editTextAddress.text.toString().trim().isEmpty()) {
                    textInputLayoutAddress.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // The English address is optional, but if given it must be at least 2 characters
                // after trimming: "" passes, "A" fails.
                if (editTextEnglishAddress.text.toString().trim().isNotEmpty() && editTextEnglishAddress.text.toString().trim().length < 2) {
                    textInputLayoutEnglishAddress.error = getString(R.string.pinyin_address_err_msg)
                    return@OnClickListener
                }
                if (editTextZipCode.text.toString().trim().isEmpty()) {
                    textInputLayoutZipCode.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                if (editTextPhone.text.toString().trim().isEmpty()) {
                    textInputLayoutPhone.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // Country tag "9" with a province tag other than "12" or "14" needs exactly 11
                // characters, counted without trimming. On failure the phone field is cleared.
                if (buttonCountry.tag == "9") {
                    if (buttonProvince.tag != "12" && buttonProvince.tag != "14") {
                        if (editTextPhone.text.length != 11) {
                            editTextPhone.setText("")
                            textInputLayoutPhone.error = getString(R.string.chinese_phone_error)
                            return@OnClickListener
                        }
                    }
                }

                // Shown before the request; every callback in getAddressInfo dismisses it.
                progressDialog.show()
                // A level's code is sent only when its button is shown, and for city and area only
                // when also enabled; any other level is sent as "".
                val areaCode = if (buttonProvince.isShown) {
                    buttonProvince.tag.toString()
                } else {
                    ""
                }
                val cityCode = if (buttonCity.isShown && buttonCity.isEnabled) {
                    buttonCity.tag.toString()
                } else {
                    ""
                }
                val postCode = if (buttonArea.isShown && buttonArea.isEnabled) {
                    buttonArea.tag.toString()
                } else {
                    ""
                }

                // Stays empty when the activity starts without extras; the same extra decides in
                // onCreateOptionsMenu whether a delete item appears.
                var addressId = ""
                if (intent.extras !=  null){
                    addressId = intent.extras!!.getString(PARAMS_ADDRESS_ID,"")
                }

                getAddressInfo(addressId,editTextReceiverName.text.toString(),
                    buttonCountry.text.toString(), buttonCountry.tag.toString(),
                    areaCode,editTextEnglishAddress.text.toString(),editReceiverEnglishName.text.toString(), cityCode, postCode,
                    editTextZipCode.text.toString(), editTextAddress.text.toString(), editTextPhone.text.toString())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view references need the
        // inflated views.
        setContentView(R.layout.activity_mailaddress_edit)
        Timber.d("onCreate()")
        initView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The delete item appears only in the menu that onCreateOptionsMenu inflates for an
        // existing address.
        return when(item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_delete ->{
                showDeleteDialog()
                true
            }
            else ->  return super.onOptionsItemSelected(item)
        }
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The delete menu is inflated only for a non-empty address id; with no extras or an empty
        // id no item is added.
        if (intent.extras !=  null){
            if (intent.extras?.getString(PARAMS_ADDRESS_ID,"") != ""){
                menuInflater.inflate(R.menu.menu_del, menu)
            }
        }
        // Returning true shows the menu even when nothing was inflated.
        return true
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun initView() {
        setTitle(R.string.common_str_member_mailaddress)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With no extras the safe call yields null, and null != "" is true, so the null check
        // below is still needed. A missing id key yields "" and skips prefilling.
        if (intent.extras?.getString(PARAMS_ADDRESS_ID,"") != "") {

            if (intent.extras !=  null){

                editTextReceiverName.setText(intent.extras!!.getString(PARAMS_NAME, ""))
                editReceiverEnglishName.setText(intent.extras!!.getString(PARAMS_NAME_EN, ""))
                buttonCountry.text = intent.extras!!.getString(PARAMS_COUNTRY_NAME, "")
                buttonCountry.tag = intent.extras!!.getString(PARAMS_COUNTRY, "")
                buttonProvince.text = intent.extras!!.getString(PARAMS_PROVINCE_NAME, "")
                buttonProvince.tag = intent.extras!!.getString(PARAMS_PROVINCE, "")
                buttonCity.text = intent.extras!!.getString(PARAMS_CITY_NAME, "")
                buttonCity.tag = intent.extras!!.getString(PARAMS_CITY, "")
                buttonArea.text = intent.extras!!.getString(PARAMS_AREA_NAME, "")
                buttonArea.tag = intent.extras!!.getString(PARAMS_AREA, "")
                // setCountry only shows layouts and does not reset the buttons, unlike the showXUi
                // helpers, so the prefilled names and tags are kept.
                val cid = intent.extras!!.getString(PARAMS_COUNTRY, "")
                setCountry(cid)
                editTextAddress.setText(intent.extras!!.getString(PARAMS_ADDRESS, ""))
                editTextEnglishAddress.setText(intent.extras!!.getString(PARAMS_ADDRESS_EN, ""))
                editTextZipCode.setText(intent.extras!!.getString(PARAMS_ZIP_CODE, ""))
                editTextPhone.setText(intent.extras!!.getString(PARAMS_PHONE, ""))

                // Makes the province button itself visible when it has a prefilled name.
                if (buttonProvince.text.toString().isNotEmpty()) {
                    buttonProvince.visibility = View.VISIBLE
                }

                // An empty prefilled city becomes the choose text and is disabled, so save does
                // not require it; area below follows the same rule.
                if (buttonCity.text.toString().isEmpty()) {
                    buttonCity.text = getString(R.string.common_str_choose)
                    buttonCity.isEnabled = false
                }else{
                    buttonCity.isEnabled = true
                }

                if (buttonArea.text.toString().isEmpty()) {
                    buttonArea.text = getString(R.string.common_str_choose)
                    buttonArea.isEnabled = false
                }else{
                    buttonArea.isEnabled = true
                }
            }
        }

        // Both requests start at once; the pickers stay inert until their own result arrives.
        countryList()
        countryAreaTreeByCode()

        UtilityTools.setEditTextListener(editTextReceiverName, textInputLayoutReceiverName)
        UtilityTools.setEditTextListener(editTextAddress, textInputLayoutAddress)
        UtilityTools.setEditTextListener(editTextZipCode, textInputLayoutZipCode)
        UtilityTools.setEditTextListener(editTextPhone, textInputLayoutPhone)

        UtilityTools.setButtonListener(buttonCountry)
        UtilityTools.setButtonListener(buttonProvince)
        UtilityTools.setButtonListener(buttonCity)
        UtilityTools.setButtonListener(buttonArea)

        // Caps the phone at 11 characters for country tag "9" with a province tag other than "12"
        // or "14", matching the save check.
        editTextPhone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Tags are null until something sets them, so the check is skipped while either is
                // unset.
                if (buttonCountry.tag != null && buttonProvince.tag != null) {
                   if (buttonCountry.tag == "9") {
                        if (buttonProvince.tag != "12" && buttonProvince.tag != "14") {
                            // Limit the phone number to 11 digits
                            if (charSequence.length > 11) {
                                // setText here fires this watcher again, but the new text is 11
                                // long, so it does not cut again; setSelection then moves the
                                // cursor to the end.
                                editTextPhone.setText(charSequence.subSequence(0, 11))
                                editTextPhone.setSelection(editTextPhone.text.length)
                            }
                        }
                    }
                }
            }
            override fun afterTextChanged(editable: Editable) { }
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) { }
        })

        buttonCountry.setOnClickListener(onClickListener)
        buttonProvince.setOnClickListener(onClickListener)
        buttonCity.setOnClickListener(onClickListener)
        buttonArea.setOnClickListener(onClickListener)
        buttonSave.setOnClickListener(onClickListener)
    }

    /**
     * Used only when prefilling from extras. Ids "50" and "234" show the province layout, "9"
     * shows all three layouts, "8" shows city and area, and any other id hides province.
     */
    private fun setCountry(cid: String) {
        when(cid){
            "50", "234" -> {
                llProvinceLayout.visibility = View.VISIBLE
            }
            "9" -> {
                llProvinceLayout.visibility = View.VISIBLE
                llCityLayout.visibility = View.VISIBLE
                llAreaLayout.visibility = View.VISIBLE
            }
            "8" -> {
                llCityLayout.visibility = View.VISIBLE
                llAreaLayout.visibility = View.VISIBLE
            }
            else -> {
                llProvinceLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Sends the form values with the area codes shifted by addressCodeLevel. The lambda returns
     * the callback listener. On success the response string is not read; only the success dialog
     * is shown.
     */
    private fun getAddressInfo(addressId:String, name: String, countryName: String, countryCode: String,
                               areaCode: String, addressEn: String, addressEnName: String, cityCode: String, postCode: String,
                               zipCode: String, address: String, phone: String) {
        val addressCodes = addressCodeLevel(areaCode, cityCode, postCode)
        serverApiRepository.updateAddressInfo(addressId,name, countryName, countryCode, addressCodes.first, addressEn, addressEnName,
            addressCodes.second, addressCodes.third, zipCode, address, phone,
            {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        dismissProgressDialog()
                        showSuccessfulDialog()
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                        dismissProgressDialog()
                        constraintLayout.showSnackBar(message)
                    }

                    override fun onError() {
                        dismissProgressDialog()
                    }
                }
            })
    }

    /**
     * Dismisses only while the activity is not finishing; every server callback in this screen
     * calls it.
     */
    fun dismissProgressDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()
        }
    }

    /**
     * The caller shows the progress dialog first. On success the response is wrapped in a
     * BaseEntity to read its message, which is shown before the screen closes.
     */
    private fun deleteAddressInfo(addressId: String){
        serverApiRepository.deleteAddressInfo(addressId,
            {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        dismissProgressDialog()
                        val entity = object : BaseEntity<Any>(response) {}
                        addressInfoDelete(entity.message)
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                        dismissProgressDialog()
                        constraintLayout.showSnackBar(message)
                    }

                    override fun onError() {
                        dismissProgressDialog()
                    }
                }
            })
    }

    /**
     * Shows the message and closes the screen, unless the activity is already finishing.
     */
    fun addressInfoDelete(message: String) {
        if (!isFinishing) {
            showMsg(message)
            finish()
        }
    }

    /**
     * A failure shows a snackbar. onError does nothing, so countryListEntity stays null and the
     * country button stays inert.
     */
    private fun countryList() {
        serverApiRepository.getCountryList({
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    countryListEntity = CountryListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() { }
            }
        })
    }

    private fun countryAreaTreeByCode() {
        // The tree is requested with an empty postType list.
        val postType = ArrayList<String>()
        serverApiRepository.getCountryAreaTreeByCode(postType, {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // Kept for every later province, city and area picker; each picker receives
                    // its path of ids from the button tags.
                    countryAreaTreeEntity = CountryAreaTreeEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() { }
            }
        })
    }

    /**
     * Reached only from the delete menu item, which appears only for a non-empty address id. OK
     * shows progress and then deletes by that id.
     */
    private fun showDeleteDialog() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.dialog_warning, null)
            builder.setView(view)
            view.tvWarnMsg.setText(R.string.common_str_dialog_confirm_delete)
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                progressDialog.show()
                deleteAddressInfo(intent.extras?.getString(PARAMS_ADDRESS_ID)!!)
            }
            builder.setNegativeButton(android.R.string.cancel) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            builder.show()
        }
    }

    /**
     * Confirming closes the screen, which ends the edit after a successful save.
     */
    fun showSuccessfulDialog() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(this, R.layout.dialog_success, null)
            view.tvMsg.setText(R.string.common_str_save_successful)
            builder.setPositiveButton(R.string.common_str_confirm) { _, _ ->
                finish()
            }
            builder.setView(view)
            builder.show()
        }
    }

    /**
     * Without a province code, the city and area codes move up one level. Example: ("", "C", "A")
     * gives ("C", "A", ""). With ("", "C", "") the city code is copied up and also stays second,
     * giving ("C", "C", ""). With a province code such as ("P", "C", "A"), the codes are returned
     * unchanged.
     */
    private fun addressCodeLevel(areaCode: String, cityCode: String, postCode: String): Triple<String, String, String> {
        var lvOneId: String = areaCode
        var lvTwoId: String = cityCode
        var lvThreeId: String = postCode
        // Without a province level, the city code moves up to the first level
        if (lvOneId.isEmpty() && lvTwoId.isNotEmpty()) {
            if (lvThreeId.isNotEmpty()) {
                lvOneId = lvTwoId
                lvTwoId = lvThreeId
                lvThreeId = ""
            } else {
                lvOneId = lvTwoId
            }
        }
        return Triple(lvOneId, lvTwoId, lvThreeId)
    }

    /**
     * Resets the button whether it is shown or hidden, so hiding a level also drops its old pick;
     * the city and area helpers below do the same.
     */
    private fun showProvinceUi(isShow: Boolean) {
        buttonProvince.text = getString(R.string.common_str_choose)
        buttonProvince.tag = ""
        buttonProvince.error = null
        llProvinceLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun showCityUi(isShow: Boolean) {
        buttonCity.text = getString(R.string.common_str_choose)
        buttonCity.tag = ""
        buttonCity.error = null
        llCityLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    private fun showAreaUi(isShow: Boolean) {
        buttonArea.text = getString(R.string.common_str_choose)
        buttonArea.tag = ""
        buttonArea.error = null
        llAreaLayout.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Intent extra keys read in initView and onCreateOptionsMenu. Some string values differ from
     * the constant names, so callers must use these constants rather than retype the keys.
     */
    companion object {
        const val PARAMS_ADDRESS_ID = "PARAMS_ADDRESSID"
        const val PARAMS_NAME = "PARAMS_NAME"
        const val PARAMS_NAME_EN = "PARAMS_NAME_EN"
        const val PARAMS_COUNTRY_NAME = "PARAMS_COUNTRYNAME"
        const val PARAMS_COUNTRY = "PARAMS_COUNTRY"
        const val PARAMS_PROVINCE_NAME = "PARAMS_PROVINCENAME"
        const val PARAMS_PROVINCE = "PARAMS_PROVINCE"
        const val PARAMS_CITY_NAME = "PARAMS_CITYNAME"
        const val PARAMS_CITY = "PARAMS_CITY"
        const val PARAMS_AREA_NAME = "PARAMS_AREANAME"
        const val PARAMS_AREA = "PARAMS_AREA"
        const val PARAMS_ZIP_CODE = "PARAMS_ZIPCODE"
        const val PARAMS_ADDRESS = "PARAMS_ADDRESS"
        const val PARAMS_ADDRESS_EN = "PARAMS_ADDRESS_EN"
        const val PARAMS_PHONE = "PARAMS_PHONE"
    }
}
