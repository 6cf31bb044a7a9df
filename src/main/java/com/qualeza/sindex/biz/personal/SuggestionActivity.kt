/*
 * Feedback screen where the user types text and gets a warning past 500 characters. The action
 * bar's submit button trims the text, rejects it if empty and otherwise sends it as a
 * SuggestionRequest. Every message, from validation errors to the server's reply, goes through
 * showSnackBar, anchored to the window's content view. That same view is used to hide the
 * keyboard, and a successful reply clears the edit box.
 */
package com.qualeza.sindex.biz.personal

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import com.qualeza.sindex.R
import com.qualeza.sindex.base.LoadingStateActivity
import com.qualeza.sindex.net.ApiResponse
import com.qualeza.sindex.net.DataFrom
import com.qualeza.sindex.net.NetClient
import com.qualeza.sindex.net.ResultCallback
import com.qualeza.sindex.net.ResultCode
import com.qualeza.sindex.net.account.SuggestionRequest
import com.qualeza.sindex.utils.AppUtils
import com.qualeza.sindex.utils.snackbar.SnackbarBuilder
import kotlinx.android.synthetic.main.activity_suggestion.*

/**
 * 意见反馈界面
 */

class SuggestionActivity : LoadingStateActivity() {
    companion object {
    }

    // Resolved on first use, which happens in listener callbacks after the layout is set.
    private val snackBarView by lazy { findViewById<View>(android.R.id.content) }

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggestion)
    }

    override fun initData() {
        bindSubmitButton()
    }

    override fun initListeners() {
        mEditContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Only warns and never cuts the text; each edit that leaves it above 500
                // characters, such as typing the 501st or 502nd, shows the hint again.
                if (mEditContent.text.length > 500) {
                    //内容长度超过500提示用户
                    AppUtils.hideKeyboard(this@SuggestionActivity, snackBarView)//隐藏键盘
                    val error = getString(R.string.suggest_max_length_hint)
                    showSnackBar(error)
                }
            }
        })
    }

    /**
     * 绑定提交按钮相关的事件
     */
    private fun bindSubmitButton() {
        setActionBarTitle("意见反馈")
        actionBar.setRightText("提交", ContextCompat.getColor(this, R.color.colorAccent)
            , object : View.OnClickListener {
                override fun onClick(v: View?) {
                    AppUtils.hideKeyboard(this@SuggestionActivity, snackBarView)//隐藏键盘

                    // Because of trimming, input made only of spaces or newlines counts as empty
                    // and is refused.
                    val content = mEditContent.text.toString()
                    val validateContent = content.trim()

                    if (validateContentValid(validateContent)) {
                        //校验数据是否有效
                        submitFeedback(validateContent)
                    }
                }
            })
    }

    /**
     * 校验用户意见数据是否有效
     */
    private fun validateContentValid(content: String): Boolean {
        // Returns false after showing the empty-content hint, and true for any non-empty trimmed
        // text; no other rule is checked here.
        return if (content.isEmpty()) {
            //内容为空
            val error = getString(R.string.suggest_empty_content)
            showSnackBar(error)
            false
        } else {
            //内容有效
            true
        }
    }

    /**
     * 提交反馈数据
     */
    private fun submitFeedback(content: String) {
        showProgress()
        NetClient.requestNet(object : ResultCallback {
            override fun onResult(code: Int, response: ApiResponse, from: DataFrom) {
                // Progress is hidden on every result before branching, so failures also end the
                // loading state.
                hideProgress()

                // Both the result code and the response's own success flag must pass; a SUCCESS
                // code with success false still goes to the error branch.
                if (code == ResultCode.SUCCESS && response.success) {
                    //数据提交成功
                    val tip = getString(R.string.suggest_submitted)
                    showSnackBar(tip)
                    mEditContent.setText("")
                } else {
                    // Shows the server's message as it is; showSnackBar accepts null.
                    showSnackBar(response.message)
                }
            }
        }, SuggestionRequest(content))
    }

    /**
     * 显示SnackBar
     */
    private fun showSnackBar(content: String?) {
        SnackbarBuilder.from(snackBarView!!).apply {
            setColor(ContextCompat.getColor(this@SuggestionActivity, R.color.colorAccent))
            setMessage(content)
            show()
        }
    }
}
