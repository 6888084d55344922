/*
 * Builds the form for reserving a meeting room or adjusting an existing reservation, and picks the
 * mode by whether a meeting detail arrives in the launching intent. readArguments copies the
 * intent extras into fields. initView then fills the room, time and participant views from either
 * the room item or the detail. The room picker, the time picker and the contact picker write back
 * into roomId, date, startTime, endTime and selectedContacts. submit sends those values, with the
 * title and content, to the reserve or update endpoint. On success it posts a "meeting_update"
 * event and closes the page.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.meeting.MeetingDetail;
import cn.fenletro.hrbp.bean.meeting.MeetingTime;
import cn.fenletro.hrbp.bean.meeting.ResourceItem;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.apply.widget.dialog.DateTimePickerDialog;
import cn.fenletro.hrbp.feature.contact.select.multi.ContactMultiSelectFragment;
import cn.fenletro.hrbp.feature.login.LoginResultListener;
import cn.fenletro.hrbp.feature.login.LoginUtils;
import cn.fenletro.hrbp.feature.meeting.support.MeetingSelectedAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.utils.ToastUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.twowayview.widget.TwoWayView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;

public class MeetingCreateFragment extends LsBaseFragment {

    /**
     * Intent extra keys written by launchCreate and launchAdjust and read back in readArguments.
     * The presence of EXTRA_DETAIL is what switches the screen into adjust mode.
     */
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATE = "date";
    public static final String EXTRA_START = "start";
    public static final String EXTRA_END = "end";
    public static final String EXTRA_DETAIL = "detail";
    /**
     * Null when launched through launchAdjust, and possibly null in create mode too; in that case
     * the room fields stay blank and roomId stays 0 until the room picker returns.
     */
    private MeetingTime.MeetingItem meetingItem;
    private String date;
    private String startTime;
    private String endTime;
    private MeetingDetail meetingDetail;
    private MeetingSelectedAdapter selectedAdapter;
    @BindView(id = R.id.edt_title)
    private EditText mEdtTitle;
    @BindView(id = R.id.edt_content)
    private EditText mEdtContent;
    @BindView(id = R.id.tv_name)
    private TextView mTvName;
    @BindView(id = R.id.tv_number)
    private TextView mTvNumber;
    @BindView(id = R.id.ll_pro)
    private ViewGroup mLlPro;
    @BindView(id = R.id.tv_time)
    private TextView mTvTime;
    @BindView(id = R.id.tv_location)
    private TextView mTvLocation;
    @BindView(id = R.id.lv_selected)
    private TwoWayView mLvSelected;
    @BindView(id = R.id.ll_room, click = true)
    private ViewGroup mLlRoom;
    @BindView(id = R.id.ll_time, click = true)
    private ViewGroup mLlTime;
    /**
     * Sent as room_id. It is set from the launching room item, from the existing detail, or from a
     * room picker result with result code 1020.
     */
    private int roomId;
    /**
     * True only in adjust mode. It selects the update endpoint and adds the meeting "id" to the
     * request.
     */
    private boolean editing;
    /**
     * visibleItemCount and remainderPx are measured once after layout and used to scroll the
     * participant strip to its end. For example, a 700px wide list with 120px items gives 5.83, so
     * the count is 5 and the remainder is (0.83 × 120), which is 100px.
     */
    private int visibleItemCount;
    private int remainderPx;
    private DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog();

    /**
     * The last element is always the placeholder "add" entry. submit skips it when collecting ids,
     * and onActivityResult inserts new contacts in front of it.
     */
    private List<ContactList.Contact> selectedContacts = new ArrayList<>();

    /**
     * Opens create mode for a chosen room and time slot. The date and the start and end strings
     * are shown and submitted exactly as passed.
     */
    public static void launchCreate(Activity activity, MeetingTime.MeetingItem meetingItem, String date, String start, String end) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_DATA, meetingItem);
        map.put(EXTRA_DATE, date);
        map.put(EXTRA_START, start);
        map.put(EXTRA_END, end);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.MEETING_CREATE);
    }

    /**
     * Opens the same page in adjust mode, prefilled from an existing meeting.
     */
    public static void launchAdjust(Activity activity, MeetingDetail meetingDetail) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_DETAIL, meetingDetail);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.MEETING_CREATE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting_create;
    }

    @Override
    protected void readArguments() {
        // Each extra that is missing comes back as null, so a null meetingDetail is what marks
        // create mode.
        meetingDetail = getActivityIntent().getParcelableExtra(EXTRA_DETAIL);
        meetingItem = getActivityIntent().getParcelableExtra(EXTRA_DATA);
        date = getActivityIntent().getStringExtra(EXTRA_DATE);
        startTime = getActivityIntent().getStringExtra(EXTRA_START);
        endTime = getActivityIntent().getStringExtra(EXTRA_END);
        super.readArguments();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        if (meetingDetail == null) {
            if (meetingItem != null) {
                roomId = meetingItem.getId();
                mTvName.setText(meetingItem.getName());
                mTvNumber.setText(String.valueOf(meetingItem.getCapacity()));
                mLlPro.setVisibility(meetingItem.isProject() ? View.VISIBLE : View.GONE);
                mTvTime.setText(date + "  " + startTime + "-" + endTime);
                mTvLocation.setText(meetingItem.getLocate());
            }
            // In create mode the signed-in user is added as the first participant.
            selectedContacts.add(new ContactList.Contact(UserManager.getEmployeeId2(),
                    UserManager.getOrganizeName(),
                    UserManager.getUserName(),
                    UserManager.getAvatarUrl()));
        } else {
            editing = true;
            roomId = meetingDetail.getRoomId();
            date = meetingDetail.getDate();
            startTime = meetingDetail.getStart_at();
            endTime = meetingDetail.getEnd_at();
            mTvName.setText(meetingDetail.getRoomName());
            mTvNumber.setText(String.valueOf(meetingDetail.getRoomCapacity()));
            mLlPro.setVisibility(meetingDetail.isRoomProject() ? View.VISIBLE : View.GONE);
            mTvTime.setText(date + "  " + startTime + "-" + endTime);
            mTvLocation.setText(meetingDetail.getRoomLocation());
            mEdtTitle.setText(meetingDetail.getTitle());
            mEdtContent.setText(meetingDetail.getContent());
            // In adjust mode the participant list starts from the meeting's existing join list,
            // with no automatic entry for the current user.
            selectedContacts.addAll(meetingDetail.getJoinList());
        }
        // trailing "add" entry, excluded when collecting participant ids
        ContactList.Contact addContact = new ContactList.Contact(0, "", "添加", "", "", 1);
        // It is added after all real participants so that it stays last; onActivityResult relies
        // on this position.
        selectedContacts.add(addContact);
        selectedAdapter = new MeetingSelectedAdapter(mLvSelected, selectedContacts);
        selectedAdapter.setMemberAddListener(new MeetingSelectedAdapter.OnMemberAddListener() {
            @Override
            public void onMemberAdd() {
                // The chosen contacts come back through onActivityResult with result code 1011.
                ContactMultiSelectFragment.startMultiSelect(MeetingCreateFragment.this,"选择参会人",true);
            }
        });
        mLvSelected.setAdapter(selectedAdapter);
        // The width is read inside post() because the view has not been measured yet during
        // initView, so getWidth could still return 0.
        mLvSelected.post(new Runnable() {
            @Override
            public void run() {
                int width = mLvSelected.getWidth();
                float itemWidth = AppContext.getInstance().getResources().getDimension(R.dimen.space_120px);
                float result = width / itemWidth;
                visibleItemCount = (int) result;
                remainderPx = (int) ((result - visibleItemCount) * itemWidth);
            }
        });
        getTitleBuilder().setRightText("提交").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Validation runs in order: first the title must be non-empty, then at least one participant
     * besides the placeholder is required. Each failure shows a toast and sends nothing.
     */
    private void submit() {
        String title = mEdtTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.show(activity, "会议主题不能为空！");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("date", date);
        map.put("start_at", startTime);
        map.put("end_at", endTime);
        map.put("title", title);
        map.put("room_id", roomId);
        String content = mEdtContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            map.put("content", content);
        }
        String idsStr = "";
        // The loop bound of size - 1 skips the placeholder. With the user, two picked contacts and
        // the placeholder (size 4), it builds "a,b,c," and the trailing comma is removed below.
        for (int i = 0; i < selectedContacts.size() - 1; i++) {
            ContactList.Contact contact = selectedContacts.get(i);
            idsStr += contact.getId() + ",";
        }
        // The string is empty only when the list holds nothing but the placeholder, which happens
        // in adjust mode with an empty join list.
        if (TextUtils.isEmpty(idsStr)) {
            ToastUtils.show(activity, "请选择参会人员！");
            return;
        }
        idsStr = idsStr.substring(0, idsStr.length() - 1);
        map.put("join_ids", idsStr);
        // meetingDetail is non-null whenever editing is true, because both are set in the same
        // branch of initView.
        if (editing) {
            map.put("id", meetingDetail.getId());
        }
        // The loading dialog is dismissed in onCompleted, which is reached on both the success and
        // the error paths.
        showLoadingDialog();
        DataManage.request(editing ? "/meeting_update" : "/meeting_reserve",
                true,
                null,
                map,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        try {
                            CommonHttpPostResponse res = Parser.parseCommonHttpPostResponse(response);
                            if (res.getCode() == 0) {
                                // The "meeting_update" event makes MeetingDetailFragment reload
                                // and MeetingListFragment refresh before this page closes.
                                EventBus.getDefault().post(new AndroidBUSBean(0), "meeting_update");
                                ToastUtils.show(activity, res.getMsg());
                                goBack();
                            } else if (res.getCode() == -2) {
                                LoginUtils.showOfflineAlert(activity, res.getMsg(), new LoginResultListener() {
                                    @Override
                                    public void onFinished() {
                                        submit();
                                    }
                                });
                            } else {
                                ToastUtils.show(activity, res.getMsg());
                            }
                        } catch (JSONException e) {
                            ToastUtils.showLong(activity, "服务器返回数据错误");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissDialog();
                    }
                }
        );
    }

    @Override
    public void onViewClicked(View v) {
        int i = v.getId();
        if (i == mLlRoom.getId()) {
            MeetingResourceFragment.launchPicker(MeetingCreateFragment.this);
        } else if (i == mLlTime.getId()) {
            // The picker is seeded with the current date, converted to milliseconds using the
            // yyyy-MM-dd pattern, and with the current start and end strings.
            dateTimePickerDialog.showPicker(getFragmentManager(),
                    4,
                    DateUtils.parseToMillis(date, "yyyy-MM-dd"), startTime, endTime, 3,
                    new DateTimePickerDialog.OnSelectedListener() {
                        @Override
                        public void onSelected(long milliseconds, String date, String startTime, String endTime) {
                            // These fields are what submit sends, so a new pick takes effect on
                            // the next submit even though only the label is redrawn here.
                            MeetingCreateFragment.this.date = date;
                            MeetingCreateFragment.this.startTime = startTime;
                            MeetingCreateFragment.this.endTime = endTime;
                            mTvTime.setText(MeetingCreateFragment.this.date + "  " + MeetingCreateFragment.this.startTime + "-" + MeetingCreateFragment.this.endTime);
                        }
                    });
        }
        super.onViewClicked(v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1011 carries the contacts chosen in the multi-select picker under the key
        // "selected".
        if (resultCode == 1011) {
            if (data != null) {
                ArrayList<ContactList.Contact> result = data.getParcelableArrayListExtra("selected");
                if (result != null) {
                    List<ContactList.Contact> newSelected = new ArrayList<>();
                    for (int i = 0; i < result.size(); i++) {
                        ContactList.Contact newContact = result.get(i);
                        boolean bool = true;
                        // Contacts are de-duplicated by id against everything already listed,
                        // including the current user and the placeholder's id of 0, so a picked
                        // contact with id 0 would be dropped.
                        for (int j = 0; j < selectedContacts.size(); j++) {
                            ContactList.Contact selectedContact = selectedContacts.get(j);
                            if (newContact.getId() == selectedContact.getId()) {
                                bool = false;
                                break;
                            }
                        }
                        if (bool) {
                            newSelected.add(newContact);
                        }
                    }
                    // Insertion at size - 1 places new contacts in front of the placeholder, which
                    // keeps it last.
                    selectedContacts.addAll(selectedContacts.size() - 1, newSelected);
                    selectedAdapter.notifyDataSetChanged();
                    final int count = selectedContacts.size();
                    // count includes the placeholder. The strip scrolls when it has more items
                    // than fit, or exactly as many when a partial slot remains. For example, with
                    // 5 visible, a 100px remainder and a count of 7, it scrolls to position 2 with
                    // a 100px offset.
                    if (count > visibleItemCount || (remainderPx > 0 && count == visibleItemCount)) {
                        // The scroll is delayed so that it runs after the notified change has been
                        // laid out.
                        mLvSelected.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLvSelected.scrollToPositionWithOffset(count - visibleItemCount, remainderPx);
                            }
                        }, 100);
                    }
                }
            }
        } else if (resultCode == 1020) {
            if (data != null) {
                ResourceItem roomInfo = data.getParcelableExtra("data");
                if (roomInfo != null) {
                    roomId = roomInfo.getId();
                    mTvName.setText(roomInfo.getName());
                    mTvNumber.setText(String.valueOf(roomInfo.getCapacity()));
                    mLlPro.setVisibility(roomInfo.isProject() ? View.VISIBLE : View.GONE);
                    mTvLocation.setText(roomInfo.getLocate());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
