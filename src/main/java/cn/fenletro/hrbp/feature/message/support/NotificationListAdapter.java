/*
 * Binds one notification category row in a list: it picks an icon from the item's class type,
 * shows an unread-count badge, the name, the last message and its time, and a do-not-disturb
 * marker. Everything shown comes from the item passed to convert.
 */
package cn.fenletro.hrbp.feature.message.support;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.message.NotificationList;
import cn.fenletro.hrbp.feature.message.notification.OtherListFragment;
import cn.fenletro.hrbp.feature.message.notification.WorkListFragment;
import cn.fenletro.hrbp.ui.base.LsBaseListAdapter;
import cn.fenletro.hrbp.utils.DateUtils;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;


public class NotificationListAdapter extends LsBaseListAdapter<NotificationList.NotificationItem> {

    public NotificationListAdapter(AbsListView viewList, Collection<NotificationList.NotificationItem> listDatas, int resLayoutId) {
        super(viewList, listDatas, resLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, final NotificationList.NotificationItem item, boolean isSelected,final int position) {

        ImageView ivIcon = (ImageView) helper.a(R.id.iv_icon);

        // Icons for both the other-category types and the all-notices work type are chosen here.
        // An unknown class type falls to default and sets no image, so a recycled row keeps the
        // icon of the item it showed before.
        switch (item.getClassType()){
            case OtherListFragment.TYPE_ASSISTANT:
                ivIcon.setImageResource(R.mipmap.search_icon_helper);
                break;
            case OtherListFragment.TYPE_SALARY:
                ivIcon.setImageResource(R.mipmap.search_icon_sheet);
                break;
            case OtherListFragment.TYPE_ACTIVITY:
                ivIcon.setImageResource(R.mipmap.search_icon_notice);
                break;
            case OtherListFragment.TYPE_ARCHIVE:
                ivIcon.setImageResource(R.mipmap.search_icon_archives);
                break;
            case OtherListFragment.TYPE_STAFF_CARE:
                ivIcon.setImageResource(R.mipmap.search_icon_employee);
                break;
            case WorkListFragment.TYPE_ALL_NOTICE:
                ivIcon.setImageResource(R.mipmap.search_icon_work);
                break;
            default:
                break;
        }

        TextView tvNum = (TextView) helper.a(R.id.ctiv_num);
        int noReadNum = item.getNoReadNum();
        // Counts above 99 are capped at the text "99+". For example, 150 shows "99+" and 7 shows
        // "7". A count of zero or less hides the badge entirely.
        tvNum.setText(noReadNum > 99 ? "99+" : String.valueOf(noReadNum));
        tvNum.setVisibility(noReadNum > 0 ? View.VISIBLE : View.GONE);
        helper.a(R.id.tv_name,item.getName());
        // The creation time is read with the pattern "yyyy-MM-dd HH:mm", turned into milliseconds,
        // and handed to DateUtils to format for display.
        helper.a(R.id.tv_time, DateUtils.formatDetailedTime(DateUtils.parseToMillis(item.getCreatedAt(),"yyyy-MM-dd HH:mm")));
        helper.a(R.id.tv_msg,item.getMsg());

        // Any positive no-disturbing value shows the marker, and zero or less hides it. Both
        // branches set the visibility, so a recycled row never keeps the previous item's state.
        helper.a(R.id.iv_notification).setVisibility(item.getNoDisturbing() > 0 ? View.VISIBLE : View.GONE);

    }
}
