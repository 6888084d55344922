/*
 * Shows the rooms handed in by the caller as a list and returns the position of the tapped row.
 * launchPicker passes the rooms under EXTRA_ITEM and starts the page for a result with request
 * code 120, and initData reads them back as a parcelable list. A tap sends EXTRA_INDEX with result
 * code 1020 and finishes the host activity. A missing or empty list shows the empty layout
 * instead. The index refers to the caller's own list, so the caller must still hold that list in
 * the same order.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.meeting.MeetingTime;
import cn.fenletro.hrbp.feature.meeting.support.MeetingRoomListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

/**
 * 会议室预定选择
 */
public class MeetingSelectFragment extends LsBaseFragment {

    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_INDEX = "index";
    @BindView(id = R.id.lv_meeting)
    private ListView mLvMeeting;
    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;

    /**
     * Rooms read from the activity Intent; null when the extra is absent, which initView treats
     * the same as an empty list.
     */
    private List<MeetingTime.MeetingItem> meetingItems;

    public static void launchPicker(Fragment fragment, List<MeetingTime.MeetingItem> items) {

        Map<String, Object> params = new HashMap<>();

        params.put(EXTRA_ITEM, items);

        LsSimpleBackActivity.startForResult(fragment, params, SimpleBackPage.MEETING_SELECT, 120);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meeting_select;
    }

    @Override
    protected void initData() {
        // Read with getParcelableArrayListExtra under the same EXTRA_ITEM key that launchPicker
        // used.
        meetingItems = getActivityIntent().getParcelableArrayListExtra(EXTRA_ITEM);
        super.initData();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);

        if (meetingItems != null && meetingItems.size() != 0) {
            MeetingRoomListAdapter meetingRoomListAdapter = new MeetingRoomListAdapter(mLvMeeting, meetingItems, R.layout.item_meeting_select);
            mLvMeeting.setAdapter(meetingRoomListAdapter);

            mLvMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Intent intent = new Intent();
                    // Only the row position is returned, not the item, so the caller looks the
                    // room up in its own list by this index.
                    intent.putExtra(EXTRA_INDEX, i);
                    activity.setResult(1020, intent);
                    activity.finish();

                }
            });
        } else {
            // No adapter or click listener is set in this branch, so nothing can be picked and the
            // user can only leave the page.
            mEmptyLayout.setNotDataImgResoure(R.mipmap.page_member_empty);
            mEmptyLayout.setNoDataContent("暂无会议室");
            mEmptyLayout.setErrorType(3);
        }


    }

    @Override
    public void onDestroy() {
        if (mEmptyLayout != null)
            mEmptyLayout.release();
        super.onDestroy();
    }


}
