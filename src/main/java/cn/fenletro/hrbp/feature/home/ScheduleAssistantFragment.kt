/*
 * Shows a manager's schedule as a seven-column grid of dates passed in through the launching
 * intent, above a list of one day's items loaded from the server. The selectedDate field is shared
 * by the date click handler and loadSchedule, and it decides which day is requested. Tapping a
 * date clears every selection, marks the tapped date, updates the month heading and reloads. A
 * response with items fills the list and refreshes the date flags. An empty or failed response
 * shows a state view, and clicking that view retries.
 */
package cn.fenletro.hrbp.feature.home

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.ScheduleListBean
import cn.fenletro.hrbp.bean.manager.PanelDate
import cn.fenletro.hrbp.bean.manager.PanelMeeting
import cn.fenletro.hrbp.common.adapter.ScheduleDateAdapter
import cn.fenletro.hrbp.common.adapter.ScheduleListAdapter
import cn.fenletro.hrbp.feature.meeting.MeetingDetailFragment
import cn.fenletro.hrbp.feature.recruitment.ResumePageFragment
import cn.fenletro.hrbp.http.HttpManager
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity
import cn.fenletro.hrbp.utils.DateUtils
import cn.fenletro.hrbp.widget.CommonItemDecoration
import cn.fenletro.hrbp.widget.SimpleBackPage
import cn.privebex.travel.airporttravel.utils.toSignedJson
import com.zhouyou.http.callback.ProgressDialogCallBack
import com.zhouyou.http.exception.ApiException

/**
 * 经理人 日程列表
 */
class ScheduleAssistantFragment : KotlinBaseFragment() {

	private val notDataView by lazy {
		createStateView(R.layout.list_empty_view)
	}

	private val errorView by lazy {
		createStateView(R.layout.list_error_view)
	}

	private val scheduleAdapter by lazy {
		ScheduleListAdapter(mAttachedActivity, null)
	}

	private val scheduleDateAdapter by lazy {
		ScheduleDateAdapter(mAttachedActivity, null)
	}

	/**
	 * Read from the serialized extra stored under panelListKey. It stays null when the page was
	 * opened without one, and each use then passes through safe calls.
	 */
	private val panelList by lazy {
		activityIntent?.getSerializableExtra(panelListKey) as ArrayList<PanelDate>?
	}

	/**
	 * Stays empty when no dates were passed, and is then sent to the server as it is.
	 */
	private var selectedDate = ""

	override val contentLayoutId: Int get() {
		return R.layout.fragment_schedule_assistant
	}

