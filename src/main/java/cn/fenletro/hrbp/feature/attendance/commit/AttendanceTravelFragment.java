/*
 * Builds and submits a business-trip request made of a location, a start and an end time each
 * carrying an am/pm flag, and a reason. Each date picker stores the pick's milliseconds, raw date
 * and flag, then calls calculateDuration. That method writes the base class's duration field,
 * shows it, and calls selectStepByDuration when presetFlow is set. submit checks the fields and
 * posts them with the computed duration. fillDetail rebuilds the same state from a detail of
 * vacate type 3 and recomputes the duration.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class AttendanceTravelFragment extends AttendanceBaseFragment {
	@BindView(id = R.id.tv_starttime)
	private TextView mTvStartTime;
	@BindView(id = R.id.tv_endtime)
	private TextView mTvEndTime;
	@BindView(id = R.id.edt_location)
	private EditText mEdtLocation;
	@BindView(id = R.id.tv_length)
	private TextView mTvLength;

	@BindView(id = R.id.ll_starttime, click = true)
	private ViewGroup mLlStrtTime;
	@BindView(id = R.id.ll_endtime, click = true)
	private ViewGroup mLlEndTime;

	// 出差开始、结束时间
	private String startDate = "";
	private String endDate = "";

	// 开始、结束时间毫秒
	private long startMillis, endMillis;
	/**
	 * Holds the period flag from the picker. Only "am" and "pm" change the duration arithmetic.
	 */
	private String startFlag = "", endFlag = "";

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_attendance_travel;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		reasonEdit.setHint("请输入出差事由（必填）");
	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (v.getId() == mLlStrtTime.getId()) {
			DateUtils.showDateTimePicker(activity, "选择日期", startDate, 2, new DateUtils.ChoseDateListener3() {

				@Override
				public void onChose(long time, String date, String formatDate, String flag) {
					// A new start is refused only when an end is already set and lies earlier than
					// it.
					if (endMillis > 0 && endMillis < time) {
						ToastUtils.show(activity, "出差开始时间不能大于结束时间");
					} else {
						startMillis = time;
						startDate = date;
						startFlag = flag;
						mTvStartTime.setText(formatDate);
						mTvStartTime.setTextColor(Color.BLACK);
						calculateDuration();
					}
				}
			});
		} else if (v.getId() == mLlEndTime.getId()) {
			DateUtils.showDateTimePicker(activity, "选择日期", endDate, 2, new DateUtils.ChoseDateListener3() {

				@Override
				public void onChose(long time, String date, String formatDate, String flag) {
					// This mirrors the start check: the end is refused only when a start exists
					// and is later than it.
					if (startMillis > 0 && startMillis > time) {
						ToastUtils.show(activity, "出差开始时间不能大于结束时间");
					} else {
						endMillis = time;
						endDate = date;
						endFlag = flag;
						mTvEndTime.setText(formatDate);
						mTvEndTime.setTextColor(Color.BLACK);
						calculateDuration();
					}
				}
			});
		}
		super.onClick(v);
	}

	/**
	 * 计算时长
	 */
	private void calculateDuration() {
		// Does nothing until both ends are chosen, so the length field stays blank after only one
		// pick.
		if (startMillis > 0 && endMillis > 0) {
			duration = DateUtils.getDaysBetween(startMillis, endMillis);
			// The half-day flags adjust the base day count. am to pm adds 1, same-flag pairs add
			// 0.5, and pm to am adds nothing. For example, if getDaysBetween yields 2, the results
			// are 3.0, 2.5 and 2.0.
			if ("am".equals(startFlag) && "pm".equals(endFlag)) {
				duration += 1;
			} else if ("am".equals(startFlag) && "am".equals(endFlag)) {
				duration += 0.5;
			} else if ("pm".equals(startFlag) && "pm".equals(endFlag)) {
				duration += 0.5;
			}
			mTvLength.setText(String.valueOf(duration));
			// With a preset flow, the approval step is re-chosen every time the duration changes.
			if (presetFlow) {
				selectStepByDuration(duration);
			}
		}
	}

	@Override
	public void submit() {
		super.submit();
		String location = mEdtLocation.getText().toString();
		if (StringUtils.a(location)) {
			ToastUtils.show(activity, "请填写出差地点!");
			return;
		}
		if (StringUtils.a(startDate)) {
			ToastUtils.show(activity, "请选择出差开始时间!");
			return;
		}
		if (StringUtils.a(endDate)) {
			ToastUtils.show(activity, "请选择出差结束时间!");
			return;
		}
		String reason = reasonEdit.getText().toString();
		if (StringUtils.a(reason)) {
			ToastUtils.show(activity, "请填写出差事由!");
			return;

		}else if(reason.length()>150){
			ToastUtils.show(activity, "出差事由不能超过100字！");
			return;
		}

		showLoadingDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vacate_type", vacateType);
		params.put("start_at", startDate);
		params.put("end_at", endDate);
		params.put("start_flag", startFlag);
		params.put("end_flag", endFlag);
		if (flow != null) {
			params.put("oaflow_id", flow.getId());

		}
		// condition_id is sent whenever presetFlow is true, even if it is empty, unlike oaflow_id,
		// which depends on flow being set.
		if (presetFlow) {
			params.put("condition_id", conditionId);
		}
		params.put("duration", duration);
		params.put("reason", reason);
		params.put("addres", location);

		DataManage.request("/adapp_vacate_add_business", true, null, params,
				new RequestCallBack() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							CommonHttpPostResponse rs = Parser
									.parseCommonHttpPostResponse(response);
							if (rs.getCode() == 0) {
								onSubmitResult((JSONObject) rs.getData());
							} else {
								handleResultCode(rs.getCode());
								ToastUtils.show(activity, rs.getMsg().toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String vcr) {
						super.onFailure(vcr);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						dismissDialog();
					}
				});
	}

	@Override
	public void fillDetail(AttendanceDetail detail) {
		if (detail.getVacate_type() == 3) {
			mEdtLocation.setText(detail.getPlace());

			startFlag = detail.getStart_flag();
			// The millisecond value is rebuilt from the date and its flag. startDate is then
			// re-derived as "yyyy-MM-dd HH:mm" for submission, while the label shows the server's
			// started_at text.
			startMillis = DateUtils.parseToMillisWithPeriod(detail.getDate_start(),
					"yyyy-MM-dd", startFlag);
			startDate = DateUtils.formatTime(startMillis, "yyyy-MM-dd HH:mm");
			mTvStartTime.setText(detail.getStarted_at());
			mTvStartTime.setTextColor(Color.BLACK);

			endFlag = detail.getEnd_flag();
			endMillis = DateUtils.parseToMillisWithPeriod(detail.getDate_end(),
					"yyyy-MM-dd", endFlag);
			endDate = DateUtils.formatTime(endMillis, "yyyy-MM-dd HH:mm");
			mTvEndTime.setText(detail.getEnded_at());
			mTvEndTime.setTextColor(Color.BLACK);

			reasonEdit.setText(detail.getReason());

			// Recomputing here makes duration, the length label and any preset step match the
			// loaded times before the user edits anything.
			calculateDuration();

		}
	}
}
