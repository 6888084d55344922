/*
 * Binds radio comments to list rows, showing the author's avatar and name, the creation time and
 * the text. The top divider is hidden only on the last row.
 */
package cn.fenletro.hrbp.radio.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.radio.CommentList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class RadioCommentAdapter extends LsBaseListAdapter<CommentList.Comment> {

    public RadioCommentAdapter(AbsListView absListView, Collection<CommentList.Comment> data, int layoutId) {
        super(absListView, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, CommentList.Comment item, boolean isScrolling, int position) {
        // With 3 comments, position 2 equals getCount() - 1, so that row hides its top divider and
        // rows 0 and 1 show it.
        holder.a(R.id.v_divider_top).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

        CircleTextImageView ctiv_icon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar(), item.getCreated_name());
        holder.a(R.id.tv_name, item.getCreated_name());
        holder.a(R.id.tv_time, item.getCreated_at());
        holder.a(R.id.tv_content, item.getContent());
    }
}
