/*
 * Binds each OtherInfo to the item layout, choosing what fills up to three text lines from the
 * same mode constants the list fragment uses.
 */
package cn.fenletro.hrbp.feature.user.info.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.userinfo.OtherInfo;
import cn.fenletro.hrbp.feature.user.info.UserInfoOtherListFragment;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class OtherInfoListAdapter extends LsBaseRecyclerViewAdapter<OtherInfo> {
    /**
     * One of the UserInfoOtherListFragment mode values, fixed for the adapter's life.
     */
    private int mode;


    public OtherInfoListAdapter(RecyclerView recyclerView, Collection<OtherInfo> data, int mode) {
        super(recyclerView, data);
        this.mode = mode;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder helper, OtherInfo item, int position, boolean isScrolling) {
        switch (mode) {
            case UserInfoOtherListFragment.MODE_EDUCATION:
                helper.setText(R.id.tv_line1, item.getSchool());
                helper.setText(R.id.tv_line2, item.getStarted_at() + " 至 " + item.getEnded_at());
                helper.setText(R.id.tv_line3, item.getMajor());
                break;
            // Family rows set only the first two lines; tv_line3 is not written here.
            case UserInfoOtherListFragment.MODE_FAMILY:
                helper.setText(R.id.tv_line1, item.getName());
                helper.setText(R.id.tv_line2, item.getRelation() + "  " + item.getPhone());
                break;
            case UserInfoOtherListFragment.MODE_WORK:
                helper.setText(R.id.tv_line1, item.getCompany());
                helper.setText(R.id.tv_line2, item.getStarted_at() + " 至 " + item.getEnded_at());
                helper.setText(R.id.tv_line3, item.getOrganize() + "  " + item.getDuty());
                break;
            default:
        }

        // Entries marked delete stay in the data, but their row background is hidden until the
        // commit.
        helper.getView(R.id.ll_bg).setVisibility(UserInfoOtherListFragment.ACTION_DELETE.equals(item.getAction()) ? View.GONE : View.VISIBLE);
        // Every row except the first shows a divider above it.
        helper.getView(R.id.v_divider_line).setVisibility(position > 0 ? View.VISIBLE : View.GONE);


    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_user_other_info;
    }


}
