/*
 * Adds a confirm-to-send step to pending rows and hides their approval buttons. After the parent
 * fills a row, the select area is shown. A tap flips cb_select and opens a SimplePopup asking
 * whether to send the item. Cancel flips the mark back, and confirm reports the item and its bound
 * position through OnItemSelectListener. Both the popup's activity and that listener come from
 * setSelectParams, so until it runs the popup gets a null activity.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.CheckingList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.Collection;

public class CheckingChooseAdapter extends CheckingListAdapter {
    public interface OnItemSelectListener {
        void onItemSelect(CheckingList.Checking checking, int position);
    }

    private Activity activity;
    private OnItemSelectListener selectListener;

    public CheckingChooseAdapter(RecyclerView rv, Collection<CheckingList.Checking> list) {
        super(rv, list);
    }

    public void setSelectParams(Activity activity, OnItemSelectListener listener) {
        this.activity = activity;
        this.selectListener = listener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder holder, final CheckingList.Checking checking, final int position, boolean hidePagedView) {
        // The parent also attaches agree and refuse handlers. Running it first lets the later
        // ll_operation hide cover those buttons for every row.
        super.convert(holder, checking, position, hidePagedView);

        final TextView cbSelect = (TextView) holder.getView(R.id.cb_select);
        holder.getView(R.id.rl_select).setVisibility(View.VISIBLE);
        holder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping before the popup opens marks the row as chosen while the user decides.
                cbSelect.setSelected(!cbSelect.isSelected());
                SimplePopup.show(activity, "温馨提示", "确定要发送该单据?", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cbSelect.setSelected(!cbSelect.isSelected());
                    }
                }, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, confirm leaves the mark flipped and reports nothing.
                        if (selectListener != null) {
                            selectListener.onItemSelect(checking, position);
                        }
                    }
                });

            }
        });
        // Choosing replaces approving here, so the operation bar is hidden on both layouts. Each
        // layout therefore needs ll_operation.
        holder.getView(R.id.ll_operation).setVisibility(View.GONE);
    }
}
