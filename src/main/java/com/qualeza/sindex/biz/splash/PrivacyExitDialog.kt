/*
 * Second privacy prompt, shown after the first notice is declined, with its own layout and message
 * and the same clickable policy link. Accepting dismisses it and invokes the listener. Declining
 * ends the whole process with status 0. The listener is lateinit and must be set before the accept
 * button is clicked.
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
import kotlin.system.exitProcess

class PrivacyExitDialog(context: Context) : AppCompatDialog(context) {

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
        setContentView(R.layout.dialog_privacy2)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(null)
        window?.setWindowAnimations(R.style.DialogAnimFromTop)
    }

    private fun initContentText() {
        val textContent: TextView = findViewById(R.id.mTextContent)
        val contentTxt = context.getString(R.string.splash_dialog_message2)
        val contentText = SpannableString(contentTxt)
        val protocolClickSpan = ProtocolClickSpan(context)
        protocolClickSpan.apply {
            setTitle("隐私权政策")
            setUrl("https://www.company.example/static/privacyPolicy.html?type=index")
            setColor(ContextCompat.getColor(context, R.color.colorAccent))
        }
        // The link covers the seven characters that end nine before the last. For a 30-character
        // message that is indices 14 up to 21 exclusive, which leaves the final nine characters
        // outside the link. A message shorter than 16 characters makes setSpan throw.
        contentText.setSpan(
                protocolClickSpan,
                contentText.length - 16,
                contentText.length - 9,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textContent.text = contentText
        // These look up the same TextView as textContent, so they set its link handling and clear
        // its press highlight.
        findViewById<TextView>(R.id.mTextContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.mTextContent).highlightColor = Color.TRANSPARENT
    }

    private fun initButtons() {
        findViewById<MaterialButton>(R.id.mBtnNegative).setOnClickListener {
            dismiss()
            // exitProcess stops the process rather than only finishing an activity, so no code
            // runs after this call.
            exitProcess(0)
        }
        findViewById<MaterialButton>(R.id.mBtnPositive).setOnClickListener {
            dismiss()
            listener()
        }
    }
}
