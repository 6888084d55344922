/*
 * Shows today's attendance punches and lets the user punch in once the device is found inside an
 * allowed place, either by a WiFi match or by a GPS fix. loadData fetches the card settings, and
 * bindData picks the mode from office_type, starts a one-second clock and asks for a location.
 * Each WiFi lookup result, and each usable fix from locationListener, goes through handler to
 * showLocationResult. That method updates the tip views and then runs the pending
 * OnCheckResultListener once. A tap on the punch area sets that listener to submitCard before
 * asking for a location, so the punch carries the name just found, and a punch answered with code
 * 0 reloads the data.
 */
package cn.fenletro.hrbp.feature.sign;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.sign.SignInsideList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.sign.support.SignInsideAdapter;
import cn.fenletro.hrbp.service.location.LocationService;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.GeoUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionsActivity;
import cn.fenletro.hrbp.utils.permissions.PermissionsChecker;
import cn.fenletro.hrbp.utils.wifi.WiseFy;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.StatusImage;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class SignInsideFragment extends LsBaseSimpleFragment {
    /**
     * Values of locationMode; requestLocation, showLocationResult and submitCard switch on them,
     * and under MODE_UNSET requestLocation matches no case and does nothing.
     */
    public static final int MODE_UNSET = 0;// 未设置
    public static final int MODE_GPS = 1;// 正在使用GPS定位
    public static final int MODE_WIFI = 2;// 正在使用wifi定位

    /**
     * Keys into tipIcon's resource map built in a(View); tipIcon.setStatus must be given these same
     * strings.
     */
    public static final String STATE_FAILURE = "1";// 失败状态
    public static final String STATE_SUCCESS = "2";

    /**
     * Passed to PermissionsActivity.startForResult and matched in onActivityResult to pick out the
     * permission result.
     */
    private static final int REQUEST_PERMISSIONS = 9527;// 权限请求码
    // 更改考勤地点请求权限
    static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_PHONE_STATE", // 读取手机状态和身份
            "android.permission.ACCESS_COARSE_LOCATION",// 定位
            "android.permission.ACCESS_FINE_LOCATION",// 定位
            "android.permission.READ_EXTERNAL_STORAGE",// 读取期置存储
            "android.permission.WRITE_EXTERNAL_STORAGE"// 写入期置存储
    };

    private ViewGroup signLayout;
    private TextView signText;
    private TextView timeText;
    private TextView tipTopText;
    private StatusImage tipIcon;
    private TextView tipBottomText;
    private TextView changeWayText;

    @BindView(id = R.id.lv_sign_list)
    private ListView mLvSignList;
    @BindView(id = R.id.tv_date)
    private TextView mTvCurDate;

    private SignInsideAdapter signAdapter;

    private WiseFy wifi;
    private LocationService locationService;
    private PermissionsChecker permissionsChecker;
    /**
     * Set by bindData from office_type and flipped by toggleLocationMode; it decides which branch
     * requestLocation, showLocationResult and submitCard take.
     */
    private int locationMode;// 定位方式:1gps 2wifi
    /**
     * Written only in showLocationResult, and only while a listener is waiting; submitCard sends
     * it and the office_type 3 listener tests it.
     */
    private String cardName;// 最终的打卡地址
    /**
     * Fires on its own thread and only posts message 1, so the clock text is set by handler;
     * startTimer replaces it and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * One-shot callback for the next location result: showLocationResult runs it and then clears
     * it. onClick sets it to submitCard, bindData's office_type 3 case to the WiFi-to-GPS
     * fallback, and a later assignment replaces a pending one.
     */
    private OnCheckResultListener checkResultListener;

    /**
     * Does the view updates for three message codes: 1 each second from timer, 2 with the WiFi
     * match from requestLocation, 3 with a BDLocation from locationListener; any other code is
     * ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 启动时间更新
                    if (timeText != null) {
                        Calendar cal;
                        Date date;
                        SimpleDateFormat sdf;
                        String timeString;
                        cal = Calendar.getInstance();
                        date = cal.getTime();
                        // HH:mm:ss gives 24-hour time, so five past two in the afternoon and nine
                        // seconds shows as 14:05:09.
                        sdf = new SimpleDateFormat("HH:mm:ss");
                        timeString = sdf.format(date);
                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        timeText.setText(timeString);
                    }
                    break;
                case 2:// 扫描位置返回
                    // msg.obj holds what wifi.findMatchedWifiMac returned for the entity's WiFi
                    // map; its text is the place name shown and later sent.
                    String location = msg.obj.toString();
                    showLocationResult(location);
                    break;
                case 3:// 定位结果返回
                    BDLocation bdLocation = (BDLocation) msg.obj;
                    String address = bdLocation.B();// 获取详细地址信息
                    // When StringUtils.a(address) holds, the c() of the first entry of
                    // bdLocation.a() is used instead; with a null or empty list, address stays as
                    // it was.
                    if (StringUtils.a(address)) {
                        List<Poi> poiList = bdLocation.a();// 定位语义化结果
                        if (poiList != null && poiList.size() > 0) {
                            address = poiList.get(0).c();
                        }
                    }
                    double Longitude = bdLocation.l();// 获取经度
                    double Latitude = bdLocation.k();// 获取纬度
                    // The fix and address are matched against the entity's map list; the returned
                    // name decides success or failure in showLocationResult.
                    String signRadiusPoiName = GeoUtils.findLocationName(address, Longitude, Latitude, ((SignInsideList) entity).getMapList());
                    showLocationResult(signRadiusPoiName);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    // 返回验证结果
    public interface OnCheckResultListener {
        void onCheckResult();
    }

    @Override
    protected Entity parseResponse(String response) throws HttpResponseResultException {
        // Yields a SignInsideList, the type that every cast of the inherited entity in this class
        // expects.
        return parseSignInside(response);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_inside;
    }

    /**
     * Builds the footer holding the punch area, clock and tips, and prepares the WiFi helper and
     * the location service; super.a(container) runs before any bound view is used.
     */
    @Override
    protected void a(View container) {
        super.a(container);
        View mSignView = View.inflate(y, R.layout.v_sign_layout, null);
        signLayout = (LinearLayout) mSignView.findViewById(R.id.ll_sign);
        signLayout.setOnClickListener(this);
        signText = (TextView) mSignView.findViewById(R.id.tv_sign);
        timeText = (TextView) mSignView.findViewById(R.id.tv_time);
        tipIcon = (StatusImage) mSignView.findViewById(R.id.iv_tip);
        Map<String, Integer> iconMap = new TreeMap<>();
        iconMap.put(STATE_FAILURE, R.mipmap.icon_sign_failure);
        iconMap.put(STATE_SUCCESS, R.mipmap.icon_sign_success);
        tipIcon.setResourceMap(iconMap);
        tipTopText = (TextView) mSignView.findViewById(R.id.tv_tip_top);
        tipBottomText = (TextView) mSignView.findViewById(R.id.tv_tip_bottom);
        changeWayText = (TextView) mSignView.findViewById(R.id.tv_change_way);
        changeWayText.setOnClickListener(this);
        // The footer is added before any setAdapter call, as older platform versions require, and
        // it sits below the punch list.
        mLvSignList.addFooterView(mSignView);
        // An empty adapter lets the footer show while loadData runs; bindData replaces it with one
        // holding the fetched list.
        mLvSignList.setAdapter(new SignInsideAdapter(mLvSignList, new ArrayList<>(), R.layout.item_sign_inside));

        wifi = new WiseFy.withContext(y)
                .enableLogging(true)
                .build();
        // The location service is shared through AppContext, so the listener added here is removed
        // again in onDestroy.
        locationService = AppContext.getInstance().getLocationService();
        locationService.registerListener(locationListener);
        locationService.setLocationOption(getLocationOption());
        permissionsChecker = new PermissionsChecker(y);// 手机M权限获取
    }

    /**
     * 获取定位设置
     */
    private LocationClientOption getLocationOption() {
        LocationClientOption mOption = new LocationClientOption();
        // 设置定位高精确模式
        mOption.a(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回经纬度坐标类型
        mOption.a("bd09ll");
        // 设置发起定位请求的间隔时间为1000ms
        mOption.a(1000);
        mOption.a(true);
        mOption.e(true);
        mOption.g(true);
        return mOption;
    }

    @Override
    protected void loadData() {
        // 请求考勤设置
        DataManage.request("/adapp_get_cardinfo", true, null, null, new RequestCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                handleResponse(t);
            }

            @Override
            public void onFailure(String t) {
                super.onFailure(t);
                showNetworkError();
            }
        });
    }

    protected SignInsideList parseSignInside(String response) throws HttpResponseResultException {
        return Parser.parseObject(new SignInsideList(), response);
    }

    @Override
    protected void bindData() {
        getTitleBar().setRightIcon(R.mipmap.icon_sign_set);
        getTitleBar().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(y, null, SimpleBackPage.SIGN_SET);
            }
        });
        // startTimer cancels any earlier timer, so running bindData again does not start a second
        // clock.
        startTimer();
        // EEEE adds the full weekday name after the date.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd EEEE");
        mTvCurDate.setText(sd.format(new Date()));
        signText.setText("打卡");
        // Hidden by default; only office_type 3 shows it again.
        changeWayText.setVisibility(View.GONE);
        switch (((SignInsideList) entity).getOffice_type()) {
            case 1:
                locationMode = MODE_GPS;
                requestLocation();
                break;
            case 2:
                locationMode = MODE_WIFI;
                requestLocation();
                break;
            case 3:
                changeWayText.setVisibility(View.VISIBLE);
                locationMode = MODE_WIFI;
                // Runs after the first WiFi check. If StringUtils.a(cardName) holds, the mode
                // flips to GPS and a fix is requested under a new loading dialog; otherwise the
                // dialog is closed.
                checkResultListener = new OnCheckResultListener() {
                    @Override
                    public void onCheckResult() {
                        if (StringUtils.a(cardName)) {
                            toggleLocationMode();
                        } else {
                            dismissDialog();
                        }
                    }
                };
                requestLocation();
                break;
            default:
                locationMode = MODE_UNSET;
                tipIcon.setStatus(STATE_FAILURE);
                tipTopText.setText("移动考勤未设置，不能移动打卡");
                tipBottomText.setVisibility(View.GONE);
                break;
        }
        signAdapter = new SignInsideAdapter(mLvSignList, ((SignInsideList) entity).getSignList(), R.layout.item_sign_inside);
        mLvSignList.setAdapter(signAdapter);
        final int count = signAdapter.getCount();
        // Posted so the selection is applied after the list lays out the new adapter. With five
        // records it selects position 4, the last one; a single record is left unscrolled.
        mLvSignList.post(new Runnable() {
            @Override
            public void run() {
                if (count > 1) {
                    mLvSignList.setSelection(count - 1);
                }
            }
        });
    }

    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Delay 0 and period 1000 ms set the clock at once and then each second; the message goes
        // through handler, so the timer thread never touches the view.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0, 1 * 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == signLayout.getId()) {// 打卡
            // Replaces any pending listener, including the office_type 3 fallback, so the next
            // result leads straight to submitCard.
            checkResultListener = new OnCheckResultListener() {
                @Override
                public void onCheckResult() {
                    submitCard();
                }
            };
            requestLocation();
        } else if (id == changeWayText.getId()) {// 更换定位方式
            toggleLocationMode();
        } else if (id == emptyLayout.getId()) { // 重试
            if (emptyLayout.getErrorState() == 1) {
                emptyLayout.setErrorType(2);
                loadData();
            }
        }
        super.onClick(v);
    }

    /**
     * 切换定位方式
     */
    private void toggleLocationMode() {
        // WiFi becomes GPS, and any other mode, MODE_UNSET included, becomes WiFi; the switch text
        // then names the mode not in use, so after WiFi to GPS it offers WIFI.
        locationMode = locationMode == MODE_WIFI ? MODE_GPS : MODE_WIFI;
        requestLocation();
        switch (locationMode) {
            case MODE_WIFI:
                changeWayText.setText("切换GPS定位");
                break;
            case MODE_GPS:
                changeWayText.setText("切换WIFI定位");
                break;
        }
    }

    /**
     * 执行定位操作
     */
    private void requestLocation() {
        // WiFi mode finds the match at once on the calling thread and posts it as message 2, so
        // showLocationResult runs on a later turn of handler. GPS mode either opens
        // PermissionsActivity, resuming in onActivityResult, or starts the service, whose fix
        // returns through locationListener.
        switch (locationMode) {
            case MODE_WIFI:// 打开WIFI获取定位结果
                showLoadingDialog();
                Message msg = handler.obtainMessage();
                msg.obj = wifi.findMatchedWifiMac(((SignInsideList) entity).getWifiMap());
                msg.what = 2;
                handler.sendMessage(msg);
                break;
            case MODE_GPS:// 打开GPS
                if (permissionsChecker.lacksPermissions(PERMISSIONS)) { // 请求权限
                    PermissionsActivity.startForResult(this, REQUEST_PERMISSIONS, PERMISSIONS);
                } else {
                    showLoadingDialog();
                    locationService.start();
                }
                break;
        }

    }

    /**
     * 使用位置名称显示定位结果
     *
     * @param location 结果：
     *                 1、成功时显示:你已进入考勤范围，请点击打卡
     *                 2、失败时显示:您当前不在考勤范围，不能打卡
     */
    private void showLocationResult(String location) {
        // A location for which StringUtils.a holds counts as out of range; any other is shown with
        // the current mode's wording.
        if (StringUtils.a(location)) {// 失败
            tipIcon.setStatus(STATE_FAILURE);
            tipTopText.setText("您当前不在考勤范围，不能打卡");
            tipBottomText.setVisibility(View.GONE);
        } else {// 成功
            tipIcon.setStatus(STATE_SUCCESS);
            tipTopText.setText("你已进入考勤范围，请点击打卡");
            switch (locationMode) {
                case MODE_WIFI:
                    tipBottomText.setText("正使用 " + location + " wifi定位");
                    break;
                case MODE_GPS:
                    tipBottomText.setText("正使用 GPS 定位: " + location);
                    break;
            }
            tipBottomText.setVisibility(View.VISIBLE);
        }
        // 如果没有等待回调的方法,默认执行关闭显示.
        if (checkResultListener == null) {
            dismissDialog();
        } else {
            // Both listeners read cardName, so it is set before the call; with no listener waiting
            // it keeps its last value.
            cardName = location;
            checkResultListener.onCheckResult();
            // Cleared after the call, so each listener runs at most once.
            checkResultListener = null;
        }
    }

    /**
     * 提交已经获得的打卡地点
     */
    private void submitCard() {
        if (StringUtils.a(cardName)) {// 打卡位置名称为空
            dismissDialog();
        } else {
            Map<String, Object> args = new HashMap<>();
            // type is "1" for GPS and "2" for WiFi; under any other mode no type key is added.
            switch (locationMode) {
                case MODE_GPS:
                    args.put("type", "1");
                    break;
                case MODE_WIFI:
                    args.put("type", "2");
                    break;
            }
            args.put("name", cardName);// 打卡地址
            args.put("model", Build.MODEL);// 设备型号
            // The loading dialog opened by requestLocation stays up until onFinish here.
            DataManage.request("/adapp_add_card", true, null, args, new RequestCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(t);
                        if (response.getCode() == 0) { // 请求成功
                            loadData();
                            ToastUtils.show(y, "打卡成功!");
                        } else { // 有错误码，提示原因
                            SignInsideFragment.this.handleErrorCode(response.getCode(), response.getMsg());
                            ToastUtils.show(y, response.getMsg());
                        }
                    } catch (JSONException e) {
                        // A response that fails to parse is only printed; onFinish still closes
                        // the dialog.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String t) {
                    super.onFailure(t);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }
            });
        }
    }

    /**
     * 监听定位结果回调
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        // The three fix types pass the location to handler as message 3. The three error types
        // stop the service, close the dialog and show a toast. A null location or any other type
        // does nothing.
        public void a(BDLocation location) {
            if (location != null) {
                switch (location.t()) {
                    case BDLocation.TypeGpsLocation:// GPS定位结果
                    case BDLocation.TypeNetWorkLocation:// 网络定位结果
                    case BDLocation.TypeOffLineLocation:// 离线定位结果
                        // Only usable fixes are passed on, and only after the message is posted is
                        // locationService.stop() called.
                        Message msg = handler.obtainMessage();
                        msg.obj = location;
                        msg.what = 3;
                        handler.sendMessage(msg);
                        locationService.stop();
                        break;
                    case BDLocation.TypeServerError:// 服务端网络定位失败
                    case BDLocation.TypeNetWorkException:// 网络不通导致定位失败，请检查网络是否通畅
                    case BDLocation.TypeCriteriaException: // 无法获取有效定位依据导致定位失败
                        locationService.stop();
                        dismissDialog();
                        if (checkResultListener == null) {
                            checkResultListener = null;
                        }
                        ToastUtils.show(y, "定位失败，请稍候重试！");
                        break;
                }
            }
        }

        @Override
        public void a(String msg, int errorNo) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_PERMISSIONS is handled. resultCode 0 starts the service with a loading
        // dialog, as the GPS branch of requestLocation would; any other code calls
        // toggleLocationMode, which switches from GPS to WiFi and scans there.
        if (requestCode == REQUEST_PERMISSIONS) {
            if (resultCode == 0) {
                showLoadingDialog();
                locationService.start();
            } else {
                toggleLocationMode();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener from the shared service and cancelling the timer stops new fixes
        // and clock ticks from reaching this fragment.
        locationService.unregisterListener(locationListener);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
