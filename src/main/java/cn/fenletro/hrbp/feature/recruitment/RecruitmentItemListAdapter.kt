/*
 * Fills one recruitment_list_item row from a DataBean: avatar text, name, gender icon, a labelled
 * time line and a wrap of tag chips. The itemType passed in decides which time fields are read,
 * which label goes with them and whether the line is shown. Each time string is cut at its last
 * colon, and any parsing failure leaves the time empty. The row is registered as a child click, so
 * the owning fragment's listener receives taps.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.util.TypedValue
import android.widget.TextView
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.RecruitmentListBean
import cn.fenletro.hrbp.widget.CircleTextImageView
import cn.privebex.travel.airporttravel.utils.getColorCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.nex3z.flowlayout.FlowLayout
import org.kymjs.kjframe.utils.DensityUtils
import java.util.ArrayList

class RecruitmentItemListAdapter(data: ArrayList<RecruitmentListBean.DataBean>?,
                                 private val itemType: Int) :
        BaseQuickAdapter<RecruitmentListBean.DataBean, BaseViewHolder>(R.layout.recruitment_list_item, data) {

    override fun convert(helper: BaseViewHolder, item: RecruitmentListBean.DataBean) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: RecruitmentListBean.DataBean) {
        // The avatar is given an empty image string and the person's name.
        helper.getView<CircleTextImageView>(R.id.cti_logo).setImageAndText("", item.name)
        val time: String
        when (itemType) {
            // Builds a start–end range. The start keeps everything before its last colon, and the
            // end keeps the part between its first space and last colon. For example, "d 09:30:00"
            // and "d 10:00:00" give "d 09:30 - 10:00". A missing colon makes substring throw,
            // which is caught and gives "".
            1 -> {
                val start = item.interview_start
                val end = item.interview_end
                time = if (!start.isNullOrEmpty() && !end.isNullOrEmpty()) {
                    try {
                        val s = start.substring(0, start.lastIndexOf(":"))
                        val e = end.substring(end.indexOf(" ") + 1, end.lastIndexOf(":"))
                        "$s - $e"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }
                } else {
                    ""
                }
            }
            else -> {
                // Every other type shows handle_at cut at its last colon, so "d 09:30:00" becomes
                // "d 09:30".
                val time2 = item.handle_at
                time = if (!time2.isNullOrEmpty()) {
                    try {
                        time2.substring(0, time2.lastIndexOf(":"))
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    ""
                }
            }
        }
        // Type 1 uses the interview label, type 5 the hiring label, and every other type the
        // evaluation label.
        val time1 = when (itemType) {
            1 -> {
                "面试时间"
            }
            5 -> {
                "录用时间"
            }
            else -> {
                "评价时间"
            }
        }
        // With BaseQuickAdapter's setGone, true means visible, so the time line shows for types 1
        // and 3–5 and is hidden for 0 and 2. Any gender other than "女", including null, gets the
        // male icon.
        helper.setText(R.id.cti_name, item.name)
                .setText(R.id.item_tv_des, "$time1 : $time")
                .setImageResource(R.id.item_iv_sex, if ("女" == item.gender) R.mipmap.ic_female else R.mipmap.ic_male)
                .setGone(R.id.item_tv_des, itemType in 3..5 || itemType == 1)
                .addOnClickListener(R.id.rel_recruitment_item)
        val viewGroup = helper.getView<FlowLayout>(R.id.rv_tag)
        // Rows are recycled, so old chips must be cleared first or they would pile up on each
        // bind.
        viewGroup.removeAllViews()
        addTag(item.education_name,viewGroup)
        // A suffix is added only to non-empty values, so a work_year of "3" becomes "3年" and a
        // null work_year adds no chip.
        addTag(item.work_year,viewGroup,"年")
        addTag(item.age,viewGroup,"岁")

    }

    private fun addTag(tag: String?, layout: FlowLayout, end: String = "") {
        if (!tag.isNullOrEmpty()) {
            layout.addView(createTagView(tag + end))
        }
    }

    /**
     * Chips use 12sp text on a fixed background. Their padding values are passed through
     * DensityUtils.a, with 10 for the sides and 1 for the top and bottom.
     */
    private fun createTagView(s: String): TextView {
        val textView = TextView(mContext)
        textView.text = s
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        textView.setPadding(DensityUtils.a(mContext, 10f), DensityUtils.a(mContext, 1f), DensityUtils.a(mContext, 10f), DensityUtils.a(mContext, 1f))
        textView.setBackgroundColor(mContext.getColorCompat(R.color.color_FFF8F8F9))
        textView.setTextColor(mContext.getColorCompat(R.color.color_8))
        return textView
    }
}
