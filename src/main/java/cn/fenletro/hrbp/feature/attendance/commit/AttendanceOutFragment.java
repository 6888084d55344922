/*
 * Collects an out-of-office request and posts it to /adapp_vacate_add_out. The request is made of
 * a type picked from a popup, a start and an end from a date-time picker, a place and a reason.
 * Clicks on the three row containers open either the type list or the picker. The picker callbacks
 * keep startMillis/endMillis, the submitted strings startTime/endTime and the shown labels in
 * step, and they clear the opposite end when a pick lands on another day. submit validates the
 * fields in a fixed order and shows the first failure as a toast, and fillDetail refills the same
 * state from a loaded record whose vacate type is 4.
 */
package cn.fenletro.hrbp.feature.attendance.commit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.attendance.AttendanceDetail;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.popup.ListPopup;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 外出申请
 */
public class AttendanceOutFragment extends AttendanceBaseFragment {
    /**
     * Epoch millis of the chosen start and end, where 0 means unset; that is why the picker
     * callbacks test for a value above 0 before comparing.
     */
    private long startMillis;
    private long endMillis;
    /**
     * Key of the chosen type from copyMap. It stays -1 until a popup item is clicked, and submit
     * refuses any negative value.
     */
    private int selectedType = -1;
    /**
     * Raw time strings from the picker's time argument, sent as start_at/end_at, where empty means
     * not chosen. They are also passed back to the picker as its starting value.
     */
    private String startTime = "";
    private String endTime = "";

    @BindView(click = true, id = R.id.ll_type)
    private ViewGroup mLlType;
    @BindView(click = true, id = R.id.ll_starttime)
    private ViewGroup mLlStrtTime;
    @BindView(click = true, id = R.id.ll_endtime)
    private ViewGroup mLlEndTime;


    @BindView(id = R.id.tv_type)
    private TextView mTvType;
    @BindView(id = R.id.tv_starttime)
    private TextView mTvStartTime;
    @BindView(id = R.id.tv_endtime)
    private TextView mTvEndTime;


