/*
 * Loads one salary approval document by id, shows its summary, totals and approval route, and lets
 * the user approve or refuse it. initData reads docId and showOnly from the intent, then loadData
 * posts them to /approval_get_detail and passes the success text to handleResponse. parseResponse
 * turns the text into a SalaryCheck, and bindData and onClick cast the inherited entity field to
 * that type, so the two must agree. Approving or refusing posts to /app_hander_approval and closes
 * the page when the server returns code 0.
 */
package cn.fenletro.hrbp.feature.home.salary;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.SalaryCheck;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.support.SalaryCheckRouteAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.NoScrollListView;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;

/**
 * hrbp审工资条
 */
public class SalaryCheckDetailFragment extends LsBaseSimpleFragment {

    /**
     * SendingChooseListFragment fills these two keys; initData reads them back.
     */
    public final static String EXTRA_ID = "id";
    public final static String EXTRA_SHOW = "show";

    @BindView(id = R.id.ll_detail_top, click = true)
    private ViewGroup mLlTop;

    @BindView(id = R.id.ctiv_icon)
    private CircleTextImageView mCtivIcon;

    @BindView(id = R.id.tv_title)
    private TextView mTvTitle;

    @BindView(id = R.id.tv_num)
    private TextView mTvNum;

    @BindView(id = R.id.iv_salary_help, click = true)
    private ImageView mIvSalaryHelp;

    @BindView(id = R.id.tv_wages_total)
    private TextView mTvWagesTotal;

    @BindView(id = R.id.tv_security_total)
    private TextView mTvSecurityTotal;

    @BindView(id = R.id.tv_salary_total)
    private TextView mTvSalaryTotal;

    @BindView(id = R.id.tv_previous_data, click = true)
    private TextView mTvPreviousData;

    @BindView(id = R.id.ll_change)
    private ViewGroup mLlChange;

    @BindView(id = R.id.ll_change_logs, click = true)
    private ViewGroup mLlChangeLogs;

    @BindView(id = R.id.ll_change_person, click = true)
    private ViewGroup mLlChangePerson;

    @BindView(id = R.id.nsv_route)
    private NoScrollListView mNoSvRoute;

    @BindView(id = R.id.sv_content)
    private ScrollView mSvContent;

    @BindView(id = R.id.ll_approval)
    private ViewGroup mLlApproval;

    @BindView(id = R.id.btn_refuse, click = true)
    private Button mBtnRefuse;

    @BindView(id = R.id.btn_agree, click = true)
    private Button mBtnAgree;

    private SalaryDataPopup previousDataPopup;

    /**
     * When true, the approval bar stays hidden whatever the server's if_check flag says.
     */
    private boolean showOnly;
    /**
     * This defaults to 0 when the intent has no EXTRA_ID, and that 0 is then sent as the request
     * id.
     */
    private int docId;

    @BindView(id = R.id.iv_result)
    private StatusImage mIvResult;

    @BindView(id = R.id.tv_status)
    private TextView mTvStatus;

    @BindView(id = R.id.tv_creat_time)
    private TextView mTvCreatTime;

    @BindView(id = R.id.tv_salary_period)
    private TextView mTvSalaryPeriod;

    @Override
    protected Entity parseResponse(String responseStr) throws HttpResponseResultException {
        return parseSalaryCheck(responseStr);
    }

    @Override
    protected void initData() {
        // Both fields are set before super.initData() so that any later step, such as loadData
        // sending docId, sees their values.
        docId = getActivityIntent().getIntExtra(EXTRA_ID, 0);
        showOnly = getActivityIntent().getBooleanExtra(EXTRA_SHOW, false);
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_salary_check_detail;
    }

