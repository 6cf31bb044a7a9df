/*
 * A bottom sheet for entering shipment details. It shows the order's delivery address and any
 * existing express info, and lets the user edit the tracking number, copy the address, scan,
 * choose a return address and submit. The caller sets the address beans and listeners before the
 * dialog is shown. `onCreate` then sets the content, sizes the window, fills the fields and wires
 * the clicks, in that order, because the lazy view lookups need the content view in place. Picking
 * a return address through `bindBean` sets `shipId`, which submit requires along with a non-empty
 * tracking number.
 */
package com.qualeza.sindex.view.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.qualeza.sindex.R
import com.qualeza.sindex.model.order.detail.OrderAddressBean
import com.qualeza.sindex.utils.DialogUtils
import com.qualeza.sindex.utils.ToastUtils
import com.peltatec.base.util.DisplayUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

class ShipDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * These lazies cache their first lookup, so they should first be read after `setContentView`
     * in `setupWindow`.
     */
    private val textAddress: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_address) }
    private val textRecipient: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_recipient) }
    private val textPhone: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_phone) }
    private val textExpress: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_express) }
    private val editNumber: EditText? by lazy { findViewById<EditText>(R.id.dialog_ship_edit_number) }
    private val textReturnName: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_return_name) }
    private val textReturnPhone: TextView? by lazy { findViewById<TextView>(R.id.dialopg_ship_text_return_phone) }
    private val textReturnAddress: TextView? by lazy { findViewById<TextView>(R.id.dialog_ship_text_return_address) }
    /**
     * `orderAddress` drives the displayed delivery fields and the copy button; `returnAddress` is
     * read only by `fillAddress` to prefill the return section.
     */
    private var orderAddress: OrderAddressBean? = null
    private var returnAddress: OrderAddressBean? = null
    private var returnListener: ReturnListener? = null
    private var scanListener: ScanListener? = null
    private var submitListener: SubmitListener? = null
    /**
     * Stays empty until `bindBean` runs; submit refuses while it is empty.
     */
    private var shipId: String = ""

    private fun bindListeners() {
        //关闭
        findViewById<View>(R.id.dialog_ship_image_close)?.setOnClickListener {
            dismiss()
        }
        //复制地址
        findViewById<View>(R.id.dialog_ship_btn_copy)?.setOnClickListener {
            val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies only the address line, or an empty string when no order address was set.
            cmb.setPrimaryClip(ClipData.newPlainText("text", orderAddress?.address ?: ""))
            DialogUtils.showToast(context, context.getString(R.string.order_detail_copy_successful))
        }
        //扫描
        findViewById<View>(R.id.dialog_ship_image_scan)?.setOnClickListener {
            // `onScan` runs only in `onGranted`, while `dismiss` runs as soon as the request is
            // issued, without waiting for the result.
            val permission = XXPermissions.with(context)
            permission.permission(android.Manifest.permission.CAMERA)
            permission.request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>?, allGranted: Boolean) {
                    scanListener?.onScan()
                }
            })
            dismiss()
        }
        //退货地址
        findViewById<View>(R.id.dialog_ship_layout_return)?.setOnClickListener {
            // Choosing the return address is left to the caller, which can later call `bindBean`
            // to fill this section.
            returnListener?.onReturn()
            dismiss()
        }
        //提交
        findViewById<View>(R.id.dialog_ship_btn_submit)?.setOnClickListener {
            // Trimmed, so a number made only of spaces counts as empty.
            val number = editNumber?.text.toString().trim()
            // Checked in order: with an empty number and an empty `shipId`, only the number
            // message is shown.
            when {
                number.isEmpty() -> {
                    ToastUtils.showToast(context.getString(R.string.dialog_ship_number))
                }
                shipId.isEmpty() -> {
                    ToastUtils.showToast(context.getString(R.string.dialog_ship_return_address))
                }
                else -> {
                    submitListener?.onSubmit(number, shipId)
                    // Closes only once submitted, so a missing field can be filled in here.
                    dismiss()
                }
            }
        }
    }

    private fun fillAddress() {
        // Each field falls back to an empty string when no order address was set.
        textAddress?.text = orderAddress?.address ?: ""
        textRecipient?.text = orderAddress?.name ?: ""
        textPhone?.text = orderAddress?.phone ?: ""
        textExpress?.text = orderAddress?.express_company_name ?: ""
        editNumber?.setText(orderAddress?.express_number ?: "")
        // Runs only when a return address was supplied; otherwise `shipId` keeps its current
        // value.
        returnAddress?.run {
            bindBean(this)
        }
    }

    private fun setupWindow() {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_ship, null, false)
        setContentView(root)
        setCanceledOnTouchOutside(false)
        // For example, a 2000 px display gives a sheet 1600 px tall.
        val height = DisplayUtils.getDisplayHeight() * 4 / 5
        window?.attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            this.height = height
            gravity = Gravity.BOTTOM
        }
        // The inflated root's parent is the bottom sheet container; setting the peek height to the
        // full window height opens the sheet at that height instead of a shorter collapsed one.
        val behavior = BottomSheetBehavior.from(root.parent as View)
        behavior.setPeekHeight(height)
    }

    /* public */
    fun setOrderAddress(bean: OrderAddressBean?) {
        this.orderAddress = bean
    }

    fun setReturnListener(listener: ReturnListener) {
        this.returnListener = listener
    }

    fun setScanListener(listener: ScanListener) {
        this.scanListener = listener
    }

    fun setSubmitListener(listener: SubmitListener) {
        this.submitListener = listener
    }

    fun setExpressNumber(number: String) {
        editNumber?.setText(number)
        // Places the cursor after the last character.
        editNumber?.setSelection(number.length)
    }

    fun setReturnAddress(bean: OrderAddressBean?) {
        this.returnAddress = bean
    }

    /**
     * Can also be called while the dialog is showing; the bean's `id` becomes the `shipId` passed
     * on submit.
     */
    fun bindBean(bean: OrderAddressBean) {
        shipId = bean.id
        textReturnName?.text = bean.name
        textReturnPhone?.text = bean.phone
        textReturnAddress?.text = bean.address
    }

    /**
     * The content must be set before `fillAddress` and `bindListeners` look up views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        fillAddress()
        bindListeners()
    }

    interface ReturnListener {
        fun onReturn()
    }

    interface ScanListener {
        fun onScan()
    }

    interface SubmitListener {
        /**
         * Receives a trimmed, non-empty number and a non-empty `shipId`; the dialog dismisses
         * itself after this call.
         */
        fun onSubmit(number: String, shipId: String)
    }
}
