/*
 * Shows the user's personal page, either filled from server data or reset to a guest state.
 * Refreshes start from onResume and setUserVisibleHint. Each one either clears the views for a
 * guest or starts two independent NetClient requests: loadProfile stores its response in profile
 * for bindProfile and the click listeners, and loadWeFlower fills the installment views directly.
 * refreshEnabled is cleared by loadMessageNotice while the protocol dialog is pending and set
 * again by the dialog's listener. An unauthorized profile reply leads to reloginAccount, which
 * falls back to logout when signing in again does not produce a user.
 */
package com.qualeza.sindex.biz.personal

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.core.text.HtmlCompat
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.qualeza.sindex.R
import com.qualeza.sindex.biz.WebActivity
import com.qualeza.sindex.biz.collection.reminder.PriceReminderActivity
import com.qualeza.sindex.biz.personal.buy.BuyRecordActivity
import com.qualeza.sindex.biz.personal.coupon.CouponActivity
import com.qualeza.sindex.biz.personal.message.MessagesActivity
import com.qualeza.sindex.biz.personal.sale.SaleRecordActivity
import com.qualeza.sindex.biz.personal.user.LoginActivity
import com.qualeza.sindex.biz.personal.withdraw.AccountActivity
import com.qualeza.sindex.easemob.ChatActivity
import com.qualeza.sindex.model.personal.index.ProfileRsp
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.account.MyWehuaRequest
import com.qualeza.sindex.net.account.ProfileRequest
import com.qualeza.sindex.net.account.SignWehuaRequest
import com.qualeza.sindex.net.account.WehuaContractRequest
import com.qualeza.sindex.net.user.SignInRequest
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.IntentNavigator
import com.qualeza.sindex.utils.PaySdkHelper
import com.qualeza.sindex.utils.ToastUtils
import com.easemob.easeui.glide.GlideApp
import com.peltatec.base.BaseFragment
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_personal.*

class PersonalFragment : BaseFragment() {

    // Assigned only in loadProfile after a successful response. The service listener checks
    // isInitialized before reading it; the other readers do not.
    private lateinit var profile: ProfileRsp
    // Built on first access, which happens in loadMessageNotice. context!! means the fragment must
    // be attached at that point.
    private val protocolDialog: ProtocolDialog by lazy {
        ProtocolDialog(context!!).apply {
            // Accepting the dialog allows refreshes again and sends SignWehuaRequest. Its result
            // is ignored.
            setListener {
                refreshEnabled = true
                NetClient.requestNet(object : ResultCallback {
                    override fun onResult(resultCode: Int, response: ApiResponse, from: DataFrom?) {
                    }
                }, SignWehuaRequest())
            }
        }
    }
    // False only while the protocol dialog is pending, so onResume does not rebuild the page under
    // it.
    private var refreshEnabled = true

