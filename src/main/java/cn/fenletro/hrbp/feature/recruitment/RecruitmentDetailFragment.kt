/*
 * Shows a resume's recruitment history as a vertical timeline. A caller passes DynamicStateBean
 * items to setDynamicStates, which turns each into a StepViewBean in the shared steps list, trims
 * seconds from its times and marks only the last entry active. bindTimeline then hands that list
 * and a per-row callback to rvVertical. If setDynamicStates runs before the view exists, the call
 * is parked in pendingStates and replayed by onViewCreated. The callback reads steps by position
 * and fills each row's RichText fields through bindTwoPieces and bindThreePieces, colouring them
 * by read state.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.ResumeDetailContainerBean
import cn.fenletro.hrbp.bean.StepViewBean
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.widget.RichText
import cn.privebex.travel.airporttravel.utils.getColorCompat

import com.beldanex.timelinestepview.LayoutType
import com.beldanex.timelinestepview.OrientationShowType
import com.beldanex.timelinestepview.TimeLineState
import com.beldanex.timelinestepview.adapter.TimeLineStepAdapter
import com.beldanex.timelinestepview.util.a
import com.beldanex.timelinestepview.view.TimeLineStepView

import kotlinx.android.synthetic.main.fragment_recruitment_detail.*

import org.kymjs.kjframe.utils.DensityUtils
import org.simple.eventbus.EventBus

class RecruitmentDetailFragment : KotlinBaseFragment() {

    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle, so the fragment carries no state
         * until setDynamicStates is called.
         */
        fun newInstance(): RecruitmentDetailFragment {
            val fragment = RecruitmentDetailFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }


    /**
     * Posts AndroidBUSBean(0) on the default EventBus under the tag "ResumePageFragment", so only
     * subscribers registered with that tag receive it.
     */
    override fun onLoggedIn() {
        val bean = AndroidBUSBean(0)
        EventBus.getDefault().post(bean, "ResumePageFragment")
    }
    override val contentLayoutId: Int
        get() = R.layout.fragment_recruitment_detail

    /**
     * Writes up to three styled pieces into richText, replacing any earlier pieces. The first and
     * third pieces use threeColor and threeStyle, and only the middle piece uses firstColor with
     * secondStyle.
     */
    private fun bindThreePieces(richText: RichText,
                                firstPieces: String,
                                secondPieces: String,
                                threePieces: String,
                                firstColor: Int,
                                threeColor: Int,
                                size: Int,
                                secondStyle: Int,
                                threeStyle: Int){
        richText.clearPieces()
        // With ("Good", "Remark:", "ok") the text becomes "Good," + "Remark:" + "ok". When
        // threePieces is empty, only "Good" is shown, without a comma, and secondPieces is
        // dropped.
        val textFirstPieces = if(threePieces.isNotEmpty()){
            "$firstPieces,"
        }else{
            firstPieces
        }
        richText.addPiece(RichText.Piece.Builder(textFirstPieces).withColor(threeColor).withSize(size).withStyle(threeStyle).build())
        if(threePieces.isNotEmpty()){
            richText.addPiece(RichText.Piece.Builder(secondPieces).withColor(firstColor).withSize(size).withStyle(secondStyle).build())
            richText.addPiece(RichText.Piece.Builder(threePieces).withColor(threeColor).withSize(size).withStyle(threeStyle).build())
        }
        richText.rebuildText()
    }

    /**
     * Replaces richText's pieces with exactly two, each with its own colour and style, then
     * rebuilds the text.
     */
    private fun bindTwoPieces(richText: RichText,
                              firstPieces: String,
                              secondPieces: String,
                              firstColor: Int,
                              twoColor: Int,
                              size: Int,
                              firstStyle: Int,
                              secondStyle: Int){
        richText.clearPieces()
        richText.addPiece(RichText.Piece.Builder(firstPieces).withColor(firstColor).withSize(size).withStyle(firstStyle).build())
        richText.addPiece(RichText.Piece.Builder(secondPieces).withColor(twoColor).withSize(size).withStyle(secondStyle).build())
        richText.rebuildText()
    }

    /**
     * Filled by setDynamicStates and read by index from the row callback, so rows always reflect
     * the list's current contents.
     */
    private val steps = ArrayList<StepViewBean>()

    // States given before the view exists (the resume can answer first); shown once it does.
    private var pendingStates: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Replays a setDynamicStates call that arrived before rvVertical existed, then drops it so
        // it is not applied twice.
        pendingStates?.invoke()
        pendingStates = null
    }

    private fun bindTimeline() {
        // The callback reads steps[position] at bind time rather than capturing values, so it
        // depends on steps not changing between this call and row binding.
        val types = rvVertical.a(steps, OrientationShowType.TIMELINE, object : TimeLineStepView.OnInitDataCallBack{
            override fun a(holder: TimeLineStepAdapter.CustomViewHolder, position: Int) {
                val bean = steps[position]

                val tvIamge = holder.c()
                val layoutParams = tvIamge.layoutParams as LinearLayout.LayoutParams
                // Only the last step is ACTIVE. Earlier steps get the grey point with a(…, 6) and
                // side margins of 14, while the active one gets the blue ring with a(…, 10) and
                // margins of 12.
                if (bean.timeLineState == TimeLineState.INACTIVE) {
                    layoutParams.width = a(mAttachedActivity, 6)
                    layoutParams.height = a(mAttachedActivity, 6)
                    layoutParams.setMargins(a(mAttachedActivity, 14), a(mAttachedActivity, 2), a(mAttachedActivity, 14), a(mAttachedActivity, 2))
                    tvIamge.setImageDrawable(ContextCompat.getDrawable(mAttachedActivity, R.drawable.shape_gary_point))
                } else {
                    layoutParams.width = a(mAttachedActivity, 10)
                    layoutParams.height = a(mAttachedActivity, 10)
                    val dr = RoundedBitmapDrawableFactory.create(resources, BitmapFactory.decodeResource(resources, R.mipmap.ic_blue_ring))
                    tvIamge.setImageDrawable(dr)
                    layoutParams.setMargins(a(mAttachedActivity, 12), a(mAttachedActivity, 2), a(mAttachedActivity, 12), a(mAttachedActivity, 2))
                }

                val lineLayoutParams = holder.h().layoutParams
                val colorTitle = mAttachedActivity.getColorCompat(R.color.color_FF2A2A2A)
                val colorRead = mAttachedActivity.getColorCompat(R.color.color_8)
                lineLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                //初始化文字
                val itemView = holder.itemView
                // The read flag decides every colour below and whether iv_tag shows. Read rows use
                // color_8 throughout, and unread rows use color_6 for the name and color_FF2A2A2A
                // for values.
                val isRead = bean.is_read
                //阅读前为主要颜色，阅读后，为普通颜色
                val tvName: RichText = itemView.findViewById<RichText>(R.id.tv_name)
                val cName = if (isRead) colorRead else  mAttachedActivity.getColorCompat(R.color.color_6)
                val cContent = if (isRead) colorRead else  colorTitle
                // The name is bold at size 14 and its suffix is normal weight. The other fields
                // use size 12 with a read-coloured label, such as "面试官:", and a value coloured by
                // read state.
                bindTwoPieces(tvName, bean.name, bean.nameSuffix, cName, cContent,DensityUtils.a(mAttachedActivity,14f),Typeface.BOLD,0)
                // Each optional field is hidden when its value is empty, so recycled rows never
                // keep text from an earlier step.
                if(bean.interviewer.isNotEmpty()){
                    itemView.findViewById<RichText>(R.id.tv_interviewer).visibility = View.VISIBLE
                    val color = if (isRead) colorRead else  colorTitle
                    bindTwoPieces(itemView.findViewById(R.id.tv_interviewer),"面试官:", bean.interviewer,colorRead,color,DensityUtils.a(mAttachedActivity,12f),Typeface.NORMAL,Typeface.NORMAL)
                }else{
                    itemView.findViewById<RichText>(R.id.tv_interviewer).visibility = View.GONE
                }
                if(bean.interview_place.isNotEmpty()){
                    itemView.findViewById<RichText>(R.id.tv_interview_place).visibility = View.VISIBLE
                    val color = if (isRead) colorRead else  colorTitle
                    bindTwoPieces(itemView.findViewById<RichText>(R.id.tv_interview_place),"地点:", bean.interview_place,colorRead,color,DensityUtils.a(mAttachedActivity,12f),Typeface.NORMAL,Typeface.NORMAL)
                }else{
                    itemView.findViewById<RichText>(R.id.tv_interview_place).visibility = View.GONE
                }
                if(bean.interview_time.isNotEmpty()){
                    itemView.findViewById<RichText>(R.id.tv_interview_time).visibility = View.VISIBLE
                    val color = if (isRead) colorRead else  colorTitle
                    bindTwoPieces(itemView.findViewById<RichText>(R.id.tv_interview_time),"时间:", bean.interview_time,colorRead,color,DensityUtils.a(mAttachedActivity,12f),Typeface.NORMAL,Typeface.NORMAL)
                }else{
                    itemView.findViewById<RichText>(R.id.tv_interview_time).visibility = View.GONE
                }
                // A non-empty evaluate shows three pieces. Otherwise the two remaining pieces show
                // only when contentSuffix is non-empty, and the view is hidden when both are
                // empty.
                if(bean.evaluate.isNotEmpty()){
                    itemView.findViewById<RichText>(R.id.tv_content).visibility = View.VISIBLE
                    val color = if (isRead) colorRead else  colorTitle
                    bindThreePieces(itemView.findViewById<RichText>(R.id.tv_content), bean.evaluate,bean.content, bean.contentSuffix,colorRead,color,DensityUtils.a(mAttachedActivity,12f),Typeface.NORMAL,Typeface.NORMAL)
                }else if(bean.contentSuffix.isNotEmpty()){
                    itemView.findViewById<RichText>(R.id.tv_content).visibility = View.VISIBLE
                    val color = if (isRead) colorRead else  colorTitle
                    bindTwoPieces(itemView.findViewById<RichText>(R.id.tv_content), bean.content, bean.contentSuffix,colorRead,color,DensityUtils.a(mAttachedActivity,12f),Typeface.NORMAL,Typeface.NORMAL)
                }else{
                    itemView.findViewById<RichText>(R.id.tv_content).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tv_time).text = bean.time
                // The iv_tag marker is visible only on unread steps.
                itemView.findViewById<ImageView>(R.id.iv_tag).visibility = if (isRead) View.GONE else View.VISIBLE
            }

            override fun a(leftLayout: ViewGroup, rightLayout: ViewGroup, holder: TimeLineStepAdapter.CustomViewHolder) {
                // Attaches recruitment_detail_item to the right-hand container; it holds every
                // view looked up by id in the bind callback above.
                LayoutInflater.from(context).inflate(R.layout.recruitment_detail_item, rightLayout, true)
            }
        })
        types.a(LayoutType.RIGHT)
                .q(1)
                .p(ContextCompat.getColor(mAttachedActivity, R.color.color_FFD8D8D8))
                .o(ContextCompat.getColor(mAttachedActivity, R.color.color_FFD8D8D8))
                .d(true)

        // With an empty list nothing is posted. Otherwise the index of the last step, which is the
        // active one, is passed to g after the view has handled its queued work.
        if (steps.size > 0) {
            rvVertical?.post {
                rvVertical?.g(steps.size - 1)
            }
        }
    }

    /**
     * 展示招聘动态
     */
    fun setDynamicStates(data: List<ResumeDetailContainerBean.DynamicStateBean>?) {
        // While the layout is missing, the call is stored with its data and the method returns, to
        // be rerun from onViewCreated.
        if (rvVertical == null) {
            pendingStates = { setDynamicStates(data) }
            return
        }
        // A null list shows the "暂无招聘动态" empty layout and leaves steps unchanged, while an empty
        // list clears steps and binds an empty timeline.
        if(data == null){
            showEmptyLayout("暂无招聘动态", R.mipmap.ic_no_dynamic)
            return
        }
        // The list is rebuilt from scratch, so repeated calls replace earlier entries instead of
        // adding to them.
        steps.clear()
        for ((index,item) in data.withIndex()){
            val timeLineState = if (index != data.size - 1) TimeLineState.INACTIVE else TimeLineState.ACTIVE
            //去掉秒
            val createdAt = if(item.created_at.isNullOrEmpty()){
                ""
            }else{
                // "10:30:45" becomes "10:30". A value with no colon makes lastIndexOf return -1,
                // substring throws, and the raw value is kept.
                try {
                    item.created_at!!.substring(0,item.created_at!!.lastIndexOf(":"))
                }catch (e :Exception){
                    item.created_at
                }
            }
            //开始时间去掉秒，“~”换成“ -”
            val interviewTime =if(item.interview_time.isNullOrEmpty()){
                ""
            }else{
                try {
                    // "09:00:00~10:00:00" becomes "09:00" + "~10:00:00", then "09:00 -10:00:00". A
                    // missing "~", or a first colon within two characters of the end, throws, so
                    // the raw value is used.
                    val time = item.interview_time + ""
                    (time.substring(0, time.indexOf(":")+3) +time.substring(time.indexOf("~"))).replace("~"," -")
                }catch (e:Exception){
                   e.printStackTrace()
                    item.interview_time
                }
            }
            // The name gets a trailing space before its suffix, null strings become empty, and
            // is_read counts as read only when it equals 1.
            val lastDynamicStateBean =
                    StepViewBean(item.name +" ", item.action.toString(),"备注:", item.remark ?: "",createdAt ?: "", item.interviewer ?: "", item.interview_place ?: "", interviewTime
                            ?: "", item.evaluate ?: "", item.is_read == 1, timeLineState)
            steps.add(lastDynamicStateBean)
        }
        // The timeline is bound only after every step has been built, so each row sees the final
        // list and the last index is correct.
        bindTimeline()
        showNetworkError()
    }
}
