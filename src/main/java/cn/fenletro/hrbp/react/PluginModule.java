/*
 * Exposes native functions to React Native JavaScript under the name "PluginModule": page
 * navigation, title bar setup, a selection popup, image picking, date and month pickers,
 * preference storage, toasts and an exit screen. Each method either calls a helper directly or
 * shows native UI and reports back through a Callback or Promise. Image picking spans activities:
 * pickImage stores its Promise in mPickerPromise, getPhoto starts the selector, and the
 * activity-event listener registered in the constructor settles that promise when the result
 * returns. The same listener forwards any "result_data" extra from an activity result to JS as a
 * "pageResult" event via sendEvent.
 */
package cn.fenletro.hrbp.react;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.ExitActivity;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.LinkUtils;
import cn.fenletro.hrbp.utils.ParamsUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.PreferenceHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PluginModule extends ReactContextBaseJavaModule {

    /**
     * Holds the promise of the latest pickImage call; a later call overwrites it, and it is not
     * cleared after being resolved or rejected.
     */
    private Promise mPickerPromise;

    /**
     * Error codes passed to Promise.reject so JS can tell the failure cases apart.
     */
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";
    private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int IMAGE_PICKER_REQUEST = 666;  //图库

    /**
     * Both are requested through PermissionUtil before the selector may open.
     */
    static final String[] PERMISSIONS = new String[]{
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Registered in the constructor, so it sees every activity result the React context receives,
     * not only the picker's.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
            // A RESULT_OK or RESULT_CANCELED reply to the image picker request settles the stored promise.
            if (IMAGE_PICKER_REQUEST == requestCode && mPickerPromise != null && Activity.RESULT_OK == resultCode) {
                if (intent == null) {
                    mPickerPromise.reject(E_NO_IMAGE_DATA_FOUND, "No image data found");
                    return;
                }
                WritableArray resultList = Arguments.createArray();
                List<String> intentResult = intent.getStringArrayListExtra("select_result");
                for (int i = 0; i < intentResult.size(); i++) {
                    resultList.pushString(Uri.fromFile(new File(intentResult.get(i))).toString());
                }
                mPickerPromise.resolve(resultList);
            } else if (IMAGE_PICKER_REQUEST == requestCode && mPickerPromise != null && Activity.RESULT_CANCELED == resultCode) {
                mPickerPromise.reject(E_PICKER_CANCELLED, "Image picker was cancelled");
            }
            // Runs for every result, picker replies included; a null intent ends handling here.
            if (intent == null) {
                return;
            }
            // A non-empty JSON string is parsed into a map, rebuilt as a JSONObject and emitted to
            // JS as that object's string form.
            String receivedData = intent.getStringExtra("result_data");
            if (!TextUtils.isEmpty(receivedData)) {
                JSONObject jsonObject = new JSONObject();
                HashMap<String, Object> result = ParamsUtils.parseJsonMap(receivedData, new HashMap<String, Object>());
                JSONObject resultObject = ParamsUtils.mapToJsonObject(result, jsonObject);
                sendEvent("pageResult", resultObject.toString());
            }
        }
    };

    private PermissionUtil mPermissionsUtils;

    public PluginModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
        mPermissionsUtils = new PermissionUtil();
    }

    @Override
    public String getName() {
        return "PluginModule";
    }

    @ReactMethod
    public void navigatePage(String params) {
        if (params != null) {
            LinkUtils.openLink(getCurrentActivity(), params);
        }
    }

    @ReactMethod
    public void seeContactDetail(String params) {
        if (params != null) {
            EmployeeInfoFragment.openEmployeeInfo(getCurrentActivity(), params);
        }
    }

    @ReactMethod
    public void navigationTitle(final ReadableMap params) {
        // The map is produced on an IO thread and the title bar is changed on the main thread,
        // where views must be touched; the raw callbacks cast their arguments to the expected
        // types.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object obj) {
                emitParams((Subscriber<? super HashMap<String, Object>>) obj);
            }

            public void emitParams(Subscriber<? super HashMap<String, Object>> subscriber) {
                HashMap<String, Object> hashMap = params.toHashMap();
                subscriber.onNext(hashMap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object obj) {
                applyTitle((HashMap<String, Object>) obj);
            }

            public void applyTitle(final HashMap<String, Object> titleParams) {
                // The cast throws ClassCastException unless the current activity is a
                // ReactNativeActivity.
                final ReactNativeActivity activity = (ReactNativeActivity) getCurrentActivity();
                LsCommonTitleBuilder builder = activity.getTitleBuilder();
                if (titleParams.containsKey("title")) {
                    builder.setTitle((String) titleParams.get("title"));
                }
                // "right1" sets the right-hand text and a click listener that emits a "commit"
                // event to JS.
                if (titleParams.containsKey("right1")) {
                    builder.setRightText((String) titleParams.get("right1"));
                    builder.setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendEvent("commit", "测试");
                        }
                    });
                }
                if (titleParams.containsKey("showTitle")) {
                    // "showTitle" must hold a boolean; false uses GONE so the hidden bar takes no
                    // space.
                    builder.getTitleBar().setVisibility((boolean) titleParams.get("showTitle") ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @ReactMethod
    public void backPage(String params) {
        if (params != null) {
            // LinkUtils sets the activity result from params and finishes the current activity.
            LinkUtils.setResultAndFinish(getCurrentActivity(), params);
        }
    }

    @ReactMethod
    public void showSelect(ReadableMap reqData, String title, final Callback successCallback, final Callback errorCallback) {
        // Without a current activity nothing is shown and neither callback is ever invoked.
        if (getCurrentActivity() != null) {
            Map<String, String> map = new HashMap<>();
            HashMap<String, Object> hashMap = reqData.toHashMap();
            Iterator<Map.Entry<String, Object>> iterator = hashMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> item = iterator.next();
                // Each value is cast to String, so a non-string value in reqData throws
                // ClassCastException.
                map.put(item.getKey(), (String) item.getValue());
            }
            // The popup is shown on the activity from KJActivityStack.a().c(), and the chosen item
            // goes to successCallback.
            SelectPopWin.showPicker(KJActivityStack.a().c(), map, title, new SelectPopWin.OnItemSelectedListener() {
                @Override
                public void onItemSelected(String result) {
                    try {
                        successCallback.invoke(result);
                    } catch (IllegalViewOperationException e) {
                        errorCallback.invoke(e.getMessage());
                    }
                }
            });
        }
    }

    @ReactMethod
    public void pickImage(final int count, final Promise promise) {
        final Activity activity = getCurrentActivity();
        // Without an activity the promise is rejected at once; otherwise getPhoto runs only once
        // the permissions are granted.
        if (activity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }
        mPermissionsUtils.request(activity, new PermissionUtil.SimpleGrantedListener() {
            @Override
            public void onGranted() {
                getPhoto(activity, count);
            }
        }, PERMISSIONS);
        // Store the promise to resolve/reject when picker returns data
        mPickerPromise = promise;
    }

    @ReactMethod
    public void saveLocalDataWithKeyAndValue(String key, String value) {
        // Both key and value are required; the pair is stored in the "login_cache" preferences
        // through PreferenceHelper.a.
        if ((key != null) && (value != null)) {
            PreferenceHelper.a(AppContext.getInstance(), "login_cache", key, value);
        }
    }

    @ReactMethod
    public void showNativeToast(String message) {
        if (message != null) {
            ToastUtils.show(AppContext.getInstance(), message);
        }
    }

    @ReactMethod
    public void notifyLoginExit(String message) {
        // The message argument is unused; only ExitActivity is started from the current activity.
        if (getCurrentActivity() != null) {
            getCurrentActivity().startActivity(new Intent(getCurrentActivity(), ExitActivity.class));
        }
    }

    /**
     * Opens the multi-image selector with the camera option, count as the maximum and an empty
     * preselected list; the reply arrives in mActivityEventListener under IMAGE_PICKER_REQUEST.
     */
    private void getPhoto(Activity activity, int count) {
        ArrayList<String> arrayList = new ArrayList<>();
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("jump_camera", false);
        intent.putExtra("max_select_count", count);
        intent.putExtra("select_count_mode", 1);
        intent.putStringArrayListExtra("default_list", arrayList);
        activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST);
    }

    public void sendEvent(String eventName, Object params) {
        // Emits through the RCTDeviceEventEmitter JS module, where listeners subscribe by
        // eventName.
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    @ReactMethod
    public void selectDate(int dateType, Promise promise) {
        // Assumes the current activity is a FragmentActivity, as the React Native host page is.
        FragmentActivity activity = (FragmentActivity) getCurrentActivity();
        FragmentManager fragmentManager = null;
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        }

        // Returning here, or passing a dateType other than 0, 1 or 2, leaves the promise
        // unsettled.
        if (fragmentManager == null) {
            return;
        }
        switch (dateType) {
            case 2:
                pickerDateSingle(fragmentManager, promise);
                break;

            case 1:
                pickerDateRange(fragmentManager, promise);
                break;

            case 0:
                pickerMonth("", promise);
                break;
        }
    }

    private void pickerDateSingle(FragmentManager fragmentManager, final Promise promise) {
        long now = Calendar.getInstance().getTimeInMillis();
        // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the dialog starts at
        // today's date.
        String startJoin = DateUtils.formatTime(now, "yyyy-MM-dd");
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.show(fragmentManager, true, "",
            2, DateUtils.parseToMillis(startJoin, "yyyy-MM-dd"), new DateTimePickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(long timeInMillis, String dayOfWeek, String date, String time) {
                    Logger.a("selectDate").a((Object) ("time  ==" + timeInMillis + "    show ==" + dayOfWeek + "    date ==" + date));
                    WritableMap writableMap = Arguments.createMap();
                    // Both keys receive the dayOfWeek string from the dialog; timeInMillis and
                    // date are only logged.
                    writableMap.putString("departmentFirstDay", dayOfWeek);
                    writableMap.putString("selectDateStr", dayOfWeek);
                    promise.resolve(writableMap);
                }
            });
    }

    private void pickerDateRange(FragmentManager fragmentManager, final Promise promise) {
        long now = Calendar.getInstance().getTimeInMillis();
        String weekRange = DateUtils.formatWeekRange(now, true);
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        dialog.show(fragmentManager, true, "", 15, DateUtils.parseToMillis(weekRange, "yyyy-MM-dd"), new DateTimePickerDialog.OnSelectedListener() {
            @Override
            public void onSelected(long timeInMillis, String dayOfWeek, String date, String time) {
                String dateRange = DateUtils.formatWeekRange(timeInMillis, true);
                // An empty range returns without resolving the promise.
                if (TextUtils.isEmpty(dateRange)) {
                    return;
                }
                // The range is read as "start,end"; e.g. "A,B" gives startDay A and endDay B,
                // joined with the separator character in selectDateStr, while a missing part stays
                // empty.
                String[] split = dateRange.split(",");

                String startDay = "";
                String endDay = "";
                if (split.length > 0) {
                    startDay = split[0];
                }
                if (split.length > 1) {
                    endDay = split[1];
                }
                Logger.a("selectDate").a((Object) ("time  ==" + timeInMillis + "    show ==" + dayOfWeek + "    date ==" + date));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("departmentFirstDay", startDay);
                writableMap.putString("selectDateStr", startDay + "至" + endDay);
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * tag is unused.
     */
    private void pickerMonth(String tag, final Promise promise) {
        Calendar calendar = Calendar.getInstance();
        // Starts on the previous month; Calendar rolls the year as well, so January yields
        // December of the year before.
        calendar.add(Calendar.MONTH, -1);
        String oldMonth = DateUtils.formatTime(calendar.getTimeInMillis(), "yyyy-MM");
        DateUtils.showMonthPicker(getCurrentActivity(), "", oldMonth, new DatePickerPopWin.OnDatePickedListener() {
            @Override
            public void onDatePicked(int year, int month, int day, String time) {
                Logger.a("selectDate").a((Object) ("dateDesc  ==" + time));
                WritableMap writableMap = Arguments.createMap();
                writableMap.putString("departmentFirstDay", time);
                // Keeps the first seven characters of time; a shorter string throws
                // StringIndexOutOfBoundsException.
                writableMap.putString("selectDateStr", time.substring(0, 7));
                promise.resolve(writableMap);
            }
        });
    }

}
