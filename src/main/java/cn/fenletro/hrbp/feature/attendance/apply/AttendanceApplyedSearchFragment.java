/*
 * The search version of the completed-applications list. A keyword query goes to
 * "/kaoqin/api/myVacate" with status "2", and the results are parsed as ApplyedList. The fragment
 * acts as the adapter's listener for the same three cancel actions as the non-search list: full
 * cancel, partial cancel and duration lookup. Those actions call the same endpoints and follow the
 * same success, error and formatting rules. The list reloads after a successful submission, and on
 * an "apply_resubmit" event with status 4 while the fragment is started.
 */
package cn.fenletro.hrbp.feature.attendance.apply;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ApplyedList;
import cn.fenletro.hrbp.bean.attendance.ApplyedList.Applyed;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApplyedAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AttendanceApplyedSearchFragment extends AttendanceSearchBaseListFragment<Applyed> implements
		AttendanceApplyedAdapter.OnAttendanceApplyListener {

	@Override
	protected void initView(View view) {
		super.initView(view);
	}

	@Override
	protected LsBaseRecyclerViewAdapter<Applyed> createAdapter() {
		// The adapter is only local here; nothing else in this class keeps a reference to it.
		AttendanceApplyedAdapter adapter = new AttendanceApplyedAdapter(recyclerView.getRecyclerView(), new ArrayList<Applyed>());
		adapter.init(mContext, this);
		return adapter;
	}

	@Override
	public void search(String keyword) {
		emptyLayout.setErrorType(2);
		requestPage(1);
	}

	@Override
	protected void requestPage(int page) {
		// All values are sent as strings here ("2" and page + ""), unlike the non-search list,
		// which sends page as an int.
		Map params = new HashMap<>();
		params.put("keyword", keyword);
		params.put("status", "2");
		params.put("page", page + "");
		// The response goes to the inherited handleResponse, and a transport failure goes to
		// onLoadFailed.
		DataManage.requestApi("/kaoqin/api/myVacate", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				handleResponse(json);
			}

			@Override
			public void onFailure(String json) {
				super.onFailure(json);
				onLoadFailed();
			}
		});
	}

	@Override
	protected ListEntityImpl<Applyed> parseResponse(String json) throws HttpResponseResultException {
		return Parser.parseObject(new ApplyedList(), json);
	}

	@Override
	protected void onItemClick(View view, Applyed item, int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The detail page is keyed by getId here, while the cancel actions below send
		// getVacate_id.
		params.put("vacate_id", item.getId());
		LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
	}

	@Override
	public void onEndHolidayToggled(final int position, boolean status) {		// 是否有结束时间
		// Only switching the end time on triggers a redraw; the refresh is queued with post rather
		// than run inside the adapter callback.
		if (status) {
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.getRecyclerView().refreshItem(position);	// 重新加载更新
				}
			});
		}
	}

	@Override
	public void onCancelConfirmed(final Applyed item) {		// 销假确认
		// The loading dialog is closed in onFinish, not in onSuccess.
		showLoadingDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("vacate_id", item.getVacate_id());
		DataManage.request("/adapp_vacate_leave_cancel", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(json);
					// Code 0 reloads the list. Other codes go to onRequestError and are toasted,
					// and a JSONException is only printed.
					if (response.getCode() == 0) {
						refreshList();
						ToastUtils.show(mContext, "提交成功!");
					} else {
						onRequestError(response.getCode(), response.getMsg());
						ToastUtils.show(mContext, response.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
				super.onFailure(json);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();
			}
		});
	}

	@Override
	public void onCancelCountClicked(final TextView tvRange, final Applyed item, String endAt, String endFlag) {		// 销假 请假时长
		Map<String, Object> params = new HashMap<>();
		params.put("vacate_type", 2);
		params.put("holiday_type", item.getType());
		params.put("start_at", item.getDate_start());
		params.put("end_at", endAt);
		// end_flag is sent only together with the item's own start flag, so both are either sent
		// or left out.
		if (!TextUtils.isEmpty(item.getStart_flag())) {
			params.put("start_flag", item.getStart_flag());
			params.put("end_flag", endFlag);
		}
		DataManage.request("/adapp_vacate_duration", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(json);
					if (response.getCode() == 0) {
						JSONObject data = (JSONObject) response.getData();
						double duration = data.optDouble("duration");
						double shiftDuration = data.optDouble("shift_duration");
						// Example: duration 20 and shift 8 give 2.5 shifts with 4 left over.
						// Without a start flag the text is "2 天" plus the formatted 4 and " 小时";
						// with one it is formatDouble(2.5) + " 天". A missing value reads as NaN,
						// which ends up as "0天" in the no-flag case.
						double dayCount = duration / shiftDuration;
						double remainder = duration % shiftDuration;
						if (TextUtils.isEmpty(item.getStart_flag())) {
							String dayStr = dayCount >= 1 ? (int) dayCount + " 天" : "";
							String remainderStr = remainder > 0 ? Utils.formatDouble(remainder) + " 小时" : "";
							String countStr = dayStr + remainderStr;
							item.setLength_cancel(TextUtils.isEmpty(countStr) ? "0天" : countStr);
						} else {
							item.setLength_cancel(Utils.formatDouble(dayCount) + " 天");
						}
						// The item stores the text so that a rebind shows the same length. Nothing
						// is updated when the code is not 0.
						tvRange.setText(item.getLength_cancel());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
				super.onFailure(json);
			}
		});
	}

	@Override
	public void onPartialCancelConfirmed(final Applyed item, String endAt, String endFlag) {		// 部分销假确认
		// Same handling as onCancelConfirmed, plus the chosen end time and end flag for a partial
		// cancel.
		showLoadingDialog();
		Map<String, Object> params = new HashMap<>();
		params.put("vacate_id", item.getVacate_id());
		params.put("end_at", endAt);
		params.put("end_flag", endFlag);
		DataManage.request("/adapp_vacate_add_leave_cancel", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(json);
					if (response.getCode() == 0) {
						refreshList();
						ToastUtils.show(mContext, "提交成功!");
					} else {
						onRequestError(response.getCode(), response.getMsg());
						ToastUtils.show(mContext, response.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String json) {
				super.onFailure(json);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();
			}
		});
	}

	@Override
	public void onStart() {
		// The subscription lasts only from onStart to onStop, so events sent while the fragment is
		// stopped are not received.
		EventBus.getDefault().register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Subscriber(tag = "apply_resubmit")
	protected void acceptEventBus(AndroidBUSBean info) {
		switch (info.getStatus()) {
			// Only status 4 reloads the list; other statuses are ignored.
			case 4:
				refreshList();
				break;
		}
	}
}
