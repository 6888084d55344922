/*
 * Binds notification setting rows, each with a title and a toggle whose selected state mirrors the
 * item's checked flag. A tap is forwarded, with the row position and item, to an optional
 * listener. The adapter itself does not change the item or the toggle state on click.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.NotificationSet;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;


public class OtherSetAdapter extends LsBaseListAdapter<NotificationSet.SetItem> {

    private OnToggleClickListener listener;

    public void setListener(OnToggleClickListener listener) {
        this.listener = listener;
    }

    public OtherSetAdapter(AbsListView viewList, Collection<NotificationSet.SetItem> listDatas, int resLayoutId) {
        super(viewList, listDatas, resLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, final NotificationSet.SetItem item, boolean isSelected, final int position) {

        final TextView tvToggle = (TextView) helper.a(R.id.toggle_msg);
        tvToggle.setSelected(item.isChecked());
        // A new click listener is attached on every bind, so the captured position and item always
        // match the row now shown. With no listener set, the tap is ignored.
        tvToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onToggle(position,item);
                }
            }
        });
        helper.a(R.id.tv_title,item.getText());

    }

    /**
     * Callback for toggle taps. It receives the adapter position and the bound item.
     */
    public interface OnToggleClickListener{
        void onToggle(int position,NotificationSet.SetItem item);
    }
}
