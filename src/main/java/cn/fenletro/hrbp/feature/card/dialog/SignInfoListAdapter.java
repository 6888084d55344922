/*
 * Fills item_sign_info rows for the sign panel from SignInfoItem objects, setting name, info and
 * status text. LsBaseListAdapter creates the holder and calls convert once for each row.
 */
package cn.fenletro.hrbp.feature.card.dialog;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.SignInfoItem;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SignInfoListAdapter extends LsBaseListAdapter<SignInfoItem> {

    public SignInfoListAdapter(AbsListView view, Collection<SignInfoItem> listDatas, int layoutId) {
        super(view, listDatas, layoutId);

    }

    @Override
    public void convert(AdapterHolder holder, SignInfoItem item, boolean b, int i) {
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_info, item.getInfo());
        // tv_info is shown only for type 2 items and hidden for every other type.
        holder.a(R.id.tv_info).setVisibility(item.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.a(R.id.tv_status, item.getStatus());
    }
}
