/*
 * Binds one approval entry to each list row: avatar, name, date and a combined operation/comment
 * line. Taps on the row background go to the listener. The mode passed in by the list fragment
 * decides whether the comment line is visible.
 */
package cn.fenletro.hrbp.feature.approval.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.approval.ApprovalCheckDetail;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ApprovalCheckListAdapter extends LsBaseListAdapter<ApprovalCheckDetail> {

    private OnAvatarClickListener avatarClickListener;
    /**
     * The tab type from the list fragment: 0 for approved, 1 for pending.
     */
    private int mode;

    public ApprovalCheckListAdapter(AbsListView listView, Collection<ApprovalCheckDetail> data,
                                    int layoutId, int mode, OnAvatarClickListener onAvatarClickListener) {
        super(listView, data, layoutId);
        this.mode = mode;
        this.avatarClickListener = onAvatarClickListener;
    }

    @Override
    public void bindItem(AdapterHolder adapterHolder, final ApprovalCheckDetail item, boolean b, int i) {
        CircleTextImageView circleTextImageView = adapterHolder.getView(R.id.ctiv_icon);
        circleTextImageView.setAvatar(item.getAvatar(), item.getName());

        // A new listener is set on every bind, so a recycled row always reports the item it
        // currently shows.
        adapterHolder.getView(R.id.ll_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avatarClickListener != null) {
                    avatarClickListener.onAvatarClick(item);
                }
            }
        });

        adapterHolder.setText(R.id.tv_name, item.getName());
        adapterHolder.setText(R.id.tv_date, item.getAuditedAt());

        String operation = item.getOperation();
        String comment = item.getComment();
        StringBuilder builder = new StringBuilder();

        // Each non-empty part gets a trailing space: operation "A" with comment "B" gives "A B ",
        // and both empty give "".
        String s = TextUtils.isEmpty(operation) ? "" : operation + " ";
        builder.append(s);
        s = TextUtils.isEmpty(comment) ? "" : comment + " ";
        builder.append(s);

        adapterHolder.setText(R.id.tv_comment, builder.toString());
        // the comment is only shown in the list of audited entries (type 0)
        adapterHolder.getView(R.id.tv_comment).setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Called with the tapped row's item, but only when a listener was supplied.
     */
    public interface OnAvatarClickListener {
        void onAvatarClick(ApprovalCheckDetail item);
    }
}
