/*
 * Shows the current user's meetings as a paged list loaded from /meeting_for_me. The base list
 * fragment drives paging through requestPage. A reply goes to loadData and is parsed by
 * parseResponse, and a failure calls onLoadFailed. The title's "预订" button opens the
 * MeetingTimeFragment picker, and so does launching with isAdd set. Tapping a row opens that
 * meeting's detail, and a "meeting_update" event refreshes the list.
 */
package cn.fenletro.hrbp.feature.meeting;

import android.app.Activity;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.bean.HttpResponseResultException;
import cn.fenletro.hrbp.bean.ListEntityImpl;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.meeting.MeetingList;
import cn.fenletro.hrbp.client.RequestCallBack;
import cn.fenletro.hrbp.common.DataManage;
import cn.fenletro.hrbp.feature.meeting.support.MeetingListAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseListRecyclerViewFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

public class MeetingListFragment extends LsBaseListRecyclerViewFragment<MeetingList.MeetingItem> {

    /**
     * When this extra is true, the booking picker opens as soon as the list's view is built; it
     * defaults to false when absent.
     */
    public static final String EXTRA_IS_ADD = "is_add";
    private boolean isAdd;

    public static void launchList(Activity activity, boolean isAdd) {
        Map<String, Object> map = new HashMap<>();
        map.put(EXTRA_IS_ADD, isAdd);
        LsSimpleBackActivity.start(activity, map, SimpleBackPage.MEETING_LIST);
    }

    @Override
    protected void readArguments() {
        isAdd = getActivityIntent().getBooleanExtra(EXTRA_IS_ADD, false);
        super.readArguments();
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        emptyLayout.setNotDataImgResoure(R.mipmap.page_member_empty);
        emptyLayout.setNoDataContent("暂无会议");
        getTitleBuilder().setRightText("预订").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingTimeFragment.launchPicker(activity);
            }
        });
        // The picker is launched on top of this list, so the list is still there when the booking
        // flow returns.
        if (isAdd) {
            MeetingTimeFragment.launchPicker(activity);
        }
    }

    @Override
    protected LsBaseRecyclerViewAdapter<MeetingList.MeetingItem> createAdapter() {
        // The adapter starts empty; pages parsed by parseResponse fill it through the base class.
        return new MeetingListAdapter(recyclerView.getRecyclerView(), new ArrayList<MeetingList.MeetingItem>());
    }

    @Override
    protected void requestPage(int page) {
        Map<String, Object> map = new HashMap<>();
        // The page number comes from the base class, and the request sends it unchanged.
        map.put("page", page);
        DataManage.request("/meeting_for_me",
                true,
                null,
                map,
                new RequestCallBack() {
                    @Override
                    public void onNext(String response) {
                        super.onNext(response);
                        loadData(response);
                    }

                    @Override
                    public void logError(String msg) {
                        super.logError(msg);
                        onLoadFailed();
                    }
                }
        );
    }

    @Override
    protected ListEntityImpl<MeetingList.MeetingItem> parseResponse(String response) throws HttpResponseResultException {
        MeetingList result = new MeetingList();
        // Parser.parseObject fills the MeetingList from the body or throws
        // HttpResponseResultException, which the base class handles.
        result = Parser.parseObject(result, response);
        return result;
    }

    @Override
    protected void onItemClick(View view, MeetingList.MeetingItem item, int position) {
        MeetingDetailFragment.launchById(activity, item.getId());
    }

    /**
     * A successful reserve, update or cancel posts status 0 under this tag, and that reloads the
     * list from the first page through refresh.
     */
    @Subscriber(tag = "meeting_update")
    protected void acceptEventBus(AndroidBUSBean bus) {
        if (bus.getStatus() == 0) {
            refresh();
        }
    }
}
