/*
 * Shows a member's email and phone contact details and lets the member verify them. On create it
 * starts three independent server requests. Member info fills the form and locks fields that are
 * already verified. The country list feeds the country picker and the phone call-code lookup. The
 * area tree feeds the province picker. Picker callbacks store the chosen ids in the buttons' tags,
 * which the SMS request later reads; a successful SMS request opens a code dialog whose
 * confirmation checks the code and reloads member info.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.data.remote.entity.CountryAreaTreeEntity
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.runnables.TimeClock
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.custom.PhoneVerifyDialog
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment
import kotlinx.android.synthetic.main.activity_member_contact.*
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * 會員>聯絡資料
 */
class MemberContactActivity : BaseActivity() {

    private val serverApiRepository: ServerApiRepository by inject()
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
    /**
     * Assigned only when the country list request succeeds; the country picker returns early until
     * then, and the phone call-code lookup reads it.
     */
    lateinit var countryListEntity: CountryListEntity
    /**
     * Created anew by each showPhoneVerify call and dismissed after a successful code check, so
     * that check only follows a dialog that was shown.
     */
    private lateinit var phoneVerifyDialog: PhoneVerifyDialog
    /**
     * Replaced on every successful member info load; setAccountInfo reads the latest copy.
     */
    lateinit var memberInfoEntity: MemberInfoEntity
    /**
     * Assigned only by the area tree request; the province picker does nothing until it is set.
     */
    lateinit var countryAreaTreeEntity: CountryAreaTreeEntity
    /**
     * Created with the activity, so it posts the TimeClock countdown runnables to the main looper
     * that updates the send buttons.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_contact)
        Timber.d("onCreate()")
        setTitle(R.string.common_str_default_contact)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        buttonChoiceCountry.setOnClickListener(onClickListener)
        buttonChoiceProvince.setOnClickListener(onClickListener)
        buttonSendMail.setOnClickListener(onClickListener)
        buttonSendPhone.setOnClickListener(onClickListener)
        // The three requests are not ordered; clicks that arrive before their results hit the
        // isInitialized guards in the click listener.
        getMemberInfo()
        getCountryList()
        // Called with an empty id list, so no country filter is passed to the repository.
        getCountryAreaTreeByCode(ArrayList())
        UtilityTools.setEditTextListener(editTextAccount, textInputLayoutAccount)
        UtilityTools.setEditTextListener(editTextPhone, textInputLayoutPhone)
        UtilityTools.setButtonListener(buttonChoiceCountry)
    }

    /**
     * The toolbar's up arrow acts as back; any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Dispatches by comparing the clicked view with the synthetic button references.
            when (v) {
                buttonChoiceCountry -> {//國家
                    if (!this@MemberContactActivity::countryListEntity.isInitialized)
                        return
                    val areaBottomSheetDialogFragment =
                        AreaBottomSheetDialogFragment.newInstance(
                            getString(R.string.common_str_area),
                            countryListEntity,
                            onSelectAreaListener
                        )
                    areaBottomSheetDialogFragment.show(supportFragmentManager, null)
                }
                buttonChoiceProvince -> {//省分
                    if (!this@MemberContactActivity::countryAreaTreeEntity.isInitialized)
                        return
                    // The country button's tag, set by onSelectCountry, is passed as the only
                    // parent id; before any pick the tag is null and toString() yields the text
                    // "null".
                    val areaBottomSheetDialogFragment =
                        AreaBottomSheetDialogFragment.newInstance(
                            getString(R.string.common_str_city),
                            PostType.PROVINCE,
                            countryAreaTreeEntity,
                            listOf(buttonChoiceCountry.tag.toString()),
                            onSelectAreaListener
                        )
                    areaBottomSheetDialogFragment.show(supportFragmentManager, null)
                }
                buttonSendMail -> {//發送信箱認證碼
                    val email = editTextAccount.text.toString()
                    // Only an empty field is rejected; the text is not checked for email format.
                    if (email == "") {
                        editTextAccount.error = getString(R.string.common_str_formerror)
                        return
                    }
                    // The request sends the email stored in shared preferences, not the text in
                    // editTextAccount, which is only checked for emptiness.
                    verifyEmailLog(dalveriaSharedPreferencesRepository.memberEmail)
                    // The grey background and countdown start as soon as the request is sent,
                    // without waiting for its result.
                    buttonSendMail.setBackgroundResource(R.drawable.shape_corner_solid_999999)
                    handler.post(TimeClock(this@MemberContactActivity, handler, buttonSendMail, R.string.common_str_send_mail_auth))
                }
                buttonSendPhone -> {//發送手機認證碼
                    // Checks run in order: country, then province, then phone; the first failure
                    // sets an error on that view and stops.
                    if (buttonChoiceCountry.text.toString() == getString(R.string.common_str_choose)) {
                        buttonChoiceCountry.error = getString(R.string.common_str_formerror)
                        return
                    }
                    // isShown is false while viewProvince is GONE, so countries without a province
                    // level skip this check.
                    if (buttonChoiceProvince.isShown && buttonChoiceProvince.text.toString() == getString(R.string.common_str_choose)) {
                        buttonChoiceProvince.error = getString(R.string.common_str_formerror)
                        return
                    }
                    if (editTextPhone.text.toString() == "") {
                        editTextPhone.error = getString(R.string.common_str_formerror)
                        return
                    }
                    // Scans every area's children for the country whose id equals the tag. For
                    // example, with children ids "1" and "2" and tag "2", callCode becomes child
                    // 2's phoneCode. If nothing matches it stays empty; with duplicate ids the
                    // last match wins.
                    var callCode = ""
                    for (area in countryListEntity.areas) {
                        for (country in area.children) {
                            if (country.id == buttonChoiceCountry.tag.toString())
                                callCode = country.phoneCode
                        }
                    }
                    Timber.d(
                        "${editTextPhone.text.toString()}, $callCode, ${buttonChoiceCountry.tag}, ${buttonChoiceProvince.tag}"
                    )
                    // The province tag is "" after a country change, or the id picked in
                    // onSelectPostType.
                    verifySmsLog(
                        editTextPhone.text.toString(),
                        callCode,
                        buttonChoiceCountry.tag.toString(),
                        buttonChoiceProvince.tag.toString()
                    )
                    buttonSendPhone.setBackgroundResource(R.drawable.shape_corner_solid_999999)
                    handler.post(TimeClock(this@MemberContactActivity, handler, buttonSendPhone, R.string.common_str_send_sms_auth))
                }
            }
        }
    }

    /**
     * 選擇國家或省分
     */
    private val onSelectAreaListener =
        object : AreaBottomSheetDialogFragment.OnSelectAreaListener {
            // A new country resets the province to the "choose" text with an empty tag and clears
            // its error, so a province from an earlier country is not sent. The province row is
            // shown only when isTopLevel is true.
            override fun onSelectCountry(countryTitle: String, countryId: String, isTopLevel: Boolean) {
                Timber.d("$countryTitle, $countryId, $isTopLevel")
                buttonChoiceCountry.text = countryTitle
                buttonChoiceCountry.tag = countryId
                buttonChoiceProvince.text = getString(R.string.common_str_choose)
                buttonChoiceProvince.tag = ""
                buttonChoiceProvince.error = null
                viewProvince.visibility = if (isTopLevel) View.VISIBLE else View.GONE
            }

