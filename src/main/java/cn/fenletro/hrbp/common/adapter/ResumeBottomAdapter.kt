/*
 * Renders each ResumeDialogBean as a StateButton in the resume dialog, labelled with the item's
 * title and drawn in main_color when checked or color_8 otherwise. The Activity is kept only to
 * resolve color resources through getColorCompat.
 */
package cn.fenletro.hrbp.common.adapter

import android.app.Activity

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.ResumeDialogBean
import cn.fenletro.hrbp.widget.StateButton
import cn.privebex.travel.airporttravel.utils.getColorCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList

class ResumeBottomAdapter(private val activity: Activity,data: ArrayList<ResumeDialogBean>?)
    : BaseQuickAdapter<ResumeDialogBean, BaseViewHolder>(R.layout.item_dialog_resume_layout,data){

    override fun convert(helper: BaseViewHolder, item: ResumeDialogBean) {
        val btnMail = helper.getView<StateButton>(R.id.btn)
        with(btnMail){
            text = item.title
            // Both branches set stroke and text color together, so a recycled button never keeps
            // the previous item's highlight.
            if(item.isChecked){
                normalStrokeColor = activity.getColorCompat(R.color.main_color)
                normalTextColor = activity.getColorCompat(R.color.main_color)
            }else{
                normalStrokeColor = activity.getColorCompat(R.color.color_8)
                normalTextColor = activity.getColorCompat(R.color.color_8)
            }
        }
    }
}
