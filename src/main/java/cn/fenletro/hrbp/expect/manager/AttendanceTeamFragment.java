/*
 * Shows the team attendance web page whose URL comes from the fragment arguments. Before loading
 * the URL, it sends the page the token and organize id through the init handler, and it passes
 * page title changes on to the manager fragment.
 */
package cn.fenletro.hrbp.expect.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;

import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceTeamFragment extends LsBaseWebFragment {

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Reads the URL from the arguments the manager fragment supplies. Unlike the personal
        // page, there is no intent fallback.
        mUrl = bundle.getString("url");
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        Map<String, Object> paragraphsMap = new HashMap<>();
        paragraphsMap.put("token", UserManager.getToken());
        paragraphsMap.put("organize_id", UserManager.getOrganizeId());
        JSONObject params = new JSONObject();
        params = DataManage.mapToJson(params, paragraphsMap);
        // Unlike the personal page, this init call adds organize_id and is sent only here, once
        // per view.
        mWebView.callHandler("init", params.toString(), new CallBackFunction() {

            @Override
            public void onCallBack(String data) {
            }
        });
        getParentFragment();
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }

    @Override
    protected void onTitleChanged(String title) {
        // A null parent means no manager fragment hosts this page, and the title change is
        // dropped.
        AttendanceManagerFragment parentFragment = (AttendanceManagerFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.onTabSelected(title);
        }
    }
}
