/*
 * Member management screen with a menu of seven rows, each opening a member-related activity, plus
 * a username, a verification notice and an unread-message badge filled from the server. Member
 * info is requested once per view creation and badge counts on every resume. Both go through
 * ServerApiRepository callbacks whose raw response strings are parsed into entities. Results are
 * applied only while the fragment is still added, and failed or erroring calls are ignored,
 * leaving the views as they were.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.data.remote.entity.MenuBadgeEntity
import com.dalveria.tw.enumeration.MemberVerifyType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.DiscountActivity
import com.dalveria.tw.view.activity.MailAddressActivity
import com.dalveria.tw.view.activity.MemberAuthActivity
import com.dalveria.tw.view.activity.MemberContactActivity
import com.dalveria.tw.view.activity.MyMessageActivity
import com.dalveria.tw.view.activity.OrderRecordActivity
import com.dalveria.tw.view.activity.OverseaReceiveAddressActivity
import kotlinx.android.synthetic.main.activity_member_management.view.*
import org.koin.android.ext.android.inject
import timber.log.Timber

class MemberManagementFragment : Fragment() {

    /**
     * Koin-injected lazily; first used by doGetMemInfo from onViewCreated.
     */
    private val serverApiRepository: ServerApiRepository by inject()

    /**
     * ==========================LifecycleOwner==========================
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_member_management, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All rows share one listener, which tells them apart by comparing the clicked view
        // against each row.
        this.view!!.viewMemberAuth.setOnClickListener(onClickListener)
        this.view!!.viewAddressOversea.setOnClickListener(onClickListener)
        this.view!!.viewMailAddress.setOnClickListener(onClickListener)
        this.view!!.viewMemberContact.setOnClickListener(onClickListener)
        this.view!!.viewOrderRecord.setOnClickListener(onClickListener)
        this.view!!.viewMyMessage.setOnClickListener(onClickListener)
        this.view!!.viewDiscount.setOnClickListener(onClickListener)
        doGetMemInfo()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the badge on every resume, so coming back from an activity opened by the menu,
        // such as the message list, requests fresh counts.
        getMenuBadge()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * 取得會員狀態
     *
     */
    private fun doGetMemInfo() {
        // Only onSuccessful acts; onFailed and onError are empty, so a failed call leaves the name
        // and notice as the layout defines them.
        serverApiRepository.getMemberInfo {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    setMemInfo(MemberInfoEntity(response))
                }

                override fun onFailed(message: String, statusCode: StatusCode) {}

                override fun onError() {}
            }
        }
    }

    private fun setMemInfo(memberInfoEntity: MemberInfoEntity) {
        //Fragment已移除時不更新畫面
        if (isAdded) {
            val verifyType = memberInfoEntity.memberInfo.verifyType
            // The notice is shown only when verification is unfinished or rejected; for example,
            // REJECT makes it VISIBLE, and any other type hides it with GONE. Identity comparison
            // works here because enum entries are singletons.
            view!!.imageViewMemberAuthNotice.visibility = if (
                verifyType === MemberVerifyType.UNDONE || verifyType === MemberVerifyType.REJECT
            ) View.VISIBLE else View.GONE
            view!!.textViewUsername.text = memberInfoEntity.memberInfo.name
        }
    }

    /**
     *取得未讀訊息和信件
     *
     */
    private fun getMenuBadge() {
        // Same callback shape as doGetMemInfo; failures are ignored, so the badge keeps whatever
        // it last showed.
        serverApiRepository.getMenuBadge {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    setNumber(MenuBadgeEntity(response))
                }

                override fun onFailed(message: String, statusCode: StatusCode) {}

                override fun onError() {}
            }
        }
    }

    /**
     * 設定訊息和信件未讀數量
     *
     */
    private fun setNumber(menuBadgeEntity: MenuBadgeEntity) {
        //Fragment已移除時不更新畫面
        if (isAdded) {
            //未讀訊息數量
            val textViewMessageCount = view!!.textViewMessageCount
            // Only the exact string "0" hides the badge; any other value, such as "3", is shown
            // verbatim, because the count is never parsed as a number.
            if (menuBadgeEntity.unreadLeaveMessage == "0") {
                textViewMessageCount.visibility = View.GONE
            } else {
                textViewMessageCount.text = menuBadgeEntity.unreadLeaveMessage
                textViewMessageCount.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Initialized during construction, so it already exists when onViewCreated attaches it, even
     * though it is declared further down.
     */
    private val onClickListener = object : View.OnClickListener {
        // Compares the clicked view with each row in turn and opens the matching activity through
        // UtilityTools.changeActivity, with null as the last argument; a view that matches no row
        // does nothing.
        override fun onClick(v: View?) {

            //會員認證
            if (v == view!!.viewMemberAuth)
                UtilityTools.changeActivity(requireActivity(), MemberAuthActivity::class.java, null)
            //海外收件人資料
            else if (v == view!!.viewAddressOversea)
                UtilityTools.changeActivity(requireActivity(), OverseaReceiveAddressActivity::class.java, null)
            //信件暱稱
            else if (v == view!!.viewMailAddress)
                UtilityTools.changeActivity(requireActivity(), MailAddressActivity::class.java, null)
            //聯絡資訊
            else if (v == view!!.viewMemberContact)
                UtilityTools.changeActivity(requireActivity(), MemberContactActivity::class.java, null)
            //訂單紀錄
            else if (v == view!!.viewOrderRecord)
                UtilityTools.changeActivity(requireActivity(), OrderRecordActivity::class.java, null)
            //訊息/信件
            else if (v == view!!.viewMyMessage)
                UtilityTools.changeActivity(requireActivity(), MyMessageActivity::class.java, null)
            //會員折價券
            else if (v == view!!.viewDiscount)
                UtilityTools.changeActivity(requireActivity(), DiscountActivity::class.java, null)
        }
    }
}
