/*
 * Overtime application form that lets the user pick an overtime type and a start and end, shows
 * the derived length, and posts the form to "/adapp_vacate_add_ot". The unit of holiday type 4
 * decides the mode: when isFlowType(holidayUnit) holds, times are half-day slots carried as a date
 * plus an "am"/"pm" flag, otherwise they are clock times. initView seeds defaults or copies an
 * existing ApplyDetail, the pickers in onClick update the shared start/end fields, updateLength
 * turns them into duration and the length label, and showNoApproverTip validates and submits them.
 * Picking a start clears the end, so the end must always be picked after the start.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.ApplyDetail;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.bean.home.WorkHomeExpect;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class ApplyWorkFragment extends ApplyBaseFragment {

	@BindView(id = R.id.ll_type, click = true)
	private ViewGroup mLlType;
	@BindView(id = R.id.tv_type)
	private TextView mTvType;

	@BindView(id = R.id.ll_start, click = true)
	private ViewGroup mLlStart;
	@BindView(id = R.id.tv_start)
	private TextView mTvStart;

	@BindView(id = R.id.ll_end, click = true)
	private ViewGroup mLlEnd;
	@BindView(id = R.id.tv_end)
	private TextView mTvEnd;

	@BindView(id = R.id.tv_length)
	private TextView mTvLength;

	@BindView(id = R.id.edt_reason)
	private EditText mEdtReason;

	/**
	 * Overtime type names keyed by the type id as a string, in UserManager's order, so the picker
	 * and the applyDetail lookup both use string keys.
	 */
	private LinkedHashMap<String, String> typeNames;
	/**
	 * Key of the chosen type in typeNames; while it is empty the form cannot be submitted.
	 */
	private String overworkType;
	/**
	 * Unit of holiday type 4; stays null when that type is absent and is passed to isFlowType as
	 * is.
	 */
	private String holidayUnit;
	private long startMillis; // 开始时间毫秒数
	private long endMillis; // 结束时间毫秒数
	private DateTimePickerDialog startPicker = new DateTimePickerDialog();// 时间选择器
	private DateTimePickerDialog endPicker = new DateTimePickerDialog();
	private String startTime = "";
	private String endTime = "";
	private String startFlag = "";
	private String endFlag = "";
	/**
	 * Value sent as "duration": hours in clock mode, days times the work hours per day in half-day
	 * mode.
	 */
	private double duration; // 时长
	/**
	 * One hour in milliseconds; twelve of these (43,200,000) is the longest span the end picker
	 * accepts.
	 */
	private final long oneHourMillis = 3600000L;

	public static void launch(Activity activity) {
		LsSimpleBackActivity.start(activity, null, SimpleBackPage.APPLY_WORK);
	}

	/**
	 * Opens the form for a result with request code 114 and a "create" flag set to true.
	 */
	public static void launchForCreate(Fragment fragment) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("create", true);

		LsSimpleBackActivity.startForResult(fragment, args, SimpleBackPage.APPLY_WORK, 114);
	}

	public static void launchWithDetail(Activity activity, ApplyDetail detail) {
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("data", detail);

		LsSimpleBackActivity.start(activity, args, SimpleBackPage.APPLY_WORK);
	}

	@Override
	protected void initData() {
		// Assigned before super.initData() runs; the same value is later sent as vacate_type.
		vacateType = 6;
		super.initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_apply_work;
	}

	@Override
	protected void initView(View root) {
		super.initView(root);

		// Only holiday type 4's unit is read here, and it selects half-day or clock mode for the
		// whole screen.
		LinkedHashMap<Integer, VacateRender.HolidayType> lhmTypes = UserManager.getHolidayTypes();
		if (lhmTypes != null && lhmTypes.containsKey(4)) {
			holidayUnit = UserManager.getHolidayTypes().get(4).unit;
		}
		LinkedHashMap<Integer, String> lhmNames = UserManager.getOverworkTypes();
		typeNames = new LinkedHashMap<String, String>();
		Set<Map.Entry<Integer, String>> entries = lhmNames.entrySet();
		for (Map.Entry<Integer, String> entry : entries) {
			typeNames.put(String.valueOf(entry.getKey()), entry.getValue());
		}

		String todayStr = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
		// Half-day default is today morning to today afternoon; a morning is stored as 00:00 and
		// an afternoon as 12:00 so the millisecond order follows the slot order.
		if (isFlowType(holidayUnit)) {
			mTvStart.setText(todayStr + " 上午");
			mTvEnd.setText(todayStr + " 下午");
			startTime = todayStr + " 00:00";
			endTime = todayStr + " 12:00";
			startFlag = "am";
			endFlag = "pm";
			startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
			endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
		} else {
			// Clock mode defaults to today's fixed work hours; with no WorkHomeExpect the start
			// and end stay empty strings.
			WorkHomeExpect expect = AppContext.getInstance().getWorkHomeExpect();
			if (expect != null) {
				startTime = todayStr + " " + expect.getFixed_work_start();
				endTime = todayStr + " " + expect.getFixed_work_end();
			}
			mTvStart.setText(startTime);
			mTvEnd.setText(endTime);
			startFlag = "";
			endFlag = "";
			startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
			endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
		}

		if (applyDetail != null) {
			// 再次申请/查看申请
			overworkType = String.valueOf(applyDetail.getType());
			mTvType.setText(typeNames.get(overworkType));
			mTvType.setTextColor(Color.parseColor("#333333"));
			mEdtReason.setText(applyDetail.getReason());
			String start = applyDetail.getDate_start(); // yyyy-MM-dd HH:mm
			String end = applyDetail.getDate_end();
			// Times are copied only when both strings are longer than the 10-character yyyy-MM-dd
			// date, so they carry a time part.
			if (!TextUtils.isEmpty(start) && start.length() > 10
					&& !TextUtils.isEmpty(end) && end.length() > 10) {
				if (isFlowType(holidayUnit)) {
					// The date is the first 10 characters; any flag other than "am" is shown and
					// stored as an afternoon (12:00).
					String startDate = start.substring(0, 10);
					String endDate = end.substring(0, 10);
					startFlag = applyDetail.getStart_flag();
					endFlag = applyDetail.getEnd_flag();
					mTvStart.setText(startDate
							+ ("am".equals(startFlag) ? "上午" : "下午"));
					mTvEnd.setText(endDate
							+ ("am".equals(endFlag) ? "上午" : "下午"));
					startTime = startDate
							+ ("am".equals(startFlag) ? " 00:00" : " 12:00");
					endTime = endDate
							+ ("am".equals(endFlag) ? " 00:00" : " 12:00");
					startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
					endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
				} else {
					startFlag = "";
					endFlag = "";
					mTvStart.setText(start);
					mTvEnd.setText(end);
					startTime = start;
					endTime = end;
					startMillis = DateUtils.parseToMillis(startTime, "yyyy-MM-dd HH:mm");
					endMillis = DateUtils.parseToMillis(endTime, "yyyy-MM-dd HH:mm");
				}
				mTvStart.setTextColor(Color.parseColor("#333333"));
				mTvEnd.setTextColor(Color.parseColor("#333333"));
			}
		}

		// Fills the length label for the defaults or the copied times so it is set before the user
		// changes anything.
		updateLength();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mLlType.getId()) {
			Utils.hideSoftKeyboard(activity);
			SelectPopWin.showPicker(activity, typeNames, overworkType, new SelectPopWin.OnItemSelectedListener() {

				@Override
				public void onItemSelected(String key) {
					overworkType = key;
					mTvType.setText(typeNames.get(overworkType));
					mTvType.setTextColor(Color.parseColor("#333333"));
				}
			});

		} else if (id == mLlStart.getId()) {
			// Mode 1 opens the picker on half-day slots and mode 0 on clock times; startMillis is
			// the initial value.
			startPicker.show2(getFragmentManager(), isFlowType(holidayUnit)
					? 1
					: 0, startMillis, new DateTimePickerDialog.OnSelectedListener() {
				@Override
				public void onSelected(long timeMill, String timeStr,
						String submitTimeStr, String flagValue) {
					startMillis = timeMill;
					startTime = submitTimeStr;
					startFlag = flagValue;
					mTvStart.setText(timeStr);
					mTvStart.setTextColor(Color.parseColor("#333333"));
					// 选择后清空结束时间
					endMillis = 0;
					endTime = "";
					endFlag = "";
					mTvEnd.setText("请选择(必填)");
					mTvEnd.setTextColor(Color.parseColor("#CCCCCC"));
					mTvLength.setText("");
				}
			});

		} else if (id == mLlEnd.getId()) {
			endPicker.show2(getFragmentManager(), isFlowType(holidayUnit)
					? 1
					: 0, endMillis, new DateTimePickerDialog.OnSelectedListener() {
				@Override
				public void onSelected(long timeMill, String timeStr,
						String submitTimeStr, String flagValue) {
					// Checks run in this order: the same instant is rejected only in clock mode
					// (in half-day mode the same slot is a half day), then an end before the
					// start, then a span over 12 hours; for example 09:00 to 21:30 is 12.5 hours
					// and is refused, leaving the previous end in place.
					if (!isFlowType(holidayUnit) && startMillis > 0
							&& startMillis == timeMill) {
						ToastUtils.show(activity, "起止时间不能为同一时间!");
					} else if (startMillis > 0 && startMillis > timeMill) {
						ToastUtils.show(activity, "结束时间必须大于开始时间");
					} else if (timeMill - startMillis > oneHourMillis * 12) {
						ToastUtils.show(activity, "加班时长不能大于12小时");
					} else {
						endMillis = timeMill;
						endTime = submitTimeStr;
						endFlag = flagValue;
						mTvEnd.setText(timeStr);
						mTvEnd.setTextColor(Color.parseColor("#333333"));
						updateLength();
					}
				}
			});
		}
		// Clicks on views this method does not match still reach the base class, which runs after
		// the branches above.
		super.onClick(v);
	}

	private void updateLength() {
		// 计算时长并更新视图
		mTvLength.setText("");
		if (startMillis > 0 && endMillis > 0) {
			double allDuration = UserManager.getWorkHoursPerDay();
			// Half-day count: getDaysBetween plus 1.0 for morning to afternoon, 0.5 for matching
			// flags and nothing for afternoon to morning; for example, if getDaysBetween returns
			// 1, a morning start and an afternoon end give 2.0 days.
			if (isFlowType(holidayUnit)) {
				double tmpDuration = DateUtils.getDaysBetween(startMillis, endMillis);
				if ("am".equals(startFlag) && "pm".equals(endFlag)) {
					tmpDuration += 1.0;
				} else if ("am".equals(startFlag) && "am".equals(endFlag) || "pm"
						.equals(startFlag) && "pm".equals(endFlag)) {
					tmpDuration += 0.5;
				}
				// Days are turned into hours for submission, for example 1.5 days at 8 work hours
				// per day gives 12.0.
				duration = allDuration * tmpDuration;
				mTvLength.setText(tmpDuration + "天");

			} else {
				// Rounds down to half hours: 09:00 to 11:40 is 2.67 hours, which becomes 5.33
				// halves, is cut to 5 and gives 2.5.
				double tmpDuration = (int) ((endMillis - startMillis)
						/ (double) oneHourMillis
						/ 0.5) * 0.5;
				duration = tmpDuration;
				mTvLength.setText(tmpDuration + "小时");
				// When work hours per day are configured, a longer span is capped at one working
				// day and labelled as "1天".
				if (allDuration > 0 && tmpDuration > allDuration) {
					// 若累加时长超过可休时长，则取最大可休时长
					duration = allDuration;
					mTvLength.setText("1天");
				}
			}

		}
	}

	@Override
	protected void showNoApproverTip() {
		super.showNoApproverTip();

		// Validation stops at the first failing field with a toast, so no loading dialog or
		// request starts until every field passes.
		if (TextUtils.isEmpty(overworkType)) {
			ToastUtils.show(activity, "请选择加班类型!");
			return;
		}
		if (StringUtils.isEmpty(startTime)) {
			ToastUtils.show(activity, "请选择加班开始时间!");
			return;
		}
		if (StringUtils.isEmpty(endTime)) {
			ToastUtils.show(activity, "请选择加班结束时间!");
			return;
		}
		// An empty length label means no duration was computed, for example right after a new
		// start was picked.
		if (StringUtils.isEmpty(mTvLength.getText().toString())) {
			ToastUtils.show(activity, "时长不能为0!");
			return;
		}
		String reason = mEdtReason.getText().toString();
		if (StringUtils.isEmpty(reason)) {
			ToastUtils.show(activity, "请填写加班事由!");
			return;
		}
		// The limit counts UTF-16 chars as String.length does, so each Chinese character counts as
		// one.
		if (reason.length() > 100) {
			ToastUtils.show(activity, "加班事由不能超过100字！");
			return;
		}

		showLoadingDialog();
		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vacate_type", vacateType);
		params.put("overwork_type", overworkType);
		params.put("start_at", startTime);
		params.put("end_at", endTime);
		// Start and end flags are sent only in half-day mode; in clock mode the times alone
		// describe the span.
		if (isFlowType(holidayUnit)) {
			params.put("start_flag", startFlag);
			params.put("end_flag", endFlag);
		}

		if (attendanceFlow != null) {
			params.put("oaflow_id", attendanceFlow.getId());
		}
		if (!TextUtils.isEmpty(conditionId)) {
			params.put("condition_id", conditionId);
		}
		params.put("reason", reason);
		params.put("duration", duration);

		// Code 0 passes the data object to onSubmitSuccess; any other code goes to
		// handleLoginError and its message is shown. A JSONException is only printed, with no
		// toast.
		DataManage.request("/adapp_vacate_add_ot", true, null, params, new RequestCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
					if (response.getCode() == 0) {
						onSubmitSuccess((JSONObject) response.getData());
					} else {
						handleLoginError(response.getCode());
						ToastUtils.show(activity, response.getMsg().toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorMsg) {
				super.onFailure(errorMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the loading dialog opened before the request, on success and failure
				// alike.
				dismissDialog();
			}
		});

	}
}
