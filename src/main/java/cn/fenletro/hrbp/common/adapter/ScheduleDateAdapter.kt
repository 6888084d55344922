/*
 * Draws one day cell of the schedule date strip for each PanelDate, showing the week name and the
 * day of month. Selection turns the week text main_color and the day text white, and shows the
 * border circle and triangle marker; hasFeature alone controls the small dot.
 */
package cn.fenletro.hrbp.common.adapter

import android.app.Activity

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.manager.PanelDate
import cn.privebex.travel.airporttravel.utils.getColorCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList

class ScheduleDateAdapter(private val activity: Activity, data :ArrayList<PanelDate>?)
    : BaseQuickAdapter<PanelDate, BaseViewHolder>(R.layout.item_schedule_date_layout, data){

    override fun convert(helper: BaseViewHolder, item: PanelDate) {
        with(helper) {
            setText(R.id.tv_week_day, item.week)
                    .setTextColor(R.id.tv_week_day, if (item.isSelected) activity.getColorCompat(R.color.main_color) else item.color)
                    .setTextColor(R.id.tv_month_day, if (item.isSelected) activity.getColorCompat(R.color.white) else item.color)
                    .setVisible(R.id.circle_border, item.isSelected)
                    .setVisible(R.id.shape_circle, item.hasFeature())
                    .setVisible(R.id.shape_triangle, item.isSelected)
                    .setText(R.id.tv_month_day, item.day)
        }
    }
}
