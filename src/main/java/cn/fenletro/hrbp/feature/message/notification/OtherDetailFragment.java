/*
 * Shows one notification in a fixed hybrid web page and lists the attachments that the page
 * reports. initData reads the type and detail id from the intent before super.initData runs.
 * initView sets a title for the type, registers a "showSlave" bridge handler, and then calls
 * reloadPage. reloadPage sends the token, type and id to the page under "init" and loads the url.
 * The handler fills a horizontal attachment strip, and taps on the strip go to image preview, PDF
 * preview or download.
 */
package cn.fenletro.hrbp.feature.message.notification;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.URLs;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.mail.PDFPreviewFragment;
import cn.fenletro.hrbp.feature.mail.SlaveDownloadFragment;
import cn.fenletro.hrbp.feature.mail.support.MailSlaveListAdapter;
import cn.fenletro.hrbp.ui.base.ImagePreviewActivity;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

import cwj.androidfilemanage.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class OtherDetailFragment extends LsBaseWebFragment implements MailSlaveListAdapter.OnSlaveClickListener {
    @BindView(id = R.id.ll_slave)
    private ViewGroup mLlSlave;
    @BindView(id = R.id.lv_slave)
    private TwoWayView mLvSlave;
    /**
     * Intent extra keys shared by both open methods and by initData.
     */
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_ID = "id";
    private int type;
    private int detailId;

    private MailSlaveListAdapter slaveAdapter;

    public static void openFromActivity(Activity activity, int type, int detailId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TYPE, type);
        extras.put(EXTRA_ID, detailId);
        LsSimpleBackActivity.start(activity, extras, SimpleBackPage.OTHER_DETAIL);
    }

    /**
     * Same as openFromActivity, but started for a result with request code 129. handleBackPressed
     * sets the result code to 1029.
     */
    public static void openFromFragment(Fragment fragment, int type, int detailId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put(EXTRA_TYPE, type);
        extras.put(EXTRA_ID, detailId);
        LsSimpleBackActivity.startForResult(fragment, extras, SimpleBackPage.OTHER_DETAIL, 129);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_other_detail;
    }

    @Override
    protected void initData() {
        // The url is fixed before super.initData. reloadPage loads it only when it is not empty.
        url = "https://hybrid.app.example/#/helper";
        // A missing extra defaults to 0 for both values. That sets no title and sends type 0 and
        // id 0 to the page.
        type = getActivityIntent().getIntExtra(EXTRA_TYPE, 0);
        detailId = getActivityIntent().getIntExtra(EXTRA_ID, 0);
        super.initData();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Only types 1 and 3 set a title here; any other value leaves the title untouched.
        switch (type) {
            case 1:
                getTitleBuilder().setTitle("云助理");
                break;
            case 3:
                getTitleBuilder().setTitle("公告");
                break;
        }

        // attachments handed over by the web page
        webView.a("showSlave", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    List<SlaveData> mDatas = new ArrayList<>();
                    JSONArray array = new JSONArray(data);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        SlaveData data1 = new SlaveData();
                        data1.setSlaveId(object.optString("id"));
                        data1.setDownload(object.optBoolean("is_download"));
                        data1.setSource(URLs.getApiBase() + object.optString("source"));
                        data1.setThumb(URLs.getApiBase() + object.optString("thumb"));
                        String name = object.optString("name");
                        data1.setName(name);
                        data1.setPhoto(FileUtil.a(name, MailDetail.mPicSuffix));
                        long tmpSize = object.optLong("size");
                        data1.setSize(tmpSize);
                        String str = FileUtil.a(tmpSize);
                        data1.setSizeStr(str);
                        mDatas.add(data1);
                    }

                    // An empty array hides the strip. slaveAdapter is only created when at least
                    // one attachment exists.
                    if (mDatas.size() > 0) {
                        slaveAdapter = new MailSlaveListAdapter(mLvSlave, mDatas);
                        // Read-only mode, with this fragment receiving the slave clicks.
                        slaveAdapter.setReadOnly(true);
                        slaveAdapter.setClickListener(OtherDetailFragment.this);
                        mLvSlave.setAdapter(slaveAdapter);
                        mLlSlave.setVisibility(View.VISIBLE);
                    } else {
                        mLlSlave.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs after the handler is registered, so the handler is in place before the page loads.
        reloadPage();
    }

    @Override
    public void onSlaveClick(SlaveData item, int position) {
        // Gathers only the photo items and records the clicked item's index within that subset.
        // For example, with items [pdf, photoA, doc, photoB] and position 3, photos is [photoA,
        // photoB] and offset is 1.
        if (item.isPhoto()) {
            List<SlaveData> items = slaveAdapter.getItems();
            ArrayList<SlaveData> photos = new ArrayList<>();
            int offset = 0;
            for (int id = 0; id < items.size(); id++) {
                SlaveData data = items.get(id);
                if (data.isPhoto()) {
                    if (id == position) {
                        offset = photos.size();
                    }
                    photos.add(data);
                }
            }
            Intent intent = new Intent(activity, ImagePreviewActivity.class);
            intent.putExtra("bundle_key_index", offset);
            intent.putExtra("bundle_key_data", photos);
            activity.startActivity(intent);
        } else {
            // Non-photo items named with a pdf suffix open the PDF preview. Other files open the
            // download screen only when isDownload is true, and otherwise nothing happens.
            if (FileUtil.a(item.getName(), new String[]{"pdf"})) {
                PDFPreviewFragment.open(activity, item);
            } else if (item.isDownload()) {
                SlaveDownloadFragment.start(activity, item);
            }
        }
    }

    @Override
    protected void reloadPage() {
        // When offline, only error type 1 is set; neither the init payload nor the page is sent.
        if (CheckerUtils.isNetworkAvailable()) {
            // The init payload is token, type and id converted to a JSONObject. The page's reply
            // is only logged.
            Map<String, Object> jsonParams = new HashMap<>();
            jsonParams.put("token", UserManager.getToken());
            jsonParams.put("type", type);
            jsonParams.put("id", detailId);
            JSONObject object = new JSONObject();
            object = DataManage.mapToJson(object, jsonParams);
            webView.a("init", object.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                    Logger.d((Object) s);
                }
            });
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
                // Error type 2 is set right after loadUrl is called.
                errorLayout.setErrorType(2);
            }
        } else {
            errorLayout.setErrorType(1);
        }
    }

    @Override
    protected void applyNavigationTitle(JSONObject script) {
        // isShowNextPre toggles both right icons together. INVISIBLE keeps their space in the
        // title bar.
        boolean isShowNsvBottom = script.optBoolean("isShowNextPre");
        getTitleBuilder().getRightIcon().setVisibility(isShowNsvBottom ? View.VISIBLE : View.INVISIBLE);
        getTitleBuilder().getRightIcon2().setVisibility(isShowNsvBottom ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean handleBackPressed() {
        // The 1029 result is set before the base class handles back, so it is in place before the
        // activity finishes through that path.
        activity.setResult(1029);
        return super.handleBackPressed();
    }
}
