/*
 * Clickable text span that opens WebActivity, passing its url and title as extras, when tapped.
 * The setters return the span so calls chain, for example
 * ProtocolClickSpan(ctx).setColor(c).setUrl(u).setTitle(t). Drawing drops the underline and
 * applies color only when it is nonzero.
 */
package com.qualeza.sindex.span

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.qualeza.sindex.biz.WebActivity

class ProtocolClickSpan(private val context: Context) : ClickableSpan() {
    private var color = 0
    private var url: String? = ""
    private var title: String? = ""

    fun setColor(color: Int): ProtocolClickSpan {
        this.color = color
        return this
    }

    fun setTitle(title: String?): ProtocolClickSpan {
        this.title = title
        return this
    }

    fun setUrl(url: String?): ProtocolClickSpan {
        this.url = url
        return this
    }

    override fun onClick(widget: View) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // NEW_TASK lets the start succeed when context is not an Activity, such as an application
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)

        if (color != 0) {
            ds.color = color
        }
        ds.isUnderlineText = false
    }
}
