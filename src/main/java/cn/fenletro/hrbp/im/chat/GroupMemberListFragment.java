/*
 * Shows a group's members in a list taken from the member_list intent extra; when that list is
 * null or empty the empty layout gets error type 3 instead, and tapping a row opens that member's
 * employee info by id.
 */
package cn.fenletro.hrbp.im.chat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.GroupMemberList;
import cn.fenletro.hrbp.feature.contact.home.EmployeeInfoFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.empty.EmptyLayout;

import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class GroupMemberListFragment extends LsBaseFragment {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_MEMBER_LIST = "member_list";
    @BindView(id = R.id.error_layout)
    private EmptyLayout mEmptyLayout;
    @BindView(id = R.id.lv_member_list)
    private ListView mLvMemberList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_member_list;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        List<GroupMemberList.GroupMember> items = getActivityIntent().getParcelableArrayListExtra(EXTRA_MEMBER_LIST);
        if (items == null || items.isEmpty()) {
            mEmptyLayout.setErrorType(3);
        } else {
            mLvMemberList.setAdapter(new GroupMemberAdapter(mLvMemberList, items, R.layout.item_contact));
            mLvMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is fetched from the adapter by position, so it matches the row
                    // GroupMemberAdapter drew.
                    GroupMemberList.GroupMember item = (GroupMemberList.GroupMember) parent.getAdapter().getItem(position);
                    EmployeeInfoFragment.openEmployeeInfo(mContext, item.getId());
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The empty layout is released only if it was bound, and before the base class's own
        // teardown.
        if (mEmptyLayout != null) {
            mEmptyLayout.release();
        }
        super.onDestroy();
    }
}
