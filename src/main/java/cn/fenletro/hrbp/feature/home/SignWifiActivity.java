/*
 * Lists the Wi-Fi networks configured for attendance and marks whether the device is on one of
 * them. When it is not, a prompt and a button to the system Wi-Fi settings are shown.
 * refreshWifiList rebuilds both the list and the prompt. It runs on every onResume and again after
 * each wifi_change event on the EventBus, which the activity receives between registerEvents and
 * unregisterEvents. Tapping the background, the close button or the settings button finishes the
 * activity.
 */
package cn.fenletro.hrbp.feature.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.SignInfo;
import cn.fenletro.hrbp.bean.SignInfoItem;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * [ 页面 > 考勤-wifi]
 */

public class SignWifiActivity extends LsBaseActivity {
    @BindView(click = true, id = R.id.v_bg)
    private View mViewBg;
    @BindView(click = true, id = R.id.btn_close)
    private ImageView mBtnClose;
    @BindView(id = R.id.ll_msg)
    private ViewGroup mLlMsg;
    @BindView(id = R.id.tv_msg)
    private TextView mTvMsg;
    @BindView(click = true, id = R.id.btn_set)
    private TextView mBtnSet;

    @BindView(id = R.id.lv_wifi)
    private ListView mLvWifi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_wifi;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == mViewBg.getId()) {
            finish();
        } else if (viewId == mBtnClose.getId()) {
            finish();
        } else if (viewId == mBtnSet.getId()) {
            // 设置wifi
            startActivity(new Intent(
                    android.provider.Settings.ACTION_WIFI_SETTINGS));
            // Finishes right after opening settings, whichever label the button shows, so this
            // page is not resumed when the user returns.
            finish();
        }
        super.onClick(view);
    }

    private void refreshWifiList() {
        AppContext ac = AppContext.getInstance();
        boolean isOpenWifi = Utils.isWifiEnabled(ac);// 是否打开wifi
        // Becomes true once any configured entry matches the current BSSID. It stays false when no
        // sign info exists, so the not-connected prompt then shows.
        boolean isAllConnected = false; //是否已连接到其中一个wifi
        SignInfo signinfo = UserManager.getSignInfo();
        if (signinfo != null) {
            String currWifi = Utils.getWifiBssid(ac);
            Map<String, String> map = signinfo.getWifiMap();
            List<SignInfoItem> list = new ArrayList<>();
            // Each map key is compared unmasked with the current BSSID, and a match only counts
            // while Wi-Fi is enabled.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                String key = entry.getKey();
                String desc = "未连接";
                if (isOpenWifi && !TextUtils.isEmpty(currWifi) && currWifi.equals(key)) {
                    isAllConnected = true;
                    desc = "已连接";
                }
                // The displayed key hides its last two characters, so "aa:bb:cc:dd:ee:ff" becomes
                // "aa:bb:cc:dd:ee:**". Keys of two characters or fewer are shown whole.
                if (!TextUtils.isEmpty(key) && key.length() > 2) {
                    key = key.substring(0, key.length() - 2) + "**";
                }
                list.add(new SignInfoItem(value, key, desc));
            }
            // A new adapter is built on each refresh, replacing the previous list.
            SignInfoListAdapter adapter = new SignInfoListAdapter(mLvWifi, list, R.layout.item_sign_info);
            mLvWifi.setAdapter(adapter);
        }
        // Wi-Fi being off takes priority over not being connected, and the prompt is hidden only
        // when a match was found.
        if (!isOpenWifi) {
            mLlMsg.setVisibility(View.VISIBLE);
            mTvMsg.setText("Wifi未开启，开启后连接以上Wi-Fi");
            mBtnSet.setText("去开启");
        } else if (!isAllConnected) {
            mLlMsg.setVisibility(View.VISIBLE);
            mTvMsg.setText("未连接到以上Wi-Fi");
            mBtnSet.setText("去连接");
        } else {
            mLlMsg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here brings the list and prompt up to date whenever the page comes back to
        // the foreground.
        refreshWifiList();
    }

    @Override
    public void registerEvents() {
        // Registering subscribes acceptEventBus to wifi_change, and unregisterEvents must undo it.
        EventBus.getDefault().register(this);
        super.registerEvents();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        super.unregisterEvents();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "wifi_change")
    protected void acceptEventBus(AndroidBUSBean androidBUS) {
        switch (androidBUS.getStatus()) {
            case 0: {
                // Status 0 carries a Boolean telling whether Wi-Fi is now on, and other statuses
                // are ignored.
                boolean isOpenWifi = (Boolean) androidBUS.getObject();
                // When Wi-Fi turns on, the refresh and its BSSID read wait 5000 ms. When it turns
                // off, the list refreshes at once.
                mLlMsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshWifiList();
                    }
                }, isOpenWifi ? 5000 : 0);
                break;
            }
            default:
                break;
        }
    }
}
