/*
 * Drives a field-work check-in screen: a clock refreshed every second, a map that follows the
 * device position from a location client polled every second, and a button that submits a sign.
 * The submitted place lives in the selected* fields. The first successful fix seeds it, and the
 * adjust-location screen's result (code 1022) replaces it. Pressing the card button sets
 * pendingSign and re-fetches the group settings. When that request completes, the code either
 * posts the sign itself or opens FieldWorkSignFragment if the settings ask for a photo or place
 * check. A direct sign, or result code 1023 from that screen, leads to onSignSuccess, which stops
 * locating, collapses the form and swaps the clock for a success text.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Entity;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.fieldwork.FieldworkPoi;
import cn.fenletro.hrbp.bean.fieldwork.FieldworkSet;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.card.utils.CheckerUtils;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.ui.base.LsBaseSimpleFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.common.SysOSUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;

public class FieldWorkCardFragment extends LsBaseSimpleFragment {

    /**
     * Key under which the adjust-location screen returns a FieldworkPoi in its result Intent;
     * onActivityResult reads it.
     */
    public static final String EXTRA_LOCATION = "location";

    /**
     * These values are what locationErrorType holds, and showLocationError switches on their
     * literal numbers 0, 1 and 2.
     */
    public final int STATE_IDLE = 0;
    public final int STATE_LOCATING = 1;
    public final int STATE_LOCATED = 2;
    /**
     * Registered with locationClient in startLocation; it receives every fix.
     */
    public MyLocationListener locationListener = new MyLocationListener();
    LocationClient locationClient;
    @BindView(id = R.id.tv_card_title)
    private TextView mTvCardTitle;
    @BindView(id = R.id.tv_card_time)
    private TextView mTvCardTime;
    @BindView(id = R.id.iv_card_success)
    private ImageView mIvCardSuccess;
    @BindView(click = true, id = R.id.ll_location)
    private ViewGroup mLlLocation;
    @BindView(id = R.id.tv_location)
    private TextView mTvLocation;
    @BindView(id = R.id.ll_type)
    private ViewGroup mLlType;
    @BindView(id = R.id.btn_customers_new)
    private RadioButton mRbNew;
    @BindView(id = R.id.btn_customers_old)
    private RadioButton mRbOld;
    @BindView(id = R.id.v_bd_map)
    private MapView mMapView;
    @BindView(id = R.id.iv_mask)
    private ImageView mIvMask;
    @BindView(click = true, id = R.id.btn_card)
    private CircleTextImageView mBtnCard;
    @BindView(click = true, id = R.id.ll_error)
    private ViewGroup mLlError;
    @BindView(id = R.id.tv_error)
    private TextView mTvError;
    private BaiduMap baiduMap;
    /**
     * Set by the card button so that the completion of the next settings request acts on the
     * fetched settings. It is cleared before acting so that a later load does not sign a second
     * time.
     */
    private boolean pendingSign;
    /**
     * Set to STATE_LOCATING in initView, then to STATE_LOCATED right after the client starts.
     * Fixes arrive after that, so showLocationError normally takes case 2.
     */
    private int locationErrorType;
    /**
     * latitude, longitude and poiName hold the latest raw fix and change on every callback. The
     * adjust-location screen is started from these, while submission uses the selected* fields.
     */
    private double latitude;
    private double longitude;
    private String poiName = "";
    /**
     * The values actually submitted. They are seeded once from the first successful fix and afterwards
     * changed only by the adjust-location result.
     */
    private double selectedLatitude;
    private double selectedLongitude;
    private String selectedLocationName = "";

    /**
     * Only the first successful fix seeds the selection and centres the map. Later fixes arrive every second
     * and must not overwrite a place the user picked.
     */
    boolean firstLocation = true;

    private PermissionUtil permissionUtil;
    /**
     * Requested in initView. The grant callback is empty, and startLocation runs right after the
     * request without waiting for the answer.
     */
    static final String[] PERMISSIONS = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Handles each fix in three steps: it updates the nearest POI name, moves the position marker,
     * and on the first good fix seeds the selection and centres the map.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // onDestroy sets mMapView to null, so fixes that arrive after teardown are dropped
            // here.
            if (bdLocation == null || mMapView == null) {
                return;
            }
            // The first POI in the list becomes poiName. With no POIs, poiName keeps its previous
            // value and the error panel is shown according to locationErrorType.
            List<Poi> poiList = bdLocation.getPoiList();
            if (poiList != null && poiList.size() > 0) {
                poiName = poiList.get(0).getName();
            } else {
                showLocationError();
            }

            // The marker moves on every fix whatever its locType, so even a fix that does not seed
            // the selection is drawn.
            latitude = bdLocation.getLatitude();
            longitude = bdLocation.getLongitude();
            showLocationMarker(new LatLng(latitude, longitude));
            int locType = bdLocation.getLocType();
            // Only GPS, network or offline fix types count as usable. For example, a first
            // callback of another type leaves firstLocation true, and the next GPS fix does the
            // seeding instead.
            if (firstLocation && (locType == BDLocation.TypeGpsLocation
                    || locType == BDLocation.TypeNetWorkLocation
                    || locType == BDLocation.TypeOffLineLocation)) {
                firstLocation = false;
                mTvLocation.setText(poiName);
                selectedLocationName = poiName;
                selectedLatitude = latitude;
                selectedLongitude = longitude;
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                // Zoom 17 is also used in onActivityResult, so both centring moves show the same
                // scale.
                builder.target(ll).zoom(17.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }

        public void handleLocation(BDLocation location) {
        }
    }

    /**
     * Each of these three map items is removed before its replacement is added, so the map carries
     * at most one position marker, one picked-place marker and one label.
     */
    private Overlay locationOverlay = null;//定位图层
    private Overlay poiOverlay = null;
    private TextView poiPopupView = null;

    /**
     * The cast of entity to FieldworkSet in loadData relies on this method returning a
     * FieldworkSet.
     */
    @Override
    protected Entity parseResponse(String responseString) throws HttpResponseResultException {
        return parseFieldworkSet(responseString);
    }

    //解析返回的数据
    protected FieldworkSet parseFieldworkSet(String jsonObjectString) throws HttpResponseResultException {
        FieldworkSet entity = Parser.parseObject(new FieldworkSet(), jsonObjectString);
        return entity;
    }

    //当前的操作系统时间
    private void startClock() {
        // interval(0, 1, SECONDS) emits at once and then every second. The tick count is ignored,
        // and the time is read from the system clock on each tick. Registering it with
        // addDisposable lets clearDisposables in onSignSuccess stop it.
        addDisposable(Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        updateTime(aLong);
                    }

                    public void updateTime(Long aLong) throws Exception {
                        // Guards against ticks that arrive while the view reference is null.
                        if (mTvCardTime != null) {
                            mTvCardTime.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss"));
                        }
                    }
                }));
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        locationErrorType = STATE_LOCATING;

        permissionUtil = new PermissionUtil();
        permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
            @Override
            public void onGranted() {
                //TODO: 申请权限成功后的回调
            }
        }, PERMISSIONS);
        startClock();
        startLocation();
    }

    private void startLocation() {
        // baiduMap must be set before the client starts, because the listener uses it on the first
        // successful fix.
        baiduMap = mMapView.getMap();
        locationClient = new LocationClient(activity);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true); // 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 1000 ms scan span gives one fix per second. bd09ll is the coordinate type that the
        // markers and the submitted latitude/longitude use.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true); // 可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(true); // 可选，设置是否需要周边poi列表
        locationClient.setLocOption(option);
        locationClient.start();
        locationErrorType = STATE_LOCATED;
        CheckerUtils.rotateLoadingIcon(mIvMask, 1000L);
    }

    private void showLocationMarker(LatLng point) {
        if (locationOverlay != null) {
            locationOverlay.remove();
        }

        // 构建Marker图标
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_location_my);

        Matrix matrix = new Matrix();
        // The icon is scaled by densityDpi / 560. For example, a 480 dpi screen gives about 0.857,
        // so a 56 px icon becomes 48 px, and a 560 dpi screen leaves it unchanged.
        matrix.postScale((float) SysOSUtil.getDensityDpi() / 560,
                (float) SysOSUtil.getDensityDpi() / 560);    //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(resizeBmp))
                .position(point);

        // 在地图上添加Marker，并显示
        locationOverlay = baiduMap.addOverlay(options);
        // Only the decoded source is recycled. The scaled copy resizeBmp was handed to the marker
        // descriptor.
        bitmap.recycle();
    }

    //请求网络
    @Override
    protected void loadData() {
        // Fetches the group field-work settings. The body goes to the base class's handleResponse,
        // and a request error shows the network-error state.
        DataManage.request("/legwork_group_setting", true, null, null, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                handleResponse(s);
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
                showNetworkError();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                if (pendingSign) {
                    pendingSign = false;
                    // Signs directly when no settings were parsed or when the settings require
                    // neither a photo nor a place. For example, isPhoto false and isPlace true
                    // opens the sign screen with isVerify true and isPhotograph false. Type is 1
                    // for new customers and 0 for old ones.
                    if (entity == null || !(((FieldworkSet) entity).isPhoto() || ((FieldworkSet) entity).isPlace())) {
                        submitSign();
                    } else {
                        boolean isVerify = ((FieldworkSet) entity).isPlace();
                        boolean isPhotograph = ((FieldworkSet) entity).isPhoto();
                        int type = mRbNew.isChecked() ? 1 : 0;
                        FieldWorkSignFragment.start(FieldWorkCardFragment.this, isVerify, isPhotograph,
                                type, selectedLocationName, selectedLatitude, selectedLongitude);
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onViewClicked(View view) {
        super.onViewClicked(view);
        int viewId = view.getId();
        // The adjust screen starts from the latest raw fix, not from the place already selected.
        if (viewId == mLlLocation.getId()) {
            FieldWorkAdjustLocationFragment.start(this, poiName, latitude, longitude);
        } else if (viewId == mBtnCard.getId()) {
            // A visible success icon means the sign is done, so further presses are ignored.
            if (mIvCardSuccess.getVisibility() == View.VISIBLE) {
                return;
            }
            if (!mRbNew.isChecked() && !mRbOld.isChecked()) {
                ToastUtils.show(activity, "请选择客户类别");
                return;
            }
            // The sign waits for fresh settings, so the photo/place decision in onCompleted uses
            // the server's current values.
            pendingSign = true;
            loadData();
        }
    }

    /**
     * Posts the selected place and customer type. Code 0 marks success. Code -2 shows the offline
     * alert and calls this method again once login finishes. Any other code toasts the server
     * message. Network errors are only logged.
     */
    private void submitSign() {
        Map<String, Object> params = new HashMap<>();
        params.put("place", selectedLocationName);
        params.put("latitude", selectedLatitude);
        params.put("longitude", selectedLongitude);
        params.put("type", mRbNew.isChecked() ? 1 : 0);
        DataManage.request("/legwork_sign", true, null, params, new RequestCallBack() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(s);
                    if (response.getCode() == 0) {
                        onSignSuccess();
                    } else if (response.getCode() == -2) {
                        LoginUtils.showOfflineAlert(activity, response.getMsg(), new LoginResultListener() {
                            @Override
                            public void onFinished() {
                                submitSign();
                            }
                        });
                    } else {
                        ToastUtils.show(activity, response.getMsg());
                    }
                } catch (JSONException e) {
                    ToastUtils.show(activity, "服务器返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void logError(String msg) {
                super.logError(msg);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code picks the branch; requestCode is not examined. 1022 carries a place
        // picked on the adjust screen, and 1023 means the sign screen finished the sign.
        if (resultCode == 1022) {
            if (data != null) {
                FieldworkPoi poiResult = data.getParcelableExtra(EXTRA_LOCATION);
                if (poiResult != null) {
                    selectedLocationName = poiResult.getName();
                    mTvLocation.setText(selectedLocationName);
                    // The picked point replaces both selected coordinates and the displayed name.
                    // Later fixes leave it alone because firstLocation is already false.
                    LatLng point = poiResult.getLocation();
                    selectedLatitude = point.latitude;
                    selectedLongitude = point.longitude;
                    showPoiMarker(poiResult);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(point).zoom(17.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                }
            }
        } else if (resultCode == 1023) {
            onSignSuccess();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Draws the picked place as a second marker beside the live-position marker. Its name label is
     * tied to map coordinates in mapMode, so the label follows the map when it pans.
     */
    private void showPoiMarker(FieldworkPoi poiResult) {
        if (poiOverlay != null) {
            poiOverlay.remove();
        }
        // 构建Marker图标
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_location_all);

        Matrix matrix = new Matrix();
        matrix.postScale((float) SysOSUtil.getDensityDpi() / 560,
                (float) SysOSUtil.getDensityDpi() / 560);    //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // 构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromBitmap(resizeBmp))
                .position(poiResult.getLocation());

        // 在地图上添加Marker，并显示
        poiOverlay = baiduMap.addOverlay(options);
        bitmap.recycle();

        if (poiPopupView != null) {
            mMapView.removeView(poiPopupView);
        }
        poiPopupView = new TextView(activity);
        poiPopupView.setBackgroundResource(R.drawable.pop_map);
        poiPopupView.setTextColor(Color.WHITE);
        poiPopupView.setText(poiResult.getName());
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(poiResult.getLocation())
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .yOffset(-120)
                .build();
        mMapView.addView(poiPopupView, mapViewLayoutParams);
    }

    private void onSignSuccess() {
        // Stopping the client ends the once-per-second fixes, so the marker placed below stays on
        // the submitted spot.
        locationClient.stop();
        mLlLocation.setVisibility(View.GONE);
        mLlType.setVisibility(View.GONE);
        // The map height is changed inside post and followed by renderMap, after the location and
        // type rows are hidden.
        mMapView.post(new Runnable() {
            @Override
            public void run() {
                mMapView.getLayoutParams().height = DensityUtils.a(activity, 328.8f);
                mMapView.renderMap();
            }
        });
        if (poiOverlay != null) {
            poiOverlay.remove();
        }
        // After success the position marker sits on the submitted place, not on the last raw fix,
        // and the label reads "HH:mm  name".
        LatLng point = new LatLng(selectedLatitude, selectedLongitude);
        showLocationMarker(point);
        if (poiPopupView != null) {
            mMapView.removeView(poiPopupView);
        }
        poiPopupView = new TextView(activity);
        poiPopupView.setBackgroundResource(R.drawable.pop_map);
        poiPopupView.setTextColor(Color.WHITE);
        poiPopupView.setText(DateUtils.formatTime(System.currentTimeMillis(), "HH:mm") + "  " + selectedLocationName);
        MapViewLayoutParams mapViewLayoutParams = new MapViewLayoutParams.Builder()
                .layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
                .position(point)
                .width(ViewGroup.LayoutParams.WRAP_CONTENT)
                .height(ViewGroup.LayoutParams.WRAP_CONTENT)
                .yOffset(-120)
                .build();
        mMapView.addView(poiPopupView, mapViewLayoutParams);

        mIvCardSuccess.setVisibility(View.VISIBLE);
        mTvCardTitle.setVisibility(View.GONE);
        // Disposing stops the clock, so the success text set next is not overwritten on the
        // following tick.
        clearDisposables();
        mTvCardTime.setText("签到成功");
    }

    /**
     * 0 hides the error panel; 1 and 2 show the same help text.
     */
    private void showLocationError() {
        switch (locationErrorType) {
            case 0:
                mLlError.setVisibility(View.GONE);
                break;
            case 1:
                mLlError.setVisibility(View.VISIBLE);
                mTvError.setText("无法获取位置信息，请尝试做如下操作：\n\n" +
                                "请打开GPS位置开关；\n\n" +
                                "请在系统设置中中开启木鸟云定位权限；\n\n" +
                                "请检查是否有手机管家软件限制了木鸟云的定位权限\n\n" +
                                "或者请退出App后重新打开再次尝试"
                );
                break;
            case 2:
                mLlError.setVisibility(View.VISIBLE);
                mTvError.setText("无法获取位置信息，请尝试做如下操作：\n\n" +
                        "请打开GPS位置开关；\n\n" +
                        "请在系统设置中中开启木鸟云定位权限；\n\n" +
                        "请检查是否有手机管家软件限制了木鸟云的定位权限\n\n" +
                        "或者请退出App后重新打开再次尝试"
                );
                break;
        }
    }

    @Override
    public void onResume() {
        // The map SDK's MapView needs the fragment's resume, pause and destroy forwarded to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The client is stopped before the map is destroyed. Setting mMapView to null makes any
        // later listener callback return early.
        locationClient.stop();
        // 销毁时同时销毁地图控件
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_fieldwork_card;
    }
}
