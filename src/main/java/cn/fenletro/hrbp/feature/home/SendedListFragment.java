/*
 * Completed-approval list of the user's sent requests, whose adapter calls back into this fragment
 * for leave-cancel actions. A row tap opens a salary or attendance detail page depending on the
 * row's type. Cancel and apply submissions post to the server behind a loading dialog and refresh
 * the list on code 0. The days-counted callback asks the server for a duration and writes the
 * formatted length into the row and a TextView. Events arrive only between onResume and onPause,
 * and an "apply_resubmit" event with status 4 reloads the data.
 */
package cn.fenletro.hrbp.feature.home;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.home.SendedList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.home.base.SendedListBaseFragment;
import cn.fenletro.hrbp.feature.home.support.SendedListAdapter;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.utils.Utils;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我发出的-审批完成列表
 */
public class SendedListFragment extends SendedListBaseFragment implements SendedListAdapter.OnAttendanceApplyListener {

    @Override
    protected LsBaseRecyclerViewAdapter<SendedList.Sended> createAdapter() {
        SendedListAdapter adapter = new SendedListAdapter(recyclerView.getRecyclerView(), new ArrayList<SendedList.Sended>());
        // The adapter needs the activity and this fragment as its listener so that its row actions
        // reach the callbacks below.
        adapter.setActivityAndListener(activity, this);
        return adapter;
    }

    @Override
    protected void onItemClick(View view, SendedList.Sended data, int position) {
        // type 7 is a salary approval
        if (data.getType() == 7) {
                // Salary pages take the document id under "id", attendance pages take it under
                // "vacate_id".
                Map<String, Object> params = new HashMap<>();
                params.put("id", data.getDoc_id());
                LsSimpleBackActivity.start(activity, params, SimpleBackPage.SALARY_CHECK_DETAIL);
        } else{
                Map<String, Object> params = new HashMap<>();
                params.put("vacate_id", data.getDoc_id());
                LsSimpleBackActivity.start(activity, params, SimpleBackPage.ATTENDANCE_APPROVAL_DETAIL);
        }

    }

    @Override
    public void onEndFlagChanged(final int position, boolean cleared) {
        // Only a cleared end flag redraws the row, and the redraw is posted to the view's queue
        // rather than run inside this callback.
        if (cleared) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getRecyclerView().refreshItem(position);
                }
            });
        }
    }

    @Override
    public void onCancelSubmitted(SendedList.Sended item) {
        // Opened here and closed in onFinish.
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        params.put("vacate_id", item.getDoc_id());

        DataManage.request("/adapp_vacate_leave_cancel", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                    // Code 0 is success: refresh reloads the list before the toast is shown.
                    if (response.getCode() == 0) {
                        refresh();
                        ToastUtils.show(activity, "提交成功!");
                    } else {
                        // Non-zero codes go through onRequestError, so -2 triggers a login, and
                        // the server message is still toasted.
                        onRequestError(response.getCode(), response.getMsg());
                        ToastUtils.show(activity, response.getMsg());
                    }

                } catch (JSONException e) {
                    // A response that fails to parse is only logged, and the user sees no toast
                    // for it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    @Override
    public void onCancelDaysCounted(final TextView textView, final SendedList.Sended item, String endAt, String endFlag) {
        Map<String, Object> params = new HashMap<>();
        // vacate_type is fixed at 2 for this count, and the row's leave type is sent as
        // holiday_type.
        params.put("vacate_type", 2);
        params.put("holiday_type", item.getVacate_type());
        params.put("start_at", item.getDate_start());
        params.put("end_at", endAt);
        // The start and end flags are sent only when the row has a start flag; the same test below
        // picks the display format.
        if (!TextUtils.isEmpty(item.getStart_flag())) {
            params.put("start_flag", item.getStart_flag());
            params.put("end_flag", endFlag);
        }

        DataManage.request("/adapp_vacate_duration", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                    // Non-zero codes are not handled here: no toast is shown and the text keeps
                    // its old value.
                    if (response.getCode() == 0) {
                        JSONObject jsonObject = (JSONObject) response.getData();
                        double duration = jsonObject.optDouble("duration");
                        double shiftDuration = jsonObject.optDouble("shift_duration");

                        // days is the duration divided by one shift and hours is the remainder;
                        // for example, duration 20 and shift 8 give days 2.5 and hours 4.
                        double days = duration / shiftDuration;
                        double hours = duration % shiftDuration;

                        // without a start flag the length is shown as whole days plus remaining hours
                        if (TextUtils.isEmpty(item.getStart_flag())) {
                            double dayOne = 1.0;
                            String dayStr = "";
                            // With those numbers the text is "2 天" followed by the formatted 4 and
                            // " 小时"; duration 5 gives days below 1, so only the hours part shows.
                            if (days >= dayOne) {
                                dayStr = (int) days + " 天";
                            }

                            String str = dayStr +(hours > 0 ? Utils.formatDouble(hours)+ " 小时" : "");
                            // If both parts are empty, as when duration is 0, the text falls back
                            // to "0天".
                            item.setLength_cancel(TextUtils.isEmpty(str) ? "0天" : str);
                        } else {
                            // With a start flag the whole ratio is formatted as days, so 20 and 8
                            // give the formatted 2.5 followed by " 天".
                            item.setLength_cancel(Utils.formatDouble(days) + " 天");
                        }

                        // The value is stored on the item before it is shown in the TextView the
                        // adapter passed in.
                        textView.setText(item.getLength_cancel());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }
        });
    }

    @Override
    public void onApplySubmitted(SendedList.Sended item, String endAt, String endFlag) {
        showLoadingDialog();

        Map<String, Object> params = new HashMap<>();
        // The chosen end time and end flag go with the document id, and the server's answer is
        // handled as in onCancelSubmitted.
        params.put("vacate_id", item.getDoc_id());
        params.put("end_at", endAt);
        params.put("end_flag", endFlag);

        DataManage.request("/adapp_vacate_add_leave_cancel", true, null, params, new RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(data);
                    if (response.getCode() == 0) {
                        refresh();
                        ToastUtils.show(activity, "提交成功!");
                    } else {
                        onRequestError(response.getCode(), response.getMsg());
                        ToastUtils.show(activity, response.getMsg());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissDialog();
            }
        });
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so events posted while the page is paused are not
        // delivered here.
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Subscriber(tag = "apply_resubmit")
    protected void acceptEventBus(AndroidBUSBean busBean) {
        // Only status 4 reloads the list; every other status on this tag is ignored.
        switch (busBean.getStatus()) {
            case 4:
                reloadData();
                break;
            default:
                break;
        }
    }
}
