/*
 * Binds each form of a category to one grid cell of the given layout, showing only the form's
 * name.
 */
package cn.fenletro.hrbp.feature.apply;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.apply.CategoryList;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ApprovalFormAdapter extends KJAdapter<CategoryList.FormItem> {

    public ApprovalFormAdapter(AbsListView view, Collection<CategoryList.FormItem> datas, int layoutId) {
        super(view, datas, layoutId);
    }

    /**
     * Per-cell binding: only tv_name is set, and isScrolling and position are ignored.
     */
    @Override
    public void a(AdapterHolder holder, CategoryList.FormItem item, boolean isScrolling, int position) {
        holder.setText(R.id.tv_name, item.getName());
    }

}
