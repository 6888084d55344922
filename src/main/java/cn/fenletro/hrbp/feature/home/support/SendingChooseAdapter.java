/*
 * Adds a select control to each sending row that asks for confirmation before reporting the row. A
 * click toggles the checkbox at once and opens a popup. Cancel toggles the checkbox back, and
 * confirm calls onItemSelected with the item and the position captured at bind time.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SendingList;
import cn.fenletro.hrbp.widget.LsBaseRecyclerAdapterHolder;
import cn.fenletro.hrbp.widget.popup.SimplePopup;

import java.util.Collection;

public class SendingChooseAdapter extends SendingListAdapter {

    /**
     * Passed to the popup; null until setActivityAndListener is called.
     */
    private Activity             activity;
    private OnItemSelectListener itemSelectListener;

    public SendingChooseAdapter(RecyclerView recyclerView, Collection<SendingList.Sending> datas) {
        super(recyclerView, datas);
    }

    public void setActivityAndListener(Activity activity, OnItemSelectListener itemSelectListener) {
        this.activity = activity;
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void convert(LsBaseRecyclerAdapterHolder adapterHolder, final SendingList.Sending sending,
                                final int position, boolean isScrolling) {
        // The base binding fills the shared row views first; only the select controls are added
        // here.
        super.convert(adapterHolder, sending, position, isScrolling);
        final TextView checkbox = adapterHolder.getView(R.id.cb_select);
        adapterHolder.getView(R.id.rl_select).setVisibility(View.VISIBLE);
        adapterHolder.getView(R.id.rl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle happens before the popup opens, so only cancel undoes it and confirm
                // leaves it changed.
                checkbox.setSelected(!checkbox.isSelected());
                SimplePopup.show(activity, "温馨提示", "确定要发送该单据?",
                        "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkbox.setSelected(!checkbox.isSelected());
                            }
                        }, "确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With no listener set, confirm leaves the checkbox changed and
                                // reports nothing.
                                if (itemSelectListener != null) {
                                    itemSelectListener.onItemSelected(sending, position);
                                }
                            }
                        });
            }
        });
    }

    public interface OnItemSelectListener {

        void onItemSelected(SendingList.Sending sending, int position);
    }
}
