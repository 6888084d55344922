/*
 * Shows one ViewPager page per notice, with the notice title and its content as subtitle. A tapped
 * notice goes to the OnNoticeClickListener if one was given. Pages are inflated on demand in
 * instantiateItem and removed in destroyItem, and each page view serves as its own key.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.notice.NoticeItem;

import java.util.ArrayList;
import java.util.List;

public class ManagerNoticeAdapter extends PagerAdapter {
    private List<NoticeItem> notices;
    private OnNoticeClickListener clickListener;


    public ManagerNoticeAdapter(List<NoticeItem> notices, OnNoticeClickListener clickListener) {
        super();
        // A null list becomes empty, which gives zero pages; a given list is kept by reference.
        this.notices = notices == null ? new ArrayList<NoticeItem>() : notices;
        this.clickListener = clickListener;
    }

    /**
     * 返回可以滑动的VIew的个数
     */
    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup view, int position) {
        // position comes from the pager and stays below getCount, that is notices.size(); the
        // notice is final so the click handler can capture it.
        final NoticeItem notice = notices.get(position);
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_panel_notice, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onNoticeClick(notice);
                }
            }
        });
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_notice_title);
        TextView subtitleView = (TextView)itemView.findViewById(R.id.tv_name);
        titleView.setText(notice.getTitle());
        String subtitle = notice.getContent();
        // TextUtils.isEmpty is true for both null and an empty string, so a notice without text
        // content shows the placeholder （图片） ("picture") instead of a blank line.
        subtitleView.setText(TextUtils.isEmpty(subtitle) ? "（图片）" : subtitle);
        // The pager needs the page added to the container before the page is returned as its key.
        view.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object arg) {
        container.removeView((View) arg);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public interface OnNoticeClickListener{
        void onNoticeClick(NoticeItem item);
    }
}
