/*
 * Lists structure entries with a selection box and a right arrow, and splits each row into two tap
 * targets that both report to one OnStructureClickListener. Tapping the select area flips the
 * entry's selected flag, redraws the list and calls onStructureSelected with lastLevel false.
 * Tapping the row background leaves the flag alone and calls it with lastLevel true. The arrow
 * image follows the selected flag, so it switches together with the box.
 */
package cn.fenletro.hrbp.expect.contact.supprot;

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

public class StructureSelectedAdapter extends LsBaseListAdapter<Structure> {
    private OnStructureClickListener listener;
    /**
     * Right padding for the row background, in pixels, read from space_24px in the constructor.
     */
    private int rightPadding = 0;

    public void setOnStructureClickListener(OnStructureClickListener listener) {
        this.listener = listener;
    }

    public StructureSelectedAdapter(AbsListView listView, Collection<Structure> list, int layoutId) {
        super(listView, list, layoutId);
        rightPadding = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.space_24px);
    }

    @Override
    public void bindItem(AdapterHolder holder, final Structure item, boolean isLast, int position) {
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_num, "(" + item.getCount() + "人)");
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : View.VISIBLE);
        final TextView cb_select = holder.a(R.id.cb_select);
        cb_select.setSelected(item.isSelected());
        ImageView iv_right = holder.a(R.id.iv_right);
        // A selected entry shows the gray arrow and an unselected one the normal arrow.
        iv_right.setImageResource(item.isSelected() ? R.mipmap.icon_arrow_right_gray : R.mipmap.icon_arrow_right);
        ViewGroup rl_select = holder.a(R.id.rl_select);
        rl_select.setVisibility(View.VISIBLE);
        rl_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips from what the box shows, which equals the entry's flag because the box was
                // set from that flag above.
                item.setSelected(!cb_select.isSelected());
                cb_select.setSelected(item.isSelected());
                // Rebinding the list also refreshes the arrow, which bindItem derives from the
                // same flag.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onStructureSelected(false, item.isSelected(), item);
                }
            }
        });
        ViewGroup ll_bg = holder.a(R.id.ll_bg);
        // Applied on every bind, so the row background always keeps the right-hand space.
        ll_bg.setPadding(0, 0, rightPadding, 0);
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStructureSelected(true, item.isSelected(), item);
                }

            }
        });

    }

    public interface OnStructureClickListener {
        /**
         * lastLevel is false for a tap on the select area and true for a tap on the row
         * background; selected is the flag after any change.
         */
        void onStructureSelected(boolean lastLevel, boolean selected, Structure structure);
    }
}
