/*
 * Adds a confirm-to-send step to each row of the checked list. Every bound row gets a visible
 * select area: a tap flips the cb_select mark and opens a SimplePopup that asks whether to send
 * the item. setSelectParams supplies both the activity the popup is shown with and the listener.
 * Until it is called, the popup gets a null activity. Cancel flips the mark back, while confirm
 * keeps it flipped and passes the row's item and position to the listener.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.CheckedList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.Collection;

public class CheckedChooseAdapter extends CheckedListAdapter {
    /**
     * Receives the confirmed item with the adapter position its row had when convert last bound
     * it.
     */
    public interface OnItemSelectListener {
        void onItemSelect(CheckedList.Checked checked, int position);
    }

    private Activity activity;
    private OnItemSelectListener selectListener;

    public CheckedChooseAdapter(RecyclerView rv, Collection<CheckedList.Checked> list) {
        super(rv, list);
    }

    public void setSelectParams(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.selectListener = listener;
    }

    @Override
    public void convert(final LsBaseRecyclerAdapterHolder holder, final CheckedList.Checked checked, final int position,
                             boolean hidePageStartView) {
        // The parent fills the row texts first and the select area is layered on after. It
        // therefore shows on both the salary and the attendance layout, so both must contain
        // rl_select and cb_select.
        super.convert(holder, checked, position, hidePageStartView);

        final TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        holder.getView(R.id.rl_select).setVisibility(View.VISIBLE);
        holder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark is flipped before the popup opens, so the row reads as chosen while the
                // question is on screen.
                cbSelect.setSelected(!cbSelect.isSelected());
                SimplePopup.show(activity, "温馨提示", "确定要发送该单据?", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbSelect.setSelected(!cbSelect.isSelected());
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, confirm reports nothing and the mark stays
                        // flipped.
                        if (selectListener != null) {
                            selectListener.onItemSelect(checked, position);
                        }
                    }
                });
            }
        });
    }
}
