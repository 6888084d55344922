/*
 * Binds each Structure as a selectable row showing its name and a check mark, keeping the
 * selection in the Structure itself so that a bound row can be redrawn from it. Tapping a row
 * flips that flag, re-binds the list and, when a listener is set, reports the new state with
 * isStructure true.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class StructureSelectAdapter extends LsBaseListAdapter<Structure> {

    /**
     * Callback for row taps; this adapter's only call passes isStructure as true.
     */
    public interface OnStructureClickListener {
        void onStructureClick(boolean isStructure, boolean checked, Structure structure);
    }

    private OnStructureClickListener listener;

    public void setOnStructureClickListener(OnStructureClickListener listener) {
        this.listener = listener;
    }

    public StructureSelectAdapter(AbsListView listView, Collection<Structure> collection, int itemLayoutId) {
        super(listView, collection, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, final Structure structure, boolean isScrolling, final int position) {
        holder.setText(R.id.tv_title, structure.getName());
        // The divider shows only from the second row on: position 0 gets GONE, and 1 or later gets
        // VISIBLE, so no line sits above the first item.
        holder.getView(R.id.v_divider).setVisibility(position > 0 ? View.VISIBLE : View.GONE);
        final TextView checkBox = (TextView) holder.getView(R.id.cb_select);
        checkBox.setSelected(structure.isSelected());
        ViewGroup bgLayout = (ViewGroup) holder.getView(R.id.ll_bg);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of what the check mark shows, which matches the
                // model because the mark was set from isSelected during binding.
                structure.setSelected(!checkBox.isSelected());
                checkBox.setSelected(structure.isSelected());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStructureClick(true, structure.isSelected(), structure);
                }
            }
        });
    }
}
