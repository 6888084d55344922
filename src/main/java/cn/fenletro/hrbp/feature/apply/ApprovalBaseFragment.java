/*
 * Hosts approval forms that run as a web page and answers the page's bridge calls with native
 * pickers, contact, department and auditor selectors, related-form lists and attachment upload.
 * Most handlers keep the page's CallBackFunction, open a native screen or popup, and later reply
 * with a JSON string built from the user's choice. Several replies arrive through
 * onActivityResult, which tells them apart by request code and result code and picks the matching
 * stored callback. In the attachment flow, uploadFile records the size total and token and asks
 * for permissions. Chosen files pass through addAttachments for the 20 MB check, then each is
 * uploaded on its own, and submitAttachments answers the page once every file has an id.
 * requestAuditors and auditorListener carry the auditor choice back to subclasses, and the close
 * handler and the approval_success event both end the hosting activity.
 */
package cn.fenletro.hrbp.feature.apply;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.apply.AppliedList;
import cn.fenletro.hrbp.bean.apply.HolidayType;
import cn.fenletro.hrbp.bean.approval.ApprovalCcList;
import cn.fenletro.hrbp.bean.approval.ApprovedList;
import cn.fenletro.hrbp.bean.approval.AttendanceSelectedItem;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.bean.mail.SlaveData;
import cn.fenletro.hrbp.client.ProgressRequestBody;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.feature.apply.widget.CircleChooseFragment;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.approval.AuditorSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.StructureSelectFragment;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.message.VacateSendDialog;
import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.CompressUtils;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.GsonUtils;
import cn.fenletro.hrbp.utils.PhotoOrCropUtil;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.permissions.PermissionUtil;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.pickview.popwindow.DatePickerPopWin;
import cn.fenletro.hrbp.widget.popup.AlertPopup;
import cn.fenletro.hrbp.widget.popup.SelectPopWin;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.orhanobut.logger.Logger;

import cwj.androidfilemanage.activity.MainFragmentActivity;
import cwj.androidfilemanage.bean.FileInfo;
import cwj.androidfilemanage.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Base fragment for approval forms shown in a web page; registers the JS bridge handlers the forms call.
 */
public class ApprovalBaseFragment extends LsBaseWebFragment {

    /**
     * Running byte total of this form's attachments; uploadFile seeds it from the page's
     * total_size, and addAttachments raises it only after a whole batch fits under the cap.
     */
    private long totalSize;

    /**
     * Token from the uploadFile payload, echoed back in the reply built by submitAttachments; the
     * upload requests themselves send UserManager.getToken() instead.
     */
    private String token;

    /**
     * Overwritten only when an uploadFile payload has a "type" key, so a value from an earlier
     * call stays in force otherwise; "report" switches the upload endpoint.
     */
    private String type;

    /**
     * Created in initView and used unguarded in onActivityResult, so initView must run before any
     * activity result arrives.
     */
    private PhotoOrCropUtil photoOrCropUtil;

    /**
     * Stored by showCircleChoose and answered in onActivityResult when the result code is 1019,
     * with the chosen start and end.
     */
    protected CallBackFunction dateRangeCallback;

    /**
     * Stored by the alertCarbonCopy handler before the contact picker opens; answered on result
     * code 1011 with the picked contacts.
     */
    protected CallBackFunction carbonCopyCallback;

    /**
     * Stored when a related-form menu entry is tapped; answered when request 114 returns result
     * 1014.
     */
    protected CallBackFunction itemSelectCallback;

    /**
     * Answered by submitAttachments once per batch, after every upload in that batch has an id.
     */
    protected CallBackFunction uploadCallback;

    protected boolean submitted;

    protected JSONObject extraData;
    /**
     * Set only when the server returns at least one auditor; called back on result code 1028 with
     * the picked auditor's id.
     */
    protected OnAuditorResultListener auditorListener;

    /**
     * Kept so that a second alertSelect call dismisses the popup still showing before building a
     * new one.
     */
    protected SelectPopWin selectPopup;

    /**
     * Kept for the same reason as selectPopup, for the holiday-type list.
     */
    protected SelectPopWin holidayTypePopup;

    /**
     * Kept so that an open picker is dismissed before a new one is shown.
     */
    protected DateTimePickerDialog dateTimePicker;

