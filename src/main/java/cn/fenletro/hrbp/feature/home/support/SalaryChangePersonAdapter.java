/*
 * Shows each ChangePerson in a list row. The override `a` gives the avatar from getAvtar and the
 * name to the CircleTextImageView at ctiv_icon. It then passes name, organize and content, each
 * with its view id, to holder.a.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.ChangePerson;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SalaryChangePersonAdapter extends LsBaseListAdapter<ChangePerson> {
    public SalaryChangePersonAdapter(AbsListView target, Collection<ChangePerson> list, int itemLayoutId) {
        super(target, list, itemLayoutId);
    }

    @Override
    public void a(AdapterHolder holder, ChangePerson item, boolean recycler, int position) {
        ((CircleTextImageView) holder.a(R.id.ctiv_icon)).setAvatar(item.getAvtar(), item.getName());
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_organize, item.getOrganize());
        holder.a(R.id.tv_content, item.getContent());
    }
}
