/*
 * Binds each BulletinList.Bulletin to an item_bulletin_list row, showing date, title, content and
 * signature, plus a blank field with fixed text.
 */
package cn.fenletro.hrbp.feature.bulletin.support;

import android.support.v7.widget.RecyclerView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.bulletin.BulletinList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.LsBaseRecyclerViewAdapter;

import java.util.Collection;

public class BulletinAdapter extends LsBaseRecyclerViewAdapter<BulletinList.Bulletin> {

    public BulletinAdapter(RecyclerView rcv, Collection<BulletinList.Bulletin> datas) {
        super(rcv, datas);
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, BulletinList.Bulletin item, int position, boolean isScrolling) {
        holder.setText(R.id.tv_date, item.getCreated_at());
        holder.setText(R.id.tv_title, item.getTitle());
        // Eight leading spaces indent the content, and tv_blank gets the same eight spaces.
        holder.setText(R.id.tv_content, "        " + item.getContent());
        holder.setText(R.id.tv_blank, "        ");
        // The signature follows 来自, "from".
        holder.setText(R.id.tv_author, "来自" + item.getSignature());
    }

    @Override
    public int getLayoutId(int position) {
        // One layout for every position, so all rows share a single view type.
        return R.layout.item_bulletin_list;
    }
}
