/*
 * Binds chosen contacts to rows with an avatar, name and organization, and reports taps on a row's
 * cb_select view as delete requests through OnItemDeleteListener. The owner supplies the listener
 * and does the actual removal.
 */
package cn.fenletro.hrbp.radio.support;

import android.view.View;
import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.ContactList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class RadioChooseListAdapter extends LsBaseListAdapter<ContactList.Contact> {

    /**
     * May be null, for example before setOnItemDeleteListener is called. Taps are then ignored.
     */
    private OnItemDeleteListener deleteListener;

    public RadioChooseListAdapter(AbsListView absListView, Collection<ContactList.Contact> data, int layoutId) {
        super(absListView, data, layoutId);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public void convert(AdapterHolder holder, final ContactList.Contact item, boolean isScrolling, final int position) {
        CircleTextImageView ctiv_icon = (CircleTextImageView) holder.a(R.id.ctiv_icon);
        ctiv_icon.setAvatar(item.getAvatar_img(), item.getName());
        holder.a(R.id.tv_name, item.getName());
        holder.a(R.id.tv_type, item.getOrganize_name());

        // The cb_select view works as the delete button here. The position is captured when the
        // row is bound, so the owner should refresh the adapter after removing an item to keep the
        // positions on later rows correct.
        View deleteView = holder.a(R.id.cb_select);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onItemDelete(position);
                }
            }
        });
    }
}
