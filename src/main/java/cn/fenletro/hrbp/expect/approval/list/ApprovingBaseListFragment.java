/*
 * Base list of requests waiting for the user's approval, rendered by ApprovingListAdapter under
 * sticky group headers. It reads create mode from its launch data and requests pages filtered by
 * keyword and type. Agree and reject taps from the adapter are submitted to the server, and the
 * list reloads on success. A -2 code triggers a login that reloads afterwards. In create mode a
 * tapped row is returned to the calling activity instead of opening its detail page, and an
 * "approval_refresh" event with status 0 reloads the list while the fragment is registered.
 */
package cn.fenletro.hrbp.expect.approval.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.approval.ApprovingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.expect.approval.ApprovalDetailFragment;
import cn.fenletro.hrbp.expect.approval.widget.ApprovalDialog;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.stickheader.StickyRecyclerHeadersDecoration;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 待我审批的请假列表基类Fragment
 *
 */

public class ApprovingBaseListFragment extends LsBaseListRecyclerViewFragment<ApprovingList.ApprovingItem>
				implements ApprovingListAdapter.OnApprovalListener {

	/**
	 * Sent as "keyword" only when non-empty; the search subclass sets it.
	 */
	protected String keyword = "";
	/**
	 * Sent with every page request; "app" is the starting value and the one the filter subclass
	 * restores for type 99.
	 */
	protected String type = "app";
	protected ApprovingListAdapter adapter;
	protected StickyRecyclerHeadersDecoration headersDecoration;
	/**
	 * Decides what an item click does and whether the adapter shows selection boxes.
	 */
	protected boolean isCreateMode;

	@Override
	protected void initData() {
		// Fragment arguments take priority; with none, the hosting activity's intent extra is
		// read, defaulting to false. This is set before super.initData, so anything started from
		// there already sees the mode.
		Bundle bundle = getArguments();
		if(bundle == null) {
			isCreateMode = getIntent().getBooleanExtra("create", false);
		} else {
			isCreateMode = bundle.getBoolean("create");
		}
		super.initData();
	}

	@Override
	protected LsBaseRecyclerViewAdapter<ApprovingList.ApprovingItem> createAdapter() {
		// Starts with an empty list and takes the select mode decided in initData.
		adapter = new ApprovingListAdapter(recyclerView.getRecyclerView(), new ArrayList<ApprovingList.ApprovingItem>());
		adapter.setSelectMode(isCreateMode);
		// The header decoration reads group ids and header views from this same adapter.
		headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
		recyclerView.addItemDecoration(headersDecoration);
		adapter.setListener(this);
		return adapter;
	}

	@Override
	protected void onRefreshChanged(boolean isClear) {
		// On a clearing refresh the old header decoration is removed and a new one, bound to the
		// same adapter, is attached before the base refresh runs.
		if(isClear) {
			recyclerView.removeItemDecoration(headersDecoration);
			headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
			recyclerView.addItemDecoration(headersDecoration);
		}
		super.onRefreshChanged(isClear);
	}

	@Override
	protected void loadPage(int mCurrentPage) {

		Map<String,Object> params = new HashMap<>();
		// Example: keyword "" with type "app" on page 1 sends type "app" and page 1 and no keyword
		// key.
		if(!TextUtils.isEmpty(keyword)) {
			params.put("keyword", keyword);
		}
		params.put("type", type);
		params.put("page", mCurrentPage);

		DataManage.request("/personal_get_wait", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				handleResult(t);
			}

			@Override
			public void onFailure(String t) {
				super.onFailure(t);
				handleFailure();
			}
		});
	}

	@Override
	protected ListEntityImpl<ApprovingList.ApprovingItem> parseList(String t) throws HttpResponseResultException {
		// The response is parsed straight into an ApprovingList, which serves as the page entity.
		ApprovingList list = Parser.parseObject(new ApprovingList(), t);
		return list;
	}

	@Override
	protected void onRequestError(int code) {
		// -2 starts a login whose success reloads the list; the base handler still runs for every
		// code, -2 included.
		if(code == -2) {
			LoginUtils.login(activity, new LoginResultListener() {
				@Override
				public void onLoginSuccess() {
					loadData();
				}
			});
		}
		super.onRequestError(code);
	}

	@Override
	public void onReject(final ApprovingList.ApprovingItem item) {
		ApprovalDialog dialog = new ApprovalDialog();
		dialog.show(getFragmentManager(), "\u5ba1\u6279\u610f\u89c1", "\u8bf7\u8f93\u5165\u9a73\u56de\u7406\u7531", new ApprovalDialog.OnDismissListener() {
			@Override
			public void onReasonSubmitted(String reason) {
				// A request is sent only once a reason is submitted; it goes out with status 3.
				submitApproval(item, 3, reason);
			}
		});
	}

	@Override
	public void onAgree(final ApprovingList.ApprovingItem item) {
		// Agreeing sends status 2 with an empty reason, which leaves "reason" out of the request.
		submitApproval(item, 2, "");
	}

	private void submitApproval(final ApprovingList.ApprovingItem item, final int status, String reason) {
		// The loading dialog is closed only in onFinish below, not in the success or failure
		// handlers.
		showLoadingDialog();

		Map<String,Object> params = new HashMap<>();
		params.put("vacate_id", item.getVacate_id());
		params.put("check_id", item.getCheck_id());
		params.put("status", status); // 2-同意 3-驳回
		if(!TextUtils.isEmpty(reason)) {
			params.put("reason", reason);
		}

		DataManage.request("/adapp_vacate_check", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
					// Code 0 reloads the list and shows a toast chosen by the status sent; -2 logs
					// in again and then reloads; any other code shows the server's message. A
					// JSONException is only printed, with no toast.
					if(response.getCode() == 0) {
						loadData();
						switch (status) {
							case 2:
								ToastUtils.show(activity, "\u5df2\u540c\u610f\u5ba1\u6279");
								break;
							case 3:
								ToastUtils.show(activity, "\u5df2\u9a73\u56de\u5ba1\u6279");
								break;
						}
					} else if(response.getCode() == -2) {
						LoginUtils.login(activity, new LoginResultListener() {
							@Override
							public void onLoginSuccess() {
								loadData();
							}
						});
					} else {
						ToastUtils.show(activity, response.getMsg());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String t) {
				super.onFailure(t);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				hideLoadingDialog();
			}
		});
	}

	@Override
	protected void onItemClick(View view, final ApprovingList.ApprovingItem item, final int position) {
		// In create mode the row is marked selected and redrawn at once. After 500 ms the activity
		// returns result code 1014 and finishes. The result carries the avatar, the vacate id as
		// text, an empty check id, check type "4" and a title built from the employee and document
		// type names.
		if(isCreateMode) {
			item.setSelected(true);
			adapter.notifyItemChanged(position);
			emptyLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent data = new Intent();
					data.putExtra("employee_icon", item.getAvatar());
					data.putExtra("vacate_id", String.valueOf(item.getVacate_id()));
					data.putExtra("check_id", "");
					data.putExtra("check_type", String.valueOf(4));
					data.putExtra("check_title", item.getEmployee_name() + "\u7684" + item.getDoc_type_name() + "\u5355");
					activity.setResult(1014, data);
					activity.finish();
				}
			}, 500);
		} else {
			// Outside create mode the detail page opens with the vacate id and 4.
			ApprovalDetailFragment.start(activity, item.getVacate_id(), 4);
		}
	}

	@Override
	public void onRegister() {
		// Registration here is paired with unregistration in onUnregister, so the subscriber below
		// gets events only between the two.
		EventBus.getDefault().register(this);
		super.onRegister();
	}

	@Override
	public void onUnregister() {
		EventBus.getDefault().unregister(this);
		super.onUnregister();
	}

	@SuppressWarnings("unused")
	@Subscriber(tag = "approval_refresh")
	protected void acceptEventBus(AndroidBUSBean bus) {

		// Only status 0 reloads; all other statuses are ignored.
		switch (bus.getStatus()) {
			case 0:
				loadData();
				break;
		}

	}

}
