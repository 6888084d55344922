/*
 * Binds read-only attachment rows: type 0 images are loaded from their url by Glide, types 1 and 2
 * get a fixed document icon, and every row shows the name.
 */
package cn.fenletro.hrbp.feature.common.support;

import android.widget.AbsListView;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Attachment;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import com.bumptech.glide.Glide;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class DetailAttachmentAdapter extends LsBaseListAdapter<Attachment> {

    public DetailAttachmentAdapter(AbsListView view, Collection<Attachment> data, int layoutId) {
        super(view, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder holder, Attachment item, boolean isScrolling, int position) {
        ImageView icon = holder.a(R.id.iv_icon);
        if (item.getType() == 0) {
            // The image comes only from the url, with no local-path branch, and Glide loads it
            // straight into the view.
            Glide.with(icon.getContext()).load(item.getUrl())
                    .into(icon);
        } else if (item.getType() == 1 || item.getType() == 2) {
            icon.setImageResource(R.mipmap.icon_doc);
        }
        holder.a(R.id.tv_title, item.getName());
    }
}
