/*
 * Renders each PanelMeeting as a schedule row: a line with the time range and title, a status icon
 * and a tinted background, all picked from the meeting's status code.
 */
package cn.fenletro.hrbp.common.adapter

import android.app.Activity

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.manager.PanelMeeting
import cn.privebex.travel.airporttravel.utils.getColorCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList

class ScheduleListAdapter(private val activity: Activity, data :ArrayList<PanelMeeting>?)
    : BaseQuickAdapter<PanelMeeting, BaseViewHolder>(R.layout.item_schedule_list_layout, data){

    /**
     * Background colors and icons are indexed in parallel, so position n in each array serves
     * status n+1.
     */
    private val backgroundColors = intArrayOf(R.color.color_FFF2F9FF, R.color.color_FFFFF7EB, R.color.color_FFF7F9FA)
    private val statusIcons = intArrayOf(R.mipmap.ic_schedule_future, R.mipmap.ic_mail_un_complete, R.mipmap.ic_schedule_finished)

    override fun convert(helper: BaseViewHolder, item: PanelMeeting) {
        // The defaults match the status 1 look, so any status other than 2 or 3 renders like
        // status 1.
        var textColor = R.color.color_14
        var statusIcon = statusIcons[0]
        var background = backgroundColors[0]
        when (item.status) {
            1 -> {
                statusIcon = statusIcons[0]
                background = backgroundColors[0]
            }
            2 -> {
                statusIcon = statusIcons[1]
                background = backgroundColors[1]
            }
            3 -> {
                // Only status 3 changes the text color, switching it from color_14 to color_16.
                textColor = R.color.color_16
                statusIcon = statusIcons[2]
                background = backgroundColors[2]
            }
        }
        with(helper) {
            // With startAt 09:00, endAt 10:00 and title Standup, the row reads "09:00-10:00
            // Standup", with four spaces before the title.
            setText(R.id.tv_name, "${item.startAt}-${item.endAt}    ${item.title}")
                    .setTextColor(R.id.tv_name, activity.getColorCompat(textColor))
                    .setImageResource(R.id.iv_img, statusIcon)
                    .setBackgroundColor(R.id.ll_container, activity.getColorCompat(background))
        }
    }
}
