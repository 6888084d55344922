/*
 * Builds the work tab: a banner pager, a pager of shortcut boxes with badge counts, and a six-cell
 * grid of feature entries. loadData sends three independent requests. The home-page data goes
 * through handleResponse and parseResponse to bindData, which replaces the banner adapter and sets
 * the box badges. The organization list supplies the root item's name as the title, and the
 * vacate-render data is cached and placed on AppContext. Pages opened with request code 107
 * trigger a full reload on return, and each onResume checks for a forced app update. bindData uses
 * the boxAdapter that initViews creates, so initViews must run first.
 */
package cn.fenletro.hrbp.home;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.MainActivity;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.StructureList;
import cn.fenletro.hrbp.bean.UserAbout;
import cn.fenletro.hrbp.bean.attendance.VacateRender;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.bean.home.WorkHome;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.home.support.WorkBoxSlideViewPageAdapter;
import cn.fenletro.hrbp.home.support.WorkHeadSlideViewPageAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.LsCache;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.popup.SimplePopup;
import cn.fenletro.hrbp.widget.viewpageindicator.CirclePageIndicator;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class WorkHomeFragment extends LsBaseSimpleFragment
        implements MainActivity.OnTabSelectedListener,
        WorkBoxSlideViewPageAdapter.OnWorkBoxClickListener {

    @BindView(id = R.id.hvp_head)
    private AutoScrollViewPager mHvpHead;
    @BindView(id = R.id.gv_work_content)
    private GridView mGvContent;
    @BindView(id = R.id.hvp_box)
    private AutoScrollViewPager mHvpBox;
    @BindView(id = R.id.cpi_indicator)
    private CirclePageIndicator mCpiBox;

    /**
     * Starts as an empty placeholder adapter and is replaced in bindData with one holding the
     * server's banners.
     */
    private WorkHeadSlideViewPageAdapter headAdapter;
    /**
     * Created once, thanks to the null check in initViews, and kept when the view is rebuilt.
     * bindData updates its badges in place.
     */
    private WorkBoxSlideViewPageAdapter boxAdapter;
    /**
     * Set only when the organization request returns a root item. onTabSelected uses it to restore
     * the title, and until then it is null.
     */
    private String companyName;

    @Override
    protected Entity parseResponse(String rawData)
            throws HttpResponseResultException {
        return parseWorkHome(rawData);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_home;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // 调整 head 的高宽比例为 39:75
        int screenWidth = DensityUtils.getScreenW(AppContext.getInstance());
        // Multiplying before dividing keeps the integer maths precise. For example, a 1080 px
        // screen gives 1080 * 390 = 421200, and 421200 / 750 = 561.6, which truncates to 561 px.
        int headHeight = screenWidth * 390 / 750;
        // The cast assumes the pager sits in a LinearLayout. When the view has no layout params
        // yet, resizing is skipped.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHvpHead.getLayoutParams();
        if (lp != null) {
            lp.width = screenWidth;
            lp.height = headHeight;
            mHvpHead.setLayoutParams(lp);
        }
        // The banner click listener attached here has an empty body, so tapping a banner does
        // nothing.
        if (headAdapter == null) {
            headAdapter = new WorkHeadSlideViewPageAdapter(mHvpHead, new ArrayList<WorkHome.Banner>(),
                    R.layout.item_work_head);
            headAdapter.setOnItemClickedListener(new WorkHeadSlideViewPageAdapter.OnItemClickedListener() {
                @Override
                public void onItemClicked(WorkHome.Banner banner) {
                }
            });
        }
        mHvpHead.setAdapter(headAdapter);
        // Sets the banner pager's auto-scroll interval to 5000 ms.
        mHvpHead.setInterval(5000);

        // 调整 box 的高度
        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mHvpBox.getLayoutParams();
        if (lp2 != null) {
            lp2.width = screenWidth;
            // The box pager spans the screen width and is a fixed 90 dp tall, converted to pixels.
            // The cast assumes a FrameLayout parent.
            lp2.height = DensityUtils.dip2px(mActivity, 90);
            mHvpBox.setLayoutParams(lp2);
        }
        if (boxAdapter == null) {
            // The list holds one placeholder Object. Box clicks come back through onWorkBoxClick,
            // since this fragment registers itself as the listener.
            boxAdapter = new WorkBoxSlideViewPageAdapter(mHvpBox, new ArrayList<Object>() {{
                add(new Object());
            }}, R.layout.item_work_box);
            boxAdapter.setOnWorkBoxClickListener(this);
        }
        mHvpBox.setAdapter(boxAdapter);
        mCpiBox.setViewPager(mHvpBox);
        mCpiBox.setStayRight(false);

        // Each initViews creates a new grid adapter, which holds no state beyond its fixed arrays.
        mGvContent.setAdapter(new HomeAdapter());

    }

    @Override
    protected void loadData() {
        // The three requests in loadData do not depend on each other and may complete in any
        // order.
        DataManage.request("/app_home_page", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
                showNetworkError();
            }

        });
        // 获取公司名称
        DataManage.request("/app_organize_list", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                try {
                    // Only the root item's name is used. When getRootItem returns null the title
                    // is left as it is, and parse errors are only printed.
                    StructureList structureList = Parser.parseObject(new StructureList(), s);

                    Structure struct = structureList.getRootItem();
                    if (struct != null) {
                        companyName = struct.getName();
                        getTitleBar().setTitle(companyName);
                    }
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }
        });

        loadVacateRender();//加载假期渲染数据
    }

    protected WorkHome parseWorkHome(String rawData)
            throws HttpResponseResultException {
        return Parser.parseObject(new WorkHome(), rawData);
    }

    ;

    @Override
    protected void bindData() {
        // Server banners replace the placeholder adapter. The badge array has one row, in the
        // order wait, apply, a fixed 0, card; for example wait=3, apply=1, card=2 gives {{3, 1, 0,
        // 2}}.
        headAdapter = new WorkHeadSlideViewPageAdapter(mHvpHead, ((WorkHome) entity).getBannerList(),
                R.layout.item_work_head);
        mHvpHead.setAdapter(headAdapter);
        boxAdapter.setBadgeCounts(new int[][]{
                {((WorkHome) entity).getWait(),
                        ((WorkHome) entity).getApply(),
                        0,
                        ((WorkHome) entity).getCard()}
        });
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every startForResult call in this fragment passes 107, so returning from any of those
        // pages reloads all the data. Other request codes are ignored.
        switch (requestCode){
            case 107:
                loadData();
                break;
        }
    }

    @Override
    public void onTabSelected() {
        // companyName may still be null if the organization request has not succeeded, and it is
        // passed as it is.
        getTitleBar().setTitle(companyName);
        getTitleBar().setLeftIcon(0);
        getTitleBar().setRightIcon(0);
    }

    @Override
    public void onTabReselected() {

    }

    @Override
    public void onWorkBoxClick(int section, int position) {
        Map<String, Object> params = new HashMap<>();
        if (section == 0) {
            switch (position) {
                case 0: // 待审批
                    params.put("quick", true);
                    LsSimpleBackActivity.startForResult(this, params, SimpleBackPage.CHECK_LIST,107);
                    break;
                case 1: // 我发起的
                    params.put("quick", true);
                    LsSimpleBackActivity.startForResult(this, params, SimpleBackPage.SEND_LIST,107);
                    break;
                case 3:
                    LsSimpleBackActivity.startForResult(this, null, SimpleBackPage.SIGN_INSIDE,107);
                    break;
                case 2:
                default:
                    break;
            }
        } else if (section == 1) {
            switch (position) {
                case 0:
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // This runs on every resume, so the update check repeats each time the fragment returns to
        // the foreground.
        super.onResume();
        // 要检测更新
        checkAppUpdate();
    }

    private void checkAppUpdate(){
        DataManage.request("/app_about_platform", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                try{
                    final UserAbout about = Parser.parseObject(new UserAbout(), result);
                    final int curVersion = SystemTool.getAppVersionCode(AppContext.getInstance());

                    // The popup appears only when the force flag is above 0 and the server's
                    // version code is higher than the installed one. For example, server 12
                    // against installed 11 shows it, while 11 against 11 does nothing. Confirming
                    // opens the returned address with a VIEW intent.
                    if (about.getIsForceUpdate() > 0 && about.getVersionVal() > curVersion){
                        SimplePopup.show(mActivity, "温馨提示", "有新版本发布，点击确定前往更新！", "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 打开browser
                                Intent intent=new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                intent.setData(Uri.parse(about.getAddress()));
                                startActivity(intent);
                            }
                        }, false);
                    }
                } catch (HttpResponseResultException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);

            }
        });
    }

    private void loadVacateRender(){//加载假期渲染数据
        DataManage.request("/adapp_vacate_render", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                try {
                    // Unlike the other requests, this one parses a common response and checks the
                    // code itself. Code 0 caches the data object under "vacate_profile" in LsCache
                    // and publishes a VacateRender on AppContext. Code -2 logs in and then calls
                    // this method again. Other codes are ignored, and JSON errors are only
                    // printed.
                    CommonHttpPostResponse entity = Parser.parseCommonHttpPostResponse(s);
                    if(entity.getCode() == 0){
                        //请求成功，保存
                        LsCache.get(AppContext.getInstance()).put("vacate_profile",(JSONObject) entity.getData());
                        //将数据存入实体类,VacateRender
                        VacateRender vacateRender = new VacateRender();
                        vacateRender.setDataFromJson((JSONObject) entity.getData());
                        AppContext.getInstance().setVacateRender(vacateRender);
                    }else if(entity.getCode() == -2){
                        LoginUtils.login(mActivity, new LoginResultListener() {
                            @Override
                            public void onLoginSuccess() {
                                loadVacateRender();
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                super.onFailure(s);
            }
        });
    }

    /**
     * labels and icons are parallel arrays indexed by grid position. getCount uses labels.length,
     * so both arrays must keep the same length and order.
     */
    public class HomeAdapter extends BaseAdapter {

        private String[] labels = {"移动签到", "考勤查询", "假勤审批", "公告", "工资条", "更多"};
        private int[] icons = {R.mipmap.icon_work_sign, R.mipmap.icon_work_query, R.mipmap.icon_work_attendance, R.mipmap.icon_work_announcement, R.mipmap.icon_work_wage, R.mipmap.icon_work_more};

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return labels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new cell.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_home, parent, false);
            ((TextView) view.findViewById(R.id.item_work_tv)).setText(labels[position]);
            ((ImageView) view.findViewById(R.id.item_work_iv)).setImageResource(icons[position]);

            //条目
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Positions follow the labels array. Cells 0 and 2 open pages for result 107,
                    // so returning from them reloads the tab; cells 3 and 5 open plain pages; cell
                    // 4 delegates to UserManager.verifySalaryAccess.
                    switch (position){
                        case 0:
                            //移动签到
                            LsSimpleBackActivity.startForResult(WorkHomeFragment.this, null, SimpleBackPage.SIGN_INSIDE,107);
                            break;
                        case 1:
                            //考勤查询
                            UserManager.fetchLeaderStatus(new RequestCallBack() {
                                @Override
                                public void onSuccess(String s) {
                                    super.onSuccess(s);
                                    try {
                                        // Only code 0 with data 1 adds is_leader=true. optInt
                                        // gives 0 when data is missing. Any other combination, a
                                        // JSON error or a request failure still opens the query
                                        // page without parameters.
                                        JSONObject obj = new JSONObject(s);
                                        int code = obj.getInt("code");
                                        int card = obj.optInt("data");
                                        if (code == 0 && card == 1) {
                                            Map<String, Object> params = new HashMap<String, Object>();
                                            params.put("is_leader", true);
                                            LsSimpleBackActivity.start(mActivity, params, SimpleBackPage.QUERY_ATTENDANCE);
                                        } else {
                                            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.QUERY_ATTENDANCE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.QUERY_ATTENDANCE);
                                    }
                                }

                                @Override
                                public void onFailure(String s) {
                                    super.onFailure(s);
                                    LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.QUERY_ATTENDANCE);
                                }
                            });
                            break;
                        case 2:
                            //假勤审批
                            loadVacateRender();//准备渲染数据
                            LsSimpleBackActivity.startForResult(WorkHomeFragment.this, null, SimpleBackPage.ATTENDANCE_HOME,107);
                            break;
                        case 3:
                            //公告
                            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.BULLETIN_LIST);
                            break;
                        case 4:
                            //工资条
                            UserManager.verifySalaryAccess(mActivity);
                            break;
                        case 5:
                            //更多
                            LsSimpleBackActivity.start(mActivity, null, SimpleBackPage.APP_MORE);
                            break;
                    }
                }
            });

            return view;
        }
    }
}
