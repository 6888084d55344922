/*
 * Binds each Structure row by passing its name and count through the holder, and forwards clicks
 * on the ll_bg background to an optional listener with that row's position.
 */
package cn.fenletro.hrbp.home.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class StructureAdapter extends LsBaseListAdapter<Structure> {

    public interface OnItemBgClickListener{
        public void onItemBgClick(int position);
    }

    /**
     * Null until setOnItemBgClickListener is called; background clicks do nothing while it is
     * null.
     */
    private OnItemBgClickListener bgClickListener;

    public void setOnItemBgClickListener(OnItemBgClickListener onItemBgClickListener) {
        bgClickListener = onItemBgClickListener;
    }


    public StructureAdapter(AbsListView view, Collection<Structure> datas, int itemLayoutId) {
        super(view, datas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, Structure data, boolean itemChecked, int position) {
        holder.a(R.id.tv_name, data.getName());
        // The count is joined with an empty string to turn it into text, e.g. 12 becomes "12".
        holder.a(R.id.tv_num,data.getCount()+"");

        // A fresh click listener is set on every bind, so a recycled row reports the position it
        // was most recently bound to.
        holder.a(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bgClickListener != null){
                    bgClickListener.onItemBgClick(position);
                }
            }
        });

    }

}
