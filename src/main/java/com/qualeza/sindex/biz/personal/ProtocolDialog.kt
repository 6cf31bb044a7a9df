/*
 * Shows a 300dp-wide dialog whose HTML text must be accepted: agreeing runs the caller's callback,
 * and declining signs the user out. Callers must call setContent and setListener before the dialog
 * is shown, because onCreate reads content once and the agree button calls listener.
 */
package com.qualeza.sindex.biz.personal

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.core.text.HtmlCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.model.user.User
import com.peltatec.base.util.DisplayUtils
import com.qualeza.sindex.utils.PaySdkHelper
import com.easemob.chat.EMChatManager
import kotlinx.android.synthetic.main.personal_dialog_protocol.*

class ProtocolDialog constructor(context: Context) : AppCompatDialog(context) {

    private var content = ""
    // Late-initialised, so clicking agree before setListener throws
    // UninitializedPropertyAccessException.
    private lateinit var listener: () -> Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        setupContent()
        bindButtons()
    }

    // Only takes effect if called before the dialog is first created; afterwards the text view is
    // not refreshed.
    fun setContent(content: String) {
        this.content = content
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    private fun setupWindow() {
        setContentView(R.layout.personal_dialog_protocol)

        setCanceledOnTouchOutside(false)

        // DisplayUtils converts 300dp to pixels for the width, and the height follows the content.
        window?.attributes = window?.attributes?.apply {
            width = DisplayUtils.dp2px(300f)
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        window?.setBackgroundDrawable(null)
        window?.setWindowAnimations(R.style.DialogAnimFromTop)
    }

    private fun setupContent() {
        mTextContent.apply {
            text = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT)
            movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    private fun bindButtons() {
        // Declining dismisses first, then clears the login in User, the chat session and the pay
        // SDK's user data.
        mBtnCancel.setOnClickListener {
            dismiss()
            User.logout()
            EMChatManager.getInstance().logout(true)
            PaySdkHelper.clearUserData()
        }

        mBtnAgree.setOnClickListener {
            listener.invoke()
            dismiss()
        }
    }
}
