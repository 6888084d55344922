/*
 * A bottom reply dialog with one text field, capped at 200 characters and sent with the keyboard's
 * send action. The init block first sizes the window to full width at the bottom. It then fills in
 * the hint, the input filter and the send handler, and focuses the field. dismiss hides the soft
 * keyboard before closing, and setHint lets a kept instance change its prompt.
 */
package cn.fenletro.hrbp.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.text.InputFilter
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.utils.ToastUtils

import kotlinx.android.synthetic.main.dialog_report_layout.*

/**
 * 去回复 弹框
 */
class ReportReplayDialog(hint:String,val activity: Activity, listener: OnSubmitClickListener, themeResId:Int = R.style.DialogSoftInputStyle): Dialog(activity,themeResId) {
    init {
        val window = window
        if (window != null) {
            window.decorView.setPadding(0,0,0,0)
            val manager = window.windowManager
            val display = manager.defaultDisplay
            val point = Point()
            display.getSize(point)
            val width = point.x
            val lp = window.attributes!!
            lp.width = (width*1.0).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
        }
        setContentView(R.layout.dialog_report_layout)
        edit_text?.hint = hint
        // Lengths are Kotlin string lengths. With 190 characters present and 15 typed or pasted,
        // the total of 205 exceeds 200, so only the first 10 are kept. With 200 already present,
        // the input is dropped and a toast is shown.
        edit_text?.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val destLength = dest.toString().length + source.length
            when {
                destLength <= 200 -> source
                dest.toString().length >= 200 -> {
                    ToastUtils.show(context,"最多只能输入200个文字")
                    ""
                }
                else -> {
                    return@InputFilter source.subSequence(0, 200 - dest.toString().length)
                }
            }
        })

        edit_text?.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND){
                // Returning true on empty input consumes the action, so the dialog and keyboard
                // stay up.
                if (edit_text?.text.toString().isEmpty()){
                    ToastUtils.show(context,"请输入回复内容")
                    true
                }else {
                    listener.onSubmit(edit_text?.text.toString())
                    // Clearing the text before dismiss leaves the field empty if this instance is
                    // shown again.
                    edit_text?.setText("")
                    dismiss()
                    false
                }
            }else{
                false
            }
        }

        edit_text?.isFocusable = true
        edit_text?.isFocusableInTouchMode = true
        edit_text?.requestFocus()
    }

    fun setHint(hint:String){
        edit_text?.hint = hint
    }

    interface OnSubmitClickListener {
        fun onSubmit(c:String)
    }

    override fun dismiss() {
        // The keyboard is hidden with the focused view's window token, which is read before
        // super.dismiss() removes the window.
        val v = currentFocus
        if (v is TextView) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        super.dismiss()
    }
}
