/*
 * Binds an attendance record to a row with avatar and name. Depending on the mode fixed at
 * construction, it also writes the card time into tv_content and a bracketed note into tv_tip.
 */
package cn.fenletro.hrbp.feature.query.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.query.AttendanceList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class AttendanceSimpleListAdapter extends LsBaseListAdapter<AttendanceList.AttendanceItem> {
    /**
     * Must not be null, because the switch in bindItem throws NullPointerException on a null
     * String.
     */
    private String mode;

    public AttendanceSimpleListAdapter(AbsListView view, Collection<AttendanceList.AttendanceItem> data,
            int layoutId, String mode) {
        super(view, data, layoutId);
        this.mode = mode;
    }

    @Override
    public void bindItem(AdapterHolder adapterHolder, AttendanceList.AttendanceItem item, boolean b, int i) {
        CircleTextImageView avatarValue =  adapterHolder.getView(R.id.iv_icon);
        avatarValue.setAvatar(item.getAvatar(),item.getEmployee_name());
        adapterHolder.setText(R.id.tv_name,item.getEmployee_name());
        switch (mode){
            case "signed":
                adapterHolder.setText(R.id.tv_content,item.getCard_time());
                adapterHolder.setText(R.id.tv_tip,"  （最早打卡）");
                break;
            // Unsigned rows have no card time, so only the tip is written and tv_content is not
            // set here.
            case "un_sign":
                adapterHolder.setText(R.id.tv_tip,"  （未打卡）");
                break;
            // Late rows use the same card-time display and the same tip text as signed rows.
            case "late":
                adapterHolder.setText(R.id.tv_content,item.getCard_time());
                adapterHolder.setText(R.id.tv_tip,"  （最早打卡）");
                break;
            case "early":
                adapterHolder.setText(R.id.tv_content,item.getCard_time());
                adapterHolder.setText(R.id.tv_tip,"  （早退打卡）");
                break;
            default:
                break;
        }
    }
}
