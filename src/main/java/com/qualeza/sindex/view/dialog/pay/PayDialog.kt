/*
 * Shows a bottom-sheet payment dialog built from an OrderPayRsp. It reveals only the radio buttons
 * whose way codes appear in the response, preselects one, and keeps a payWay code plus an
 * instalment fq_num for the chosen way. Callers chain setResponse, and optionally setResource and
 * setPayListener, before the dialog is shown, because onCreate reads the response at once.
 * onCreate inflates the layout, binds the initial state and builds the three horizontal instalment
 * lists, and only then attaches listeners. After that, each radio change goes through
 * updatePayWayViews, and the pay button hands payWay and the matching fq_num to the listener
 * before dismissing.
 */
package com.qualeza.sindex.view.dialog.pay

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.qualeza.sindex.R
import com.qualeza.sindex.biz.WebActivity
import com.qualeza.sindex.model.common.ResourceBean
import com.qualeza.sindex.model.common.leka.LekaItemBean
import com.qualeza.sindex.model.order.detail.OrderPayRsp
import com.qualeza.sindex.view.decoration.LinearSpacingDecoration
import com.easemob.easeui.glide.GlideApp
import com.peltatec.base.util.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton

import kotlin.properties.Delegates

class PayDialog(context: Context) : BottomSheetDialog(context) {
    /**
     * Each view is looked up once, on first use. The !! makes the lookup throw if it is touched
     * before setupWindow sets the content view, or if the layout lacks the id.
     */
    private val textAmount by lazy { findViewById<TextView?>(R.id.dialog_pay_text_price)!! }

    private val imageLeka by lazy { findViewById<ImageView?>(R.id.dialog_pay_image_leka)!! }
    private val lekaContainer by lazy { findViewById<LinearLayout?>(R.id.dialog_pay_layout_leka)!! }
    private val textCredit by lazy { findViewById<TextView?>(R.id.dialog_pay_text_credit)!! }
    private val textLeka by lazy { findViewById<TextView?>(R.id.dialog_pay_text_hint)!! }
    private val radioLeka by lazy { findViewById<RadioButton?>(R.id.dialog_pay_btn_leka)!! }
    private val recyclerLeka by lazy { findViewById<RecyclerView?>(R.id.dialog_pay_recycler_leka)!! }

    // 微花粉
    private val weFlowerContainer by lazy { findViewById<LinearLayout?>(R.id.pay_weflower_container)!! }
    private val textWeFlowerCredit by lazy { findViewById<TextView?>(R.id.pay_text_weflower_credit)!! }
    private val textWeFlowerActive by lazy { findViewById<TextView?>(R.id.pay_text_weflower_active)!! }
    private val radioWeFlower by lazy { findViewById<RadioButton?>(R.id.pay_radio_weflower)!! }
    private val recyclerWeFlower by lazy { findViewById<RecyclerView?>(R.id.dialog_pay_recycler_weflower)!! }


    private val radioGroup by lazy { findViewById<RadioGroup?>(R.id.dialog_pay_group)!! }
    private val radioBalance by lazy { findViewById<RadioButton?>(R.id.dialog_pay_btn_balance)!! }
    private val recyclerFlow by lazy { findViewById<RecyclerView?>(R.id.dialog_pay_recycler_flower)!! }
    /**
     * Current way code. Delegates.notNull throws if it is read before bindPayWays first assigns
     * it. Codes 0 to 4 map to radio group children, 5 to radioWeFlower and 6 to radioLeka.
     */
    private var payWay: Int by Delegates.notNull()
    private lateinit var response: OrderPayRsp
    private var resource: ResourceBean? = null

    /**
     * Index of the leka item whose isCheck is true. It starts at 0 to match the first item checked
     * in initLekaList, and the click handler uses it to clear the old check.
     */
    private var lekaSelectedIndex: Int = 0
    private lateinit var lekaAdapter: PayAdapter
    /**
     * Instalment value sent with way 6. It stays empty if fql_repayments is empty.
     */
    private var lekaFqNum: String = ""

    private var umsSelectedIndex: Int = 0
    /**
     * Sent with every way other than 5 and 6, as chosen in the pay button handler.
     */
    private var umsFqNum: String = ""

    private var weFlowerSelectedIndex: Int = 0
    private lateinit var weFlowerAdapter: PayAdapter
    private var weFlowerFqNum: String = ""

    private var payListener: OnPayListener? = null

    private lateinit var flowAdapter: PayAdapter

    companion object {
    }

    /**
     * Receives the way code and the fq_num string for that way when the pay button is tapped.
     */
    interface OnPayListener {
        fun onPay(payWay: Int, fqNum: String)
    }

