/*
 * Adds a confirm-to-send step to sent rows and hides their operation area. Once the parent fills a
 * row, rl_select is shown, and tapping it flips cb_select and opens a SimplePopup asking whether
 * to send the item. Cancel restores the mark, while confirm passes the item and bound position to
 * OnItemSelectListener. setSelectParams sets both the popup's activity and that listener, so the
 * popup gets a null activity until it is called.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SendedList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.Collection;

public class SendedChooseAdapter extends SendedListAdapter {
    public interface OnItemSelectListener {
        void onItemSelect(SendedList.Sended sended, int position);
    }

    private OnItemSelectListener selectListener;
    private Activity activity;

    public SendedChooseAdapter(RecyclerView rv, Collection<SendedList.Sended> list) {
        super(rv, list);
    }

    public void setSelectParams(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.selectListener = listener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final SendedList.Sended sended, final int position, boolean hidePagedView) {
        // The parent binds the row first, so the select area and the rl_operation hide are applied
        // over its result on every bind.
        super.convert(holder, sended, position, hidePagedView);

        final TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        holder.getView(R.id.rl_select).setVisibility(View.VISIBLE);
        holder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mark flips before the popup opens, so the row shows as chosen while the user
                // decides.
                cbSelect.setSelected(!cbSelect.isSelected());
                SimplePopup.show(activity, "温馨提示", "确定要发送该单据?", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbSelect.setSelected(!cbSelect.isSelected());
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, confirm leaves the mark flipped and reports
                        // nothing.
                        if (selectListener != null) {
                            selectListener.onItemSelect(sended, position);
                        }
                    }
                });

            }
        });
        // Selection replaces the row's operations here, so rl_operation is hidden on every bound
        // row.
        holder.getView(R.id.rl_operation).setVisibility(View.GONE);
    }
}
