/*
 * Shows the Wi-Fi networks allowed for signing in and whether the device is on one of them.
 * onResume registers a NetWorkConnectChangedReceiver for connectivity and Wi-Fi broadcasts and
 * onPause unregisters it, so each resume must be paired with a pause. releaseResources rebuilds
 * the list and message; it is called on every resume and again whenever a "wifi_change" bus event
 * with status 0 arrives.
 */
package cn.fenletro.hrbp.feature.card.dialog;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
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
import cn.fenletro.hrbp.receiver.NetWorkConnectChangedReceiver;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Wifi限制
 */
public class SignWifiActivity extends LsBaseActivity {
    @BindView(click = true, id = R.id.btn_close)
    private ImageView mBtnClose;
    @BindView(click = true, id = R.id.btn_set)
    private TextView mBtnSet;
    @BindView(id = R.id.ll_msg)
    private ViewGroup mLlMsg;
    @BindView(id = R.id.lv_wifi)
    private ListView mLvWifi;
    @BindView(id = R.id.tv_msg)
    private TextView mTvMsg;
    @BindView(click = true, id = R.id.v_bg)
    private View mViewBg;
    private NetWorkConnectChangedReceiver networkReceiver;

    @Override
    public void onWidgetClick(View view) {
        int id = view.getId();
        // Tapping the background or the close button dismisses the dialog.
        if (id == mViewBg.getId()) {
            finish();
        } else if (id == mBtnClose.getId()) {
            finish();
        } else if (id == mBtnSet.getId()) {
            // Opens the system Wi-Fi settings and closes this dialog.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            finish();
        }
        super.onWidgetClick(view);
    }

    private void releaseResources() {
        AppContext cxt = AppContext.getInstance();
        boolean isWifiEnabled = Utils.isWifiEnabled(cxt);
        SignInfo wifiList = UserManager.getSignInfo();
        boolean isConnected = false;
        if (wifiList != null) {
            String curWifi = Utils.getWifiBssid(cxt);
            // Map keys are compared with the current BSSID, and values are shown as the network
            // label.
            Map<String, String> wifiMap = wifiList.getWifiMap();
            List<SignInfoItem> wifiItems = new ArrayList<>();
            for (Map.Entry<String, String> entry : wifiMap.entrySet()) {
                String val = entry.getValue();
                String key = entry.getKey();
                String status = "未连接";
                // The comparison uses the full key, before the key is masked for display.
                if (isWifiEnabled && !TextUtils.isEmpty(curWifi) && curWifi.equals(key)) {
                    status = "已连接";
                    isConnected = true;
                }
                if (!TextUtils.isEmpty(key) && key.length() > 2) {
                    // The last two characters are replaced, for example "aa:bb:cc:dd:ee:ff"
                    // becomes "aa:bb:cc:dd:ee:**". Keys of two characters or fewer are shown
                    // unchanged.
                    key = key.substring(0, key.length() - 2) + "**";
                }
                wifiItems.add(new SignInfoItem(val, key, status));
            }
            mLvWifi.setAdapter(new SignInfoListAdapter(mLvWifi, wifiItems, R.layout.item_sign_info));
        }
        // The message row is shown unless Wi-Fi is on and connected to a listed network. With no
        // SignInfo, isConnected stays false and a prompt is always shown.
        mLlMsg.setVisibility(View.VISIBLE);
        if (isWifiEnabled) {
            if (isConnected) {
                mLlMsg.setVisibility(View.GONE);
            } else {
                mTvMsg.setText("未连接到以上Wi-Fi");
                mBtnSet.setText("去连接");
            }
        } else {
            mTvMsg.setText("Wifi未开启，开启后连接以上Wi-Fi");
            mBtnSet.setText("去开启");
        }
    }

    @Override
    protected void onResume() {
        // The receiver is created once and registered on each resume. Unregistering it in onPause
        // keeps the calls balanced, since Android throws when unregistering a receiver that is not
        // registered.
        if (networkReceiver == null) {
            networkReceiver = new NetWorkConnectChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(networkReceiver, filter);
        super.onResume();
        releaseResources();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkReceiver);
        super.onPause();
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "wifi_change")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 0 is handled, and the payload must be a Boolean. A "connected" event
        // refreshes after 5000 ms, and a "disconnected" event refreshes immediately.
        if (busBean.getStatus() == 0) {
            boolean isConnected = (boolean) busBean.getObject();
            long delayMillis = isConnected ? 5000 : 0;
            mLlMsg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    releaseResources();
                }
            }, delayMillis);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_wifi;
    }
}
