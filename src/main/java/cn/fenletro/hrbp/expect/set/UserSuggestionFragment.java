/*
 * Lets a user pick a suggestion category, write a suggestion and a contact, and send them to the
 * server. loadData requests the category list from "/app_advice_type" and passes the body to
 * handleResponse. parseResponse turns that body into a SuggestionList, which onDataLoaded reads
 * back from entity to fill the tag flow layout, with the first tag preselected. The commit button
 * reaches onClick, which calls submit. submit validates the inputs, maps the selected tag position
 * to a category id from the same entity, and posts to "/app_advice_submit".
 */
package cn.fenletro.hrbp.expect.set;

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

public class UserSuggestionFragment extends LsBaseSimpleFragment {
    @BindView(id = R.id.tv_number)
    protected TextView mTvNumber;
    @BindView(id = R.id.edt_suggestion)
    protected EditText mEdtSuggestion;
    @BindView(id = R.id.id_flow_layout, click = false)
    protected TagFlowLayout mFlowLayout;
    @BindView(id = R.id.edt_phone)
    protected EditText mEdtPhone;
    @BindView(id = R.id.btn_commit, click = true)
    protected TextView mBtnCommit;


    @Override
    protected Entity parseResponse(String body) throws HttpResponseResultException {
        return parseSuggestionList(body);
    }

    /**
     * Opens this page inside LsSimpleBackActivity with no arguments, chosen by the
     * USER_SUGGESTION_EXPECT page constant.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 300 after every edit; for example, 12 typed
                // characters give "12/300". It only displays the count and does not shorten the
                // text.
                mTvNumber.setText(s.length() + "/300");
            }
        });
    }

    @Override
    protected void loadData() {
        // The null parameter map means the category list is requested without extra fields, and a
        // network failure shows the error state instead of the tags.
        DataManage.request("/app_advice_type", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                handleResponse(body);
            }

            @Override
            public void onFailure(String error_msg) {
                super.onFailure(error_msg);
                showNetworkError();
            }
        });
    }

    protected SuggestionList parseSuggestionList(String data) throws HttpResponseResultException {
        return Parser.parseObject(new SuggestionList(), data);
    }

    @Override
    protected void onDataLoaded() {
        // Assumes entity holds the SuggestionList produced by parseResponse. Each category becomes
        // one inflated item_suggestion TextView that shows its name.
        TagAdapter<SuggestionList.SuggestionType> tagAdapter = new TagAdapter<SuggestionList.SuggestionType>(((SuggestionList) entity).getList()) {
            @Override
            public View getView(FlowLayout parent, int position, SuggestionList.SuggestionType type) {
                TextView textView = (TextView) mInflater.inflate(R.layout.item_suggestion, mFlowLayout, false);
                textView.setText(type.getName());
                return textView;
            }
        };
        // Preselecting position 0 means a category is already chosen when the form opens, so the
        // type check in submit passes without a tap as long as the first category has a
        // non-negative id.
        tagAdapter.setSelectedList(new int[]{0});
        mFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onClick(View v) {
        // The button id is compared first so that submit runs before the base class handles the
        // same click.
        if (v.getId() == mBtnCommit.getId()) {
            submit();
        }
        super.onClick(v);
    }

    protected void submit() {
        // Checks run in the order suggestion, contact, category. The first one that fails stops
        // with a toast before any dialog or request starts.
        final String suggestion = mEdtSuggestion.getText().toString();
        if (StringUtils.isEmpty(suggestion)) {
            ToastUtils.show(mActivity, "请填写意见！");
            return;
        }
        final String contact = mEdtPhone.getText().toString();
        if (StringUtils.isEmpty(contact)) {
            ToastUtils.show(mActivity, "请填写联系方式！");
            return;
        }

        int id;
        // Only the first element the selected set yields is used. An empty selection, a position
        // outside the loaded list or a missing list makes id -1. Example: with three categories
        // loaded and position 1 selected, id is the id of the second category.
        Set<Integer> set = mFlowLayout.getSelectedList();
        Integer[] integers = set.toArray(new Integer[set.size()]);
        int selectIndex = integers.length > 0 ? integers[0] : -1;
        List<SuggestionList.SuggestionType> list = ((SuggestionList) entity).getList();
        if (selectIndex >= 0 && null != list && selectIndex < list.size()) {
            id = list.get(selectIndex).getId();
        } else {
            id = -1;
        }
        // Also rejects a category whose own id is negative, since that value cannot be told apart
        // from the no-selection marker.
        if (id < 0) {
            ToastUtils.show(mActivity, "请选择意见类型！");
            return;
        }
        // The loading dialog is closed again in onFinish of the request callback.
        showLoadingDialog();

        Map<String, Object> params = new HashMap();
        params.put("type", id);
        params.put("suggest", suggestion);
        params.put("contact", contact);

        DataManage.request("/app_advice_submit", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String body) {
                super.onSuccess(body);
                try {
                    CommonHttpPostResponse commonHttpPostResponse
                            = Parser.parseCommonHttpPostResponse(body);
                    // Code 0 means the suggestion was accepted: a thank-you popup appears and its
                    // button closes the page.
                    if (commonHttpPostResponse.getCode() == 0) {
                        AlertPopup.showSimple(mActivity, "感谢您的宝贵意见！", "知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        }, false);
                    } else {
                        ToastUtils.show(mActivity, commonHttpPostResponse.getMsg());
                        // For code -2 the message is toasted first, then login starts. After a
                        // successful login, submit runs again from the start, rereading and
                        // revalidating the fields.
                        if (commonHttpPostResponse.getCode() == -2) {
                            LoginUtils.login(mActivity, new LoginResultListener() {
                                @Override
                                public void onLoginSuccess() {
                                    submit();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed is only logged, so the user sees no message;
                    // onFinish still closes the dialog.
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
                dismissDialog();
            }
        });
    }
}
