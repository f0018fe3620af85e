/*
 * Lets a member fill in and submit an identity verification form: name, English name, gender,
 * birthday, career, a country/province/city/area address, phone, zip code and front and back ID
 * card images. On creation it starts requests for the country list, area tree, career list and
 * member record through ServerApiRepository, each with a callback object built around this
 * activity, and updateMemberInfo fills the form, leaving it editable only for UNDONE or REJECT
 * records. The address is a cascade kept in button tags: choosing a country resets and shows or
 * hides the lower rows, and each picked level resets the levels below it. Tapping an ID card image
 * runs a camera-then-storage permission chain into the crop screen, and the cropped file is stored
 * as Base64 in the front or back slot chosen by isFrontIdCard. Send checks the fields in a fixed
 * order, asks for confirmation, then submits everything in one call.
 */
package com.dalveria.tw.view.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipeline
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CareerListEntity
import com.dalveria.tw.data.remote.entity.CountryAreaTreeEntity
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.GenderType
import com.dalveria.tw.enumeration.MemberVerifyType
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment
import com.dalveria.tw.view.fragment.NormalBottomSheetDialogFragment

import java.io.IOException
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_member_auth.*

import timber.log.Timber

class MemberAuthActivity : BaseActivity() {

    /**
     * Created on first access; every server request in this class goes through it, each paired
     * with a callback object that is given this activity.
     */
    private val serverApiRepository: ServerApiRepository by lazy(MemberAuthInjectServerApiRepository(this, null, null))
    /**
     * Created on first access and read only for the verification info URL opened from the options
     * menu.
     */
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by lazy(MemberAuthInjectSharedPreferencesRepository(this, null, null))

    /**
     * 國家列表
     */
    var countryListEntity: CountryListEntity? = null

    /**
     * 區域Tree樹
     */
    var countryAreaTreeEntity: CountryAreaTreeEntity? = null

    /**
     * 職業列表
     */
    var careerListEntity: CareerListEntity? = null

    /**
     * 判斷有無相機權限
     */
    private var hasCameraPermission = false

    /**
     * 判斷是否為前面圖片
     */
    private var isFrontIdCard = false

    /**
     * 正面身份證(base64)
     */
    var frontIdCardBase64 = ""

    /**
     * 背面面身份證(base64)
     */
    var backIdCardBase64 = ""

    /**
     * 性別
     */
    private var gender = GenderType.UNKNOWN

    /**
     * 地址id
     */
    private var addressId = ""


