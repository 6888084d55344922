/*
 * Binds each ranking row to one employee's avatar, name, organization and num followed by unit.
 * Every field is set on each bind, so recycled rows carry nothing over from a previous item.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.RankItem;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 统计排行 - 排行列表Adapter
 */
public class FieldWorkRankAdapter extends LsBaseListAdapter<RankItem> {

    public FieldWorkRankAdapter(AbsListView mListView, Collection<RankItem> mDatas, int itemLayoutId) {
        super(mListView, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, RankItem item, boolean isScrolling, int position) {
        CircleTextImageView cimage = (CircleTextImageView) holder.a(R.id.ct_avatar);
        cimage.setAvatar(item.getAvatar(), item.getEmployeeName());
        holder.a(R.id.tv_name, item.getEmployeeName());
        holder.a(R.id.tv_organize, item.getOrganizeName());
        holder.a(R.id.tv_num, item.getNum() + item.getUnit());
    }
}