    @BindView(id = R.id.edt_location)
    private EditText mEdtLocation;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_attendance_out;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Source of the type popup. onClick iterates it, so it has to be set before any click on
        // the type row.
        copyMap = UserManager.getCardFreeTypes();
        reasonEdit.setHint("请输入外出事由（必填）");
    }


    @Override
    public void onClick(View v) {
        dismissPopup();
        int id = v.getId();
        // Clicks are routed by comparing the view's id with the bound rows' ids, so each row needs
        // a distinct id in the layout.
        if(id == mLlType.getId()){
            ListPopup.Builder builder = new ListPopup.Builder(activity);
            for (Map.Entry<Integer, String> entry : copyMap.entrySet()) {
                // Each map key becomes the item id that lands in selectedType, so the keys are the
                // card_free_type values later sent to the server.
                builder.addItem(entry.getKey(), entry.getValue());
            }

            popup = builder.build();
            popup.setOnItemClickListener(new ListPopup.OnListPopupItemClickListener() {
                @Override
                public void onItemClick(ListPopup.clickItemEvent event) {
                    selectedType = event.getId();
                    mTvType.setText(event.getText());
                    // Opaque black (ARGB) replaces the placeholder colour once a value has been
                    // chosen.
                    mTvType.setTextColor(0xff000000);
                    popup.dismiss();
                }
            });
            popup.show();

        } else if(id == mLlStrtTime.getId()){
            DateUtils.showDateTimePicker(activity, "选择日期", startTime, 1, new DateUtils.ChoseDateListener3() {
                @Override
                public void onChoseDate(long mill, String time, String time2, String flag) {
                    // A start on a different day from an already chosen end clears the end and is
                    // accepted at once, so both ends always share one day. The order check below
                    // runs only for same-day picks.
                    if (endMillis > 0 && !DateUtils.isSameDay(mill, endMillis)) {
                        endMillis = 0;
                        endTime = "";
                        mTvEndTime.setText("");
                        startMillis = mill;
                        startTime = time;
                        mTvStartTime.setText(time2);
                        mTvStartTime.setTextColor(0xff000000);
                    } else if(endMillis > 0 && endMillis < mill ) {
                        ToastUtils.show(activity, "外出开始时间不能大于结束时间");
                    } else {
                        startMillis = mill;
                        startTime = time;
                        mTvStartTime.setText(time2);
                        mTvStartTime.setTextColor(0xff000000);
                    }
                }
            });
        } else if(id == mLlEndTime.getId()){
            DateUtils.showDateTimePicker(activity, "选择日期", endTime, 1, new DateUtils.ChoseDateListener3() {
                @Override
                public void onChoseDate(long mill, String time, String time2, String flag) {
                    // Mirror of the start picker: an end on another day clears the start, and a
                    // same-day end earlier than the start is refused.
                    if (startMillis > 0 && !DateUtils.isSameDay(startMillis, mill)) {
                        startMillis = 0;
                        startTime = "";
                        mTvStartTime.setText("");
                        endMillis = mill;
                        endTime = time;
                        mTvEndTime.setText(time2);
                        mTvEndTime.setTextColor(0xff000000);
                    } else if (startMillis > 0 && startMillis > mill) {
                        ToastUtils.show(activity, "外出开始时间不能大于结束时间");
                    } else {
                        endMillis = mill;
                        endTime = time;
                        mTvEndTime.setText(time2);
                        mTvEndTime.setTextColor(0xff000000);
                    }
                }
            });
        }
        super.onClick(v);
    }


    @Override
    public void submit() {
        super.submit();
        // The checks run in a fixed order and stop at the first failure, so a tap shows at most
        // one toast.
        if(selectedType < 0) {
            ToastUtils.show(activity, "请选择打卡类型!");
        } else  if (StringUtils.a(startTime)) {
            ToastUtils.show(activity, "请选择外出开始时间!");
        } else if (StringUtils.a(endTime)) {
            ToastUtils.show(activity, "请选择外出结束时间!");
        } else {
            String place = mEdtLocation.getText().toString();
            if (StringUtils.a(place)) {
                ToastUtils.show(activity, "请填写外出地点!");
            } else {
                String reason = reasonEdit.getText().toString();
                if (StringUtils.a(reason)) {
                    ToastUtils.show(activity, "请填写外出事由!");
                } else if (reason.length() > 150) {
                    ToastUtils.show(activity, "外出事由不能超过100字！");
                } else {
                    showLoadingDialog();

                    // Optional keys are added only when present: oaflow_id when a flow is set, and
                    // condition_id when conditionId is non-empty.
                    Map<String, Object> map = new HashMap<>();
                    map.put("vacate_type", vacateType);
                    map.put("card_free_type", selectedType);
                    map.put("start_at", startTime);
                    map.put("end_at", endTime);

                    if(flow != null) {
                        map.put("oaflow_id", flow.getId());
                    }
                    if(!TextUtils.isEmpty(conditionId)) {
                        map.put("condition_id", conditionId);
                    }
                    map.put("reason", reason);
                    map.put("addres", place);

                    DataManage.post("/adapp_vacate_add_out", true, null, map, new RequestCallBack() {
                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            try{
                                CommonHttpPostResponse commonResponse = Parser.parseCommonHttpPostResponse(t);
                                // Code 0 hands the data object to onSubmitResult. Any other code
                                // goes to handleResultCode and the server message is toasted,
                                // while a JSONException is only logged and leaves the form as
                                // filled.
                                if (commonResponse.getCode() == 0) {
                                    JSONObject result = (JSONObject) commonResponse.getData();
                                    onSubmitResult(result);
                                }else {
                                    handleResultCode(commonResponse.getCode());
                                    ToastUtils.show(activity, commonResponse.getMsg().toString());
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            super.onFailure(message);
                        }

                        @Override
                        public void onFinish() {
                            // onFinish closes the loading dialog opened above, so the dialog goes
                            // away after both success and failure.
                            super.onFinish();
                            dismissDialog();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void fillDetail(AttendanceDetail detail) {
        // Only records with vacate type 4 are applied, and others leave the form untouched. The
        // millis are parsed with the pattern yyyy-MM-dd HH:mm so that the same-day and order
        // checks also work on a restored record.
        if(detail.getVacate_type() == 4) {
            selectedType = detail.getCard_type();
            mTvType.setText(detail.getCard_type_name());
            mTvType.setTextColor(0xff000000);

            startTime = detail.getStarted_at();
            mTvStartTime.setText(detail.getStarted_at());
            mTvStartTime.setTextColor(0xff000000);
            startMillis = DateUtils.parseToMillis(detail.getStarted_at(), "yyyy-MM-dd HH:mm");

            endTime = detail.getEnded_at();
            mTvEndTime.setText(detail.getEnded_at());
            mTvEndTime.setTextColor(0xff000000);
            endMillis = DateUtils.parseToMillis(detail.getEnded_at(), "yyyy-MM-dd HH:mm");

            mEdtLocation.setText(detail.getPlace());
            reasonEdit.setText(detail.getReason());
        }
    }
}
