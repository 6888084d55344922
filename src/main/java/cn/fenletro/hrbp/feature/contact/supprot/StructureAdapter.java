/*
 * Lists structure entries by name and member count and passes the tapped entry to an optional
 * listener; it keeps no selection state and shows no checkbox.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class StructureAdapter extends LsBaseListAdapter<Structure> {

    private OnStructureClickListener structureClickListener;

    public void setStructureClickListener(OnStructureClickListener structureClickListener) {
        this.structureClickListener = structureClickListener;
    }

    public StructureAdapter(AbsListView view, Collection<Structure> data, int layoutRes) {
        super(view, data, layoutRes);
    }

    @Override
    public void bindView(AdapterHolder holder, final Structure structure, boolean isScrolling, int position) {

        holder.a(R.id.tv_name, structure.getName());
        // A count of 3 shows as (3人).
        holder.a(R.id.tv_num, "(" + structure.getCount() + "人)");
        // Only the first row hides its divider.
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : View.VISIBLE);

        holder.a(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made while no listener is set are ignored.
                if (structureClickListener != null) {
                    structureClickListener.onStructureClick(structure);
                }
            }
        });

    }

    public interface OnStructureClickListener {
        void onStructureClick(Structure structure);
    }
}
