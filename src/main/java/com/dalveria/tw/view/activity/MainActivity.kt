/*
 * Main screen that hosts a navigation drawer and swaps content fragments into one container,
 * tracking login state, member info and order badges. Drawer taps, fragment callbacks and the back
 * key all go through onNavigationItemSelected or setDefaultFragment, which replace the fragment in
 * flContent and update the isAtHome flag. Server calls fill memberInfoEntity and menuBadgeEntity
 * asynchronously, and their callbacks then redraw the drawer header and the order-list dot. The
 * member id held in the shared-preferences repository decides whether the user counts as logged
 * in, and onResume re-fetches both entities whenever the screen returns to the foreground.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.data.remote.entity.MenuBadgeEntity
import com.dalveria.tw.enumeration.LanguageType
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.AboutFragment
import com.dalveria.tw.view.fragment.CreateOrderFragment
import com.dalveria.tw.view.fragment.GuideContentFragment
import com.dalveria.tw.view.fragment.MainFragment
import com.dalveria.tw.view.fragment.MemberManagementFragment
import com.dalveria.tw.view.fragment.OrderListFragment
import com.dalveria.tw.view.fragment.OrderListMainFragment
import com.dalveria.tw.view.fragment.OrderListShipmentInformFragment
import com.dalveria.tw.view.fragment.VolumetricWeightPriceFragment
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Drawer host and callback target for the main, order-list and create-order fragments; every
 * fragment callback ends in a shared navigation or fetch method of this class.
 */
