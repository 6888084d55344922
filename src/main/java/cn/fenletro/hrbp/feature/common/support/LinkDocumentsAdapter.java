/*
 * Binds each Document to an item_link_documents row: the avatar from the image and name, the
 * title, the creation time formatted by DateUtils.formatTimeAgo, the status name, and a selection
 * toggle. The toggle writes into the Document itself, so the selection stays with the data when
 * rows are rebound.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.DocumentList;
import cn.fenletro.hrbp.utils.DateUtils;
import cn.fenletro.hrbp.widget.CircleTextImageView;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class LinkDocumentsAdapter extends LsBaseRecyclerViewAdapter<DocumentList.Document> {

    public LinkDocumentsAdapter(RecyclerView recyclerView, Collection<DocumentList.Document> data) {
        super(recyclerView, data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_link_documents;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final DocumentList.Document document, final int position, boolean isScrolling) {
        CircleTextImageView ctiv_icon = holder.getView(R.id.ctiv_icon);
        ctiv_icon.setAvatar(document.getAvatar_img(), document.getName());

        holder.setText(R.id.tv_title, document.getTitle());
        holder.setText(R.id.tv_time, DateUtils.formatTimeAgo(document.getCreated_at_unix()));
        holder.setText(R.id.tv_result, document.getStatus_name());

        final TextView select = holder.getView(R.id.cb_select);
        // A checked value of 1 means selected, and any other value shows the toggle unselected.
        select.setSelected(document.getChecked() == 1);

        holder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is taken from the view's selected state, and the view is then
                // refreshed from the field. For example, checked 1 shows selected, and a click
                // stores 0 and clears the selection.
                document.setChecked(select.isSelected() ? 0 : 1);
                select.setSelected(document.getChecked() == 1);
            }
        });
    }
}