    /**
     * The layout must be set before initView, because initView reaches the views through the
     * synthetic properties and starts the server requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_auth)
        Timber.d("onCreate()")
        initView()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * Handles only the crop screen's result; every other request code is passed to the superclass
     * and then ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            run<Unit> {
                if (resultCode == Activity.RESULT_OK) {
                    // A null result, or one without a content URI, stores nothing and leaves both
                    // slots as they were.
                    val result = CropImage.getActivityResult(data)
                    Timber.d("url: ${result?.uriContent}, path: ${result?.getUriFilePath(this)}")

                    result?.uriContent?.let { uri ->
                        try {
                            // isFrontIdCard was set by the tapped image before the permission and
                            // crop flow started, so the result lands in the matching slot. The
                            // file at the result's path is Base64-encoded; that string is what
                            // Send submits, while the view only previews the URI.
                            if (isFrontIdCard) {
                                frontIdCardBase64 =
                                    UtilityTools.getFileStringWithBase64(result.getUriFilePath(this))
                                simpleDraweeViewFrontIdcard.setImageURI(uri, null)
                            } else {
                                backIdCardBase64 =
                                    UtilityTools.getFileStringWithBase64(result.getUriFilePath(this))
                                simpleDraweeViewBackIdcard.setImageURI(uri, null)
                            }
                        } catch (ex: IOException) {
                            // A read failure keeps that side's previous Base64 string and preview,
                            // so Send still treats the side as missing if it was empty.
                            Timber.e(ex)
                        }
                    }
                } else {
                    // A cancelled crop is only logged; only the library's error code shows a
                    // snackbar.
                    Timber.w("Crop image activity result code($resultCode).")
                    if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        snackbar_layout.showSnackBar(
                            getString(R.string.common_str_cropping_error)
                        )
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Opens ShowWebActivity with the verification info URL from shared preferences under
            // the bundle key "url".
            R.id.action_info -> {
                val params = Bundle()
                params.putString("url", dalveriaSharedPreferencesRepository.memberIdCardVerificationUrl)
                UtilityTools.changeActivity(
                    this,
                    ShowWebActivity::class.java,
                    params
                )
                true
            }
            // The toolbar up arrow acts like the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // menu_info supplies the action_info item handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_info, menu)
        return true
    }

    /**
     * Wires all clicks to one listener, attaches the country and phone watchers, defaults the
     * gender and starts the four server requests.
     */
    private fun initView() {
        title = getString(R.string.mem_verify)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        textViewMale.setOnClickListener(onClickListener)
        textViewFemale.setOnClickListener(onClickListener)
        buttonBirthday.setOnClickListener(onClickListener)
        buttonJob.setOnClickListener(onClickListener)
        buttonCountry.setOnClickListener(onClickListener)
        buttonProvince.setOnClickListener(onClickListener)
        buttonCity.setOnClickListener(onClickListener)
        buttonArea.setOnClickListener(onClickListener)
        simpleDraweeViewFrontIdcard.setOnClickListener(onClickListener)
        simpleDraweeViewBackIdcard.setOnClickListener(onClickListener)
        textViewUploadExample.setOnClickListener(onClickListener)
        buttonSend.setOnClickListener(onClickListener)

        // Country select event listener
        buttonCountry.addTextChangedListener(object : TextWatcher {
            // Runs on each text change of the country button but reads its tag, so callers must
            // set the tag before the text, as onSelectCountry and updateMemberInfo do; a missing
            // tag counts as "". Example: tag AREA_US, then new text, shows the upload example
            // link, while any code outside the five listed hides it.
            override fun afterTextChanged(s: Editable) {
                val countryCode = if (buttonCountry.tag != null) {
                    buttonCountry.tag as String
                } else {
                    ""
                }
                when (countryCode) {
                    AREA_TW -> {
                        textViewUploadExample.visibility = View.VISIBLE
                    }
                    AREA_CN -> {
                        textViewUploadExample.visibility = View.VISIBLE
                    }
                    AREA_MO -> {
                        textViewUploadExample.visibility = View.VISIBLE
                    }
                    AREA_HK -> {
                        textViewUploadExample.visibility = View.VISIBLE
                    }
                    AREA_US -> {
                        textViewUploadExample.visibility = View.VISIBLE
                    }
                    else -> {
                        textViewUploadExample.visibility = View.GONE
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Simulated tap so the gender starts as Male with its highlight; updateMemberInfo replaces
        // it only when the server sends a known gender.
        textViewMale.callOnClick()

        // The four requests are started without waiting on each other; until the career list,
        // country list or area tree is present, the matching picker ignores taps.
        getCountryList()
        // The area tree is requested with an empty country id list.
        getCountryAreaTreeByCode(ArrayList())
        getCareerList()
        getMemberInfo()

        UtilityTools.setEditTextListener(editTextUsername, textInputLayoutUsername)
        UtilityTools.setEditTextListener(editTextEnglishUsername, textInputLayoutEnglishUsername)
        UtilityTools.setEditTextListener(editTextPhone, textInputLayoutPhone)
        UtilityTools.setEditTextListener(editTextAddress, textInputLayoutAddress)
        UtilityTools.setEditTextListener(editTextZipCode, textInputLayoutZipCode)
        UtilityTools.setButtonListener(buttonBirthday)
        UtilityTools.setButtonListener(buttonJob)
        UtilityTools.setButtonListener(buttonCountry)
        UtilityTools.setButtonListener(buttonProvince)
        UtilityTools.setButtonListener(buttonCity)
        UtilityTools.setButtonListener(buttonArea)
        // Phone number listener
        editTextPhone.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Phone input is cut to PHONE_MAXIMUM_LIMIT characters only when both tags are
                // set, the country is AREA_CN and the province is neither AREA_HK nor AREA_MO.
                // Example: pasting 13 digits keeps the first 11. setText fires this watcher again,
                // but the length is then 11, so the second pass changes nothing.
                if (buttonCountry.tag != null && buttonProvince.tag != null) {
                    if (buttonCountry.tag == AREA_CN) {
                        if (buttonProvince.tag != AREA_HK && buttonProvince.tag != AREA_MO) {
                            if (s.length > PHONE_MAXIMUM_LIMIT) {
                                editTextPhone.setText(s.subSequence(0, PHONE_MAXIMUM_LIMIT))
                                // After the text is replaced, the cursor is put back at the end.
                                editTextPhone.setSelection(editTextPhone.text.length)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun getCountryList() {
        // The list comes back through the callback; nothing in this class assigns
        // countryListEntity.
        serverApiRepository.getCountryList(CountryListCallbackFactory(this))
    }

    private fun getCareerList() {
        serverApiRepository.getCareerList(CareerListCallbackFactory(this))
    }

    /**
     * Thin wrapper over the repository. The repository takes zipcode and address before cityId and
     * areaId, unlike this parameter list, so keep the positions matched when editing either side.
     */
    private fun getVerifySubmit(
        name: String,
        englishName: String,
        careerId: String,
        sex: String,
        birthday: String,
        phone: String,
        countryCode: String,
        provinceCode: String,
        addressId: String,
        cityId: String,
        areaId: String,
        zipcode: String,
        address: String,
        backImage: String,
        frontImage: String
    ) {
        serverApiRepository.getVerifySubmit(
            name,
            englishName,
            careerId,
            sex,
            birthday,
            phone,
            countryCode,
            provinceCode,
            addressId,
            zipcode,
            address,
            cityId,
            areaId,
            backImage,
            frontImage,
            VerifySubmitCallbackFactory(this)
        )
    }

    private fun getMemberInfo() {
        // The record comes back through the callback; updateMemberInfo is the public entry that
        // renders one.
        serverApiRepository.getMemberInfo(MemberInfoCallbackFactory(this))
    }

    /**
     * Fills and locks or unlocks every form field from a member record.
     */
    fun updateMemberInfo(memberInfoEntity: MemberInfoEntity) {
        // A response that arrives while the activity is finishing is dropped, so no views of a
        // closing screen are touched.
        if (isFinishing) {
            return
        }

        var textStatus = ""
        var enableButton = false

        // hasVerified only switches the status background to color_339900; it does not change
        // whether the form is editable.
        if (memberInfoEntity.memberInfo.hasVerified) {
            textViewStatus.setBackgroundColor(ContextCompat.getColor(this, R.color.color_339900))
        }

        // Only UNDONE and REJECT leave enableButton true; REJECT appends the server's
        // verifyImageResult after a full-width colon. Every other type hides Send and leaves
        // enableButton false, which disables every input set below.
        when (memberInfoEntity.memberInfo.verifyType) {
            MemberVerifyType.UNDONE -> {
                textStatus = getString(MemberVerifyType.UNDONE.stringResource)
                enableButton = true
            }
            MemberVerifyType.REJECT -> {
                textStatus =
                    "${getString(MemberVerifyType.REJECT.stringResource)}：${memberInfoEntity.memberInfo.verifyImageResult}"
                enableButton = true
            }
            else -> {
                buttonSend.visibility = View.GONE
                textStatus = getString(memberInfoEntity.memberInfo.verifyType.stringResource)
            }
        }

        textViewStatus.text = textStatus

        editTextUsername.setText(memberInfoEntity.memberInfo.name)
        editTextUsername.isEnabled = enableButton

        editTextEnglishUsername.setText(memberInfoEntity.memberInfo.englishName)
        editTextEnglishUsername.isEnabled = enableButton

        // An UNKNOWN gender from the server keeps the local choice, which is Male after initView.
        if (memberInfoEntity.memberInfo.sexual != GenderType.UNKNOWN) {
            gender = memberInfoEntity.memberInfo.sexual
        }

        // For UNKNOWN the highlights stay as the last tap left them.
        when (gender) {
            GenderType.Female -> {
                textViewMale.setBackgroundResource(R.drawable.shape_corner_stroke_type3)
                textViewFemale.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_white)
            }
            GenderType.Male -> {
                textViewMale.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_white)
                textViewFemale.setBackgroundResource(R.drawable.shape_corner_stroke_type3)
            }
            else -> {
            }
        }

        // Clean cache
        val imagePipeline: ImagePipeline = Fresco.getImagePipeline()
        // Clean Memory
        imagePipeline.clearMemoryCaches()
        // Clean Disk
        imagePipeline.clearDiskCaches()

        // Gender buttons follow the same enable rule as the other inputs.
        textViewMale.isEnabled = enableButton
        textViewFemale.isEnabled = enableButton
        // The server may send an empty birthday or the literal text "null" here, which is shown as
        // the choose placeholder.
        buttonBirthday.text =
            if (memberInfoEntity.memberInfo.birthday.isNotEmpty() && memberInfoEntity.memberInfo.birthday != "null") memberInfoEntity.memberInfo.birthday else getString(R.string.common_str_choose)
        buttonBirthday.isEnabled = enableButton
        // The career id in the tag is what Send submits; the label is only shown.
        buttonJob.text = memberInfoEntity.memberInfo.careerContentLabel
        buttonJob.tag = memberInfoEntity.memberInfo.careerId
        buttonJob.isEnabled = enableButton
        // Tag is set before text so the country TextWatcher sees the new code when the text
        // changes.
        buttonCountry.tag = memberInfoEntity.memberAddress.country
        buttonCountry.text = memberInfoEntity.memberAddress.countryName
        buttonCountry.isEnabled = enableButton
        // A literal "null" phone becomes an empty field, which Send then reports as missing.
        editTextPhone.setText(if (memberInfoEntity.memberInfo.phone != "null") memberInfoEntity.memberInfo.phone else "")
        editTextPhone.isEnabled = enableButton
        buttonProvince.text = memberInfoEntity.memberAddress.provinceName
        buttonProvince.tag = memberInfoEntity.memberAddress.province
        buttonProvince.isEnabled = enableButton
        // Runs after the province name and tag are set and only changes row visibility, unlike
        // onSelectCountry, which also resets the lower levels.
        setCountry(memberInfoEntity.memberAddress.country)
        editTextAddress.setText(memberInfoEntity.memberAddress.address)
        editTextAddress.isEnabled = enableButton
        editTextZipCode.setText(memberInfoEntity.memberAddress.zipCode)
        editTextZipCode.isEnabled = enableButton


        // An approved member does not see the ID card section at all.
        if (memberInfoEntity.memberInfo.verifyType == MemberVerifyType.APPROVE) {
            viewIdCard.visibility = View.GONE
        } else {
            viewIdCard.visibility = View.VISIBLE
            // Fresco's memory and disk caches were cleared above, so these paths are loaded again
            // instead of being served from earlier cached images. Only the previews are set;
            // frontIdCardBase64 and backIdCardBase64 stay empty until new crops are made.
            simpleDraweeViewFrontIdcard.setImageURI(memberInfoEntity.memberVerifying.frontPath)
            simpleDraweeViewFrontIdcard.isEnabled = enableButton
            simpleDraweeViewBackIdcard.setImageURI(memberInfoEntity.memberVerifying.backPath)
            simpleDraweeViewBackIdcard.isEnabled = enableButton
        }

        buttonSend.isEnabled = enableButton
        // Kept for the submit call, which sends it with the edited address.
        addressId = memberInfoEntity.memberAddress.id

        // Update city
        val cityName = memberInfoEntity.memberAddress.cityName
        // An empty city name is shown as the "other" label rather than the placeholder, so Send's
        // city check, which only looks for the placeholder, passes for such records.
        buttonCity.text = if (cityName.isNotEmpty()) {
            cityName
        } else {
            getString(R.string.str_other)
        }

        buttonCity.tag = memberInfoEntity.memberAddress.cityId
        buttonCity.isEnabled = enableButton
        buttonArea.text = memberInfoEntity.memberAddress.areaName
        buttonArea.tag = memberInfoEntity.memberAddress.areaId
        buttonArea.isEnabled = enableButton
    }

    private fun getCountryAreaTreeByCode(countryIds: ArrayList<String>) {
        // Only called from initView; the picked tree comes back through the callback, and the
        // pickers read countryAreaTreeEntity.
        serverApiRepository.getCountryAreaTreeByCode(countryIds, CountryAreaTreeCallbackFactory(this))
    }

    /**
     * 依國家改變UI
     */
    private fun setCountry(country: String) {
        // AREA_CN and AREA_TW show city and area here, as the country picker does. Every other
        // code leaves their visibility untouched and only decides whether the province is shown.
        when (country) {
            AREA_TW -> {
                viewProvince.visibility = View.GONE
                viewCity.visibility = View.VISIBLE
                viewArea.visibility = View.VISIBLE
            }
            AREA_CN -> {
                viewProvince.visibility = View.VISIBLE
                viewCity.visibility = View.VISIBLE
                viewArea.visibility = View.VISIBLE
            }
            AREA_US -> {
                viewProvince.visibility = View.VISIBLE
            }
            "234" -> {
                viewProvince.visibility = View.VISIBLE
            }
            else -> {
                viewProvince.visibility = View.GONE
            }
        }
    }

    /**
     * Opens a date picker starting at today and writes the chosen date into the given button as
     * its text.
     */
    private fun showDateDialog(textView: Button) {
        val calendar = Calendar.getInstance()
        val datepickerdialog = DatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { _, year, month, day ->
                calendar.set(year, month, day)
                // DatePickerDialog months are zero-based, so picking the fifth of March gives
                // month 2, written as 3.
                textView.text =
                    String.format(getString(R.string.common_str_date_format), year, month + 1, day)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )
        datepickerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The calendar still holds the current time here, since the listener only runs after a
        // pick, so no future birthday can be chosen.
        datepickerdialog.datePicker.maxDate = calendar.timeInMillis
        datepickerdialog.show()
    }

    /**
     * Picks the branch by comparing the clicked view with each synthetic view property.
     */
    private val onClickListener = View.OnClickListener { view ->
        when (view) {
            textViewMale -> {
                gender = GenderType.Male
                textViewMale.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_white)
                textViewFemale.setBackgroundResource(R.drawable.shape_corner_stroke_type3)
            }
            textViewFemale -> {
                gender = GenderType.Female
                textViewMale.setBackgroundResource(R.drawable.shape_corner_stroke_type3)
                textViewFemale.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_white)
            }
            buttonBirthday -> {
                showDateDialog(buttonBirthday)
            }
            buttonJob -> {
                // Titles and ids are added in the same order so the picker can hand back the id of
                // the chosen title, which becomes the job button's tag.
                if (careerListEntity != null) {
                    val titles = ArrayList<String>()
                    val ids = ArrayList<String>()
                    for (entity in careerListEntity!!.careers) {
                        titles.add(entity.contentLabel)
                        ids.add(entity.id)
                    }
                    NormalBottomSheetDialogFragment.newInstance(
                        titles,
                        ids,
                        getString(R.string.common_str_job),
                        onSelectListener
                    ).show(supportFragmentManager, null)
                }
            }
            buttonCountry -> {
                // Taps do nothing until the country list is present.
                if (countryListEntity != null) {
                    AreaBottomSheetDialogFragment.newInstance(
                        getString(R.string.common_str_area),
                        countryListEntity!!,
                        onSelectAreaListener
                    ).show(
                        supportFragmentManager,
                        null
                    )
                }
            }
            buttonProvince -> {
                // The province picker is scoped to the current country tag.
                if (countryAreaTreeEntity != null) {
                    AreaBottomSheetDialogFragment.newInstance(
                        getString(R.string.common_str_city),
                        PostType.PROVINCE,
                        countryAreaTreeEntity!!,
                        listOf(buttonCountry.tag.toString()),
                        onSelectAreaListener
                    ).show(supportFragmentManager, null)
                }
            }
            buttonCity -> {
                // Empty tags are dropped from the path. Example: after choosing AREA_TW,
                // onSelectCountry has reset the province tag to "", so the path is just the
                // country; for AREA_CN with a province picked it is country then province.
                if (countryAreaTreeEntity != null) {
                    AreaBottomSheetDialogFragment.newInstance(
                        getString(R.string.common_str_mailaddress_city),
                        PostType.CITY,
                        countryAreaTreeEntity!!,
                        listOf(
                            buttonCountry.tag.toString(),
                            buttonProvince.tag.toString()
                        ).filter { it.isNotEmpty() },
                        onSelectAreaListener
                    ).show(
                        supportFragmentManager,
                        null
                    )
                }
            }
            buttonArea -> {
                // Same path building as the city picker, with the city tag added as the last
                // level.
                if (countryAreaTreeEntity != null) {
                    AreaBottomSheetDialogFragment.newInstance(
                        getString(R.string.common_str_mailaddress_district),
                        PostType.AREA,
                        countryAreaTreeEntity!!,
                        listOf(
                            buttonCountry.tag.toString(),
                            buttonProvince.tag.toString(),
                            buttonCity.tag.toString()
                        ).filter { it.isNotEmpty() },
                        onSelectAreaListener
                    ).show(
                        supportFragmentManager,
                        null
                    )
                }
            }
            simpleDraweeViewFrontIdcard -> {
                // The side is remembered before the asynchronous permission and crop flow so
                // onActivityResult stores the image in the right slot.
                isFrontIdCard = true
                requestCameraPermission()
            }
            simpleDraweeViewBackIdcard -> {
                isFrontIdCard = false
                requestCameraPermission()
            }
            textViewUploadExample -> {
                // The sample shown follows the country, except that AREA_CN is split by province
                // into AREA_HK, AREA_MO or AREA_CN samples; AREA_TW ignores the province and any
                // other country passes "".
                val countryCode = if (buttonCountry.tag != null) {
                    buttonCountry.tag as String
                } else {
                    ""
                }
                val provinceCode = if (buttonProvince.tag != null) {
                    buttonProvince.tag as String
                } else {
                    ""
                }
                when (countryCode) {
                    AREA_TW -> {
                        when (provinceCode) {
                            else -> {
                                showIdCardExample(AREA_TW)
                            }
                        }
                    }
                    AREA_CN -> {
                        when (provinceCode) {
                            AREA_HK -> {
                                showIdCardExample(AREA_HK)
                            }
                            AREA_MO -> {
                                showIdCardExample(AREA_MO)
                            }
                            else -> {
                                showIdCardExample(AREA_CN)
                            }
                        }
                    }
                    AREA_US -> {
                        showIdCardExample(AREA_US)
                    }
                    else -> {
                        showIdCardExample("")
                    }
                }
            }
            buttonSend -> {
                // Checks run in a fixed order and stop at the first failure, so only one field is
                // marked per tap.
                UtilityTools.hideKeyboard(this)
                // 檢查必填欄位有無填寫，沒有填寫則顯示紅色提示
                val username = editTextUsername.text.toString()
                if (username.trim().isEmpty()) {
                    textInputLayoutUsername.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                val englishUsername = editTextEnglishUsername.text.toString()
                if (englishUsername.trim().isEmpty()) {
                    textInputLayoutEnglishUsername.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查生日欄位的話，需先將dialog的日期選取更新至UI
                if (buttonBirthday.text.toString() == getString(R.string.common_str_choose)) {
                    // An unchosen birthday still shows the placeholder text, which is how it is
                    // detected.
                    buttonBirthday.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查是否有選職業
                if (buttonJob.text.toString().trim() == getString(R.string.common_str_choose)) {
                    buttonJob.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查是否有選擇國家
                if (buttonCountry.text.toString() == getString(R.string.common_str_choose)) {
                    buttonCountry.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查有無選擇省、市、區(有顯示才需判斷)

                if (buttonProvince.isShown && buttonProvince.text.toString() == getString(R.string.common_str_choose)) {
                    buttonProvince.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // City and area count as missing only when shown and enabled; a level left
                // disabled because the level above reported no next level may stay at the
                // placeholder.
                if (buttonCity.isShown && buttonCity.text.toString() == getString(R.string.common_str_choose)) {
                    if (buttonCity.isEnabled) {
                        buttonCity.error = getString(R.string.common_str_formerror)
                        return@OnClickListener
                    }
                }
                if (buttonArea.isShown && buttonArea.text.toString() == getString(R.string.common_str_choose)) {
                    if (buttonArea.isEnabled) {
                        buttonArea.error = getString(R.string.common_str_formerror)
                        return@OnClickListener
                    }
                }
                // 檢查地址欄位
                val address = editTextAddress.text.toString()
                if (address.trim().isEmpty()) {
                    textInputLayoutAddress.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查郵遞區號
                val zipCode = editTextZipCode.text.toString()
                if (zipCode.trim().isEmpty()) {
                    textInputLayoutZipCode.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 檢查連絡電話
                val phone = editTextPhone.text.toString()
                if (phone.trim().isEmpty()) {
                    textInputLayoutPhone.error = getString(R.string.common_str_formerror)
                    return@OnClickListener
                }
                // 當地址選擇中國時，需檢查手機號碼位數
                if (buttonCountry.tag == AREA_CN) {
                    // For AREA_CN outside AREA_HK and AREA_MO the phone must be exactly
                    // PHONE_MAXIMUM_LIMIT characters; a shorter number is cleared and flagged,
                    // while a longer one is normally cut by the phone watcher first.
                    if (buttonProvince.tag != AREA_HK && buttonProvince.tag != AREA_MO) {
                        if (editTextPhone.text.length != PHONE_MAXIMUM_LIMIT) {
                            editTextPhone.setText("")
                            textInputLayoutPhone.error = getString(R.string.chinese_phone_error)
                            return@OnClickListener
                        }
                    }
                }
                // 檢查身份證圖片
                if (frontIdCardBase64.isNotEmpty() && backIdCardBase64.isNotEmpty()) {
                    // Both sides must have been cropped and encoded on this screen; previews
                    // loaded from the member record do not fill the Base64 fields.
                    showCheckDialog()
                } else {
                    snackbar_layout.showSnackBar(getString(R.string.common_str_formerror_idcard))
                }
            }
        }
    }

    /**
     * Job picker result: the label becomes the button text and the career id its tag.
     */
    private val onSelectListener = object : NormalBottomSheetDialogFragment.OnSelectListener {
        override fun onSelectItem(value: String, tag: String, position: Int) {
            Timber.d("value: $value, tag: $tag")
            buttonJob.text = value
            buttonJob.tag = tag
        }
    }

    private val onSelectAreaListener = object : AreaBottomSheetDialogFragment.OnSelectAreaListener {
        // Country picker result; any earlier province, city and area choices are wiped.
        override fun onSelectCountry(countryTitle: String, countryId: String, isTopLevel: Boolean) {
            Timber.d("$countryTitle, $countryId, $isTopLevel")
            // 變更國家字眼
            buttonCountry.tag = countryId
            // The tag is set before the text, because the text change fires the watcher that reads
            // the tag.
            buttonCountry.text = countryTitle

            // Each show*Ui call also resets its level's text, tag and error. AREA_TW enables the
            // city picker but keeps area disabled until a city with a next level is picked;
            // AREA_CN keeps both disabled until a province is picked.
            when (countryId) {
                AREA_TW -> {
                    showProvinceUi(false)
                    showCityUi(true)
                    showAreaUi(true)
                    buttonCity.isEnabled = true
                    buttonArea.isEnabled = false
                }
                AREA_CN -> {
                    showProvinceUi(true)
                    showCityUi(true)
                    showAreaUi(true)
                    buttonCity.isEnabled = false
                    buttonArea.isEnabled = false
                }
                AREA_US -> {
                    showProvinceUi(true)
                    showCityUi(false)
                    showAreaUi(false)
                }
                "234" -> {
                    showProvinceUi(true)
                    showCityUi(false)
                    showAreaUi(false)
                }
                else -> {
                    showProvinceUi(false)
                    showCityUi(false)
                    showAreaUi(false)
                }
            }
        }

        // No effect; city choices arrive through onSelectPostType with PostType.CITY.
        override fun onSelectCity(cityTitle: String, cityId: String) {
        }

        override fun onSelectPostType(
            postType: PostType,
            title: String,
            id: String,
            hasNextLevel: Boolean
        ) {
            Timber.d("$postType, $title, $id, $hasNextLevel")
            // Each level clears its own error and resets every level below it to the placeholder
            // with an empty tag, so a stale city or area never survives a change higher up.
            when (postType) {
                PostType.PROVINCE -> {
                    buttonProvince.text = title
                    buttonProvince.tag = id
                    buttonProvince.error = null
                    buttonCity.text = getString(R.string.common_str_choose)
                    buttonCity.tag = ""
                    buttonCity.error = null
                    // hasNextLevel decides whether a city can be picked; area stays disabled until
                    // a city is chosen.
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
                    // Area becomes pickable only if the chosen city has a next level.
                    buttonArea.isEnabled = hasNextLevel
                }
                PostType.AREA -> {
                    buttonArea.text = title
                    buttonArea.tag = id
                    buttonArea.error = null
                }
                else -> {
                }
            }
        }
    }

    /**
     * Second half of the permission chain: a camera grant moves on to the storage request, and a
     * storage grant opens the crop screen only if camera was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_CAMERA_CALLBACK -> {
                // grantResults is empty when the request was interrupted, which is treated as a
                // denial.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasCameraPermission = true
                    requestStoragePermission()
                } else {
                    snackbar_layout.showSnackBar(
                        getString(R.string.common_str_permission_failed)
                    )
                }
            }
            PERMISSION_STORAGE_CALLBACK -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A success snackbar is shown only on this dialog path; when storage was
                    // already granted, requestStoragePermission opens the crop screen without one.
                    if (hasCameraPermission) {
                        snackbar_layout.showSnackBar(
                            getString(R.string.common_str_permission_successful)
                        )
                        showUploadSolutions()
                    }
                } else {
                    snackbar_layout.showSnackBar(
                        getString(R.string.common_str_permission_failed)
                    )
                }
            }
            PERMISSION_SMS_CALLBACK -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    snackbar_layout.showSnackBar(
                        getString(R.string.common_str_permission_successful)
                    )
                } else {
                    snackbar_layout.showSnackBar(
                        getString(R.string.common_str_permission_failed)
                    )
                }
            }
        }
    }

    /**
     * First step of the camera, storage, crop chain. Before Android M, permissions are granted at
     * install, so it moves straight to the storage step.
     */
    private fun requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.CAMERA
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The answer arrives in onRequestPermissionsResult under
                // PERMISSION_CAMERA_CALLBACK, which continues the chain.
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA_CALLBACK
                )
            } else {
                hasCameraPermission = true
                requestStoragePermission()
            }
        } else {
            hasCameraPermission = true
            requestStoragePermission()
        }
    }

    /**
     * Second step of the chain; the crop screen opens only if hasCameraPermission is already true,
     * whether storage was granted earlier or on older Android versions.
     */
    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    PERMISSION_STORAGE_CALLBACK
                )
            } else {
                if (hasCameraPermission) {
                    showUploadSolutions()
                }
            }
        } else {
            if (hasCameraPermission) {
                showUploadSolutions()
            }
        }
    }

    /**
     * Only opens the crop page.
     */
    private fun showUploadSolutions() {
        gotoCropPage()
    }

    private fun gotoCropPage() {
        // Guidelines ON shows the crop grid; the result returns to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).start(this)
    }

    /**
     * Shows the ID card sample dialog for the given area code, wiring two sample buttons that
     * share the same views and area code.
     */
    private fun showIdCardExample(locate: String) {
        if (isFinishing) {
            return
        }
        val builder =
            AlertDialog.Builder(this@MemberAuthActivity)
        val dialogView = View.inflate(this@MemberAuthActivity, R.layout.dialog_idcard_example, null)
        builder.setView(dialogView)
        val ivIdcard = dialogView.findViewById<View>(R.id.ivIdcard) as SimpleDraweeView
        val btnCardA = dialogView.findViewById<View>(R.id.btnCardA) as Button
        val btnCardB = dialogView.findViewById<View>(R.id.btnCardB) as Button
        btnCardA.setOnClickListener(IdCardSampleListenerA(btnCardA, btnCardB, locate, ivIdcard))
        btnCardB.setOnClickListener(IdCardSampleListenerB(btnCardA, btnCardB, locate, ivIdcard))
        // btnCardA's listener is fired once before the dialog is shown, so the dialog opens in the
        // state that listener sets.
        dialogView.findViewById<View>(R.id.btnCardA).callOnClick()
        builder.setPositiveButton(android.R.string.ok, IdCardSampleNoopDialogListener)
        builder.show()
    }

    /**
     * Public; shows the given message, and confirming finishes the activity.
     */
    fun showSuccessfulDialog(msg: String) {
        if (isFinishing) {
            return
        }
        // Uses the androidx AlertDialog builder, while the sample and confirm dialogs use the
        // framework one.
        val builder = androidx.appcompat.app.AlertDialog.Builder(this@MemberAuthActivity)
        val dialogView = View.inflate(this@MemberAuthActivity, R.layout.dialog_success, null)
        val tvMsg = dialogView.findViewById<View>(R.id.tvMsg) as TextView
        tvMsg.text = msg
        builder.setPositiveButton(R.string.common_str_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                finish()
            }
        })

        builder.setView(dialogView)
        builder.show()
    }

    /**
     * Final confirmation; only the positive button sends the form.
     */
    private fun showCheckDialog() {
        if (isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(this@MemberAuthActivity)
        val dialogView = View.inflate(this@MemberAuthActivity, R.layout.dialog_warning, null)
        val tvWarnMsg = dialogView.findViewById<View>(R.id.tvWarnMsg) as TextView
        tvWarnMsg.text = getString(R.string.common_str_confirm_form)
        builder.setPositiveButton(R.string.common_str_confirm, object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // The province is sent only when its button is shown; otherwise "" is sent even if
                // its tag holds a value.
                val provinceCode = if (buttonProvince.isShown) {
                    buttonProvince.tag.toString()
                } else {
                    ""
                }

                // The progress dialog is shown before the request starts.
                progressDialog.show()
                // City and area tags may be "" when their rows were hidden or left disabled. The
                // back image is passed before the front image, matching getVerifySubmit's
                // parameter order.
                getVerifySubmit(
                    editTextUsername.text.toString(),
                    editTextEnglishUsername.text.toString(),
                    buttonJob.tag.toString(),
                    gender.value.toString(),
                    buttonBirthday.text.toString(),
                    editTextPhone.text.toString(),
                    buttonCountry.tag.toString(),
                    provinceCode,
                    addressId,
                    buttonCity.tag.toString(),
                    buttonArea.tag.toString(),
                    editTextZipCode.text.toString(),
                    editTextAddress.text.toString(),
                    backIdCardBase64,
                    frontIdCardBase64
                )
            }
        })
        builder.setNegativeButton(R.string.common_str_cancel, MemberAuthCheckDialogListener)
        builder.setView(dialogView)
        builder.show()
    }

    /**
     * Resets the province level to the placeholder with an empty tag and no error before showing
     * or hiding its row; the empty tag is what the city and area pickers filter out.
     */
    private fun showProvinceUi(isShow: Boolean) {
        buttonProvince.text = getString(R.string.common_str_choose)
        buttonProvince.tag = ""
        buttonProvince.error = null

        viewProvince.visibility = if (isShow)  {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Same reset as showProvinceUi for the city level; its enabled state is left to the caller.
     */
    private fun showCityUi(isShow: Boolean) {
        buttonCity.text = getString(R.string.common_str_choose)
        buttonCity.tag = ""
        buttonCity.error = null

        viewCity.visibility = if (isShow)  {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Same reset for the area level; its enabled state is left to the caller.
     */
    private fun showAreaUi(isShow: Boolean) {
        buttonArea.text = getString(R.string.common_str_choose)
        buttonArea.tag = ""
        buttonArea.error = null

        viewArea.visibility = if (isShow)  {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    companion object {
        /**
         * Request codes that tell the permission answers apart in onRequestPermissionsResult.
         */
        private const val PERMISSION_CAMERA_CALLBACK = 100
        private const val PERMISSION_STORAGE_CALLBACK = 200
        private const val PERMISSION_SMS_CALLBACK = 300

        /**
         * 電話最大號碼
         */
        private const val PHONE_MAXIMUM_LIMIT = 11

        /**
         * Codes compared against the country and province button tags and passed to
         * showIdCardExample. AREA_HK and AREA_MO are checked as province tags under AREA_CN, and
         * also as country codes in the country watcher.
         */
        private const val AREA_TW = "8"
        private const val AREA_CN = "9"
        private const val AREA_HK = "12"
        private const val AREA_MO = "14"
        private const val AREA_US = "50"
    }

}
