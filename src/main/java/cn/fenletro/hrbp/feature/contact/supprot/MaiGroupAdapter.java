/*
 * Lists mail groups with a name, a member count and two tap targets: the checkbox area toggles the
 * group's selected flag, and the rest of the row reports a plain tap. Both report to one
 * OnStructureClickListener, whose isContent argument tells the two apart. The arrow icon turns
 * grey while a group is selected.
 */
package cn.fenletro.hrbp.feature.contact.supprot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.MailGroupItemBean;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MaiGroupAdapter extends LsBaseListAdapter<MailGroupItemBean> {

    /**
     * Resolved once per adapter from the app-wide resources and used as the content area's right
     * padding.
     */
    private int rightPadding = AppContext.getInstance().getResources().getDimensionPixelSize(R.dimen.space_24px);

    private OnStructureClickListener structureClickListener;

    public void setStructureClickListener(OnStructureClickListener structureClickListener) {
        this.structureClickListener = structureClickListener;
    }

    public MaiGroupAdapter(AbsListView view, Collection<MailGroupItemBean> data, int layoutRes) {
        super(view, data, layoutRes);
    }

    @Override
    public void bindView(AdapterHolder holder, final MailGroupItemBean mailGroup, boolean isScrolling, int position) {

        holder.a(R.id.tv_name, mailGroup.getName());
        // A count of 8 shows as (8人).
        holder.a(R.id.tv_num, "(" + mailGroup.getCount() + "人)");
        holder.a(R.id.iv_mail_group).setVisibility(View.VISIBLE);
        holder.a(R.id.v_divider).setVisibility(position < 1 ? View.GONE : View.VISIBLE);

        final TextView checkBox = (TextView) holder.a(R.id.cb_select);
        checkBox.setSelected(mailGroup.isSelected());
        ImageView rightView = (ImageView) holder.a(R.id.iv_right);
        rightView.setImageResource(mailGroup.isSelected() ? R.mipmap.icon_arrow_right_gray : R.mipmap.icon_arrow_right);

        final ViewGroup firstView = (ViewGroup) holder.a(R.id.rl_select);
        firstView.setVisibility(View.VISIBLE);
        firstView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the state the checkbox currently shows, refreshes the list so the checkbox
                // and arrow redraw, then reports isContent false with the new state.
                mailGroup.setSelected(!checkBox.isSelected());
                checkBox.setSelected(mailGroup.isSelected());
                notifyDataSetChanged();
                if (structureClickListener != null) {
                    structureClickListener.onStructureClick(false, mailGroup.isSelected(), mailGroup);
                }
            }
        });

        ViewGroup contentView = (ViewGroup) holder.a(R.id.ll_bg);
        contentView.setPadding(0, 0, rightPadding, 0);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row body changes nothing and reports isContent true with the
                // current state.
                if (structureClickListener != null) {
                    structureClickListener.onStructureClick(true, mailGroup.isSelected(), mailGroup);
                }
            }
        });

    }

    public interface OnStructureClickListener {
        /**
         * isContent is true for a tap on the row body and false for the checkbox; isChecked is the
         * group's selected flag after any toggle.
         */
        void onStructureClick(boolean isContent, boolean isChecked, MailGroupItemBean mailGroup);
    }
}
