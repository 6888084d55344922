/*
 * Shows the team attendance web page as the second tab of AttendanceManagerFragment. The URL comes
 * from the arguments built there; initView sends the token and organize_id to the page through its
 * "init" handler before loading that URL, and onReload repeats that message. Page titles are
 * forwarded to the parent so it can switch between the segment control and a plain title.
 */
package cn.fenletro.hrbp.feature.manager;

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
        // Reads the "url" entry that buildTabArgs(1) puts in this tab's arguments.
        url = getArguments().getString("url");
        super.initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_web;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        onReload();
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            errorLayout.setErrorType(2);
        }
    }

    protected void onReload() {
        Map<String, Object> data = new HashMap<>();
        data.put("token", UserManager.getToken());
        data.put("organize_id", UserManager.getOrganizeId());
        JSONObject map = DataManage.mapToJson(new JSONObject(), data);
        webView.callHandler("init", map.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
            }
        });
    }

    @Override
    protected void setTitle(String data) {
        AttendanceManagerFragment managerFragment = (AttendanceManagerFragment) getParentFragment();
        if (managerFragment != null) {
            managerFragment.onTabSelected(data);
        }
    }
}