	/**
	 * Inflates a state layout against the schedule list's parent without attaching it. A click on
	 * it shows the loading layout and reloads. It dereferences view, so it must first run after
	 * the view exists, which the lazy fields guarantee.
	 */
	private fun createStateView(layoutId: Int) = view!!.findViewById<RecyclerView>(R.id.recyclerView_schedule).parent.let {
		layoutInflater.inflate(layoutId, it as ViewGroup, false).apply {
			setOnClickListener {
				scheduleAdapter.setEmptyView(R.layout.list_loading_view, view!!.findViewById<RecyclerView>(R.id.recyclerView_schedule).parent as ViewGroup)
				loadSchedule()
			}
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		titleBuilder.setTitle("日程助手")
		// Defaults to the first date; below, any date flagged as selected overrides this, and if
		// several are flagged the last one wins.
		selectedDate = panelList?.firstOrNull()?.date ?: ""
		// Uses the first date's timestamp for the month heading, or the current time when there
		// are no dates.
		view.findViewById<TextView>(R.id.tv_date).text = DateUtils.formatTime(panelList?.firstOrNull()?.timeMills ?: System.currentTimeMillis(), "yyyy年MM月")
		panelList?.forEach { it.setColor();if (it.isSelected) selectedDate = it.date }
		// The request starts before the adapters are attached; its callback fills them later.
		loadSchedule()
		setupRecyclerViews()
		showNetworkError()
	}

	private fun setupRecyclerViews() {
		// Seven columns, so the dates wrap into rows of a week.
		view!!.findViewById<RecyclerView>(R.id.recyclerView_date).layoutManager = GridLayoutManager(mAttachedActivity, 7)
		view!!.findViewById<RecyclerView>(R.id.recyclerView_schedule).layoutManager = LinearLayoutManager(mAttachedActivity)
		view!!.findViewById<RecyclerView>(R.id.recyclerView_schedule).addItemDecoration(CommonItemDecoration(0, 30))
		view!!.findViewById<RecyclerView>(R.id.recyclerView_date).adapter = scheduleDateAdapter
		view!!.findViewById<RecyclerView>(R.id.recyclerView_schedule).adapter = scheduleAdapter
		scheduleDateAdapter.setNewData(panelList)
		//事件监听
		scheduleDateAdapter.setOnItemClickListener { adapter, view, position ->
			val date = adapter.data[position] as PanelDate
			// Clears every flag first so that only the tapped date is highlighted.
			panelList?.forEach { it.isSelected = false }
			date.isSelected = true
			scheduleDateAdapter.notifyDataSetChanged()
			this.selectedDate = date.date
			//更新日期文字
			this@ScheduleAssistantFragment.view!!.findViewById<TextView>(R.id.tv_date).text = DateUtils.formatTime(date.timeMills, "yyyy年MM月")
			loadSchedule()
		}
		scheduleAdapter.setOnItemClickListener { adapter, view, position ->
			val panelMeeting = adapter.data[position] as PanelMeeting
			// Meetings open their detail page by meetingId; any other item opens the resume page,
			// with resumeId passed as a string.
			if (panelMeeting.isMeeting) MeetingDetailFragment.launchById(mAttachedActivity, panelMeeting.meetingId)
			else ResumePageFragment.start(mAttachedActivity, panelMeeting.resumeId.toString())
		}
	}

	private fun loadSchedule() {
		addDisposable(HttpManager.post("/adapp_get_meeting")
				.upJson(toSignedJson(HashMap<String, Any>().apply {
					this[dateKey] = selectedDate
				}))
				.execute(object : ProgressDialogCallBack<ScheduleListBean>(progressDialog, true, false) {
					override fun onSuccess(scheduleListBean: ScheduleListBean?) {
						// A null bean, a null list and an empty list are handled alike: the list
						// is cleared and notDataView is shown.
						if (scheduleListBean != null && scheduleListBean.meeting_list?.data != null && scheduleListBean.meeting_list?.data!!.isNotEmpty()) {
							val meetingFeature = scheduleListBean.meeting_feature
							// Features are matched to dates by position, so the index-th feature
							// flags the index-th date. A null feature list marks every date as
							// having none.
							panelList?.forEachIndexed { index, panelDate ->
								val panelDateFeature = meetingFeature?.get(index)
								panelDate.setHasFeature(panelDateFeature?.is_affair ?: false)
							}
							// Resets the date data so that the new feature flags are redrawn.
							scheduleDateAdapter.setNewData(panelList)
							scheduleAdapter.setNewData(scheduleListBean.meeting_list?.data)
						} else {
							scheduleAdapter.setNewData(null)
							scheduleAdapter.setEmptyView(notDataView)
						}
					}

					// After the base callback's own handling, clears the list and shows errorView,
					// whose click retries.
					override fun onError(e: ApiException?) {
						super.onError(e)
						scheduleAdapter.setNewData(null)
						scheduleAdapter.setEmptyView(errorView)
					}
				}))
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		const val dateKey = "date"
		private const val panelListKey = "panelList"
		/**
		 * Stores the list under panelListKey, which panelList reads back in the opened page.
		 */
		fun start(context: Activity, panelList: List<PanelDate>?) {
			LsSimpleBackActivity.start(context, mapOf(panelListKey to panelList), SimpleBackPage.SCHEDULE_ASSISTANT)
		}
	}
}