            // Only the title and id are kept; postType and hasNextLevel are just logged.
            override fun onSelectPostType(
                postType: PostType,
                title: String,
                id: String,
                hasNextLevel: Boolean
            ) {
                Timber.d("$postType, $title, $id, $hasNextLevel")
                buttonChoiceProvince.text = title
                buttonChoiceProvince.tag = id
            }

            // No city level is used on this screen.
            override fun onSelectCity(cityTitle: String, cityId: String) {}
        }

    /**
     * The repository receives a lambda that builds the listener. On success the response is parsed
     * and shown; failures and errors leave the form unchanged. This also runs after each
     * successful verification to refresh the locked state.
     */
    fun getMemberInfo() {
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {

                override fun onSuccessful(response: String) {
                    memberInfoEntity = MemberInfoEntity(response)
                    setAccountInfo()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {

                }

                override fun onError() {

                }
            }
        }
    }

    fun setAccountInfo() {
        // The response can arrive after the user has left, so views are not touched once the
        // activity is finishing.
        if (isFinishing)
            return
        editTextAccount.setText(memberInfoEntity.memberInfo.email)
        // A verified email locks the field and turns the button into a disabled green label that
        // shows the auth time converted from UTC to local time.
        if (memberInfoEntity.memberInfo.emailIsAuth) {
            editTextAccount.isFocusable = false
            buttonSendMail.text = String.format(
                getString(R.string.common_str_auth_successful),
                UtilityTools.utcToLocalTime(memberInfoEntity.memberInfo.emailIsAuthTime)
            )
            buttonSendMail.setBackgroundResource(R.drawable.shape_corner_solid_339900)
            buttonSendMail.isClickable = false
        }
        // Phone fields are filled only when the phone is verified. Only the country button's text
        // is set, not its tag, and the button is made unclickable so the tag is not read again.
        if (memberInfoEntity.memberInfo.phoneIsAuth) {
            buttonChoiceCountry.text = memberInfoEntity.memberAddress.countryName
            buttonChoiceCountry.isFocusable = false
            buttonChoiceCountry.isClickable = false
            editTextPhone.setText(memberInfoEntity.memberInfo.phone)
            editTextPhone.isFocusable = false
            buttonSendPhone.text = String.format(getString(R.string.common_str_auth_successful),
                UtilityTools.utcToLocalTime(memberInfoEntity.memberInfo.phoneAuthTime))
            buttonSendPhone.setBackgroundResource(R.drawable.shape_corner_solid_339900)
            buttonSendPhone.isClickable = false
        }
    }