    override fun inflateLayout(inflater: LayoutInflater) {
        // The layout is inflated without a parent, so BaseFragment receives it as a standalone
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_personal, null)
    }

    override fun initViews() {}

    override fun initData() {
        // Reads profile.ad_data without a null check. bindProfile hides this image when ad_data is
        // null.
        mImageLeka.setOnClickListener {
            startActivity(
                Intent(activity, WebActivity::class.java)
                    .putExtra("title", profile.ad_data.title)
                    .putExtra("url", profile.ad_data.url)
            )
        }
        mImageMessage.setOnClickListener {
            // Like most listeners here, this opens its screen only when User.needLogin returns
            // false.
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, MessagesActivity::class.java))
            }
        }
        mLayoutSetting.setOnClickListener {
            startActivity(Intent(activity, SettingActivity::class.java))
        }
        mImageAvator.setOnClickListener {
            // Unlike the other listeners, this uses User.isLogin. A tap while logged in does
            // nothing.
            if (User.isLogin().not()) {
                startActivity(Intent(activity, LoginActivity::class.java))
            }
        }
        mLayoutBuy.setOnClickListener {
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, BuyRecordActivity::class.java))
            }
        }
        mLayoutSale.setOnClickListener {
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, SaleRecordActivity::class.java))
            }
        }
        mTextRemind.setOnClickListener {
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, PriceReminderActivity::class.java))
            }
        }
        mLayoutAccount.setOnClickListener {
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, AccountActivity::class.java))
            }
        }
        mImageBrrow.setOnClickListener {
            if (User.needLogin(activity).not()) {
               // The banner image and the credit layout start the same credit-auth flow.
               PaySdkHelper.startCreditAuth(context!!)
            }
        }
        mLayoutBrrow.setOnClickListener {
            if (User.needLogin(activity).not()) {
                PaySdkHelper.startCreditAuth(context!!)
            }
        }
        mLayoutCoupon.setOnClickListener {
            if (User.needLogin(activity).not()) {
                startActivity(Intent(activity, CouponActivity::class.java))
            }
        }
        // Does nothing until loadProfile has stored a response with the service user.
        mTextService.setOnClickListener {
            if (User.needLogin(activity).not() && ::profile.isInitialized) {
                // The chat id is "qualeza" followed by the service user's id, e.g. id 42 gives
                // "qualeza42".
                val chatUserId = "qualeza" + profile.service_user.id
                val nick = profile.service_user.nick_name
                val avatar = profile.service_user.avator_url
                val intent = Intent(activity, ChatActivity::class.java)
                intent.putExtra("chatter_id", chatUserId)
                intent.putExtra("chatter_name", nick)
                intent.putExtra("chatter_avator", avatar)
                startActivity(intent)

                // The analytics event is sent only when the chat screen is actually started.
                MobclickAgent.onEvent(context, "me_service")
            }
        }
    }

    private fun refreshUserInfo() {
        // Cleared first so neither branch shows a stale balance; bindProfile refills it later.
        mTextAccount.text = ""
        // The isLogin flag is set to 1 by reloginAccount and reset to 0 by logout.
        if (User.current().isLogin == 1) {
            //获取用户信息
            loadProfile()
            // The two requests run independently, and their callbacks may arrive in either order.
            loadWeFlower()
        } else {
            // Guest state: default avatar, placeholder name, and every login-only section hidden.
            GlideApp.with(this).load(R.drawable.image_default_bg)
                .transform(CircleCrop()).into(mImageAvator)
            mTextName.text = "游客"
            mTextMsgCount.visibility = View.INVISIBLE
            mTextSignature.text = ""
            mImageBrrow.visibility = View.GONE
            mLayoutBrrow.visibility = View.GONE
            mLayoutVip.visibility = View.GONE
            mBuyTip.visibility = View.GONE
            mTextSaleCount.visibility = View.GONE
            mImageWeFlower.visibility = View.GONE
            mWefContainer.visibility = View.GONE
        }
    }

    private fun bindProfile() {
        // A count of 0 or less gives empty text. INVISIBLE keeps the badge's space in the layout.
        mTextMsgCount.text = if (profile.message_count > 0) profile.message_count.toString() else ""
        mTextMsgCount.visibility = if (profile.message_count > 0) View.VISIBLE else View.INVISIBLE

        //头像
        GlideApp.with(this).load(profile.user.avator_url).transform(CircleCrop())
            .placeholder(R.drawable.image_default_bg).into(mImageAvator)
        mTextName.text = profile.user.nick_name
        mTextSignature.text = profile.user.description
        //是否为vip
        mLayoutVip.visibility = if (profile.user.is_vip) View.VISIBLE else View.GONE
      // With no ad_data an empty string is loaded; the next line hides the view anyway.
      GlideApp.with(this).load(profile.ad_data?.image?:"").into(mImageLeka)
        mImageLeka.visibility = if (profile.ad_data != null) View.VISIBLE else View.GONE
        //账户
        mTextAccount.text = "可提现余额¥${profile.remain_amount} | 冻结¥${profile.freeze_amount}"
        mBuyTip.visibility = if (profile.buy_message_count > 0) View.VISIBLE else View.GONE
        //未查看消息数量
        mTextSaleCount.text = profile.sale_message_count.toString()
        mTextSaleCount.visibility =
            if (profile.sale_message_count > 0) View.VISIBLE else View.GONE

        val mineInfo = profile.ixlelor_data
        if (mineInfo == null) {
            mLayoutBrrow.visibility = View.GONE
        } else {
            // When both credit_data and bill are null, the text layout is hidden and the
            // application banner is shown instead. If either is present, the reverse happens, so
            // exactly one of the two views is visible.
            val needApply = null == mineInfo.credit_data && null==mineInfo.bill
            mLayoutBrrow.visibility = if (needApply) View.GONE else View.VISIBLE
            //banner
            GlideApp.with(this).load(if (null == mineInfo.credit_data && null==mineInfo.bill) mineInfo.fql_cover_banner else "").into(mImageBrrow)
            mImageBrrow.visibility =
                if (null == mineInfo.credit_data && null==mineInfo.bill) View.VISIBLE else View.GONE
            val creditData = mineInfo.credit_data
            // Uses plain let, so a null creditData or tip reaches isNullOrEmpty and becomes "".
            val tips = creditData?.credit_tips.let {
                if (it.isNullOrEmpty()) "" else it
            }
            //额度
            val quota = getString(R.string.personal_leka_quota, creditData?.total_avl_credit, tips)
            // The text stays empty when there is no credit_data, even though quota is already
            // formatted.
            mTextQuota.text = creditData?.let {
                val text = SpannableString(quota)
                // Enlarges total_avl_credit.length characters starting at index 5. For example, a
                // credit of "3000" enlarges indexes 5 through 8.
                text.setSpan(
                    AbsoluteSizeSpan(20,true),
                    5,
                    5 + it.total_avl_credit.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The grey span runs from the last newline to the end, and only when a tip was
                // actually supplied.
                if (!it.credit_tips.isNullOrEmpty())
                    text.setSpan(
                        ForegroundColorSpan(Color.parseColor("#909399")),
                        text.lastIndexOf("\n"),
                        text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                text
            } ?: ""

            //还款
            val billData = mineInfo.bill
            // Enlarges the text between the first and last newline and greys everything after the
            // last one. For msg "A\nB\nC" that is indexes 1–3 enlarged and 3–5 grey. With a single
            // newline the enlarged span is empty.
            mTextRepayment.text = billData?.let {
                val msg = getString(
                    R.string.personal_leka_repayment,
                    it.month,
                    it.total_un_repay_amount,
                    it.subtitle
                )
                val text = SpannableString(msg)
                text.setSpan(
                    AbsoluteSizeSpan(20,true),
                    msg.indexOf("\n"),
                    msg.lastIndexOf("\n"),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text.setSpan(
                    ForegroundColorSpan(Color.parseColor("#909399")),
                    msg.lastIndexOf("\n"),
                    text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text
            } ?: ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadProfile() {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(
                resultCode: Int,
                response: ApiResponse,
                from: DataFrom?
            ) {
                // Both the transport code and the body's success flag must indicate success before
                // profile is replaced.
                if (response.code == ResultCode.SUCCESS && response.success) {
                    // The response type is keyed by the request class that produced it.
                    profile = response.parseBody(ProfileRequest::class.java)
                    bindProfile()
                    // When the server asks for it, the contract notice is fetched, which may open
                    // the protocol dialog.
                    if (profile.need_reissue) {
                        loadMessageNotice()
                    }
                    // Only the description is copied to the stored user; the other profile fields
                    // stay server-only.
                    val user = User.current()
                    user.description = profile.user.description
                    user.save()
                }
                else {
                    // An expired session triggers an automatic re-login. Any other failure only
                    // shows a toast.
                    if (response.code == ResultCode.UNAUTHORIZED)
                        reloginAccount()
                    else
                        DialogUtils.showToast(activity, "获取个人数据失败")
                }
            }
        }, ProfileRequest())
    }

    private fun reloginAccount() {
        DialogUtils.showToast(activity, "重新登录ing...")
        // Signs in again with the name, password, provider and token stored on the current user.
        NetClient.requestNet(object : ResultCallback{
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom?) {
                // Checks only the result code, not response.success as the other callbacks do.
                if (code == ResultCode.SUCCESS) {
                    val rsp = response.parseBody(SignInRequest::class.java)
                    if (rsp != null) {
                        DialogUtils.showToast(activity, "登录成功")
                        rsp.user?.let {
                            var user: User = User.current()
                            user.isLogin = 1
                            user.userId = it.id.toString()
                            user.name = it.nick_name
                            user.avatorUrl = it.avator_url
                            user.phone = it.phone
                            user.save()
                            User.initAfterLogin(activity)
                            // The return skips logout. A failed code, a null body or a null user
                            // all fall through to logout below.
                            return
                        }
                    }
                }

                //重新登录失败，清空数据，跳转到登录界面
                logout()
            }
        }, SignInRequest(User.current().name, User.current().password, User.current().provider, User.current().token))
    }

    // Only the isLogin flag is cleared; the stored name, password and token remain saved.
    private fun logout() {
        val user: User = User.current()
        user.isLogin = 0
        user.save()
        ToastUtils.showToast("登录失败，请重新登录")
        startActivity(Intent(activity, LoginActivity::class.java))
    }

    private fun loadMessageNotice() {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(
                resultCode: Int,
                response: ApiResponse,
                from: DataFrom?
            ) {
                // The body is parsed before the code is checked, but it is used only on success.
                var msgRsp = response.parseBody(WehuaContractRequest::class.java)
                if (response.code == ResultCode.SUCCESS && response.success) {
                    // Suppresses onResume refreshes until the dialog listener sets the flag back.
                    refreshEnabled = false
                    protocolDialog.setContent(msgRsp.message)
                    protocolDialog.show()
                }
            }
        }, WehuaContractRequest())
    }

    override fun onResume() {
        super.onResume()
        // All three must hold: attached, marked visible, and no protocol dialog pending.
        if (isAdded && userVisibleHint && refreshEnabled) {
            refreshUserInfo()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This path ignores refreshEnabled, so becoming visible refreshes even while the dialog is
        // pending.
        if (isAdded && isVisibleToUser) {
            refreshUserInfo()
        }
    }

    private fun loadWeFlower(){
        NetClient.requestNet(object :ResultCallback{
            override fun onResult(resultCode: Int, response: ApiResponse, from: DataFrom?) {
                val rsp = response.parseBody(MyWehuaRequest::class.java)
                if (response.code == ResultCode.SUCCESS && response.success) {
                    // The image is shown when installmentIndexUrl is empty and the container when
                    // it is not, so only one is visible. Each click handler does nothing for an
                    // empty URL.
                    mImageWeFlower.visibility = if (rsp.installmentIndexUrl.isEmpty()) View.VISIBLE else View.GONE
                    mImageWeFlower.setOnClickListener {
                        rsp.redirect_url.takeIf { it.isNotEmpty() }?.let { IntentNavigator.openWeb(activity, it, "快享微花",false) }
                    }

                    mWefContainer.visibility = if (rsp.installmentIndexUrl.isNotEmpty()) View.VISIBLE else View.GONE
                    mWefContainer.setOnClickListener {
                        rsp.installmentIndexUrl.takeIf { it.isNotEmpty() }?.let { IntentNavigator.openWeb(activity, it, "快享微花",false) }
                    }


                    // A missing account leaves the credit line empty. Otherwise the formatted
                    // string is rendered as HTML.
                    mTextWefCredit.text = rsp.account?.let {
                        val msg = getString(R.string.personal_wef_credit, it.creditAmount)
                        HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    }?:""

                    // Uses only the first installment. For the repayment line it takes the second
                    // hyphen-separated part of dueDate, so "x-y-z" yields "y".
                    mTextWefRepayment.text = rsp.installmentList?.takeIf { it.isNotEmpty() }
                        ?.firstOrNull()
                        ?.let { item ->

                            val date = item.dueDate.split("-")
                            if (date.isNotEmpty()) {
                                val msg =
                                    getString(R.string.personal_wef_repayment, date[1], item.principalAmt)
                                HtmlCompat.fromHtml(msg, HtmlCompat.FROM_HTML_MODE_COMPACT)
                            } else "" } ?:""
                }
            }

        }, MyWehuaRequest())
    }

    // Public entry point that scrolls to the top and reloads both sections. It does not check
    // refreshEnabled and does not reset guest views.
    fun resetAndReload() {
        mScrollView?.smoothScrollTo(0,0)
        // Uses User.isLogin(), whereas refreshUserInfo tests the isLogin field directly.
        if (User.isLogin()) {
            loadProfile()
            loadWeFlower()
        }
    }
}
