/*
 * Searches employees and group chats by keyword and shows static shortcut rows whose labels
 * contain that keyword. The search bar listener stores the keyword and calls search. search fires
 * the employee request and, when IM is enabled, the group request, then updates the shortcut rows.
 * Each response callback fills its adapter, shows or hides its own section, and re-evaluates the
 * shared empty layout. The quick-jump panel, visible at first unless the extra turns it off, is
 * hidden once a non-empty search runs.
 */
package cn.fenletro.hrbp.feature.home;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.contact.GroupList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.feature.contact.supprot.ContactAdapter;
import cn.fenletro.hrbp.feature.contact.supprot.MyGroupAdapter;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.SalaryListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListViewPageFragment;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.utils.SearchUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 搜索员工和群聊
 *
 */

public class ContactHomeSearchFragment extends LsBaseFragment{

	/**
	 * Intent extra that controls whether the quick-jump panel starts visible; it defaults to true
	 * when absent.
	 */
	public static final String KEY_SHOW_QUICK_JUMP = "isShowQuickJump";

	@BindView(id = R.id.lv_group_list)
	private NoScrollListView mLvGroup;

	@BindView(id = R.id.lv_contact_list)
	private ListView mLvContact;

	@BindView(id = R.id.error_layout)
	protected EmptyLayout mEmptyLayout;

	@BindView(id = R.id.ll_contact_list)
	private ViewGroup mLlContact;

	@BindView(id = R.id.ll_group_list)
	private ViewGroup mLlGroup;

	@BindView(id = R.id.ll_search_content)
	private ViewGroup mLlSearchContent;

	@BindView(id = R.id.ll_quick_jump)
	private ViewGroup mLlQuickJump;

	@BindView(id = R.id.ll_helper_result)
	private ViewGroup mLlHelperResult;

	/**
	 * Views bound with click = true deliver their clicks to onViewClicked.
	 */
	@BindView(click = true,id = R.id.ll_helper1)
	private ViewGroup mLlHelper1;
	@BindView(click = true,id = R.id.ll_helper3)
	private ViewGroup mLlHelper3;
	@BindView(click = true,id = R.id.ll_helper4)
	private ViewGroup mLlHelper4;

	@BindView(click = true,id = R.id.ll_salary)
	private ViewGroup mLlSalary;
	@BindView(click = true,id = R.id.ll_employee)
	private ViewGroup mLlEmployee;
	@BindView(click = true,id = R.id.ll_work)
	private ViewGroup mLlWork;

	@BindView(id = R.id.v_line1)
	private View mLine1;
	@BindView(id = R.id.v_line3)
	private View mLine3;


	private ContactAdapter contactAdapter;
	private MyGroupAdapter groupAdapter;
	protected String keyword;

	/**
	 * Default entry point; it always shows the quick-jump panel.
	 */
	public static void start(Activity activity) {
		startWithQuickJump(activity, true);
	}

	public static void startWithQuickJump(Activity activity, boolean isQuickJump) {
		Map<String, Object> params = new HashMap<>();
		params.put(KEY_SHOW_QUICK_JUMP,isQuickJump);
		LsSimpleBackActivity.start(activity,params,SimpleBackPage.CONTACT_HOME_SEARCH);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_contact_home_search;
	}

	private boolean showQuickJump = true;

	@Override
	protected void initParams() {
		showQuickJump = getActivityIntent()
				.getBooleanExtra(
						KEY_SHOW_QUICK_JUMP,
						true);
	}

