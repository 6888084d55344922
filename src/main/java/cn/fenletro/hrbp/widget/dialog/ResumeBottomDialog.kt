/*
 * A bottom sheet dialog that collects a rating choice and a text for a resume. When the title
 * contains "留言", it runs in message mode and shows the text field alone. The chosen rating lives
 * in the isChecked flags of the datas list: the adapter's click handler updates them and the
 * submit button reads them. The text field is capped at 200 characters. Submit passes both values
 * to the listener, then dismisses the dialog, hiding the keyboard first.
 */
package cn.fenletro.hrbp.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.ResumeDialogBean
import cn.fenletro.hrbp.common.adapter.ResumeBottomAdapter
import cn.fenletro.hrbp.utils.ToastUtils
import cn.fenletro.hrbp.widget.CommonItemDecoration

import kotlinx.android.synthetic.main.dialog_resume_layout.*

import java.util.ArrayList

/**
 * 简历 底部弹出框
 */
class ResumeBottomDialog(title:String, hint:String, val activity: Activity, listener: OnSubmitClickListener, theme:Int = R.style.DialogSoftInputStyle):Dialog(activity, theme) {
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

        setContentView(R.layout.dialog_resume_layout)
        iv_close.setOnClickListener {
            dismiss()
        }
        tv_title.text = title
        edit_text.hint = hint
        // Message mode hides the ratings and starts with submit disabled until some text is typed.
        if (title.contains("留言")){
            recyclerView.visibility = View.GONE
            btn_submit.isEnabled = false
        }

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(CommonItemDecoration(20, 0))
        val datas = ArrayList<ResumeDialogBean>()
        // The first option starts checked, and a tap always checks another one, so in rating mode
        // submit always has a rating to send.
        datas.add(ResumeDialogBean("优秀",true))
        datas.add(ResumeDialogBean("良好"))
        datas.add(ResumeDialogBean("合格"))
        datas.add(ResumeDialogBean("不合格"))
        val resumeBottomAdapter = ResumeBottomAdapter(activity,datas)
        recyclerView.adapter = resumeBottomAdapter
        // Single choice: every flag in datas is cleared, then the tapped item is checked and the
        // whole list is redrawn.
        resumeBottomAdapter.setOnItemClickListener { adapter, _, position ->
            datas.map {it.isChecked = false}
            val resumeDialogBean = adapter.data[position] as ResumeDialogBean
            resumeDialogBean.isChecked = true
            adapter.notifyDataSetChanged()
        }

        // Overflowing input is cut to what fits, and input typed at the limit is dropped with a
        // toast. For example, 195 present plus 10 pasted keeps 5.
        edit_text.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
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

        edit_text.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // In rating mode the button stays enabled even with empty text; in message mode it
                // is enabled only while the text is non-empty.
                btn_submit.isEnabled = !TextUtils.isEmpty(s.toString()) || !title.contains("留言")
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        btn_submit.setOnClickListener {
            // Stays empty in message mode. Otherwise the loop ends holding the title of the
            // checked item, or of the last one if several are checked.
            var selected = ""
            if (!title.contains("留言")){
                datas.map { resumeDialogBean ->
                    if (resumeDialogBean.isChecked){
                        selected = resumeDialogBean.title
                    }
                }
            }
            listener.onSubmit(selected,edit_text.text.toString())
            dismiss()
        }

        edit_text.isFocusable = true
        edit_text.isFocusableInTouchMode = true
        edit_text.requestFocus()
    }

    interface OnSubmitClickListener {
        fun onSubmit(selected:String, c:String)
    }

    override fun dismiss() {
        // The focused view's token is read before super.dismiss() so the soft keyboard can still
        // be hidden.
        val v = currentFocus
        if (v is TextView) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
        super.dismiss()
    }
}
