/*
 * Binds each employee ranking row to an avatar and name, with the organization line always
 * removed. Whether the value column appears depends on statType, set through setStatType before
 * binding.
 */
package cn.fenletro.hrbp.feature.fieldwork.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.RankItem;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 统计排行 - 人排行列表Adapter
 */
public class FieldWorkEmployeeAdapter extends LsBaseListAdapter<RankItem> {
    private String statType;

    public void setStatType(String statType) {
        this.statType = statType;
    }

    public FieldWorkEmployeeAdapter(AbsListView mListView, Collection<RankItem> mDatas, int itemLayoutId) {
        super(mListView, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, RankItem item, boolean isScrolling, int position) {
        CircleTextImageView cimage = (CircleTextImageView) holder.a(R.id.ct_avatar);
        cimage.setAvatar(item.getAvatar(), item.getEmployeeName());
        holder.a(R.id.tv_name, item.getEmployeeName());

        holder.a(R.id.tv_organize).setVisibility(View.GONE);

        // For the "employee_count" statistic the value is made invisible, so it keeps its space,
        // and the arrow is removed. Any other statType, including null, shows num followed by
        // unit.
        if ("employee_count".equals(statType)) {
            holder.a(R.id.tv_num).setVisibility(View.INVISIBLE);
            holder.a(R.id.iv_arrow).setVisibility(View.GONE);
        } else {
            holder.a(R.id.tv_num, item.getNum() + item.getUnit());
        }
    }
}