    /**
     * Related-form menu; dismissed first if it is still showing when the page asks again.
     */
    protected VacateSendDialog relativeFormDialog;

    /**
     * Source menu for attachments (gallery, camera, file manager); replaced the same way as the
     * other dialogs.
     */
    protected VacateSendDialog uploadDialog;

    /**
     * Created in initView and used by uploadFile to request camera and storage access before the
     * upload menu appears.
     */
    private PermissionUtil permissionUtil;

    /**
     * Registers every bridge name the form page can call; each handler hands on the payload and
     * the page's callback, and most route through emptyIfNull first.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        permissionUtil = new PermissionUtil();
        // Single-choice list; the reply is the chosen value and label.
        webView.registerHandler("alertSelect", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showSelect(emptyIfNull(data), function);
            }
        });

        // Holiday-type list; the reply also carries the type's unit.
        webView.registerHandler("alertHolidayType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showHolidayTypeSelect(emptyIfNull(data), function);
            }
        });

        // Date or time picker whose mode comes from the payload's type field.
        webView.registerHandler("alertPickerDate", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showDateTimePicker(emptyIfNull(data), function);
            }
        });

        // Date-range screen; its reply arrives later through onActivityResult.
        webView.registerHandler("alertPickerDateCircle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showCircleChoose(emptyIfNull(data), function);
            }
        });

        // Year-and-month picker; the reply is formatted as yyyy-MM.
        webView.registerHandler("alertPickerYearMonth", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showYearMonthPicker(emptyIfNull(data), function);
            }
        });

        // Menu for linking earlier approval forms; the payload is the list already linked.
        webView.registerHandler("alertRelativeForm", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showRelativeFormMenu(emptyIfNull(data), function);
            }
        });

        // The payload is only logged; the callback is stored before the multi-select screen opens
        // so that the result code 1011 branch can answer it.
        webView.registerHandler("alertCarbonCopy", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger.d(emptyIfNull(data));
                carbonCopyCallback = function;
                ContactMultiSelectFragment.startMultiSelect(ApprovalBaseFragment.this, "选择抄送人", true);
            }
        });

        // Starts the attachment flow; the reply comes from submitAttachments after the uploads
        // finish.
        webView.registerHandler("uploadFile", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                uploadFile(emptyIfNull(data), function);
            }
        });

        // Ignores both the payload and the callback; the chosen department goes back by calling
        // the page's selectOrganizeCallback handler from the result code 1001 branch.
        webView.registerHandler("selectOrganize", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                StructureSelectFragment.startStructureSelect(ApprovalBaseFragment.this, "选择部门", 0);
            }
        });

        // Unlike the other handlers, the payload is passed on unchanged rather than through
        // emptyIfNull.
        webView.registerHandler("showExclamationAlert", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                showExclamationAlert(data, function);
            }
        });

        // Both refresh events are posted before finish so that the approval and apply lists reload
        // even though this screen is going away.
        webView.registerHandler("close", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                EventBus.getDefault().post(new AndroidBUSBean(0), "approval_refresh");
                EventBus.getDefault().post(new AndroidBUSBean(0), "apply_refresh");
                activity.finish();
            }
        });

        // Gallery and camera results both pass through compression before they reach
        // addAttachments; status messages from the helper are shown as toasts.
        photoOrCropUtil = new PhotoOrCropUtil(activity);
        photoOrCropUtil.setListener(new PhotoOrCropUtil.PhotoOrCropListener() {
            @Override
            public void onFileReady(File mScaleFile) {
                attachFile(mScaleFile);
            }

            @Override
            public void onFilesReady(List<File> files) {
                attachFiles(files);
            }

            @Override
            public void onMessage(String message) {
                showToast(message);
            }
        });
    }

    /**
     * Compresses the whole batch and hands it to addAttachments in one call, so the 20 MB check
     * covers the batch together; a null result adds nothing.
     */
    private void attachFiles(List<File> files) {
        photoOrCropUtil.compressFiles(files, new CompressUtils.CompressFinishCallBack<List<File>>() {
            @Override
            public void onCompressFinish(List<File> retFiles) {
                if (retFiles != null) {
                    List<FileInfo> fileInfos = new ArrayList<>();
                    for (int i = 0; i < retFiles.size(); i++) {
                        FileInfo fileInfo = FileUtil.toFileInfo(retFiles.get(i));
                        // Each converted file is marked checked, the same state used for files
                        // picked in the file manager.
                        fileInfo.setChecked(true);
                        fileInfos.add(fileInfo);
                    }
                    addAttachments(fileInfos);
                }
            }

            @Override
            public void onCompressMessage(String message) {
            }

            @Override
            public void onCompressError(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * Same path as attachFiles for a single file, wrapped in a one-element list so that
     * addAttachments can treat it as a batch.
     */
    private void attachFile(File mScaleFile) {
        photoOrCropUtil.compressFile(mScaleFile, new CompressUtils.CompressFinishCallBack<File>() {
            @Override
            public void onCompressFinish(File retFile) {
                if (retFile != null) {
                    List<FileInfo> fileInfos = new ArrayList<>();
                    FileInfo fileInfo = FileUtil.toFileInfo(retFile);
                    fileInfo.setChecked(true);
                    fileInfos.add(fileInfo);
                    addAttachments(fileInfos);
                }
            }

            @Override
            public void onCompressMessage(String message) {
            }

            @Override
            public void onCompressError(String errorMsg) {
                showToast(errorMsg);
            }
        });
    }

    /**
     * Expects {"value":{"value":..},"options":[{"value":..,"label":..}]}; options go into an
     * insertion-ordered map keyed by value, so a repeated value keeps its first position but takes
     * the last label.
     */
    protected void showSelect(String data, CallBackFunction function) {
        Logger.d(data);
        final CallBackFunction callback = function;
        final LinkedHashMap<String, String> optionMap = new LinkedHashMap<>();
        // Stays empty when the payload has no "value" object, so the popup then shows its default
        // selection.
        String currentSelect = "";
        try {
            JSONObject selectContent = new JSONObject(data);
            JSONObject chosen = selectContent.optJSONObject("value");
            if (chosen != null) {
                currentSelect = chosen.optString("value");
            }

            JSONArray options = selectContent.optJSONArray("options");
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    optionMap.put(option.optString("value"), option.optString("label"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed or there were no options, nothing is shown and the page's callback is
        // never called.
        if (optionMap.isEmpty()) return;
        // Closes a popup left over from an earlier call so that two lists are never stacked.
        if (selectPopup != null && selectPopup.isShowing()) {
            selectPopup.dismiss();
        }
        // On confirm, the page receives {"value":key,"label":label}, with the label looked up from
        // the same map the popup showed.
        selectPopup = new SelectPopWin.Builder(AppContext.getInstance(), new SelectPopWin.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String key) {
                if (callback != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("value", key);
                        obj.put("label", optionMap.get(key));
                        callback.onCallBack(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .setTitle("")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setTextSize(15.36f)
                .setPickerTextSize(21.12f)
                .setCancelColor(Color.parseColor("#999999"))
                .setConfirmColor(Color.parseColor("#0A8CE6"))
                .setData(optionMap)
                .setSelectedKey(currentSelect)
                .build();
        selectPopup.showAtBottom(activity);
    }

    /**
     * The options field is a JSON array string parsed with Gson into HolidayType objects; each is
     * keyed by its holiday_type number as a string, and the current choice is matched by value.id.
     */
    protected void showHolidayTypeSelect(String data, CallBackFunction function) {
        Logger.d(data);
        final CallBackFunction callback = function;
        final LinkedHashMap<String, String> optionMap = new LinkedHashMap<>();
        // Keeps the full HolidayType per key so that the reply can include the unit, which the
        // display map does not hold.
        final Map<String, HolidayType> typeMap = new LinkedHashMap<>();
        String currentSelect = "";
        try {
            JSONObject selectContent = new JSONObject(data);
            JSONObject chosen = selectContent.optJSONObject("value");
            if (chosen != null) {
                currentSelect = chosen.optString("id");
            }

            String options = selectContent.optString("options");
            List<HolidayType> holidayTypes = GsonUtils.parseJsonArray(options, HolidayType.class);
            if (holidayTypes != null) {
                for (int i = 0; i < holidayTypes.size(); i++) {
                    HolidayType option = holidayTypes.get(i);
                    String key = String.valueOf(option.holiday_type);
                    optionMap.put(key, option.name);
                    typeMap.put(key, option);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or unparsable options list leaves the page without any reply.
        if (optionMap.isEmpty()) return;
        if (holidayTypePopup != null && holidayTypePopup.isShowing()) {
            holidayTypePopup.dismiss();
        }
        holidayTypePopup = new SelectPopWin.Builder(AppContext.getInstance(), new SelectPopWin.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String key) {
                // The reply is {"id","name","unit"}; a key missing from typeMap sends nothing.
                HolidayType holidayType = typeMap.get(key);
                if (holidayType != null && callback != null) {
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("id", key);
                        obj.put("name", holidayType.name);
                        obj.put("unit", holidayType.unit);
                        callback.onCallBack(obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
                .setTitle("")
                .setConfirmText("确定")
                .setCancelText("取消")
                .setTextSize(15.36f)
                .setPickerTextSize(21.12f)
                .setCancelColor(Color.parseColor("#999999"))
                .setConfirmColor(Color.parseColor("#0A8CE6"))
                .setData(optionMap)
                .setSelectedKey(currentSelect)
                .build();
        holidayTypePopup.showAtBottom(activity);
    }

    /**
     * Type 0 reads yyyy-MM-dd HH:mm, type 1 a half-day value whose first ten characters are the
     * date and whose characters 11 to 12 name the half, type 2 a date only, and type 3 a time
     * only; any other type keeps the first full date-time parse.
     */
    protected void showDateTimePicker(String data, CallBackFunction function) {
        Logger.d(data);
        final CallBackFunction callback = function;
        try {
            // Dismissed before parsing, so a new request closes the old picker even if its payload
            // then fails to parse.
            if (dateTimePicker != null && dateTimePicker.isVisible()) {
                dateTimePicker.dismiss();
            }
            JSONObject selectContent = new JSONObject(data);
            final int pickerType = selectContent.optInt("type");
            String value = selectContent.optString("value");
            long mills = DateUtils.parseToMillis(value, "yyyy-MM-dd HH:mm");
            switch (pickerType) {
                case 0:
                    mills = DateUtils.parseToMillis(value, "yyyy-MM-dd HH:mm");
                    break;
                case 1:
                    // Needs at least ten characters for the yyyy-MM-dd prefix; shorter values keep
                    // the earlier full date-time parse.
                    if (value != null && value.length() > 9) {
                        mills = DateUtils.parseToMillis(value.substring(0, 10), "yyyy-MM-dd");
                    }
                    if (value != null && value.length() > 12) {
                        // afternoon half-day: move past noon
                        if ("下午".equals(value.substring(11, 13))) {
                            // 43200001 ms is 12 h (12 × 3,600,000 = 43,200,000 ms) plus 1 ms, so
                            // the midnight parsed from the date lands just past noon.
                            mills += 43200001L;
                        }
                    }
                    break;
                case 2:
                    mills = DateUtils.parseToMillis(value, "yyyy-MM-dd");
                    break;
                case 3:
                    mills = DateUtils.parseToMillis(value, "HH:mm");
                    break;
            }
            dateTimePicker = new DateTimePickerDialog();
            // The reply holds only the picker type and the formatted date string; the millisecond
            // value and the separate time strings are not passed on.
            dateTimePicker.showPicker(getFragmentManager(), pickerType, mills, new DateTimePickerDialog.OnSelectedListener() {
                @Override
                public void onSelected(long date, String date1, String time, String dateTime) {
                    if (callback != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("type", pickerType);
                            obj.put("date", date1);
                            callback.onCallBack(obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When is_start is true the start time is cleared, so the range screen opens with no preset
     * start; the end is always passed empty.
     */
    protected void showCircleChoose(String data, CallBackFunction function) {
        Logger.d(data);
        try {
            JSONObject selectContent = new JSONObject(data);
            boolean startChoose = selectContent.optBoolean("is_start");
            String startTime = selectContent.optString("start");
            if (startChoose) {
                startTime = "";
            }
            CircleChooseFragment.start(this, startTime, "");
            // The callback is stored after the screen is launched, and the payload is only parsed
            // once, so an unparsable payload neither launches nor stores.
            dateRangeCallback = function;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is expected as yyyy-MM; it also serves as the title, and with "-01" appended it
     * becomes the preselected full date, for example a value of the form yyyy-MM turns into
     * yyyy-MM-01.
     */
    protected void showYearMonthPicker(String data, CallBackFunction function) {
        Logger.d(data);
        final CallBackFunction callback = function;
        try {
            JSONObject selectContent = new JSONObject(data);
            selectContent.optString("type");
            String value = selectContent.optString("value");
            new DatePickerPopWin.Builder(activity, new DatePickerPopWin.OnDatePickedListener() {
                @Override
                public void onDatePicked(int year, int month, int day, String dateDesc) {
                    if (callback != null) {
                        try {
                            JSONObject obj = new JSONObject();
                            // The picked date comes back as yyyy-MM-dd and is reparsed and
                            // formatted down to yyyy-MM, so the page never sees a day.
                            obj.put("date", DateUtils.formatTime(DateUtils.parseToMillis(dateDesc, "yyyy-MM-dd"), "yyyy-MM"));
                            callback.onCallBack(obj.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).setConfirmText("完成")
                    .setCancelText("取消")
                    .setTitle(value)
                    .setBtnTextSize(16)
                    .setViewTextSize(20)
                    .setCancelColor(Color.parseColor("#333333"))
                    .setConfirmColor(Color.parseColor("#333333"))
                    .setMinYear(1900)
                    .setMaxYear(2099)
                    .setSelectedDate(value + "-01")
                    .setMode(4)
                    .build()
                    .show(activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The payload is a JSON array of forms already linked, each with id and number; entries 1 to 3
     * open the applied, approved and copied-to-me lists, each preloaded with that selection.
     */
    protected void showRelativeFormMenu(final String data, final CallBackFunction function) {
        Logger.d(data);
        if (relativeFormDialog != null && relativeFormDialog.isShowing()) {
            relativeFormDialog.dismiss();
        }
        int dialogWidth = (int) AppContext.getInstance().getResources().getDimension(R.dimen.space_24px);
        relativeFormDialog = new VacateSendDialog(activity).build();
        relativeFormDialog.setPadding(dialogWidth, -1, dialogWidth, -1)
                .setItems("添加关联审批单",
                        "我发起的", R.mipmap.send_icon_my,
                        "我审批的", R.mipmap.send_icon_remind,
                        "抄送我的", R.mipmap.send_icon_copy,
                        "", 0)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnDialogItemClickListener(new VacateSendDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // The callback is stored when an entry is tapped rather than when the menu
                        // opens, so dismissing the menu leaves the previous callback in place.
                        itemSelectCallback = function;
                        switch (index) {
                            case 1:
                                Intent startIntent = new Intent(activity, LsSimpleBackActivity.class);
                                startIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPLIED_LIST.getCode());
                                // A parse failure leaves the list partly filled, so the screen
                                // opens with whatever entries were read before the error.
                                ArrayList<AppliedList.AppliedItem> items = new ArrayList<AppliedList.AppliedItem>();
                                try {
                                    JSONArray selectContent = new JSONArray(data);
                                    for (int i = 0; i < selectContent.length(); i++) {
                                        JSONObject item = selectContent.getJSONObject(i);
                                        items.add(new AppliedList.AppliedItem(item.optInt("id"), item.optString("number")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startIntent.putExtra("selected_list", items);
                                // All three lists share request code 114, and the page's reply is
                                // built from the same result extra whichever list was used.
                                startIntent.putExtra("selected_type", 2);
                                startActivityForResult(startIntent, 114);
                                break;
                            case 2:
                                startIntent = new Intent(activity, LsSimpleBackActivity.class);
                                startIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPROVED_LIST.getCode());
                                ArrayList<ApprovedList.ApprovedItem> applies = new ArrayList<ApprovedList.ApprovedItem>();
                                try {
                                    JSONArray selectContent = new JSONArray(data);
                                    for (int i = 0; i < selectContent.length(); i++) {
                                        JSONObject item = selectContent.getJSONObject(i);
                                        applies.add(new ApprovedList.ApprovedItem(item.optInt("id"), item.optString("number")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startIntent.putExtra("selected_list", applies);
                                startIntent.putExtra("selected_type", 2);
                                startActivityForResult(startIntent, 114);
                                break;
                            case 3:
                                startIntent = new Intent(activity, LsSimpleBackActivity.class);
                                startIntent.putExtra("BUNDLE_KEY_PAGE", SimpleBackPage.APPROVAL_CC_LIST.getCode());
                                ArrayList<ApprovalCcList.ApprovalCcItem> copyItems = new ArrayList<ApprovalCcList.ApprovalCcItem>();
                                try {
                                    JSONArray selectContent = new JSONArray(data);
                                    for (int i = 0; i < selectContent.length(); i++) {
                                        JSONObject item = selectContent.getJSONObject(i);
                                        copyItems.add(new ApprovalCcList.ApprovalCcItem(item.optInt("id"), item.optString("number")));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                startIntent.putExtra("selected_list", copyItems);
                                startIntent.putExtra("selected_type", 2);
                                startActivityForResult(startIntent, 114);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Payload fields total_size, token and optional type are read first; if parsing fails, the
     * previous values stay. The callback is stored before the permission request, and the menu
     * appears only once access is granted.
     */
    protected void uploadFile(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            totalSize = jsonObject.optLong("total_size");
            token = jsonObject.optString("token");
            if (jsonObject.has("type")) {
                type = jsonObject.optString("type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadCallback = function;
        permissionUtil.request(activity, new PermissionUtil.SimpleGrantedListener() {
            @Override
            public void onGranted() {
                showUploadMenu();
            }
        }, permissions);
    }

    /**
     * Camera for capture, and storage for reading picked files.
     */
    static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Entry 1 picks up to 9 images, entry 2 captures one photo, and entry 3 opens the file manager
     * under request code 121, whose files skip compression.
     */
    private void showUploadMenu() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        int dialogWidth = (int) AppContext.getInstance().getResources().getDimension(R.dimen.space_24px);
        uploadDialog = new VacateSendDialog(activity).build();
        uploadDialog.setPadding(dialogWidth, -1, dialogWidth, -1)
                .setItems("上传附件",
                        "照片", R.mipmap.adj_img,
                        "相机", R.mipmap.adj_photo,
                        "文件", R.mipmap.adj_file,
                        "照片", 0)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnDialogItemClickListener(new VacateSendDialog.OnDialogItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        switch (index) {
                            case 1:
                                photoOrCropUtil.pickMultipleFromFragment(ApprovalBaseFragment.this, 9);
                                break;
                            case 2:
                                photoOrCropUtil.captureImageFromFragment(ApprovalBaseFragment.this, false);
                                break;
                            case 3:
                                startActivityForResult(new Intent(activity, MainFragmentActivity.class), 121);
                                break;
                        }
                    }
                }).show();
    }

    /**
     * The photo helper sees every result first so that its own pick and capture codes are handled.
     * The 1019 date-range check runs on its own, and the remaining branches form one chain tested
     * in order: request 114 with result 1014, request 121, then result codes 1011, 1001 and 1028.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        photoOrCropUtil.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1019 && data != null) {
            String start = data.getStringExtra("start");
            String end = data.getStringExtra("end");
            if (dateRangeCallback != null) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("start", start);
                    obj.put("end", end);
                    dateRangeCallback.onCallBack(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == 114 && resultCode == 1014) {
            if (data != null) {
                // Every related-form list returns its choice under the same extra, as items with
                // id and number.
                ArrayList<AttendanceSelectedItem> selected = data.getParcelableArrayListExtra("attendance_selected");
                if (selected != null) {
                    final JSONArray selectedArray = new JSONArray();
                    for (int i = 0; i < selected.size(); i++) {
                        AttendanceSelectedItem item = selected.get(i);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("id", item.getId());
                            obj.put("number", item.getNumber());
                            selectedArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted to the web view so that the page's callback runs on its message queue
                    // after the result handling returns.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (itemSelectCallback != null) {
                                itemSelectCallback.onCallBack(selectedArray.toString());
                            }
                        }
                    });
                }
            }
        } else if (requestCode == 121) {
            // A file-manager return without data attaches nothing.
            if (data == null) return;
            // Files from the file manager go straight to addAttachments without compression.
            addAttachments(data.<FileInfo>getParcelableArrayListExtra("file_list"));
        } else if (resultCode == 1011) {
            if (data != null) {
                ArrayList<ContactList.Contact> selected = data.getParcelableArrayListExtra("selected");
                if (selected != null && carbonCopyCallback != null) {
                    JSONArray selectedArray = new JSONArray();
                    for (int i = 0; i < selected.size(); i++) {
                        ContactList.Contact contact = selected.get(i);
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("id", contact.getId());
                            obj.put("name", contact.getName());
                            obj.put("avatar_url", contact.getAvatar_img());
                            // Contacts picked here are always sent with is_preset set to 0.
                            obj.put("is_preset", 0);
                            selectedArray.put(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    carbonCopyCallback.onCallBack(selectedArray.toString());
                }
            }
        } else if (resultCode == 1001) {
            if (data != null) {
                // A missing selected_id arrives as 0.
                final int selectedId = data.getIntExtra("selected_id", 0);
                final String selectedName = data.getStringExtra("selected_name");
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("id", selectedId);
                            obj.put("name", selectedName);
                            // The department goes to a handler named by the page, not to a stored
                            // callback, and the page's answer is ignored.
                            webView.callHandler("selectOrganizeCallback", obj.toString(), new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else if (resultCode == 1028) {
            ContactList.Contact auditor = data.getParcelableExtra("auditor_select");
            // The auditor id is passed as a string; nothing is called when no listener is set or
            // no auditor came back.
            if (auditorListener != null) {
                if (auditor != null) {
                    auditorListener.onAuditorSelected(String.valueOf(auditor.getId()));
                }
            }
        }
        // The base class sees every result after the branches above, except the file-manager
        // return that had no data.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sizes add onto totalSize, and the batch is all-or-nothing. From 15,728,640 bytes, a 3 MB
     * file gives 18,874,368, which fits, but a following 4 MB file gives 23,068,672, which is over
     * 20,971,520 (20 × 1024 × 1024). The toast shows and the method returns with nothing uploaded
     * and totalSize unchanged.
     */
    private void addAttachments(List<FileInfo> files) {
        if (files != null) {
            long total = totalSize;
            List<SlaveData> resultFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                FileInfo fileInfo = files.get(i);
                total += fileInfo.getFileSize();
                // 20 MB limit for all attachments together
                if (total > 20971520L) {
                    ToastUtils.show(activity, "您上传的附件已超过20M");
                    return;
                }
                SlaveData cacheAttachment = new SlaveData();
                cacheAttachment.setLocal(true);
                String name = fileInfo.getFileName();
                // Marked as a photo when the name ends in one of the picture suffixes listed on
                // MailDetail.
                cacheAttachment.setPhoto(FileUtil.hasSuffix(name, MailDetail.mPicSuffix));
                cacheAttachment.setName(name);
                cacheAttachment.setSource(fileInfo.getFilePath());
                cacheAttachment.setSize(fileInfo.getFileSize());
                cacheAttachment.setSizeStr(FileUtil.formatFileSize(fileInfo.getFileSize()));
                resultFiles.add(cacheAttachment);
            }
            // The new total is stored only after every file has passed the check.
            totalSize = total;
            // One upload starts per file, and all of them share the same list, which
            // submitAttachments later inspects as a whole.
            for (int i = 0; i < resultFiles.size(); i++) {
                uploadAttachment(i, resultFiles);
            }
        }
    }

    /**
     * The endpoint switches to the report one only when type is "report". Success stores the
     * server's id on the entry, while an error code, a parse failure or logError marks it "404".
     * Each completion calls submitAttachments, which waits until every entry has an id.
     */
    private void uploadAttachment(final int index, final List<SlaveData> files) {
        // Called once per file; submitAttachments dismisses it once for the whole batch.
        showDialogWithMessage("上传中");
        SlaveData slaveData = files.get(index);
        Map<String, String> params = new HashMap<>();
        params.put("token", UserManager.getToken());
        params.put("file_name", slaveData.getName());
        String url = "/approval_apply_upload_file";
        if ("report".equals(type)) {
            url = "/upload_report_attachment";
        }
        DataManage.upload(url,
                null,
                new File(slaveData.getSource()),
                params,
                new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(long progress, long total, boolean done) {
                    }
                },
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            CommonHttpPostResponse uploadRet = Parser.parseCommonHttpPostResponse(response);
                            if (uploadRet.getCode() == 0) {
                                // The index is checked against the list size before writing.
                                if (files.size() > index) {
                                    files.get(index).setSlaveId((String) uploadRet.getData());
                                }
                            } else {
                                if (files.size() > index) {
                                    files.get(index).setSlaveId("404");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (files.size() > index) {
                                files.get(index).setSlaveId("404");
                            }
                        }
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                        if (files.size() > index) {
                            files.get(index).setSlaveId("404");
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        submitAttachments(files);
                    }
                });
    }

    /**
     * Builds {"token":..,"file":[{"name","size","size_str","id"}]} and returns early while any
     * entry still lacks an id. Entries marked "404" are left out, so ids "a", "404" and "b" send
     * two files.
     */
    private void submitAttachments(List<SlaveData> files) {
        final JSONObject result = new JSONObject();
        try {
            JSONArray statusArray = new JSONArray();
            for (int i = 0; i < files.size(); i++) {
                SlaveData slaveData = files.get(i);
                String slaveId = slaveData.getSlaveId();
                // wait until every upload has finished
                if (TextUtils.isEmpty(slaveId)) {
                    return;
                }
                if ("404".equals(slaveId)) {
                    continue;
                }
                JSONObject obj = new JSONObject();
                obj.put("name", slaveData.getName());
                obj.put("size", slaveData.getSize());
                obj.put("size_str", slaveData.getSizeStr());
                obj.put("id", slaveId);
                statusArray.put(obj);
            }
            // The token sent back is the one from the page's uploadFile payload.
            result.put("token", token);
            result.put("file", statusArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only by the last upload to finish, so the progress dialog closes once for the
        // batch.
        dismissDialog();
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (uploadCallback != null) {
                    uploadCallback.onCallBack(result.toString());
                }
            }
        });
    }

    /**
     * Code 0 with at least one contact opens the auditor selector and stores the listener; an
     * empty list answers "" right away. Code -2 shows the offline alert and retries with the same
     * params after login, any other code toasts the server message, and a parse failure toasts a
     * generic error.
     */
    protected void requestAuditors(final Map<String, Object> params, final OnAuditorResultListener listener) {
        DataManage.post("/approval_form_apply_auditor_list", true,
                null,
                params,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            CommonHttpPostResponse auditors = Parser.parseCommonHttpPostResponse(response);
                            if (auditors.getCode() == 0) {
                                List<ContactList.Contact> contactLists = GsonUtils.parseJsonArray(auditors.getData().toString(), ContactList.Contact.class);
                                if (contactLists != null && contactLists.size() > 0) {
                                    AuditorSelectFragment.start(ApprovalBaseFragment.this, contactLists);
                                    // The listener is stored only in the non-empty case, so the
                                    // result code 1028 branch can reach it when the selector
                                    // returns.
                                    auditorListener = listener;
                                } else {
                                    if (listener != null) {
                                        listener.onAuditorSelected("");
                                    }
                                }
                            } else if (auditors.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, auditors.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        requestAuditors(params, listener);
                                    }
                                });
                            } else {
                                ToastUtils.show(activity, auditors.getMsg());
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

    /**
     * Shows a notice popup built from title, content and btnTitle; the page's callback is not
     * answered.
     */
    protected void showExclamationAlert(String data, CallBackFunction function) {
        try {
            JSONObject selectContent = new JSONObject(data);
            String title = selectContent.optString("title");
            String content = selectContent.optString("content");
            String btnTitle = selectContent.optString("btnTitle");
            AlertPopup.showWithIcon(activity, R.mipmap.notice, title, content, btnTitle, null, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread for the approval_success tag; only status 3 closes the screen, and
     * other statuses are ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "approval_success")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        if (busBean.getStatus() == 3) {
            activity.finish();
        }
    }

    /**
     * Receives the chosen auditor's id as a string, or "" when the server listed no auditors.
     */
    public interface OnAuditorResultListener {
        public void onAuditorSelected(String auditor);
    }
}
