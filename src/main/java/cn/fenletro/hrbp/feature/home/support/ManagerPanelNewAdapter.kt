/*
 * Binds each PanelItem into an item_manager_panel row: title, image, a count badge capped at
 * "99+", and per-title rules that swap the badge for a dot view. BaseQuickAdapter calls convert
 * for each row.
 */
package cn.fenletro.hrbp.feature.home.support

import android.view.View
import android.widget.TextView
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.manager.PanelItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ManagerPanelNewAdapter(data: ArrayList<PanelItem>?) : BaseQuickAdapter<PanelItem, BaseViewHolder>(R.layout.item_manager_panel, data) {
    override fun convert(helper: BaseViewHolder, item: PanelItem) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: PanelItem) {
        helper.setText(R.id.tv_title, item.itemTitle)
                .setImageResource(R.id.iv_image, item.imageResourceId)

        val messageNumber = item.messageNumber
        val t = helper.getView<TextView>(R.id.tv_number)
        // Counts above 99 collapse to "99+", for example 150 shows "99+" and 42 shows "42".
        if (messageNumber > 99) {
            t.text = "99+"
        } else {
            t.text = messageNumber.toString()
        }
        // Zero or negative counts hide the badge, and the title checks below may override this.
        t.visibility = if (messageNumber > 0) View.VISIBLE else View.GONE

        // For "我的会议" a positive count shows only the dot; every other row hides the dot, so a
        // recycled view keeps no dot from an earlier item.
        if (item.itemTitle == "我的会议" && messageNumber > 0) {
            t.visibility = View.GONE
            val point = helper.getView<View>(R.id.tv_point)
            point.visibility = View.VISIBLE
        } else {
            val point = helper.getView<View>(R.id.tv_point)
            point.visibility = View.GONE
        }

        if (item.itemTitle == "我的日志" && messageNumber > 0) {
            t.visibility = View.VISIBLE
            val point = helper.getView<View>(R.id.tv_point)
            point.visibility = View.GONE
        } else if (item.itemTitle == "我的日志" && item.hasReportUpdate()) {
            t.visibility = View.GONE
            val point = helper.getView<View>(R.id.tv_point)
            point.visibility = View.VISIBLE
        }
    }
}
