/*
 * Lists organization structure entries, each showing its name and its count followed by 人, with a
 * divider above every row but the first. Tapping a row's background forwards the bound Structure
 * to the OnStructureClickListener, if one is set. The adapter keeps no selection state of its own.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class StructureAdapter extends LsBaseListAdapter<Structure> {
    private OnStructureClickListener listener;

    public void setOnStructureClickListener(OnStructureClickListener listener) {
        this.listener = listener;
    }

    public StructureAdapter(AbsListView listView, Collection<Structure> list, int layoutId) {
        super(listView, list, layoutId);
    }

    @Override
    public void bindItem(AdapterHolder holder, final Structure item, boolean isLast, int position) {
        holder.a(R.id.tv_name, item.getName());
        // The count is wrapped in brackets, so a count of 12 shows "(12人)".
        holder.a(R.id.tv_num, "(" + item.getCount() + "人)");
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : View.VISIBLE);
        // A new click handler is set on every bind, so a recycled row always reports the structure
        // it now shows. The listener field is read at tap time, so a listener set after binding is
        // still called.
        holder.a(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStructureClick(item);
                }
            }
        });
    }

    public interface OnStructureClickListener {
        void onStructureClick(Structure structure);
    }
}
