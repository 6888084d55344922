/*
 * Shows the employee ranking for one field-work statistic and lets the user open a single
 * employee's visit records. The statistic type and a StatisticalRange come in through fragment
 * arguments. loadData turns the range into request parameters for /legwork_employee_rank, and the
 * response is parsed into an EmployeeRank whose item list backs the ListView. Tapping a row hands
 * the same type and range, plus that row's employee, to FieldWorkRecordListFragment.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.EmployeeRank;
import cn.fenletro.hrbp.bean.fieldwork.RankItem;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkRankAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 我的外勤统计-员工排行
 *
 */
public class FieldWorkEmployeeFragment extends LsBaseSimpleFragment implements AdapterView.OnItemClickListener {

	/**
	 * Argument keys; they match the keys FieldWorkOrganizeViewPageFragment writes when it builds
	 * this tab's Bundle.
	 */
	public final static String KEY_TYPE = "type",
							   KEY_RANGE = "range";
	protected String type;
	protected StatisticalRange range;
	@BindView(id = R.id.lv_data)
	private ListView mLvData;

	@Override
	protected Entity parseResponse(String json) throws HttpResponseResultException {
		return parseEmployeeRank(json);
	}

	@Override
	protected void readArguments() {
		// Both fields are filled before calling super, so they are already set when the base class
		// continues its own argument handling.
		Bundle args = getArguments();
		if (args != null) {
			type = args.getString(KEY_TYPE);
			range = args.getParcelable(KEY_RANGE);
		}
		super.readArguments();
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		mLvData.setOnItemClickListener(this);
	}

	@Override
	protected void loadData() {
		Map<String, Object> params = new HashMap<>();
		// Range type 0 sends one date, 1 sends a start and an end date, and 2 sends a month; any
		// other type adds no date parameter, so only the statistic type is sent.
		switch (range.getType()) {
			case 0:
				params.put("date", range.getDate());
				break;
			case 1:
				params.put("date_start", range.getDateStart());
				params.put("date_end", range.getDateEnd());
				break;
			case 2:
				params.put("month", range.getMonth());
				break;
		}
		params.put("type", type);
		DataManage.request("/legwork_employee_rank", true, null, params, new RequestCallBack() {
			@Override
			public void onNext(String response) {
				super.onNext(response);
				handleResponse(response);
			}
			@Override
			public void logError(String error) {
				super.logError(error);
				showNetworkError();
			}
		});
	}

	protected EmployeeRank parseEmployeeRank(String json) throws HttpResponseResultException {
		return Parser.parseObject(new EmployeeRank(), json);
	}

	@Override
	protected void bindData() {
		// The cast relies on parseResponse having produced an EmployeeRank.
		FieldWorkRankAdapter adapter = new FieldWorkRankAdapter(mLvData, ((EmployeeRank) entity).getItemList(), R.layout.item_fieldwork_employee);
		mLvData.setAdapter(adapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fieldwork_employee;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows come from the adapter, so the position indexes the same item list that bindData
		// bound.
		RankItem item = (RankItem) parent.getAdapter().getItem(position);
		FieldWorkRecordListFragment.start(activity, type, range, item.getEmployee_id(), item.getEmployeeName());
	}
}
