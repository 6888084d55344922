/*
 * Builds and submits a request to patch a missed attendance record, made of a date, an attendance
 * type and a reason typed into the base class's reasonEdit. initView records today's midnight and
 * applies any type or date preset in the launching intent. onClick opens a date picker or a list
 * popup, and each accepted pick is written to patchDate or selectedType. submit checks those
 * fields and posts them together with the base class's vacateType, flow and conditionId.
 * fillDetail refills the same fields from a detail whose vacate type is 5.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class AttendancePatchFragment extends AttendanceBaseFragment {
	@BindView(id = R.id.tv_patchtime)
	private TextView mTvPatchTime;
	@BindView(id = R.id.tv_type)
	private TextView mTvType;

	@BindView(id = R.id.ll_patchtime, click = true)
	private ViewGroup mLlPatchTime;
	@BindView(id = R.id.ll_type, click = true)
	private ViewGroup mLlType;

	private String patchDate = "";// 补签日期
	/**
	 * Stays -1 until a type is picked, preset or loaded, and submit refuses to send while it is
	 * negative.
	 */
	private int selectedType = -1;// 出勤情况

	// 出勤选项
	private LinkedHashMap<Integer, String> typeMap;
	// 今日日期毫秒
	private long todayMillis;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_attendance_patch;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Sets the hour, minute and second to zero, so todayMillis falls at the start of the
		// current day and serves as the upper bound for patch dates.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		todayMillis = calendar.getTimeInMillis();

		typeMap = UserManager.getSignTypes();
		reasonEdit.setHint("请输入补签事由（必填）");
		// A non-negative "select_type" extra is used as a key into typeMap to show its label at
		// once.
		selectedType = getIntent().getIntExtra("select_type", -1);
		if (selectedType >= 0) {
			mTvType.setText(typeMap.get(selectedType));
			mTvType.setTextColor(Color.BLACK);
		}
		String date = getIntent().getStringExtra("date");
		if (!TextUtils.isEmpty(date)) {
			patchDate = date;
			mTvPatchTime.setText(date);
			mTvPatchTime.setTextColor(Color.BLACK);
		}

	}

	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (v.getId() == mLlPatchTime.getId()) {
			DateUtils.showDateTimePicker(activity, "选择日期", patchDate, 0, new DateUtils.ChoseDateListener3() {

				@Override
				public void onChose(long time, String date, String formatDate, String flag) {
					// A pick later than today's midnight is refused with a toast, and the previous
					// patchDate stays. For example, any time tomorrow exceeds todayMillis.
					if (time > todayMillis) {
						ToastUtils.show(activity, "当前日期不符合补签条件");
					} else {
						// The raw date string is what gets submitted as card_date, while
						// formatDate is only displayed.
						patchDate = date;
						mTvPatchTime.setText(formatDate);
						mTvPatchTime.setTextColor(Color.BLACK);
					}
				}
			});
		} else if (v.getId() == mLlType.getId()) {
			// The popup is rebuilt on each click from typeMap in its insertion order. Map keys
			// become item ids, so event.getId() below returns the sign-type key.
			ListPopup.Builder builder = new ListPopup.Builder(activity);
			for (Map.Entry<Integer, String> entry : typeMap.entrySet()) {
				builder.addItem(entry.getKey(), entry.getValue());
			}
			popup = builder.build();
			popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {

				@Override
				public void onItemClick(ListPopup.clickItemEvent event) {
					popup.dismiss();
					selectedType = event.getId();
					mTvType.setText(event.getText());
					mTvType.setTextColor(Color.BLACK);
				}
			});
			popup.show();
		}
		// Runs after the local handling so the base class can still react to clicks on its own
		// views.
		super.onClick(v);
	}

	@Override
	public void submit() {
		// The base class's submit runs before these checks, whatever their outcome.
		super.submit();
		if (StringUtils.a(patchDate)) {
			ToastUtils.show(activity, "请选择补签日期!");
			return;
		}
		if (selectedType < 0) {
			ToastUtils.show(activity, "请选择出勤情况!");
			return;
		}
		String reason = reasonEdit.getText().toString();
		if (StringUtils.a(reason)) {
			ToastUtils.show(activity, "请填写补签事由!");
			return;  
		}else if(reason.length()>150){
			ToastUtils.show(activity, "补签事由不能超过100字！");
			return;
		}

		showLoadingDialog();
		// oaflow_id is added only when a flow is set, and condition_id only when it is non-empty.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("vacate_type", vacateType);
		params.put("sign_type", selectedType);
		params.put("card_date", patchDate);
		if (flow != null) {
			params.put("oaflow_id", flow.getId());
		}
		if (!TextUtils.isEmpty(conditionId)) {
			params.put("condition_id", conditionId);
		}
		params.put("reason", reason);

		DataManage.request("/adapp_vacate_add_sign", true, null, params,new RequestCallBack() {
					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						try {
							CommonHttpPostResponse rs = Parser
									.parseCommonHttpPostResponse(response);
							// A code of 0 hands the data object to onSubmitResult. Any other code
							// goes to handleResultCode and its message is toasted. A JSONException
							// is only logged, and onFinish still dismisses the loading dialog.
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
		// Details of any other vacate type leave the form untouched.
		if (detail.getVacate_type() == 5) {
			// 选择出勤情况
			selectedType = detail.getType();
			mTvType.setText(typeMap.get(selectedType));
			mTvType.setTextColor(Color.BLACK);

			patchDate = detail.getSign_at();
			mTvPatchTime.setText(detail.getSign_at());
			mTvPatchTime.setTextColor(Color.BLACK);

			reasonEdit.setText(detail.getReason());
		}
	}
}
