/*
 * Binds FieldworkPoi search results to rows showing a name, an address and a check mark, and keeps
 * at most one item checked. Tapping a row's background clears the checked flag on every item,
 * checks the tapped one, redraws the whole list and then reports the item and its bound position
 * to the registered listener.
 */
package cn.fenletro.hrbp.feature.fieldwork.card;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.fieldwork.FieldworkPoi;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

/**
 * 搜索的地址列表
 */
public class FieldWorkPoiAdapter extends LsBaseRecyclerViewAdapter<FieldworkPoi> {
    /**
     * Optional; when it is null a tap still moves the check mark but reports nothing.
     */
    protected OnResultClickListener resultClickListener;

    public void setOnResultClickListener(OnResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }

    public FieldWorkPoiAdapter(RecyclerView recyclerView, Collection<FieldworkPoi> datas) {
        super(recyclerView, datas);
    }


    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final FieldworkPoi item, final int position, boolean isScrolling) {
        holder.setText(R.id.tv_name, item.getName());
        holder.setText(R.id.tv_address, item.getAddress());
        holder.getView(R.id.iv_checked).setVisibility(item.isChecked() ? View.VISIBLE : View.GONE);
        holder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every item first keeps the selection single, and the full
                // notifyDataSetChanged is needed because the previously checked row can be
                // anywhere in the list.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(false);
                }
                item.setChecked(true);
                notifyDataSetChanged();
                if (resultClickListener != null) {
                    resultClickListener.onResultClick(item, position);
                }
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_fieldwork_poi;
    }

    public interface OnResultClickListener {
        void onResultClick(FieldworkPoi item, int position);
    }
}
