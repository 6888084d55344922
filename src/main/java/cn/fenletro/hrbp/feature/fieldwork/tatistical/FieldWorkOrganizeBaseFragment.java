/*
 * Shared base for the department ranking screens. It requests /legwork_organize_next for one
 * statistic type, one date range and an optional department, then fills two lists from the single
 * OrganizeNext response: sub-departments in lvOrganize and employees in lvEmployee. Subclasses
 * must set type and range in readArguments before calling this class's readArguments, and they
 * decide in onOrganizeClick how to open a sub-department. Tapping an employee opens their visit
 * records only for count-type statistics.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.OrganizeNext;
import cn.fenletro.hrbp.bean.fieldwork.RankItem;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkEmployeeAdapter;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkOrganizeAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.utils.StringUtils;

/**
 * 我的外勤统计-部门排行
 *
 */
public abstract class FieldWorkOrganizeBaseFragment extends LsBaseSimpleFragment {

	public final static String KEY_TYPE = "type",
							   KEY_RANGE = "range",
							   KEY_ORGANIZE_ID = "organize_id";
	protected String type;
	protected StatisticalRange range;
	/**
	 * Stays 0 unless a subclass sets it, and 0 means no organize_id is sent.
	 */
	protected int organizeId;
	protected ListView lvOrganize, lvEmployee;

	@Override
	protected Entity parseResponse(String json) throws HttpResponseResultException {
		return parseOrganizeNext(json);
	}

	@Override
	protected void readArguments() {
		// Falls back to an empty range when the subclass found none, so loadData can still call
		// range.getType().
		if (range == null) {
			range = new StatisticalRange();
		}
		super.readArguments();
	}

	protected void setTitleByType() {
		String title = "";
		// Type must not be null, because a Java switch on a null String throws
		// NullPointerException; an unknown type leaves the title empty.
		switch (type) {
			case "total":
				title = "团队拜访次数";
				break;
			case "new_customer":
				title = "团队拜访新客户数";
				break;
			case "ave_total":
				title = "团队人均拜访次数";
				break;
			case "ave_new":
				title = "团队人均拜访新客户数";
				break;
			case "employee_count":
				title = "团队外勤人数";
				break;
			case "ave_out_day":
				title = "团队人均外勤天数";
				break;
		}
		getTitleBuilder().setTitle(title);
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		lvOrganize = (ListView) findView(R.id.lv_organize);
		lvOrganize.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrganizeNext.NextItem item = (OrganizeNext.NextItem) parent.getAdapter().getItem(position);
				// A sub-department can open only when StringUtils.d of its num is above zero.
				boolean flag = StringUtils.d(item.getNum()) > 0;
				// 人均类统计仅在有下级部门时可进入
				switch (type) {
					case "ave_total":
					case "ave_new":
					case "ave_out_day":
						flag &= item.isChild();
						break;
				}
				if (flag) {
					onOrganizeClick(position, item);
				}
			}
		});
		lvEmployee = (ListView) findView(R.id.lv_employee);
		lvEmployee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RankItem item = (RankItem) parent.getAdapter().getItem(position);
				// Only total and new_customer open the record list; taps under any other type are
				// ignored.
				switch (type) {
					case "total":
					case "new_customer":
						FieldWorkRecordListFragment.start(activity, type, range, item.getEmployee_id(), item.getEmployeeName());
						break;
				}
			}
		});
	}

	@Override
	protected void loadData() {
		Map<String, Object> params = new HashMap<>();
		// The top-level page never sets organizeId and leaves it at 0, so its request carries no
		// organize_id.
		if (organizeId > 0) {
			params.put("organize_id", organizeId);
		}
		// Same range mapping as the employee ranking: 0 gives a single date, 1 a start and an end
		// date, 2 a month, and anything else no date.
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
		DataManage.request("/legwork_organize_next", true, null, params, new RequestCallBack() {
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

	protected OrganizeNext parseOrganizeNext(String json) throws HttpResponseResultException {
		return Parser.parseObject(new OrganizeNext(), json);
	}

	@Override
	protected void bindData() {
		// Both adapters read from the same parsed OrganizeNext; the casts rely on parseResponse
		// returning that type.
		lvOrganize.setAdapter(new FieldWorkOrganizeAdapter(lvOrganize,
				((OrganizeNext) entity).getOrganizeList(), R.layout.item_fieldwork_organize));
		FieldWorkEmployeeAdapter employeeAdapter = new FieldWorkEmployeeAdapter(lvEmployee,
				((OrganizeNext) entity).getEmployeeList(), R.layout.item_fieldwork_employee);
		employeeAdapter.setStatType(type);
		lvEmployee.setAdapter(employeeAdapter);
	}

	/**
	 * Called only after the num check and, for per-capita types, the child check in lvOrganize's
	 * click listener have passed.
	 */
	protected abstract void onOrganizeClick(int position, OrganizeNext.NextItem item);
}
