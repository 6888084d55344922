/*
 * Binds each MailDetail.MailEmployee to an item_mail_employee row. Each row shows a circular
 * avatar built from the avatar and name, plus the name as text. Every row after the first is
 * indented by a fixed dimension.
 */
package cn.fenletro.hrbp.feature.mail.support;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.mail.MailDetail;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * description:RecyclerView Adapter
 */
public class MailEmployeeAdapter extends LsBaseRecyclerViewAdapter<MailDetail.MailEmployee> {
    /**
     * Read once per adapter from the application context, so convert can look up the indent
     * dimension without needing a view context.
     */
    private Resources resources = AppContext.getInstance().getResources();

    /**
     * construction method
     *
     * @param recyclerView
     * @param list
     */
    public MailEmployeeAdapter(RecyclerView recyclerView, Collection<MailDetail.MailEmployee> list) {
        super(recyclerView, list);
    }

    /**
     * 绑定数据
     *
     * @param holder   ViewHolder
     * @param item     bean 数据
     * @param position item index
     */
    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, MailDetail.MailEmployee item, int position, boolean isSelected) {
        ((CircleTextImageView) holder.getView(R.id.ctiv_icon)).setAvatar(item.getAvatar(), item.getName());
        holder.setText(R.id.tv_name, item.getName());
        // Only the first row sits flush left. Position 0 gets a left padding of 0, while positions
        // 1, 2 and so on get space_24px, truncated to whole pixels by the int cast.
        holder.getView(R.id.ll_bg).setPadding(position == 0 ? 0 : (int) resources.getDimension(R.dimen.space_24px), 0, 0, 0);
    }

    /**
     * return item view layoutid
     *
     * @param viewType
     * @return
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_mail_employee;
    }
}
