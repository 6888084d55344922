/*
 * Grid adapter of ProcessItem people that appends one extra "add person" cell after the data, with
 * an optional cap on the number of cells. getCount adds the extra position and getItem returns
 * null for it. bindItemView switches that cell to the image view and the add label, and hands real
 * positions to the superclass binder.
 */
package cn.fenletro.hrbp.common.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.ProcessItem;
import cn.fenletro.hrbp.ui.base.LsBaseAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 *相比父类多了一个用于添加抄送人的item，最后一位显示加号图片
 */
public class GridCopyAddAdapter extends LsBaseAdapter {

    /**
     * Zero or negative means no cap.
     */
    private int maxCount;

    /**
     * The three-argument callback goes to bindPerson and the four-argument one to bindItemView.
     */
    @Override
    public void a(AdapterHolder holder, Object item, boolean mutli) {
        bindPerson(holder, (ProcessItem) item, mutli);
    }

    @Override
    public void a(AdapterHolder holder, Object item, boolean mutli, int pos) {
        bindItemView(holder, (ProcessItem) item, mutli, pos);
    }

    public GridCopyAddAdapter(AbsListView view, Collection data, int layoutId) {
        super(view, data, layoutId);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        int s = super.getCount();
        // Example with maxCount 5: three people give 4 cells, with the add cell last. Five or more
        // people give 5 cells, so the add cell drops out and only the first five people show.
        return (maxCount > 0 && s >= maxCount) ? maxCount : (s + 1);
    }

    @Override
    public Object getItem(int position) {
        return getProcessItem(position);
    }

    // the position right after the data is the "add" item and has no data
    public ProcessItem getProcessItem(int i) {
        return i == c.size() ? null : (ProcessItem) super.getItem(i);
    }

    /**
     * Both branches set visibility and text colour, so a holder that last showed the other kind of
     * cell does not keep its state.
     */
    public void bindItemView(AdapterHolder holder, ProcessItem item, boolean mutli, int pos) {
        // Once the cap is reached, no shown position equals c.size(), so the add cell never
        // appears.
        boolean isAdd = pos == c.size();

        boolean isImg = isAdd;
        holder.a(R.id.city).setVisibility(isImg ? View.GONE : View.VISIBLE);
        holder.a(R.id.iv_img).setVisibility(isImg ? View.VISIBLE : View.GONE);

        TextView nameView = (TextView) holder.a(R.id.tv_name);
        nameView.setText(isAdd ? "添加人员" : "");
        // Grey marks the add label. Real people get black so a holder reused from the add cell
        // does not stay grey.
        nameView.setTextColor(isAdd ? Color.parseColor("#838383") : Color.BLACK);

        if (!isAdd) {
            // 绑定用户数据
            super.a(holder, item, mutli, pos);
        }
    }


    public void bindPerson(AdapterHolder holder, ProcessItem person,
                           boolean mutli) {
        // getItem returns null at the add position, so a null person leaves the views untouched.
        if (person != null) {
            holder.a(R.id.tv_name, person.getName());
            CircleTextImageView iv = (CircleTextImageView) holder.a(R.id.city);
            iv.setAvatar(person.getAvatar(), person.getName());
        }
    }
}
