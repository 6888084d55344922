/*
 * Binds a message home item to a list row: an unread tip that appears only when there are unread
 * messages, an icon loaded with Glide, and title, time and content passed through the holder, with
 * the divider hidden on the first row.
 */
package cn.fenletro.hrbp.home.support;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.MessageHome;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import com.bumptech.glide.Glide;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class MessageHomeAdapter extends LsBaseListAdapter<MessageHome.Item> {

    public MessageHomeAdapter(AbsListView view, Collection<MessageHome.Item> datas, int itemLayoutId) {
        super(view, datas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, MessageHome.Item data, boolean itemChecked, int position) {
        // Only an unread count above zero shows the tip; zero or any negative value hides it, e.g.
        // 2 shows it and 0 hides it.
        holder.a(R.id.ctiv_tip).setVisibility(data.getUn_num()>0?View.VISIBLE:View.GONE);
        ImageView imageView = holder.a(R.id.iv_icon);
        // Glide is started from the image view's own context, so the load follows that context's
        // lifecycle.
        Glide.with(imageView.getContext()).load(data.getIcon()).into(imageView);
        holder.a(R.id.tv_title, data.getTitle());
        holder.a(R.id.tv_time, data.getTime());
        holder.a(R.id.tv_content, data.getContent());
        // Position 0 hides the divider because nothing sits above the first row.
        holder.a(R.id.v_divider).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
    }

}
