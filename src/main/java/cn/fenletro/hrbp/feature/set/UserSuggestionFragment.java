/*
 * Runs a feedback screen: loadData fetches the suggestion types from /app_advice_type, and
 * bindData shows one tag per type with the first preselected. Tapping the commit button calls
 * submitSuggestion. It reads the text, the contact and the selected tag, maps the tag position
 * back to a type id through the same list, and posts all three to /app_advice_submit. bindData and
 * submitSuggestion both read the types through entity cast to SuggestionList, so both rely on the
 * types having been loaded first. A reply coded -2 triggers a login and then a fresh submit.
 */
package cn.fenletro.hrbp.feature.set;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.set.SuggestionList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.flowlayout.FlowLayout;
import cn.fenletro.hrbp.widget.flowlayout.TagAdapter;
import cn.fenletro.hrbp.widget.flowlayout.TagFlowLayout;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * Feedback page: the user picks one suggestion type from the tags, writes the suggestion and a
 * contact, then submits. entity holds the loaded SuggestionList.
 */
public class UserSuggestionFragment extends LsBaseSimpleFragment {

    /**
     * Holds one tag per suggestion type; its selected positions decide the type id that
     * submitSuggestion sends.
     */
    @BindView(id = R.id.id_flow_layout)
    protected TagFlowLayout mFlowLayout;

    @BindView(id = R.id.edt_suggestion)
    protected EditText mEdtSuggestion;

    /**
     * Shows the running character count of the suggestion, written by the TextWatcher in initView.
     */
    @BindView(id = R.id.tv_number)
    protected TextView mTvNumber;

    @BindView(id = R.id.edt_phone)
    protected EditText mEdtPhone;

    /**
     * click = true routes taps on this view to onClick below, which starts submitSuggestion.
     */
    @BindView(click = true, id = R.id.btn_commit)
    protected TextView mBtnCommit;

    /**
     * Opens this page inside LsSimpleBackActivity by its SimpleBackPage key, with no arguments.
     */
    public static void start(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.USER_SUGGESTION_EXPECT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_suggestion_expect;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mEdtSuggestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Rewritten after every edit as the length over 300, e.g. 12 characters show
                // 12/300; until the first edit the label keeps whatever the layout gives it.
                mTvNumber.setText(editable.length()+"/300");
            }
        });

    }

    @Override
    protected void loadData() {
        // Fetches the suggestion types; the raw reply goes to the inherited handleResponse, and a
        // failed request only shows the network error.
        DataManage.request("/app_advice_type", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                handleResponse(result);
            }

            @Override
            public void onFailure(String reason) {
                super.onFailure(reason);
                showNetworkError();
            }
        });
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        // Parses the reply into a SuggestionList, the type that bindData and submitSuggestion
        // later cast entity to.
        return parseSuggestionList(response);
    }

    protected SuggestionList parseSuggestionList(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SuggestionList(), response);
    }

    @Override
    protected void bindData() {
        // Each tag is an inflated item_suggestion TextView showing the type's name; its position
        // in the type list is what the selection set later stores.
        TagAdapter<SuggestionList.SuggestionType> adapter =
                new TagAdapter<SuggestionList.SuggestionType>(((SuggestionList) entity).getTypeList()) {
                    @Override
                    public View getView(FlowLayout flowlayout, int position, SuggestionList.SuggestionType item) {
                        TextView tv = (TextView) layoutInflater.inflate(R.layout.item_suggestion, mFlowLayout, false);
                        tv.setText(item.getName());
                        return tv;
                    }
                };
        // Because position 0 starts selected, a submit without touching the tags sends the first
        // type's id.
        adapter.setSelectedList(new int[]{0});    //初始化默认选中的元素
        mFlowLayout.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Submission runs before the base class handles the same click.
        if (v.getId() == mBtnCommit.getId()) {
            submitSuggestion();
        }
        super.onClick(v);
    }

    protected void submitSuggestion() {
        // Checks run in order: suggestion text, contact, then type. The first failing check shows
        // its toast and stops the submit; StringUtils.a decides the first two.
        String suggestion = mEdtSuggestion.getText().toString();
        if (StringUtils.a(suggestion)) {
            ToastUtils.show(mActivity, "请填写意见！");
            return;
        }
        String phone = mEdtPhone.getText().toString();
        if (StringUtils.a(phone)) {
            ToastUtils.show(mActivity, "请填写联系方式！");
            return;
        }

        // -1 marks no usable type. The first entry of the selected set is taken as a list position
        // and mapped to that type's id, e.g. selection {2} with three types sends
        // types.get(2).getId(). A null list, a position past the end or a negative id leaves id
        // below zero, which shows a toast and stops.
        int id = -1;
        Set<Integer> integerSet = mFlowLayout.getSelectedList();
        Integer[] index = integerSet.toArray(new Integer[integerSet.size()]);
        if (index.length > 0) {
            int selected = index[0];
            List<SuggestionList.SuggestionType> types = ((SuggestionList) entity).getTypeList();
            if (types!=null && selected < types.size()) {
                id = types.get(selected).getId();
            }
        }
        if (id < 0) {
            ToastUtils.show(mActivity, "请选择意见类型！");
            return;
        }

        // The loading dialog opened here is closed in onFinish whatever the reply.
        showLoadingDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", id);
        params.put("suggest", suggestion);
        params.put("contact", phone);
        DataManage.request("/app_advice_submit", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(result);
                    // Code 0 means the suggestion was accepted, and the popup's button finishes
                    // the page.
                    if (response.getCode() == 0) {
                        AlertPopup.showSimple(mActivity, "感谢您的宝贵意见！", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, false);
                    } else {
                        ToastUtils.show(mActivity, response.getMsg());
                        // Code -2 leads to a login; on success submitSuggestion runs again from
                        // the start, rereading the fields and the selection.
                        if (response.getCode() == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submitSuggestion();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A reply that fails to parse is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {
                // A failed submit shows nothing here beyond what the callback's base class does.
                super.onFailure(reason);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

}