class MainActivity : BaseActivity(),
    NavigationView.OnNavigationItemSelectedListener, MainFragment.OnMainFragmentListener,
    OrderListMainFragment.OnOrderListMainFragmentListener,
    OrderListShipmentInformFragment.OnOrderListShipmentInformFragmentListener,
    OrderListFragment.OnFragmentOrderListListener,
    CreateOrderFragment.OnFragmentCreateOrderListener {

    //region data
    private var isAtHome: Boolean = true
    /**
     * Null until the first successful getMemberInfo response; setAccountInfo reads it with !!
     * whenever a member id is stored.
     */
    internal var memberInfoEntity: MemberInfoEntity? = null
    /**
     * Null until getMenuBadge succeeds; while null, hasOrder answers false for every order type,
     * so the order-list dot stays hidden.
     */
    internal var menuBadgeEntity: MenuBadgeEntity? = null
    /**
     * Resolved lazily through Koin's inject, so the repository is looked up on first use rather
     * than at construction.
     */
    private val serverApiRepository by inject<ServerApiRepository>()
    internal val dalveriaSharedPreferencesRepository by inject<DalveriaSharedPreferencesRepository>()

    /**
     * Shared by all instances of the activity, so it holds whatever the most recent onCreate or
     * onDestroy wrote.
     */
    companion object {
        var isAlive: Boolean = false
    }

    //endregion data

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(R.layout.activity_main)
        Timber.d("onCreate()")
        isAlive = true
        // Fetches the push token asynchronously; the result arrives after initViews has run.
        updateToken()
        initViews()
    }

    private fun initViews() {
        // Header clicks depend on login state: no member id opens login, a logged-in but
        // unverified member goes to MemberAuthActivity, and a verified member gets no action.
        findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            .findViewById<LinearLayout>(R.id.llHeaderRoot).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
                    //Click to login
                    onLogin()
                } else {
                    if (!dalveriaSharedPreferencesRepository.memberVerify) {
                        //Click to member auth
                        UtilityTools.changeActivity(this@MainActivity, MemberAuthActivity::class.java, null)
                    }
                }
            }
        })
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawerLayout.addDrawerListener(toggle)
        // syncState aligns the hamburger icon with the drawer's current open or closed state.
        toggle.syncState()
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener(this)
        // The current language name is shown in the locale item's count slot; ENGLISH and any
        // other value fall through to the English label.
        when (dalveriaSharedPreferencesRepository.languageType) {
            LanguageType.SIMPLIFIED_CHINESE -> {
                setMenuItemText(R.id.nav_locale, getString(R.string.locale_str_zh_cn))
            }
            LanguageType.TRADITIONAL_CHINESE -> {
                setMenuItemText(R.id.nav_locale, getString(R.string.locale_str_zh_tw))
            }
            LanguageType.JAPANESE -> {
                setMenuItemText(R.id.nav_locale, getString(R.string.locale_str_jp))
            }
            else -> {
                setMenuItemText(R.id.nav_locale, getString(R.string.locale_str_en))
            }
        }
        // Initial content is always the home fragment, including when this runs again after a
        // configuration change.
        setDefaultFragment()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, for example coming back from LoginActivity, so
        // the header and badges reflect the latest login state.
        if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
            setAccountInfo()
        } else {
            getMemberInfo()
            getMenuBadge()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        MainActivity.isAlive = false
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Inflates the layout again and rebuilds the drawer, which also resets the content to the
        // home fragment and drops the previous fragment.
        setContentView(R.layout.activity_main)
        initViews()
        if (dalveriaSharedPreferencesRepository.memberId.isNotEmpty()) {
            getMemberInfo()
            getMenuBadge()
        } else {
            setAccountInfo()
        }
    }

    /**
     * Back is handled in three steps: an open drawer closes first, then a non-home screen returns
     * to home, and only on home does the leave dialog appear.
     */
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (!isAtHome) {
                setDefaultFragment()
            } else {
                showLeaveDialog()
            }
        }
    }

    /**
     * Only the fragment-producing branches change isAtHome; locale and logout leave the current
     * fragment and flag untouched. When checkLogin fails it opens login and no fragment is set,
     * but the drawer still closes. It always returns true, so the tapped item shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        var fragment: Fragment? = null
        Timber.d("Title: " + item.title)
        when (item.itemId) {
            R.id.nav_home -> {
                isAtHome = true
                setDefaultFragment()
            }
            R.id.nav_calculate -> {
                isAtHome = false
                fragment = VolumetricWeightPriceFragment()
            }
            R.id.nav_locale -> {
                showSelectLocaleDialog()
            }
            R.id.nav_directions -> {
                isAtHome = false
                fragment = GuideContentFragment()
            }
            R.id.nav_about -> {
                isAtHome = false
                fragment = AboutFragment()
            }
            R.id.nav_create_order -> {
                if (checkLogin()) {
                    isAtHome = false
                    fragment = CreateOrderFragment()
                }
            }
            R.id.nav_mem_center -> {
                if (checkLogin()) {
                    isAtHome = false
                    fragment = MemberManagementFragment()
                }
            }
            R.id.nav_logout -> {
                doLogout()
            }
            R.id.nav_order_list -> {
                if (checkLogin()) {
                    isAtHome = false
                    fragment = OrderListMainFragment()
                }
            }
        }
        // Every non-null fragment here comes from a branch that set isAtHome to false; home is
        // handled by setDefaultFragment itself.
        if (fragment != null) {
            if (!isAtHome) {
                findViewById<ImageView>(R.id.imageViewLogo).visibility = View.GONE
                title = item.title
            } else {
                findViewById<ImageView>(R.id.imageViewLogo).visibility = View.VISIBLE
                title = ""
            }
            // commitAllowingStateLoss lets the swap go through even when it runs after the state
            // has been saved, at the cost of the change possibly not being restored.
            supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commitAllowingStateLoss()
        }
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }
    //endregion lifecycle

    /**
     * MainFragment.OnMainFragmentListener
     */
    override fun onCreateOrder() {
        // Goes through the same path as a drawer tap, so the login check in
        // onNavigationItemSelected still applies.
        toWhichItem(R.id.nav_create_order)
    }

    override fun onLogin() {
        UtilityTools.changeActivity(this, LoginActivity::class.java, null)
    }

    override fun checkUserToken() {
        // Re-fetches member info; a NEED_LOGIN failure there logs the user out and shows the login
        // prompt.
        getMemberInfo()
    }

    override fun getBadge() {
        getMenuBadge()
    }

    override fun onOrderType(orderType: OrderType): Boolean {
        return hasOrder(orderType)
    }
    /**
     * MainFragment.OnMainFragmentListener
     */

    //region functions
    private fun showLeaveDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.common_str_tip)
        builder.setMessage(R.string.common_str_leave_msg)
        builder.setPositiveButton(R.string.common_str_confirm,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    // Confirming closes the activity; cancel only dismisses the dialog.
                    finish()
                }
            })
        builder.setNegativeButton(R.string.common_str_cancel,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                }
            })
        builder.show()
    }

    /**
     * The confirm button cancels the dialog rather than dismissing it, so it triggers the cancel
     * listener. Any cancellation, by the button or otherwise, therefore opens LoginActivity.
     */
    internal fun showNeedLoginDialog(msg: String) {
        val builder = AlertDialog.Builder(
            this
        )
        val view = View.inflate(this, R.layout.dialog_warning_msg, null)
        builder.setView(view)
        val dialog = builder.create()
        val tvWarnMsg = view.findViewById<TextView>(R.id.tvWarnMsg)
        tvWarnMsg.text = msg
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            Timber.d("dialog setOnClickListener")
            if (dialog.isShowing) {
                dialog.cancel()
            }
        }
        dialog.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(dialog: DialogInterface) {
                Timber.d("dialog setOnCancelListener")
                startActivity(
                    Intent(
                        this@MainActivity,
                        LoginActivity::class.java
                    )
                )
            }
        })
        dialog.show()
        Timber.d("dialog show")
    }

    /**
     * Tags the home fragment "FRAGMENT_MAIN"; doLogout relies on that tag to tell the home
     * fragment from every other fragment, which is added without a tag.
     */
    internal fun setDefaultFragment() {
        isAtHome = true
        findViewById<ImageView>(R.id.imageViewLogo).visibility = View.VISIBLE
        title = ""
        val fragment = MainFragment()
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment, "FRAGMENT_MAIN")
            .commitAllowingStateLoss()
        val navigationView: NavigationView = findViewById(R.id.navigationView)
        // Marks the menu's first item as checked so the drawer highlight follows the home screen.
        navigationView.menu.getItem(0).isChecked = true
    }

    /**
     * The item's action view must be a RelativeLayout containing tvCount. For the order-list item
     * the text argument is ignored, and the dot shows if any of four order types has entries. For
     * other items, "0" or empty hides the text, so the locale item shows its language label this
     * way.
     */
    private fun setMenuItemText(menuItemResourceId: Int, count: String) {
        val navigationView = findViewById<NavigationView>(R.id.navigationView)
        val menuItem = navigationView.menu.findItem(menuItemResourceId)
        val relativeLayout = menuItem.actionView as RelativeLayout
        val tvCount = relativeLayout.findViewById<TextView>(R.id.tvCount)
        if (menuItemResourceId == R.id.nav_order_list) {
            val imgDot = relativeLayout.findViewById<ImageView>(R.id.imgDot)
            imgDot.visibility =
                if (hasOrder(OrderType.WAIT_SHIPMENT) || hasOrder(OrderType.SHIPMENT_INFORM) || hasOrder(
                        OrderType.PAYMENT
                    ) || hasOrder(OrderType.SHIPPED)
                ) View.VISIBLE else View.GONE
            tvCount.visibility = View.GONE
        } else {
            if (count == "0" || count.isEmpty()) {
                tvCount.visibility = View.GONE
            } else {
                tvCount.text = count
                tvCount.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Failures and errors are ignored, so the previous menuBadgeEntity and dot state stay as they
     * were.
     */
    private fun getMenuBadge() {
        serverApiRepository.getMenuBadge(onCallServerListener = {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    menuBadgeEntity =
                        MenuBadgeEntity(
                            response
                        )
                    // Redraws the order-list dot from the new badge data.
                    setOrderNumber()
                }

                override fun onFailed(msg: String, statusCode: StatusCode) {
                }

                override fun onError() {
                }
            }
        })
    }

    internal fun setOrderNumber() {
        // Guards against server callbacks that arrive after the activity has begun finishing.
        if (!isFinishing){
            setMenuItemText(R.id.nav_order_list, "")
        }
    }

    /**
     * On success, stores the entity and redraws the header. A NEED_LOGIN failure logs out and
     * prompts only when a TSBToken is stored; other failures and errors change nothing.
     */
    private fun getMemberInfo() {
        serverApiRepository.getMemberInfo(onCallServerListener = {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    memberInfoEntity = MemberInfoEntity(
                        response
                    )
                    setAccountInfo()
                }

                override fun onFailed(msg: String, statusCode: StatusCode) {
                    if (statusCode == StatusCode.NEED_LOGIN) {
                        if (dalveriaSharedPreferencesRepository.TSBToken.isNotEmpty()) {
                            doLogout()
                            showNeedLoginDialog(msg)
                        }
                    }
                }

                override fun onError() {
                }
            }
        })
    }

    /**
     * Precondition: if a member id is stored, memberInfoEntity must already be set, as
     * getMemberInfo's success path ensures. A member whose status is false is logged out instead
     * of shown.
     */
    internal fun setAccountInfo() {
        if (!isFinishing){
            val headerView = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
            val llNotLogin = headerView.findViewById<LinearLayout>(R.id.llNotLogin)
            val llLogin = headerView.findViewById<LinearLayout>(R.id.llLogin)
            if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
                llNotLogin.visibility = View.VISIBLE
                llLogin.visibility = View.GONE
                clearBadgeNumber()
                // The logout item is hidden while logged out and shown again below once a
                // logged-in member is displayed.
                findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_logout).isVisible = false
            } else {
                // A stored member id with a false status triggers logout, whose success path calls
                // this method again.
                if (!memberInfoEntity!!.memberInfo.status) {
                    doLogout()
                } else {
                    llNotLogin.visibility = View.GONE
                    llLogin.visibility = View.VISIBLE
                    // Leading zeros are stripped from every digit run that starts the id or
                    // follows a non-digit: "000123" becomes "123" and "A-0045" becomes "A-45". An
                    // id made only of zeros becomes empty.
                    val tvMemName = headerView.findViewById<TextView>(R.id.tvMemName)
                    // Member id is shown without leading zeros
                    tvMemName.text = String.format(
                        getString(R.string.common_str_member_id),
                        memberInfoEntity!!.memberInfo.name,
                        "(^|[^0-9])0+".toRegex().replace(memberInfoEntity!!.memberInfo.id, "$1")
                    )
                    val tvVerifyStatus = headerView.findViewById<TextView>(R.id.tvVerifyStatus)
                    tvVerifyStatus.text =
                        getString(memberInfoEntity!!.memberInfo.verifyType.stringResource)
                    findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_logout).isVisible = true
                }
            }
        }

    }

    /**
     * Asks Firebase Messaging for the current registration token; on failure it only logs a
     * warning and stores nothing.
     */
    private fun updateToken() {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        firebaseMessaging.token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Timber.w("Fetching FCM registration token failed: " + task.exception)
                return@OnCompleteListener
            }
            // Get new FCM registration token
            val token = task.result
            Timber.d("Push token received")
            if (token != null) {
                // The token is sent to the server before it is saved locally; the server's answer
                // does not affect the local save.
                updateAppToken(token)
                dalveriaSharedPreferencesRepository.pushToken = token
            }
        })
    }

    /**
     * Every outcome is ignored, so a failed upload leaves no trace here.
     */
    private fun updateAppToken(toke: String) {
        serverApiRepository.updateAppToken(
            toke,
            onCallServerListener = {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {

                    }

                    override fun onFailed(msg: String, statusCode: StatusCode) {

                    }

                    override fun onError() {

                    }
                }
            })
    }

    //region OrderListMainFragment.OnOrderListMainFragmentListener
    override fun toWaitingFragment() {
        // Opens the order list through the normal navigation path, including the login check.
        toWhichItem(R.id.nav_order_list)
    }

    override fun showMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
    //endregion OrderListMainFragment.OnOrderListMainFragmentListener
    //endregion functions

    //region utility's functions
    private fun toWhichItem(which: Int) {
        val navigationView =
            findViewById<NavigationView>(R.id.navigationView)
        navigationView.setCheckedItem(which)
        onNavigationItemSelected(navigationView.menu.findItem(which))
    }


    /**
     * Local state is cleared only after the server confirms logout; on failure or error the stored
     * session stays as it was. After success, a fragment with no tag is replaced by home, while
     * the home fragment itself is only told to switch to its logged-out state.
     */
    internal fun doLogout() {
        serverApiRepository.logout(
            dalveriaSharedPreferencesRepository.memberId,
            onCallServerListener = {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        dalveriaSharedPreferencesRepository.logout()
                        // Runs after the repository's logout, so the header sees the logged-out
                        // state and hides the account section and badge dot.
                        setAccountInfo()
                        val fragment =
                            supportFragmentManager.findFragmentById(R.id.flContent)
                        if (fragment != null) {
                            if (fragment.tag == null) {
                                setDefaultFragment()
                            } else {
                                if (fragment.tag == "FRAGMENT_MAIN") {
                                    (fragment as MainFragment).setLogOut()
                                }
                            }
                        }
                    }

                    override fun onFailed(msg: String, statusCode: StatusCode) {

                    }

                    override fun onError() {

                    }
                }
            })
    }

    /**
     * Returns false and opens LoginActivity when no member id is stored; callers then skip their
     * fragment change.
     */
    private fun checkLogin(): Boolean {
        if (dalveriaSharedPreferencesRepository.memberId.isEmpty()) {
            UtilityTools.changeActivity(this, LoginActivity::class.java, null)
            return false
        }
        return true
    }

    /**
     * Hides only the order-list dot; the count text is not touched here.
     */
    private fun clearBadgeNumber() {
        val menuItem =
            (findViewById<View>(R.id.navigationView) as NavigationView).menu.findItem(R.id.nav_order_list)
        val relativeLayout = menuItem.actionView as RelativeLayout
        val imgDot =
            relativeLayout.findViewById<ImageView>(R.id.imgDot)
        imgDot.visibility = View.GONE
    }


    /**
     * Preselects the radio button matching the stored language. On confirm, a different selection
     * calls changeLanguage and returns to home; choosing the same language does nothing.
     */
    private fun showSelectLocaleDialog() {
        val oriLanguageType = dalveriaSharedPreferencesRepository.languageType
        val customView = View.inflate(this, R.layout.dialog_choice_locale, null)
        val radioButtonZhTw = customView.findViewById<RadioButton>(R.id.radioButtonZhTw)
        if (oriLanguageType == LanguageType.TRADITIONAL_CHINESE) radioButtonZhTw.isChecked = true
        val radioButtonZhCn = customView.findViewById<RadioButton>(R.id.radioButtonZhCn)
        if (oriLanguageType == LanguageType.SIMPLIFIED_CHINESE) radioButtonZhCn.isChecked = true
        val radioButtonEnUs = customView.findViewById<RadioButton>(R.id.radioButtonEnUs)
        if (oriLanguageType == LanguageType.ENGLISH) radioButtonEnUs.isChecked = true
        val radioButtonJaJp = customView.findViewById<RadioButton>(R.id.radioButtonJaJp)
        if (oriLanguageType == LanguageType.JAPANESE) radioButtonJaJp.isChecked = true
        val radioGroup = customView.findViewById<RadioGroup>(R.id.radioGroup)
        val builder = AlertDialog.Builder(this)
        builder.setPositiveButton(R.string.common_str_confirm,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    var newLanguageType: LanguageType? = null
                    when (radioGroup.checkedRadioButtonId) {
                        R.id.radioButtonZhCn -> {
                            newLanguageType = LanguageType.SIMPLIFIED_CHINESE
                        }
                        R.id.radioButtonZhTw -> {
                            newLanguageType = LanguageType.TRADITIONAL_CHINESE
                        }
                        R.id.radioButtonEnUs -> {
                            newLanguageType = LanguageType.ENGLISH
                        }
                        R.id.radioButtonJaJp -> {
                            newLanguageType = LanguageType.JAPANESE
                        }
                    }
                    Timber.d("oriLanguageType: $oriLanguageType, newLanguageType: $newLanguageType")
                    // Identity comparison is enough because enum constants are singletons.
                    if (oriLanguageType !== newLanguageType) {
                        changeLanguage(newLanguageType!!)
                        toWhichItem(R.id.nav_home)
                    }
                }
            })
        builder.setNegativeButton(R.string.common_str_cancel,
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                }
            })
        builder.setView(customView)
        builder.show()
    }

    /**
     * Each type maps to one badge field. Any value other than the exact string "0", including an
     * empty string, counts as having orders: "3" gives true and "0" gives false.
     */
    private fun hasOrder(orderType: OrderType): Boolean {
        if (menuBadgeEntity != null) {
            return when (orderType) {
                OrderType.WAIT_SHIPMENT -> menuBadgeEntity!!.transfer1 != "0"
                OrderType.SHIPMENT_INFORM -> menuBadgeEntity!!.transfer2 != "0"
                OrderType.PAYMENT -> menuBadgeEntity!!.transfer4 != "0"
                OrderType.SHIPPED -> menuBadgeEntity!!.transfer6 != "0"
            }
        }
        return false
    }
    //endregion utility's functions

}