    /**
     * Brings the views in line with a way code, and is called from the group listener and from the
     * two standalone radios. Setting radioLeka or radioWeFlower to the state it already has fires
     * no change event, so calling this from their own listeners does not loop.
     */
    private fun updatePayWayViews(way: Int) {

        // Ways 5 and 6 sit outside the group, so the group's buttons are cleared by hand. For ways
        // 0 to 4, the group already keeps one button checked.
        if (way == 6 || way == 5) { // 如果传进来的不是普通支付
            for (i in 0 until radioGroup.childCount) {     // 就把普通支付全部设置成没选中
                val radioBtn = radioGroup[i] as RadioButton
                radioBtn.isChecked = false
            }
        }

        radioWeFlower.isChecked = way == 5
        radioBalance.isChecked = way == 4
        radioLeka.isChecked = way == 6

        payWay = way
        // Only way 6 shows ixlelor_total_cost; every other way shows total_cost.
        textAmount.text = context.getString(R.string.pay_unit_price, if (way == 6) response.ixlelor_total_cost else response.total_cost)
        // Each beginDelayedTransition animates the visibility change that follows it as a slide
        // from the start edge. Only way 3 shows the ums list.
        TransitionManager.beginDelayedTransition(recyclerFlow, Slide(Gravity.START))
        recyclerFlow.visibility = if (way == 3) View.VISIBLE else View.GONE

        TransitionManager.beginDelayedTransition(recyclerWeFlower, Slide(Gravity.START))
        recyclerWeFlower.visibility = if (way == 5) View.VISIBLE else View.GONE

        TransitionManager.beginDelayedTransition(recyclerLeka, Slide(Gravity.START))
        // payWay was just set to way, so this follows the same value as the two checks above.
        recyclerLeka.visibility = if (payWay == 6) View.VISIBLE else View.GONE
    }

    /**
     * Builds the ums list shown for way 3. It preselects the first item so that umsFqNum has a
     * value before any tap, and the click handler moves the single check mark.
     */
    private fun initUmsList() {
        val list = response.china_ums_repayments
        if (list.isNotEmpty()) {
            list[0].isCheck = true
            umsFqNum = list[0].fq_num
        }

        val umsAdapter = PayAdapter(list)
        umsAdapter.openLoadAnimation()
        // The handler clears the old item before checking the new one, so tapping the same item
        // again leaves it checked, and both positions are redrawn. Example: with 0 selected,
        // tapping 2 unchecks item 0, checks item 2 and sets umsSelectedIndex to 2.
        umsAdapter.setOnItemClickListener { adapter, view, position ->
            val oldItem: LekaItemBean = umsAdapter.data[umsSelectedIndex]
            oldItem.isCheck = false
            umsAdapter.notifyItemChanged(umsSelectedIndex)

            val item: LekaItemBean = umsAdapter.data[position]
            item.isCheck = true
            umsAdapter.notifyItemChanged(position)

            umsSelectedIndex = position
            umsFqNum = item.fq_num!!
        }
        flowAdapter = umsAdapter
        recyclerFlow.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerFlow.addItemDecoration(LinearSpacingDecoration(context, 8, false))
        recyclerFlow.setHasFixedSize(true)
        recyclerFlow.adapter = flowAdapter
    }

    /**
     * Same pattern as initUmsList for fql_repayments, except that a tap also checks radioLeka.
     * Once bindListeners has run, that check switches payWay to 6 through the radio's listener.
     */
    private fun initLekaList() {
        val list = response.fql_repayments
        if (list.isNotEmpty()) {
            list[0].isCheck = true
            lekaFqNum = list[0].fq_num
        }

        val lekaItemAdapter = PayAdapter(list)
        lekaItemAdapter.setOnItemClickListener { adapter, view, position ->
            // 选中
            radioLeka.isChecked = true

            val oldItem: LekaItemBean = lekaItemAdapter.data[lekaSelectedIndex]
            oldItem.isCheck = false
            lekaItemAdapter.notifyItemChanged(lekaSelectedIndex)

            val item: LekaItemBean = lekaItemAdapter.data[position]
            item.isCheck = true
            lekaItemAdapter.notifyItemChanged(position)

            lekaSelectedIndex = position
            lekaFqNum = item.fq_num!!
        }
        lekaAdapter = lekaItemAdapter
        recyclerLeka.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerLeka.addItemDecoration(LinearSpacingDecoration(context, 8, false))
        recyclerLeka.setHasFixedSize(true)
        recyclerLeka.adapter = lekaAdapter
    }

