/*
 * One level of a department drill-down: each tapped sub-department opens a new page of this class,
 * and every page shows the chain of departments leading to it as a path bar. The path list travels
 * through intent extras, and each page appends its own department, so a child page's path is its
 * parent's path plus one entry. Pages close each other through EventBus events on the mail_close
 * tag with status 3. A null payload closes every listening page, while a list of organize ids
 * closes only the pages whose organizeId is in that list.
 */
package cn.fenletro.hrbp.feature.fieldwork.tatistical;

import android.app.Activity;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.fieldwork.OrganizeNext;
import cn.fenletro.hrbp.bean.fieldwork.OrganizePath;
import cn.fenletro.hrbp.bean.fieldwork.StatisticalRange;
import cn.fenletro.hrbp.feature.fieldwork.support.FieldWorkPathAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.HorizontalListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class FieldWorkOrganizeNextFragment extends FieldWorkOrganizeBaseFragment {

	public final static String KEY_ORGANIZE_NAME = "organize_name",
							   KEY_PATH_LIST = "path_list";
	private String organizeName;
	@BindView(id = R.id.lv_path)
	private HorizontalListView mLvPath;
	@BindView(id = R.id.btn_all, click = true)
	private TextView mTvAll;
	/**
	 * Ordered from the first drilled department down to this page's own department, which is the
	 * last entry once readArguments has run.
	 */
	private List<OrganizePath> pathList = new ArrayList<>();
	private FieldWorkPathAdapter pathAdapter;

	public static void startPage(Activity activity, String type, Parcelable range, int organizeId, String organizeName, List<OrganizePath> pathList) {
		Map<String, Object> params = new HashMap<>();
		params.put(KEY_TYPE, type);
		params.put(KEY_RANGE, range);
		params.put(KEY_ORGANIZE_ID, organizeId);
		params.put(KEY_ORGANIZE_NAME, organizeName);
		params.put(KEY_PATH_LIST, pathList);
		LsSimpleBackActivity.start(activity, params, SimpleBackPage.FIELDWORK_ORGANIZE_NEXT);
	}

	@Override
	protected void readArguments() {
		type = getActivityIntent().getStringExtra(KEY_TYPE);
		range = getActivityIntent().getParcelableExtra(KEY_RANGE);
		organizeId = getActivityIntent().getIntExtra(KEY_ORGANIZE_ID, 0);
		organizeName = getActivityIntent().getStringExtra(KEY_ORGANIZE_NAME);
		pathList = getActivityIntent().getParcelableArrayListExtra(KEY_PATH_LIST);
		if (pathList == null) {
			pathList = new ArrayList<>();
		}
		// For example, a page reached through A and then B gets [A] from the intent and ends up
		// with [A, B].
		pathList.add(new OrganizePath(organizeId, organizeName));
		super.readArguments();
	}

	@Override
	protected void initView(View root) {
		super.initView(root);
		setTitleByType();
		getTitleBuilder()
				.setRightText("关闭").setRightClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null object makes every listening drill-down page go back.
						EventBus.getDefault().post(new AndroidBUSBean(3), "mail_close");
					}
				});
		pathAdapter = new FieldWorkPathAdapter(activity, pathList, R.layout.item_structure_path);
		mLvPath.setAdapter(pathAdapter);
		mLvPath.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 关闭点击位置之后的各级部门页面
				List<Integer> pathId = new ArrayList<>();
				// Worked example: with path [A, B, C] on page C, tapping position 0 collects C and
				// then B, so those two pages close and A's page is shown. Tapping the last entry
				// collects nothing and posts no event.
				for (int i = pathList.size() - 1; i > position; i--) {
					pathId.add(pathList.get(i).getOrganizeId());
				}
				if (pathId.size() > 0) {
					AndroidBUSBean busBean = new AndroidBUSBean(3);
					busBean.setObject(pathId);
					EventBus.getDefault().post(busBean, "mail_close");
				}
			}
		});
	}

	@Override
	protected void onOrganizeClick(int position, OrganizeNext.NextItem item) {
		// Passes this page's path, which already ends with this department, so the child appends
		// itself after it.
		startPage(activity, type, range, item.getOrganizeId(), item.getOrganizeName(), pathList);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_fieldwork_organize_next;
	}

	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		// Only this page goes back; the other pages in the chain stay open.
		if (v.getId() == mTvAll.getId()) {
			goBack();
		}
	}

	@Subscriber(tag = "mail_close")
	protected void acceptEventBus(AndroidBUSBean busBean) {
		if (busBean.getStatus() == 3) {
			List<Integer> list = (List<Integer>) busBean.getObject();
			if (list == null) {
				goBack();
			} else {
				for (int i = 0; i < list.size(); i++) {
					// The Integer from the list is unboxed, so this compares values, not
					// references.
					if (list.get(i) == organizeId) {
						goBack();
					}
				}
			}
		}
	}
}
