/*
 * Shows one resume as a screen with a header and a two-page ViewPager, resume detail and
 * recruitment dynamics, switched by a tab bar. onViewCreated starts the detail request and sets up
 * the pager. On success the response is kept in resumeBean, and bindResumeViews fills the header,
 * tag chips and evaluation buttons, then hands attachments and dynamic states to the child
 * fragments. Submitting from the bottom dialog posts an evaluation, reloads the detail and posts
 * an event tagged "RecruitmentItemFragment". Screens are opened through the companion start
 * functions, which put the resume id, type and start page into the intent extras that the lazy
 * properties read.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.app.Activity
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.EmptyBean
import cn.fenletro.hrbp.bean.ResumeDetailContainerBean
import cn.fenletro.hrbp.http.HttpManager
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.ui.base.LsBaseFragment
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity
import cn.fenletro.hrbp.widget.SimpleBackPage
import cn.fenletro.hrbp.widget.ViewPagerAdapter
import cn.fenletro.hrbp.widget.dialog.ResumeBottomDialog
import cn.privebex.travel.airporttravel.utils.getColor as getColorCompat
import cn.privebex.travel.airporttravel.utils.toSignedJson
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.callback.SimpleCallBack
import com.zhouyou.http.exception.ApiException
import kotlinx.android.synthetic.main.fragment_resume_page.*
import org.kymjs.kjframe.utils.DensityUtils
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class ResumePageFragment: KotlinBaseFragment(), OnTabSelectListener {

    /**
     * Last detail response. It is null until the first successful load and is replaced on every
     * reload.
     */
    private var resumeBean: ResumeDetailContainerBean? = null
    private val titleArray: List<String> by lazy {
        listOf( "简历详情","招聘动态")
    }
    /**
     * One entry per title, in titleArray order, so tab index i matches pager page i. Both icons
     * use the same drawable.
     */
    private val mTabEntities: ArrayList<CustomTabEntity> by lazy {
        val list = ArrayList<CustomTabEntity>()
        titleArray.forEachIndexed { index, title ->
            list.add(object: CustomTabEntity {
                override fun getTabTitle(): String {
                    return titleArray[index]
                }

                override fun getTabSelectedIcon(): Int {
                    return R.drawable.red_point
                }

                override fun getTabUnselectedIcon(): Int {
                    return R.drawable.red_point
                }
            })
        }
        list
    }

    /**
     * Becomes -1 when there is no intent or no "type" extra. It is only used as the payload of the
     * event posted after a submit.
     */
    private val type: Int by lazy {
        activityIntent?.getIntExtra("type",-1) ?: -1
    }
    /**
     * Chooses the starting page in setupViewPager and defaults to the resume detail page.
     */
    private val position: String by lazy {
        activityIntent?.getStringExtra(POSITION_KEY) ?: RESUME_DETAIL_TAG
    }
    /**
     * Empty when the extra is missing. Every request sends it.
     */
    private val resume_id: String by lazy {
        activityIntent?.getStringExtra(RESUME_ID_KEY) ?: ""
    }
    override val contentLayoutId: Int get() {
        return R.layout.fragment_resume_page
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The request is asynchronous, so the pager is set up before any response is bound.
        loadResumeDetail()
        setupViewPager()
    }

    /**
     * The same lazy instances are shared by pageAdapter and bindResumeViews, so data pushed here
     * reaches the pages on screen.
     */
    private val resumeDetailFragment : ResumeDetailFragment? by lazy {
        ResumeDetailFragment.newInstance()
    }
    private val recruitmentDetailFragment : RecruitmentDetailFragment? by lazy {
        RecruitmentDetailFragment.newInstance()
    }
    private val pageAdapter: ViewPagerAdapter by lazy {
        // List order sets page indices: 0 is resume detail, 1 is recruitment dynamics. This must
        // match titleArray and the tab entities.
        val list = ArrayList<LsBaseFragment>().apply {
            add(resumeDetailFragment!!)
            add(recruitmentDetailFragment!!)
        }
        ViewPagerAdapter(childFragmentManager, list, titleArray)
    }

    /**
     * 加载真实数据
     */
    private fun bindResumeViews() {
        val detail = resumeBean?.resume_detail
        // With no resume_detail in the response, the header and chips are left unchanged.
        detail?.let {
            titleBuilder?.setTitle("${detail.name}·${detail.suit_title_name}")
            iv_avatar.setData("", detail.name )
            tv_name.text = detail.name
            // Only the exact string "女" shows the female icon. Any other value, null included,
            // shows the male icon.
            iv_sex.setImageResource(if("女" == detail.gender_str) R.mipmap.ic_female else R.mipmap.ic_male)

            // Clearing first keeps a reload from adding the chips a second time.
            flow_layout.removeAllViews()
            addTagView(detail.education_name)
            // A work_year of "3" becomes the chip "3年". A null or empty value adds no chip.
            addTagView(detail.work_year,"年")
            addTagView(detail.age,"岁")
            addTagView(detail.address)
            addTagView(detail.marital_str)
            val lastInterviewTime = detail.last_interview_time
            if(lastInterviewTime.isNullOrEmpty().not()){
                tv_interview_time.text = "面试时间：${detail.last_interview_time}"
                tv_interview_time.visibility = View.VISIBLE
            }
        }

        resumeBean?.let {
            // The button shows when either flag is set. When both are set, resume_evaluate decides
            // the label.
            fl_evaluation.visibility = if(it.resume_evaluate || it.interview_evaluate){View.VISIBLE}else{View.GONE}
            if(it.resume_evaluate){
                tv_evaluation.text = "简历评价"
            }else if(it.interview_evaluate){
                tv_evaluation.text = "面试评价"
            }
        }

        fl_evaluation?.setOnClickListener {
            // The current button label becomes the dialog's label. The listener is set again on
            // each bind.
            val evaluation = tv_evaluation.text.toString()
            val message = getString(R.string.str_hint_msg1)
            ResumeBottomDialog(evaluation,message,mAttachedActivity,object : ResumeBottomDialog.OnSubmitClickListener {
                override fun onSubmit(label: String, msg: String) {
                    submitEvaluation(label, msg)
                }
            }).show()
        }

        fl_message?.setOnClickListener {
            val evaluation = tv_message.text.toString()
            val message = getString(R.string.str_hint_msg3)
            // Goes through the same submit path as the evaluation button. The label returned by
            // the dialog decides the endpoint.
            ResumeBottomDialog(evaluation,message,mAttachedActivity,object : ResumeBottomDialog.OnSubmitClickListener {
                override fun onSubmit(label: String, msg: String) {
                    submitEvaluation(label, msg)
                }
            }).show()
        }

        resumeDetailFragment?.setAttachments(resumeBean?.resume_detail?.attachment)
        recruitmentDetailFragment?.setDynamicStates(resumeBean?.dynamic_state)

        showNetworkError()
    }

    private fun addTagView(text: String?,suffix: String = "") {
        // The suffix is added only to non-empty text, so an empty age never shows as a bare "岁".
        if (text.isNullOrEmpty().not()) {
            flow_layout.addView(createTagView(text + suffix))
        }
    }

    private fun setupViewPager() {
        view_pager?.apply {
            adapter = pageAdapter
        }
        // With two titles this is 1, which keeps the off-screen page alive so both child fragments
        // stay created.
        view_pager?.offscreenPageLimit = titleArray.size - 1
        tab_layout?.setTabData(mTabEntities)
        tab_layout?.setOnTabSelectListener(this)
        // Swiping updates the tab, and onTabSelect moves the pager, so the two stay in sync.
        view_pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                tab_layout?.currentTab = position
            }
        })
        // A position matching neither tag leaves the pager on its default page.
        when(position){
            RECRUITMENT_DETAIL_TAG -> view_pager?.currentItem = 1
            RESUME_DETAIL_TAG -> view_pager?.currentItem = 0
        }
    }

    override fun onTabSelect(position: Int) {
        view_pager?.currentItem = position
    }

    override fun onTabReselect(position: Int) {

    }

    private fun createTagView(text: String): TextView {
        return TextView(mAttachedActivity).apply {
            this.text = text
            textSize = 12f
            // Padding is 10dp horizontally and 2dp vertically, converted to pixels for this
            // activity.
            setPadding(DensityUtils.dip2px(mAttachedActivity, 10f), DensityUtils.dip2px(mAttachedActivity, 2f),
                    DensityUtils.dip2px(mAttachedActivity, 10f), DensityUtils.dip2px(mAttachedActivity, 2f))
            setBackgroundColor(mAttachedActivity.getColorCompat(R.color.color_FFF8F8F9))
            setTextColor(mAttachedActivity.getColorCompat(R.color.color_8))
        }
    }

    /**
     * A non-empty label posts to /resume_suggest with evaluate and remark. An empty label posts
     * only resume_id and remark to /resume_view. For example, a label of "A" with remark "ok" goes
     * to /resume_suggest with evaluate "A".
     */
    private fun submitEvaluation(evaluate: String, remark: String) {
        val map = mutableMapOf<String, Any>("resume_id" to resume_id,"remark" to remark)
        var url = "/resume_view"
        if(evaluate.isNullOrEmpty().not()){
            url = "/resume_suggest"
            map["evaluate"] = evaluate
        }

        addDisposable(HttpManager.post(url)
                .b(toSignedJson(map))
                .execute(object : ProgressDialogCallBack<EmptyBean>(progressDialog,true,false){
                    // Reloads the detail so the header shows the new state, then tells the
                    // recruitment list to refresh.
                    override fun onSuccess(bean: EmptyBean?) {
                        loadResumeDetail()
                        notifyRecruitmentItem()
                    }

                    override fun onError(e: ApiException?) {
                        super.onError(e)
                        // Shows the server's error message after the base callback has handled the
                        // error.
                        showToast(e?.message)
                    }
                }))
    }

    private fun notifyRecruitmentItem() {
        // Status 2 with the screen's type as the payload. The post tag has to equal the receiver's
        // subscriber tag.
        val busBean = AndroidBUSBean(2)
        busBean.setObject(type)
        EventBus.getDefault().post(busBean, "RecruitmentItemFragment")
    }

    private fun loadResumeDetail() {
        addDisposable(HttpManager.post("/resume_detail")
                .b(toSignedJson(mutableMapOf("resume_id" to resume_id,"from" to "app")))
                .execute(object : SimpleCallBack<ResumeDetailContainerBean>(){
                    override fun onSuccess(bean: ResumeDetailContainerBean?) {
                        resumeBean = bean
                        bindResumeViews()
                    }

                    override fun onError(e: ApiException?) {
                        showErrorLayout()
                    }
                }))
    }

    @Subscriber(tag = "ResumePageFragment")
    private fun onEvent(androidBUSBean: AndroidBUSBean) {
        // Status 0 triggers a reload through onLoggedIn. Every other status is ignored.
        when(androidBUSBean.status){
            0 ->onLoggedIn()
        }
    }
    override fun onLoggedIn() {
        loadResumeDetail()
    }

    companion object {
        const val POSITION_KEY = "position"
        const val RESUME_DETAIL_TAG = "ResumeDetail"
        const val RECRUITMENT_DETAIL_TAG = "RecruitmentDetail"
        private const val RESUME_ID_KEY = "resume_id"

        /**
         * Opens the resume detail page with type -1.
         */
        fun start(context: Activity, resume_id: String) {
            start(context, resume_id, -1)
        }

        fun start(context: Activity, resume_id: String, type: Int = -1) {
            start(context, resume_id, type, RESUME_DETAIL_TAG)
        }

        /**
         * These map keys must equal the extras read by the lazy properties, including the literal
         * "type".
         */
        fun start(context: Activity, resume_id: String, type: Int = -1, position: String = RESUME_DETAIL_TAG) {
            LsSimpleBackActivity.start(context,
                    mapOf(RESUME_ID_KEY to resume_id, "type" to type, POSITION_KEY to position),
                    SimpleBackPage.RESUME_PAGE)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pager's child views when the fragment's view is destroyed.
        view_pager?.removeAllViews()
    }


}
