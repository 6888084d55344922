/*
 * Fills one item_sign_info row per SignInfoItem for the sign-in screen's range list, writing the
 * name, info and status texts into their views.
 */
package cn.fenletro.hrbp.feature.home;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.SignInfoItem;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SignInfoListAdapter extends LsBaseListAdapter<SignInfoItem> {
    public SignInfoListAdapter(AbsListView view, Collection<SignInfoItem> datas, int itemLayoutId) {
        super(view, datas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, SignInfoItem itemData, boolean isSelected, int position) {

        holder.a(R.id.tv_name, itemData.getName());
        holder.a(R.id.tv_info, itemData.getInfo());
        // Only type-2 rows show the info text; other rows set it to GONE, so it takes no space.
        holder.a(R.id.tv_info).setVisibility(itemData.getType() == 2 ? View.VISIBLE : View.GONE);
        holder.a(R.id.tv_status, itemData.getStatus());

    }
}
