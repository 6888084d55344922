/*
 * Shows a full-width grid of mail actions pinned to the bottom of the screen. The window is sized
 * and placed before the layout is set. The grid then shows four items per row through
 * MailDetailBottomAdapter. Item taps go to the caller's listener, and the cancel text closes the
 * dialog.
 */
package cn.fenletro.hrbp.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.ViewGroup

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.MailDetailDialogBean
import cn.fenletro.hrbp.common.adapter.MailDetailBottomAdapter

import com.chad.library.adapter.base.listener.OnItemClickListener

import kotlinx.android.synthetic.main.dialog_grid_layout.*

import java.util.ArrayList

/**
 * 邮件详情底部弹出框
 */
class MailDetailBottomDialog(data: ArrayList<MailDetailDialogBean>, context: Context, listener: OnItemClickListener, theme: Int = R.style.ActionSheetDialogStyle):Dialog(context, theme) {
    init {
        val window = window
        if (null != window) {
            window.decorView.setPadding(0, 0, 0, 0)
            val manager = window.windowManager
            val display = manager.defaultDisplay // 获取屏幕宽、高用
            val point = Point()
            display.getSize(point)
            val width = point.x // 屏幕宽度

            val lp = window.attributes!!
            // Multiplying by 1.0 keeps the full screen width, so 1080 px stays 1080.
            lp.width = (width * 1.0).toInt()
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window.attributes = lp
            window.setGravity(Gravity.BOTTOM)
        }

        setContentView(R.layout.dialog_grid_layout)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val mailDetailBottomAdapter = MailDetailBottomAdapter(data)
        recyclerView.adapter = mailDetailBottomAdapter
        // The listener is added as a touch listener on the list, so the dialog does not close
        // itself on item taps; the caller decides what to do.
        recyclerView.addOnItemTouchListener(listener)

        txt_cancel.setOnClickListener {
            dismiss()
        }
    }
}
