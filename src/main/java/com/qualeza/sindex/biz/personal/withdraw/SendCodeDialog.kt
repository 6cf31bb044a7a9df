/*
 * Dialog for entering an SMS verification code that is sent to the current user's phone.
 * setLifecycle and setListener must be called before the dialog is created: onCreate uses
 * mLifecycle through restartCountdown, and a finished code is passed to mListener, both lateinit.
 * On creation it sets up the window, shows the "sent to" hint, registers the TimerButton as a
 * lifecycle observer and asks it to request a code. setHintMessage can later replace the hint in
 * the accent color.
 */
package com.qualeza.sindex.biz.personal.withdraw

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.qualeza.sindex.R
import com.qualeza.sindex.model.user.User
import com.qualeza.sindex.view.CodeEditText
import com.qualeza.sindex.view.TimerButton

class SendCodeDialog(context: Context) : AppCompatDialog(context) {

    private lateinit var mLifecycle: Lifecycle
    private lateinit var mListener: (String) -> Unit

    private fun bindListeners() {
        findViewById<ImageButton>(R.id.mImageClose)!!.setOnClickListener { dismiss() }
        findViewById<CodeEditText>(R.id.mCodeEditText)!!.setOnTextFinishListener { text, _ ->
            mListener(text.toString())
        }
        // Each success shows the "sent" hint again and re-adds the button as an observer.
        findViewById<TimerButton>(R.id.mTimerButton)!!.setSuccessListener {
            restartCountdown()
        }
    }

    /**
     * Resets the hint to dark grey, undoing the accent color that setHintMessage applies.
     */
    private fun restartCountdown() {
        findViewById<TextView>(R.id.mTextHint)!!.text = "已发送至手机 ${User.current().phone}"
        findViewById<TextView>(R.id.mTextHint)!!.setTextColor(Color.parseColor("#333333"))
        mLifecycle.addObserver(findViewById<TimerButton>(R.id.mTimerButton)!!)
    }

    private fun setupWindow() {
        setContentView(R.layout.dialog_send_code)
        setCanceledOnTouchOutside(false)
        // A null background removes the dialog's default frame, so only the layout's own drawing
        // shows.
        window?.setBackgroundDrawable(null)
        window?.setWindowAnimations(R.style.DialogAnimFromTop)
        window?.apply {
            // Makes the dialog full width and only as tall as its content, centered on screen.
            attributes = attributes?.apply {
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                gravity = Gravity.CENTER
            }
        }
    }

    fun setLifecycle(lifecycle: Lifecycle) {
        this.mLifecycle = lifecycle
    }

    fun setHintMessage(message: String) {
        findViewById<TextView>(R.id.mTextHint)?.text = message
        findViewById<TextView>(R.id.mTextHint)?.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
    }

    fun setListener(listener: (String) -> Unit) {
        this.mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        restartCountdown()
        // Runs after restartCountdown, so the button is already observing the lifecycle when the
        // first request starts.
        findViewById<TimerButton>(R.id.mTimerButton)!!.requestCode()
        bindListeners()
    }
}
