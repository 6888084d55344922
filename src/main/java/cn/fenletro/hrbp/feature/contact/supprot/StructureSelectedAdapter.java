/*
 * Binds each Structure as a row with its name, member count, check mark and arrow, and gives the
 * row two tap areas that act differently. The rl_select area toggles the Structure's selected
 * flag, re-binds the list and reports isStructure false. The ll_bg area reports isStructure true
 * with the current flag and leaves the flag unchanged. The arrow and check mark are both drawn
 * from the flag, so they change together.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.contact.Structure;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 *已选模块
 */
public class StructureSelectedAdapter extends LsBaseListAdapter<Structure> {


    public interface OnStructureClickListener {
        void onStructureClick(boolean isStructure, boolean checked, Structure structure);
    }

    private int paddingRight;
    private OnStructureClickListener listener;
    public void setOnStructureClickListener(OnStructureClickListener listener) {
        this.listener = listener;
    }

    public StructureSelectedAdapter(AbsListView listView, Collection<Structure> collection, int itemLayoutId) {
        super(listView, collection, itemLayoutId);
        // Read once here, so every bind reuses the same pixel value for the row's right padding.
        paddingRight = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.space_24px);
    }

    @Override
    public void convert(AdapterHolder holder, final Structure structure, boolean isScrolling, int position) {
        holder.setText(R.id.tv_title, structure.getName());
        // The count is wrapped with the 人 unit, e.g. a count of 12 shows as (12人).
        holder.setText(R.id.tv_num, "("+structure.getCount()+"人)");
        holder.getView(R.id.v_divider).setVisibility(position < 1 ? View.GONE : View.VISIBLE);

        final TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        cbSelect.setSelected(structure.isSelected());

        ImageView arrow = (ImageView) holder.getView(R.id.iv_right);
        // A selected row gets the gray arrow and an unselected one the normal arrow; the
        // notifyDataSetChanged after a toggle re-binds the row, so the icon follows the flag.
        arrow.setImageResource(structure.isSelected() ? R.mipmap.icon_arrow_right_gray : R.mipmap.icon_arrow_right);

        ViewGroup viewGroup = (ViewGroup) holder.getView(R.id.rl_select);
        viewGroup.setVisibility(View.VISIBLE);
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                structure.setSelected(!cbSelect.isSelected());
                cbSelect.setSelected(structure.isSelected());
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStructureClick(false, structure.isSelected(), structure);
                }
            }
        });

        ViewGroup bgLayout = (ViewGroup) holder.getView(R.id.ll_bg);
        bgLayout.setPadding(0, 0, paddingRight, 0);
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row body only reports to the listener; the selection flag is not
                // touched.
                if (listener != null) {
                    listener.onStructureClick(true, structure.isSelected(), structure);
                }
            }
        });
    }
}
