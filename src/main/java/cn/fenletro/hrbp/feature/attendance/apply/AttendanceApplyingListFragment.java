/*
 * Shows the pending leave applications page by page, filtered by the inherited filterType and
 * parsed as ApplyingList. The list is read-only apart from item clicks. A click opens the approval
 * detail page for the item's vacate_id. Unlike the completed list, there is no cancel listener and
 * no EventBus subscription.
 */
package cn.fenletro.hrbp.feature.attendance.apply;

import android.view.View;

import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.ApplyingList;
import cn.fenletro.hrbp.bean.attendance.ApplyingList.Applying;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.attendance.AttendanceBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApplyingAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendanceApplyingListFragment extends AttendanceBaseListFragment<Applying> {

	@Override
	protected void initView(View view) {
		super.initView(view);
	}

	@Override
	protected LsBaseRecyclerViewAdapter<Applying> createAdapter() {
		// No listener is attached to this adapter, so rows offer no cancel actions.
		return new AttendanceApplyingAdapter(recyclerView.getRecyclerView(), new ArrayList<Applying>());
	}

	@Override
	protected void requestPage(int page) {
		// page is sent as an int, and vacate_type carries the filter chosen in the base list
		// fragment.
		Map<String, Object> params = new HashMap<>();
		params.put("vacate_type", filterType);
		params.put("page", page);
		DataManage.request("/adapp_vacate_apply_listd", true, null, params, new RequestCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				handleResponse(json);
			}

			@Override
			public void onFailure(String json) {
				super.onFailure(json);
				// Transport failures go to onLoadFailed, and successful responses go to the
				// inherited handleResponse.
				onLoadFailed();
			}
		});
	}

	@Override
	protected ListEntityImpl<Applying> parseResponse(String json) throws HttpResponseResultException {
		return Parser.parseObject(new ApplyingList(), json);
	}

	@Override
	protected void onItemClick(View view, Applying item, int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The detail page is keyed by vacate_id, whereas the search version keys it by getId.
		params.put("vacate_id", item.getVacate_id());
		LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
	}

}
