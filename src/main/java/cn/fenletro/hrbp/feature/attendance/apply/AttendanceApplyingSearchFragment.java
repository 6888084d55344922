/*
 * The search version of the pending-applications list. It sends a keyword query to the same
 * "/kaoqin/api/myVacate" endpoint as the completed search, but without a status parameter. The
 * results are parsed as ApplyingList, and a click opens the approval detail page by the item's
 * getId. The fragment registers no listener or EventBus subscriber, so the list changes only
 * through search and paging.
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
import cn.fenletro.hrbp.feature.attendance.AttendanceSearchBaseListFragment;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceApplyingAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AttendanceApplyingSearchFragment extends AttendanceSearchBaseListFragment<Applying> {

	@Override
	protected void initView(View view) {
		super.initView(view);
	}

	@Override
	protected LsBaseRecyclerViewAdapter<Applying> createAdapter() {
		return new AttendanceApplyingAdapter(recyclerView.getRecyclerView(), new ArrayList<Applying>());
	}

	@Override
	public void search(String keyword) {
		emptyLayout.setErrorType(2);
		requestPage(1);
	}

	@Override
	protected void requestPage(int page) {
		// The page number is sent as a string here, while AttendanceApplyingListFragment sends an
		// int.
		Map params = new HashMap<>();
		params.put("keyword", keyword);
		params.put("page", page + "");
		// Success goes to handleResponse, and a transport failure goes to onLoadFailed.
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
	protected ListEntityImpl<Applying> parseResponse(String json) throws HttpResponseResultException {
		return Parser.parseObject(new ApplyingList(), json);
	}

	@Override
	protected void onItemClick(View view, Applying item, int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The detail page is keyed by getId here, not getVacate_id as in the non-search list.
		params.put("vacate_id", item.getId());
		LsSimpleBackActivity.start(mContext, params, SimpleBackPage.APPROVAL_DETAIL);
	}
}
