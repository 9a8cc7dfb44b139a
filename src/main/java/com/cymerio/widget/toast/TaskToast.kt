/*
 * Builds and shows a toast at the top of the screen from an inflated layout. showTopToast puts the
 * text from buildTitle and an optional icon on the layout's TextView, then hands the view to
 * ToastUtil.showCustomView.
 */
package com.cymerio.widget.toast

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import com.cymerio.framework.config.RuntimeInfo
import com.cymerio.framework.lang.empty
import com.cymerio.ui.R

object TaskToast {
    /**
     * 显示顶部的toast
     */
    fun showTopToast(title: String = String.empty(), content: String, icon: Int = 0){
        // There is no parent to attach to, so the root's layout params are not applied.
        val view = LayoutInflater.from(RuntimeInfo.getAppContext()).inflate(R.layout.layout_top_toast, null, false)

        view.findViewById<TextView>(R.id.textView).let {
            it.text = buildTitle(title, content)
            // An icon of 0 means no drawable; any other id is drawn at the start side of the text.
            if(icon!=0) it.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,0,0,0)

        }
        ToastUtil.showCustomView(view, Gravity.TOP, -1)
    }


    fun buildTitle(title: CharSequence, content: CharSequence): CharSequence {
        val result = if(title.isBlank()){
            SpannableString(content.toString())
        }else{
            SpannableString("$title:$content")
        }

        if(!title.isBlank()){
            // For title "A" and content "b" the text is "A:b", and the span 0..2 colours "A:"
            // white. A blank title gets no span.
            result.setSpan(ForegroundColorSpan(Color.WHITE), 0,title.length+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return result
    }
}
