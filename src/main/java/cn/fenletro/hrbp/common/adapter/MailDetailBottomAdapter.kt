/*
 * Binds each MailDetailDialogBean to one row of the mail-detail dialog layout, showing the item's
 * title as text and its iconDrawable as the row image.
 */
package cn.fenletro.hrbp.common.adapter

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.MailDetailDialogBean

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.util.ArrayList

class MailDetailBottomAdapter(data: ArrayList<MailDetailDialogBean>?)
    :BaseQuickAdapter<MailDetailDialogBean,BaseViewHolder>(R.layout.item_dialog_mail_detail_layout,data){

    override fun convert(helper: BaseViewHolder, item: MailDetailDialogBean) {
        with(helper){
            // setText returns the same holder, so the image call chains onto the row being bound.
            setText(R.id.tv_name,item.title)
                    .setImageResource(R.id.iv_img,item.iconDrawable)
        }
    }
}