    /**
     * Same pattern for wei_hua_repayments. A tap checks radioWeFlower, which switches to way 5.
     */
    private fun initWeFlowerList() {  // 微花粉的adapter 和 recyclerview
        val list = response.wei_hua_repayments
        if (list.isNotEmpty()) {
            list[0].isCheck = true
            weFlowerFqNum = list[0].fq_num
        }
        val weFlowerItemAdapter = PayAdapter(list)
        weFlowerItemAdapter.setOnItemClickListener { adapter, view, position ->
            // 选中
            radioWeFlower.isChecked = true

            val oldItem: LekaItemBean = weFlowerItemAdapter.data[weFlowerSelectedIndex]
            oldItem.isCheck = false
            weFlowerItemAdapter.notifyItemChanged(weFlowerSelectedIndex)

            val item: LekaItemBean = weFlowerItemAdapter.data[position]
            item.isCheck = true
            weFlowerItemAdapter.notifyItemChanged(position)

            weFlowerSelectedIndex = position
            weFlowerFqNum = item.fq_num
        }
        weFlowerAdapter = weFlowerItemAdapter

        recyclerWeFlower.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerWeFlower.addItemDecoration(LinearSpacingDecoration(context, 8, false))
        recyclerWeFlower.setHasFixedSize(true)
        recyclerWeFlower.adapter = weFlowerAdapter

    }

