/*
 * Web page for one message item. launch passes a type and an id, and initData reads them and sets
 * the page url before the base web setup runs. initView sets a title chosen by the type, sends an
 * "init" message to the page through the JS bridge carrying the user token, type and id, and then
 * loads the url.
 */
package cn.fenletro.hrbp.expect.message;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客户端web
 */
public class OtherDetailFragment extends LsBaseWebFragment {
    public static final String TYPE_EXTRA = "type";
    public static final String ID_EXTRA = "id";
    /**
     * Both default to 0 when the intent lacks the extra.
     */
    private int type, id;

    public static void launch(Activity activity, int type, int id) {
        Map<String, Object> params = new HashMap<>();
        params.put(TYPE_EXTRA, type);
        params.put(ID_EXTRA, id);

        LsSimpleBackActivity.start(activity, params, SimpleBackPage.OTHER_DETAIL);
    }

    @Override
    protected void initData() {
        url = "https://hybrid.app.example/#/helper";

        type = getIntent().getIntExtra(TYPE_EXTRA, 0);
        id = getIntent().getIntExtra(ID_EXTRA, 0);

        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Types without a case here, such as TYPE_SALARY or 0, keep whatever title the base class
        // set.
        switch (type) {
            case OtherListFragment.TYPE_HELPER:
                getTitleBar().setTitle("云助理");
                break;

            case OtherListFragment.TYPE_SECRETARY:
                getTitleBar().setTitle("小秘书");
                break;

            case OtherListFragment.TYPE_EVENTS:
                getTitleBar().setTitle("活动公告");
                break;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("type", type);
        params.put("id", id);

        // The token, type and id are packed into one JSON string for the bridge call. The callback
        // only logs whatever the page replies.
        JSONObject jsonObject = DataManage.mapToJson(new JSONObject(), params);

        webView.callHandler("init", jsonObject.toString(), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger.d((Object) data);
            }
        });

        // url is assigned in initData, and this check skips loading when it is empty.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