    @Override
    protected void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "app");
        params.put("id", docId);
        // Success passes the raw response to handleResponse; failure calls showNetworkError.
        DataManage.request("/approval_get_detail", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                SalaryCheckDetailFragment.this.handleResponse(response);
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
                SalaryCheckDetailFragment.this.showNetworkError();
            }
        });
    }

    protected SalaryCheck parseSalaryCheck(String response) throws HttpResponseResultException {
        // Parser.parseObject fills a fresh SalaryCheck from the response text and may throw
        // HttpResponseResultException, which propagates to the caller.
        return Parser.parseObject(new SalaryCheck(), response);
    }

    /**
     * 将服务器数据绑定到ui
     */
    @Override
    protected void bindData() {

        mCtivIcon.setAvatar(((SalaryCheck) entity).getAvatar(), ((SalaryCheck) entity).getName());
        mTvTitle.setText(((SalaryCheck) entity).getTitle());
        mTvStatus.setText(getStatusText(((SalaryCheck) entity).getDoc_status()));
        // The seconds value is multiplied as a long; in int arithmetic any value above 2,147,483
        // would overflow when multiplied by 1000.
        mTvCreatTime.setText(DateUtils.formatDetailedTime(((SalaryCheck) entity).getCreated_at_unix() * 1000L));

        String salary_period = ((SalaryCheck) entity).getSalary_period();
        // A period of exactly four characters is treated as yearly, which hides the change
        // section, the help icon and the security total. A null period counts as not yearly.
        boolean isYear = salary_period != null && salary_period.length() == 4;
        mTvSalaryPeriod.setText(salary_period);
        mLlChange.setVisibility(isYear ? View.GONE : View.VISIBLE);
        mIvSalaryHelp.setVisibility(isYear ? View.GONE : View.VISIBLE);
        mTvSecurityTotal.setVisibility(isYear ? View.GONE : View.VISIBLE);

        mTvNum.setText("发薪人数：" + ((SalaryCheck) entity).getNum());
        mTvWagesTotal.setText("应发总额（元）：" + ((SalaryCheck) entity).getWages_total());
        mTvSecurityTotal.setText("单位缴金（元）：" + ((SalaryCheck) entity).getSecurity_total());
        mTvSalaryTotal.setText("员工薪酬成本（元）：" + ((SalaryCheck) entity).getSalary_total());
        mNoSvRoute.setAdapter(new SalaryCheckRouteAdapter(y, mNoSvRoute,
                ((SalaryCheck) entity).getNodeList(), R.layout.item_approval_route));

        // Scrolling is posted so that it runs after the views changed above are laid out, which
        // returns the page to the top.
        mSvContent.post(new Runnable() {
            @Override
            public void run() {
                mSvContent.scrollTo(0, 0);
            }
        });

        //已审批的或者页面无需审批的都显示成详情页
        mLlApproval.setVisibility(showOnly || !((SalaryCheck) entity).isIf_check() ? View.GONE : View.VISIBLE);
    }

    /**
     * Statuses 1 and 2 show the same in-progress text and 3 shows the completed text. Any other
     * value, including 0, shows an empty string.
     */
    private String getStatusText(int docStatus) {
        String status;
        switch (docStatus) {
            case 1:
                status = "审批中";
                break;
            case 2:
                status = "审批中";
                break;
            case 3:
                status = "已完成";
                break;
            default:
                status = "";
        }

        return status;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each branch compares against the id of a view bound with click = true, and the later
        // branches read entity. Because of that, clicks assume bindData has already run.
        if (id == mLlTop.getId()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("employee_id", ((SalaryCheck) entity).getEmployee_id());
            LsSimpleBackActivity.start(y, map, SimpleBackPage.OTHER_CARD);
        } else if (id == mIvSalaryHelp.getId()) {
            SimplePopup.show(y, "说明", "单位缴金 = 单位缴纳社保 + 单位缴纳公积金",
                    "确定", null, true);
        } else if (id == mTvPreviousData.getId()) {
            // TextUtils.isEmpty is true for both null and "", so either title value counts as
            // having no previous data.
            if (TextUtils.isEmpty(((SalaryCheck) entity).getPreviousData().getTitle())) {
                ToastUtils.show(y, "暂无上期发薪数据!");
                return;
            }
            // The popup is created the first time it is needed and then reused for later clicks.
            if (previousDataPopup == null) {
                previousDataPopup = new SalaryDataPopup(y);
            }
            previousDataPopup.show(((SalaryCheck) entity).getPreviousData());
        } else if (id == mLlChangeLogs.getId()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(SalaryChangeLogsFragment.EXTRA_CHANGE_LOGS, ((SalaryCheck) entity).getChangeLogs());
            LsSimpleBackActivity.start(y, map, SimpleBackPage.SALARY_CHANGE_LOGS);
        } else if (id == mLlChangePerson.getId()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(SalaryChangePersonFragment.EXTRA_CHANGE_PERSON, ((SalaryCheck) entity).getChangePerson());
            LsSimpleBackActivity.start(y, map, SimpleBackPage.SALARY_CHANGE_PERSON);
        } else if (id == mBtnAgree.getId()) {
            // The server receives the choice as "type": 1 for agree and 2 for refuse.
            submitApproval(1);

        } else if (id == mBtnRefuse.getId()) {
            submitApproval(2);

        }

        // The early return for missing previous data skips this call; every other path reaches it.
        super.onClick(v);
    }


    /**
     * The loading dialog is shown before the request is sent and dismissed from the request's a()
     * callback.
     */
    private void submitApproval(final int status) {
        showLoadingDialog();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", docId);
        map.put("type", status);

        DataManage.request("/app_hander_approval", true, null, map, new RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CommonHttpPostResponse data = Parser.parseCommonHttpPostResponse(response);
                    // Code 0 means success and closes the page. Any other code goes to handleErrorCode and the
                    // server message is toasted. A response that fails JSON parsing only prints
                    // its stack trace.
                    if (data.getCode() == 0) {
                        ToastUtils.show(SalaryCheckDetailFragment.this.y, "提交成功!");
                        // Finishing on success takes the user off a document that has just been
                        // decided.
                        SalaryCheckDetailFragment.this.finish();
                    } else {
                        SalaryCheckDetailFragment.this.handleErrorCode(data.getCode(), data.getMsg());
                        ToastUtils.show(SalaryCheckDetailFragment.this.y, data.getMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                SalaryCheckDetailFragment.this.dismissDialog();
            }
        });
    }
}