    /**
     * Sets the initial state from the response. It hides all group buttons and then shows the
     * enabled ones, picks a starting way, and fills the amount, credit, balance, image and message
     * views.
     */
    private fun bindPayWays() {
        for (i in 0 until radioGroup.childCount) {
            val radioBtn = radioGroup[i]
            radioBtn.visibility = View.GONE
        }

        // Way codes and child positions differ for 2, 3 and 4: code 2 is child 3, code 3 is child
        // 4 and code 4 is child 2. The group listener in bindListeners uses the inverse mapping.
        // Codes outside 0 to 4 show nothing here.
        for (value in response.pay_way_enabled) {
            val btn: View = when (value) {
                0 -> radioGroup[0]
                1 -> radioGroup[1]
                2 -> radioGroup[3]
                3 -> radioGroup[4]
                4 -> radioGroup[2]
                else -> continue
            }
            btn.visibility = View.VISIBLE
        }
        // 是否支持分期
        if (response.support_ixlelor) {
            radioLeka.isChecked = true
        } else {
            // 支付方式与按钮位置的对应关系同上
            val childIndex = when (val firstWay = response.pay_way_enabled.getOrElse(0) { -1 }) {
                2 -> 3
                3 -> 4
                4 -> 2
                else -> firstWay
            }
            // Ways 5 and 6 have their own buttons outside the group, and an empty list checks none.
            // No checked-change listener is attached yet, so these and the radioLeka check above
            // set the initial state without running updatePayWayViews.
            radioWeFlower.isChecked = childIndex == 5
            radioLeka.isChecked = childIndex == 6
            radioGroup.getChildAt(childIndex)?.let { radioGroup.check(it.id) }
        }
        // When support_ixlelor is set, 6 is the starting way. Otherwise the first enabled code is
        // used, or -1 when the list is empty. With -1, no group button is checked and the pay
        // button sends -1 with umsFqNum.
        payWay = if (response.support_ixlelor) 6 else response.pay_way_enabled.getOrElse(0) { -1 }

        // 支付方式文本
        textAmount.text = context.getString(R.string.pay_unit_price, if (payWay == 6) response.ixlelor_total_cost else response.total_cost)

        // The leka row only appears when support_ixlelor is set.
        lekaContainer.visibility = if (response.support_ixlelor) View.VISIBLE else View.GONE
        val availableCredit = context.getString(R.string.pay_available_credit, response.fql_remain_amount)
        val spannableString = SpannableString(availableCredit)
        // The first three characters of the formatted string keep the text view's style, and the
        // rest is drawn at 10dp in a fixed color.
        spannableString.setSpan(AbsoluteSizeSpan(10, true), 3, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val color = Color.parseColor("#666666")
        spannableString.setSpan(ForegroundColorSpan(color), 3, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textCredit.text = spannableString
        textLeka.text = response.fql_dspt

        val balance = context.getString(R.string.pay_available_balance, response.account_balance)
        val balanceSpan = SpannableString(balance)
        // Here the styled part starts at index 4.
        balanceSpan.setSpan(AbsoluteSizeSpan(10, true), 4, balance.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val balanceColor = Color.parseColor("#575B65")
        balanceSpan.setSpan(ForegroundColorSpan(balanceColor), 4, balance.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        radioBalance.text = balanceSpan

        // 图片
        GlideApp.with(context)
                .load(resource?.image ?: "")
                .into(imageLeka)
        // Glide still receives an empty string when resource is null, but imageLeka is hidden in
        // that case.
        imageLeka.visibility = if (resource != null) View.VISIBLE else View.GONE

        // 中国银联分期
        recyclerFlow.visibility = if (payWay == 3) View.VISIBLE else View.GONE
        // 微花粉
        weFlowerContainer.visibility = if (response.pay_way_enabled.contains(5)) View.VISIBLE else View.GONE
        // The weFlower row depends on code 5 being enabled, while its list only shows once 5 is
        // the current way.
        recyclerWeFlower.visibility = if (payWay == 5) View.VISIBLE else View.GONE

        // 微花粉可用额度
        val weFlowerCreditText = context.getString(R.string.pay_available_credit_weflower, response.quota_amount)
        val weFlowerAvailCreditSpan = SpannableString(weFlowerCreditText)
        weFlowerAvailCreditSpan.setSpan(AbsoluteSizeSpan(10, true), 4, weFlowerAvailCreditSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val weFlowerCreditColor = Color.parseColor("#666666")
        weFlowerAvailCreditSpan.setSpan(ForegroundColorSpan(weFlowerCreditColor), 4, weFlowerAvailCreditSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textWeFlowerCredit.text = weFlowerAvailCreditSpan

        textWeFlowerActive.text = response.weihua_message
        // The message line is hidden when weihua_message is null or empty.
        textWeFlowerActive.visibility = if (response.weihua_message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Attached after bindPayWays, so the initial checks made there do not trigger these listeners.
     */
    private fun bindListeners() {
        findViewById<View?>(R.id.dialog_pay_image_close)?.setOnClickListener { dismiss() }
        // Opens WebActivity with the resource's title and url as extras. Both are null when no
        // resource was set.
        imageLeka.setOnClickListener {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("title", resource?.title)
            intent.putExtra("url", resource?.url)
            context.startActivity(intent)
        }
        findViewById<MaterialButton?>(R.id.dialog_pay_btn_pay)?.setOnClickListener {
            // Picks the fq_num that belongs to the current way: 6 uses lekaFqNum, 5 uses
            // weFlowerFqNum, and every other way uses umsFqNum.
            payListener?.onPay(payWay, when (payWay) {
                6 -> lekaFqNum
                5 -> weFlowerFqNum
                else -> umsFqNum
            })
            dismiss()
        }
        // Maps the checked child back to its way code, the inverse of the table in bindPayWays:
        // child 2 gives 4, child 3 gives 2 and child 4 gives 3. An unknown id falls back to 0.
        // updatePayWayViews then assigns payWay again and unchecks radioLeka and radioWeFlower.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val selectedWay = when (checkedId) {
                group[0].id -> 0
                group[1].id -> 1
                group[2].id -> 4
                group[3].id -> 2
                group[4].id -> 3
                else -> 0
            }
            payWay = selectedWay
            updatePayWayViews(payWay)

        }

        // Only a check switches ways. The uncheck that updatePayWayViews makes when another way is
        // chosen is ignored.
        radioLeka.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                updatePayWayViews(6)
        }

        radioWeFlower.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
                updatePayWayViews(5)
        }

    }

    /**
     * Must run before anything touches the lazy views, since they look them up in the content view
     * set here. The dialog cannot be cancelled by the back key or an outside tap, so only the
     * close image or the pay button dismisses it.
     */
    private fun setupWindow() {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null, false)
        setContentView(contentView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.apply {
            attributes?.run {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                gravity = Gravity.BOTTOM
            }
            // Reassigning attributes hands the edited layout params back to the window.
            attributes = attributes
        }
        val parent: View = contentView.parent as View
        // The bottom sheet behavior lives on the content view's parent. The peek height is 90% of
        // the display height, for example 1800 px on a 2000 px display.
        val behavior = BottomSheetBehavior.from(parent)
        behavior.setPeekHeight((DisplayUtils.getDisplayHeight() * 0.9).toInt())
    }

    /**
     * Optional; with null, imageLeka is hidden. Returns this for chaining.
     */
    fun setResource(resource: ResourceBean?): PayDialog {
        this.resource = resource
        return this
    }

    /**
     * Required before show(), because response is lateinit and onCreate reads it at once.
     */
    fun setResponse(bean: OrderPayRsp): PayDialog {
        this.response = bean
        return this
    }


    fun setPayListener(listener: OnPayListener): PayDialog {
        this.payListener = listener
        return this
    }

    /**
     * Order matters: the content view comes first, then the state, then the lists, and the
     * listeners last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        bindPayWays()
        initLekaList()
        initUmsList()
        initWeFlowerList()
        bindListeners()
    }
}
