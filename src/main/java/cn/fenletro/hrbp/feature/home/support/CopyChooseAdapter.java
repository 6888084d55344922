/*
 * Turns copied-item rows into confirm-to-send rows. The parent AttendanceCopyAdapter fills each
 * row, and this adapter then attaches a tap handler to rl_select. The tap flips cb_select and
 * opens a SimplePopup asking whether to send the item. Cancel flips the mark back, while confirm
 * hands the item and bound position to OnItemSelectListener. setSelectParams supplies the popup's
 * activity and the listener, and before it runs the popup gets a null activity. getLayoutId forces
 * one layout for every row.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CopyList;
import cn.fenletro.hrbp.feature.attendance.support.AttendanceCopyAdapter;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.Collection;

public class CopyChooseAdapter extends AttendanceCopyAdapter {
    public interface OnItemSelectListener {
        void onItemSelect(CopyList.Copy copy, int position);
    }

    private Activity activity;
    private OnItemSelectListener selectListener;
    public CopyChooseAdapter(RecyclerView rv, Collection<CopyList.Copy> list) {
        super(rv, list);
    }

    public void setSelectParams(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.selectListener = listener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final CopyList.Copy copy, final int position, boolean visibility) {
        // The parent binds the row before the select handler is attached, so item_choose_copy must
        // hold both the parent's views and rl_select and cb_select.
        super.convert(holder, copy, position, visibility);

        final TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        holder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark flips before the popup shows, so the row reads as chosen while the
                // question is open.
                cbSelect.setSelected(!cbSelect.isSelected());
                SimplePopup.show(activity, "温馨提示", "确定要发送该单据?", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbSelect.setSelected(!cbSelect.isSelected());
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, confirm only leaves the mark flipped.
                        if (selectListener != null) {
                            selectListener.onItemSelect(copy, position);
                        }
                    }
                });

            }
        });
    }

    @Override
    public int getLayoutId(int i) {
        // The view type is ignored, so every row, whatever view type the parent reports, inflates
        // item_choose_copy.
        return R.layout.item_choose_copy;
    }
}
