/*
 * List adapter for approval or copy-to steps that numbers each row from 1 by position and hides
 * the name or uname line when its text is empty.
 */
package cn.fenletro.hrbp.expect.apply.commit;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.attendance.CheckStep;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.widget.CircleTextImageView;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class ApplyCheckListAdapter extends LsBaseListAdapter<CheckStep.Step> {

    public ApplyCheckListAdapter(AbsListView absListView, Collection<CheckStep.Step> data, int layoutId) {
        super(absListView, data, layoutId);
    }

    @Override
    public void convert(AdapterHolder helper, CheckStep.Step item, boolean isScrolling, int position) {
        CircleTextImageView iconView = (CircleTextImageView) helper.a(R.id.ctiv_icon);
        // The position is zero-based, so the first row shows 1.
        iconView.setText(String.valueOf(position + 1));

        TextView nameView = (TextView) helper.a(R.id.tv_name);
        nameView.setText(item.name);
        // Because the visibility is set every time, a recycled row whose earlier item had a name
        // still hides the line when the new item has none.
        nameView.setVisibility(TextUtils.isEmpty(item.name) ? View.GONE : View.VISIBLE);

        TextView unameView = (TextView) helper.a(R.id.tv_uname);
        unameView.setText(item.uname);
        unameView.setVisibility(TextUtils.isEmpty(item.uname) ? View.GONE : View.VISIBLE);
    }
}