	@Override
	public void onViewClicked(View v) {
		super.onViewClicked(v);
		// Each quick-jump entry and its matching search helper row open the same page, so both ids
		// are checked in each branch.
		if(v.getId() == mLlSalary.getId() || v.getId() == mLlHelper1.getId()){
			SalaryListFragment.start(activity);
		}else if(v.getId() == mLlEmployee.getId()|| v.getId() == mLlHelper3.getId()){
			OtherListFragment.open(activity,OtherListFragment.TYPE_STAFF_CARE);
		}else if(v.getId() == mLlWork.getId()|| v.getId() == mLlHelper4.getId()){
			WorkListViewPageFragment.start(activity,0,WorkListFragment.TYPE_ALL_NOTICE);
		}
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		mLlQuickJump.setVisibility(showQuickJump ? View.VISIBLE : View.GONE);
		SearchUtils.OnSearchListener
				listener = new SearchUtils.OnSearchListener() {
			@Override
			public void onSearch(String keyword) {
				ContactHomeSearchFragment.this.keyword = keyword;
				search();
			}

			@Override
			public void onCancel() {
				// Cancelling the search leaves the page entirely.
				activity.onBackPressed();
			}
		};
		SearchUtils.setupSearchBar(getTitleBuilder(),listener);
		contactAdapter = new ContactAdapter(mLvContact, new ArrayList<ContactList.Contact>(), R.layout.item_contact_expect);
		mLvContact.setAdapter(contactAdapter);
		mLvContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactList.Contact contact = (ContactList.Contact)parent.getAdapter().getItem(position);
				// Only contacts of type 0 open an employee profile; taps on other contact types do
				// nothing.
				if(contact != null && contact.getType() == 0){
					EmployeeInfoFragment.openEmployeeInfo(activity, contact
							.getId());
				}
			}
		});

		groupAdapter = new MyGroupAdapter(mLvGroup, new ArrayList<GroupList.Group>(), R.layout.item_my_group);
		mLvGroup.setAdapter(groupAdapter);
		mLvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Group rows open a chat only while IM is enabled; otherwise the tap is ignored.
				if(AppContext.getInstance().isImEnabled()){
					GroupList.Group group = (GroupList.Group)parent.getAdapter().getItem(position);
					DemoHelper.startGroupChat(ContactHomeSearchFragment.this,group.getGroup_id());
				}
			}
		});
		final EditText editText = getTitleBuilder().getSearchEdit();
		editText.setHint("找人");
		mEmptyLayout.setNoDataContent("未搜到相关数据");
		mEmptyLayout.setNotDataImgResoure(R.mipmap.page_search_empty);

		// The keyboard is requested 200 ms later, presumably so the edit box is attached before
		// focus is requested.
		mEmptyLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftInput(ContactHomeSearchFragment.this.activity,editText);
			}
		},200);
	}

	private void search(){
		// An empty keyword sends no request and only sets the empty layout to type 3.
		if (TextUtils.isEmpty(keyword)) {
			mEmptyLayout.setErrorType(3);
		} else {
			mLlSearchContent.setVisibility(View.VISIBLE);
			mEmptyLayout.setErrorType(4);
			mLlQuickJump.setVisibility(View.GONE);
			searchEmployees();
			updateHelperVisibility();
			// Group search depends on IM being enabled; without it the group section stays hidden.
			if (AppContext.getInstance().isImEnabled()) {
				searchGroups();
			} else {
				mLlGroup.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 搜索员工
	 */
	private void searchEmployees(){
		Map<String, Object> params = new HashMap<>();
		params.put("key_word",keyword);
		DataManage
				.request("/api_employee_name_search", true, null, params,
						new RequestCallBack() {
							@Override
							public void onNext(String s) {
								super.onNext(s);
								try {
									ContactList contactList = new ContactList();
									// Sets the search flag on the container before parsing the
									// response into it.
									contactList.setSearch(true);
									ContactList contactList1 = Parser.parseObject(contactList, s);
									contactAdapter.setItems((Collection<? extends ContactList.Contact>)contactList1.getList());
									// The section is shown only when results exist. Its height is
									// then expanded so the whole list fits inside the scrolling
									// parent.
									mLlContact.setVisibility(mLvContact.getAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
									adjustListViewHeight(mLvContact);
									updateEmptyState();
								} catch (HttpResponseResultException e) {
									e.printStackTrace();
									// Error code -2 shows the offline alert and re-runs the same
									// search once login finishes; other parse errors are only
									// printed.
									if(e.getErrorCode() == -2){
										LoginUtils.showOfflineAlert(activity,e.getErrorMsg(),
												new LoginResultListener() {
													@Override
													public void onFinished() {
														searchEmployees();
													}
												});
									}
								}
							}

							@Override
							public void logError(String s) {
								// Network failures only log, so the list keeps whatever items it
								// already had.
								super.logError(s);
							}
						});
	}

	private void updateHelperVisibility() {
		if (!TextUtils.isEmpty(keyword)) {
			// The test is reversed on purpose: the label must contain the keyword, so a partial
			// keyword matches. For example, "工作" matches only "工作通知", which shows helper 4, mLine3
			// and mLine1, while helper 1 and helper 3 stay hidden.
			boolean match1 = "工资条".contains(keyword);
			boolean match3 = "员工关怀".contains(keyword);
			boolean match4 = "工作通知".contains(keyword);
			mLlHelper1.setVisibility(match1 ? View.VISIBLE : View.GONE);
			mLlHelper3.setVisibility(match3 ? View.VISIBLE : View.GONE);
			mLlHelper4.setVisibility(match4 ? View.VISIBLE : View.GONE);
			mLine1.setVisibility((match3||match4) ? View.VISIBLE : View.GONE);
			mLine3.setVisibility(match4 ? View.VISIBLE : View.GONE);
			mLlHelperResult.setVisibility((match1||match3||match4) ? View.VISIBLE : View.GONE);
		}
	}
	/**
	 * 搜索群聊
	 */
	private void searchGroups() {
		Map<String, Object> params = new HashMap<>();
		params.put("group_name", keyword);
		DataManage
				.request("/im_groupname_search", true, null, params,
						new RequestCallBack() {
							@Override
							public void onNext(String s) {
								super.onNext(s);
								try {
                                    GroupList groupList =  Parser.parseObject(new GroupList(), s);
									// The group list is a NoScrollListView, so unlike the contact
									// list it needs no manual height adjustment.
									groupAdapter.setItems((Collection<? extends GroupList.Group>)groupList.getList());
									mLlGroup.setVisibility(mLvGroup.getAdapter().getCount() > 0 ? View.VISIBLE : View.GONE);
									updateEmptyState();
								} catch (HttpResponseResultException e) {
									e.printStackTrace();
									// Same -2 handling as the employee search: after the user logs
									// in again, the group search is retried.
									if(e.getErrorCode() == -2){
										LoginUtils.showOfflineAlert(activity,e.getErrorMsg(),
												new LoginResultListener() {
													@Override
													public void onFinished() {
														searchGroups();
													}
												});
									}
								}
							}

							@Override
							public void logError(String s) {
								super.logError(s);
							}
						});
	}

	/**
	 * 此方法可以解决scrollview和listview的滑动冲突的问题
	 * 这样能保证listview一次滑动到底部
	 * @param listView
     */
	public void adjustListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is inflated fresh and measured with measure(0, 0), which is an UNSPECIFIED
		// spec, so each row reports its natural height. For example, 3 rows of 120 px with a 2 px
		// divider give 360 + 2 × 2 = 364.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	private void updateEmptyState() {
		// Both callbacks call this, so whichever response arrives last decides, using both lists'
		// current counts.
		boolean emptyResult = mLvContact.getAdapter().getCount() == 0 &&
				mLvGroup.getAdapter().getCount() == 0;
		boolean notHelpResult1 = !"工资条".contains(keyword);
		boolean notHelpResult2 = !"活动公告".contains(keyword);
		boolean notHelpResult3 = !"员工关怀".contains(keyword);
		boolean notHelpResult4 = !"工作通知".contains(keyword);
		// Type 3 is set only when both lists are empty and the keyword is not part of any of the
		// four labels; otherwise type 4 is set.
		if (emptyResult && notHelpResult1 && notHelpResult2 && notHelpResult3&&
				notHelpResult4) {
			mEmptyLayout.setErrorType(3);
		} else {
			mEmptyLayout.setErrorType(4);
		}
	}

	@Override
	public void onDestroy() {
		// The empty layout is released only if it was bound.
		if(mEmptyLayout != null) {
			mEmptyLayout.release();
		}
		super.onDestroy();
	}
}
