/*
 * Clickable text span that runs a caller-supplied lambda on tap and draws with no underline,
 * changing the text color only when color is nonzero.
 */
package com.qualeza.sindex.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ListenerClickSpan : ClickableSpan() {
    private var color = 0

    /**
     * This is lateinit, so setListener must be called before the first click or onClick throws.
     */
    private lateinit var listener: () -> Unit

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    override fun onClick(widget: View) {
        listener()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)

        if (color != 0) {
            ds.color = color
        }
        ds.isUnderlineText = false
    }
}
