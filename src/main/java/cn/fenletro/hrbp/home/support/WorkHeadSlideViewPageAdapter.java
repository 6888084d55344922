/*
 * Binds each banner page of a slide pager. Glide loads the banner image through the application
 * context and shows bg_work_banner until the image arrives. Clicks on the image go to an optional
 * listener, which receives the whole Banner.
 */
package cn.fenletro.hrbp.home.support;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.WorkHome;
import cn.fenletro.hrbp.common.adapter.SlidePageAdapter;

import com.bumptech.glide.Glide;

import java.util.Collection;

import org.kymjs.kjframe.widget.AdapterHolder;

public class WorkHeadSlideViewPageAdapter extends SlidePageAdapter<WorkHome.Banner> {

    public WorkHeadSlideViewPageAdapter(ViewPager viewPager, Collection<WorkHome.Banner> datas, int itemLayoutId) {
        super(viewPager, datas, itemLayoutId);
    }

    /**
     * Null until setOnItemClickedListener is called; clicks on a banner are ignored while it is
     * null.
     */
    private OnItemClickedListener clickListener;

    public void setOnItemClickedListener(OnItemClickedListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickedListener {
        public void onItemClicked(WorkHome.Banner data);
    }

    @Override
    public void bindItem(AdapterHolder holder, final WorkHome.Banner data, int position) {
        final ImageView imageView = holder.a(R.id.iv_pic);
        // Using the application-wide context ties the load to the app's lifetime rather than to
        // one screen's.
        Glide.with(AppContext.getInstance()).load(data.image)
                .placeholder(R.mipmap.bg_work_banner)
                .into(imageView);
        // The listener receives the banner object captured at bind time rather than a position.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClicked(data);
                }
            }
        });
    }

}