    /**
     * On success it shows the server message and reloads member info; a failure shows its message,
     * and onError does nothing.
     */
    private fun verifyEmailLog(email: String) {
        serverApiRepository.verifyEmailLog(email) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val baseEntity = object : BaseEntity<Any>(response) {}
                    constraintLayout.showSnackBar(baseEntity.message)
                    getMemberInfo()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * On success it shows the server message and opens the code entry dialog; the countdown keeps
     * running either way.
     */
    private fun verifySmsLog(mobile: String, mobileCode: String, countryId: String, provinceId: String) {
        serverApiRepository.verifySmsLog(mobile, mobileCode, countryId, provinceId) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val baseEntity = object : BaseEntity<Any>(response) {}
                    constraintLayout.showSnackBar(baseEntity.message)
                    showPhoneVerify()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * Sends the phone and code; a success response goes to the one-argument overload of the same
     * name, which Kotlin tells apart by parameter count.
     */
    private fun verifySmsCheck(phone: String, authCode: String) {
        serverApiRepository.verifySmsCheck(phone, authCode) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    verifySmsCheck(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * Shows the server message, closes the code dialog and reloads member info so the phone fields
     * lock; it is skipped if the activity is finishing.
     */
    fun verifySmsCheck(response: String) {
        if (isFinishing)
            return
        val baseEntity = object : BaseEntity<Any>(response) {}
        constraintLayout.showSnackBar(baseEntity.message)
        phoneVerifyDialog.dismiss()
        getMemberInfo()
    }

    /**
     * Fills countryListEntity; until this succeeds, the country picker stays inactive.
     */
    private fun getCountryList() {
        serverApiRepository.getCountryList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    countryListEntity = CountryListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }

    /**
     * The ok callback sends the phone field's current text, read at confirmation time, so edits
     * made after the SMS request are sent with the code. Cancel takes no action.
     */
    fun showPhoneVerify() {
        if (isFinishing)
            return
        phoneVerifyDialog = PhoneVerifyDialog(this, object :
            PhoneVerifyDialog.Event {
            override fun cancel() {

            }

            override fun ok(verify_code: String) {
                verifySmsCheck(editTextPhone.text.toString(), verify_code)
            }
        })
        phoneVerifyDialog.show()
    }

    /**
     * 取得國家樹
     */
    private fun getCountryAreaTreeByCode(countryIds: ArrayList<String>) {
        // Fills countryAreaTreeEntity for the province picker; a failure shows its message and
        // leaves the picker inactive.
        serverApiRepository.getCountryAreaTreeByCode(countryIds) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    countryAreaTreeEntity = CountryAreaTreeEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    constraintLayout.showSnackBar(message)
                }

                override fun onError() {

                }
            }
        }
    }
}
