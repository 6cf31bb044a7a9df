/*
 * A button that asks the server for a withdrawal verification code when tapped. On success it
 * disables itself and runs a 90-second countdown that rewrites its label every second, then
 * re-enables itself with a retry label. The `seconds` counter is shared by the timer callbacks and
 * the label text. `onDestroy` cancels the timer, but it only runs if the button is added as an
 * observer to a lifecycle.
 */
package com.qualeza.sindex.view

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.qualeza.sindex.R
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.personal.withdraw.WithdrawCodeRequest

class TimerButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatButton(context, attrs, defStyle), LifecycleObserver {

    private var successListener: (() -> Unit)? = null
    private var finishListener: (() -> Unit)? = null
    /**
     * 90000 ms in total, ticking every 1000 ms; created on the first successful request and reused
     * after that, because the button stays disabled while it runs, so `start` is only reached
     * again after `onFinish`.
     */
    private val countDownTimer: SendCodeTimer by lazy { SendCodeTimer(90000, 1000) }
    /**
     * Counts the remaining seconds for the label and goes back to 90 in `onFinish`, so each new
     * run counts down from 90 again.
     */
    private var seconds = 90
    inner class SendCodeTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            seconds = 90
            text = "重新获取"
            isEnabled = true
            finishListener?.invoke()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Decrements before showing the label, so a run starting from 90 shows 89s first, then
            // 88s, and so on.
            seconds--
            text = "再次发送${seconds}s"
        }
    }

    init {
        initView()
    }

    private fun initView() {
        setBackgroundResource(R.drawable.select_send_code)
        setTextColor(Color.WHITE)
        textSize = 12f
        gravity = Gravity.CENTER
        text = "获取验证码"
        isEnabled = true
        setOnClickListener {
            requestCode()
        }
    }

    fun requestCode() {
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(resultCode: Int, response: ApiResponse, from: DataFrom) {
                when {
                    // Both the transport result and the response's own success flag must hold
                    // before the countdown starts; either one failing goes to the toast.
                    resultCode == ResultCode.SUCCESS && response.success -> {
                        isEnabled = false
                        countDownTimer.start()
                        successListener?.invoke()
                    }
                    else -> {
                        // On failure the button stays enabled, so the user can tap again right
                        // away; the server's message is shown centred on screen.
                        Toast.makeText(context, response.message, Toast.LENGTH_SHORT).apply {
                            setGravity(Gravity.CENTER, 0, 0)
                            show()
                        }
                    }
                }
            }
        }, WithdrawCodeRequest())
    }

    fun setSuccessListener(listener: () -> Unit) {
        successListener = listener
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Stops further ticks, so the timer callbacks no longer change this view after its owner
        // is destroyed.
        countDownTimer.cancel()
    }
}
