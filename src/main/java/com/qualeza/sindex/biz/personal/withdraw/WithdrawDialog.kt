/*
 * Confirmation dialog that shows the withdrawal amount, the service rate and the resulting fee,
 * formatted as currency for the default locale. The activity sets the rate, listener and amount,
 * then shows the dialog. onCreate inflates the layout, fills in the text and binds the buttons.
 * Confirming dismisses the dialog and calls the listener.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog
import com.qualeza.sindex.R
import kotlinx.android.synthetic.main.dialog_withdraw.*
import java.text.NumberFormat

class WithdrawDialog(context: Context) : AppCompatDialog(context) {
    /**
     * Must be set before the action button is tapped, because reading an unset lateinit throws.
     */
    private lateinit var mListener: () -> Unit
    private var amount = 0f
    private var serviceRate = 0f

    private val numberFormat: NumberFormat by lazy { NumberFormat.getCurrencyInstance() }

    fun setListener(listener: () -> Unit) {
        this.mListener = listener
    }

    fun setAmount(value: Float) {
        amount = value
        updateContent()
    }

    fun setServiceRate(value: Float) {
        serviceRate = value
    }

    private fun bindListeners() {
        mImageClose.setOnClickListener {
            dismiss()
        }
        mBtnAction.setOnClickListener {
            dismiss()
            mListener()
        }
    }

    /**
     * For example, an amount of 200 with a rate of 0.6 shows "服务费 0.6%" and a fee of 1.2. The safe
     * calls skip views that are not found, and onCreate calls this again after the layout is set.
     */
    private fun updateContent() {
        mTextAmount?.text = numberFormat.format(amount)
        mTextRate?.text = "服务费 $serviceRate%"
        mTextServiceCharge?.text = numberFormat.format(amount*serviceRate/100)
    }

    private fun setupWindow() {
        setContentView(R.layout.dialog_withdraw)
        setCanceledOnTouchOutside(false)
        // Removes the window's default background so that only the layout draws.
        window?.setBackgroundDrawable(null)
        window?.setWindowAnimations(R.style.DialogAnimFromTop)
        window?.attributes = window?.attributes?.also {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.CENTER
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        updateContent()
        bindListeners()
    }

}
