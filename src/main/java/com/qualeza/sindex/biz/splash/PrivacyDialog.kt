/*
 * Shows the first-launch privacy notice, whose message text contains a clickable policy link.
 * Accepting dismisses it and runs the listener. Declining dismisses it and opens a lazily built
 * PrivacyExitDialog, whose accept button runs the same listener. The listener is lateinit, so
 * setListener must be called before either accept button is clicked, or reading it throws.
 */
package com.qualeza.sindex.biz.splash

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.span.ProtocolClickSpan
import com.google.android.material.button.MaterialButton

class PrivacyDialog(context: Context) : AppCompatDialog(context) {

    /**
     * This is built only on the first decline. Its callback reads this dialog's listener at click
     * time, so it uses whatever listener was last set here.
     */
    private val dialog by lazy {
        PrivacyExitDialog(context).apply {
            setListener { listener() }
        }
    }

    private lateinit var listener: () -> Unit

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initWindow()
        initContentText()
        initButtons()
    }

    private fun initWindow() {
        setContentView(R.layout.dialog_privacy)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(null)
        window?.setWindowAnimations(R.style.DialogAnimFromTop)
    }

    private fun initContentText() {
        val textContent: TextView = findViewById(R.id.mTextContent)
        val contentTxt = textContent.context.getString(R.string.splash_dialog_message)
        val contentText = SpannableString(contentTxt)
        val protocolClickSpan = ProtocolClickSpan(textContent.context)
        protocolClickSpan.apply {
            setTitle("隐私权政策")
            setUrl("https://www.company.example/static/privacyPolicy.html?type=index")
            setColor(ContextCompat.getColor(textContent.context, R.color.colorAccent))
        }
        // The span covers the seven characters that end one before the last. For a 20-character
        // message that is indices 12 up to 19 exclusive, so the final character is never part of
        // the link. A message shorter than 8 characters gives a negative start, and setSpan
        // throws.
        contentText.setSpan(
                protocolClickSpan,
                contentText.length - 8,
                contentText.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textContent.text = contentText
        // Without LinkMovementMethod the span never receives clicks. The transparent highlight
        // hides the pressed background behind the link.
        textContent.movementMethod = LinkMovementMethod.getInstance()
        textContent.highlightColor = Color.TRANSPARENT
    }

    private fun initButtons() {
        findViewById<MaterialButton>(R.id.mBtnNegative).setOnClickListener {
            dismiss()
            // The exit dialog is a separate window, so this one is dismissed before it appears.
            dialog.show()
        }
        findViewById<MaterialButton>(R.id.mBtnPositive).setOnClickListener {
            dismiss()
            listener()
        }
    }

}
