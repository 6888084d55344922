/*
 * Fills each row of a list view with one SignInside record: its dated_at value after a fixed
 * label, its name, and a fixed success text that is shown for every record whatever its content.
 */
package cn.fenletro.hrbp.feature.sign.support;

import android.widget.AbsListView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.sign.SignInsideList;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class SignInsideAdapter extends LsBaseListAdapter<SignInsideList.SignInside> {

    public SignInsideAdapter(AbsListView view, Collection<SignInsideList.SignInside> list, int layoutResId) {
        super(view, list, layoutResId);
    }

    @Override
    public void bindItem(AdapterHolder adapterHolder, SignInsideList.SignInside item, boolean b, int i) {
        adapterHolder.a(R.id.tv_sign_time,"打卡时间："+item.getDated_at());
        adapterHolder.a(R.id.tv_wifi_name,item.getName());
        adapterHolder.a(R.id.tv_sign_state,"打卡成功");
    }
}
