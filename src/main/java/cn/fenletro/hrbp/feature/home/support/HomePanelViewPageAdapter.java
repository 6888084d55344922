/*
 * Splits a flat list of panel items into ViewPager pages of eight, each shown as a four-column
 * grid. instantiateItem only builds an empty grid and wires its click handling. The grid is filled
 * later by setPrimaryItem, which gives the page that becomes current its slice of the list. A tap
 * in a grid hands the tapped item to the OnPanelClickListener, if one was given.
 */
package cn.fenletro.hrbp.feature.home.support;

import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.manager.PanelItem;
import cn.fenletro.hrbp.widget.CommonItemDecoration;
import cn.fenletro.hrbp.widget.NoScrollGridView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.hyphenate.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class HomePanelViewPageAdapter extends PagerAdapter {
    private List<PanelItem> panelItems;
    private List<NoScrollGridView> pageViews;
    private OnPanelClickListener clickListener;

    public HomePanelViewPageAdapter(List<PanelItem> datas, OnPanelClickListener clickListener) {
        super();
        // A null list becomes an empty one, so getCount and setPrimaryItem never see null; a given
        // list is kept by reference.
        this.panelItems = datas == null ? new ArrayList<PanelItem>() : datas;
        pageViews = new ArrayList<>();
        this.clickListener = clickListener;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    /**
     * 返回可以滑动的VIew的个数
     */
    @Override
    public int getCount() {
        int size = panelItems.size();
        // Ceiling of size / 8, with at least one page: 0 items give (−1)/8 = 0 under Java's
        // truncating division, plus 1 = 1 page; 8 items give 1 page; 9 give 8/8 + 1 = 2.
        return (size - 1) / 8 + 1;
    }

    @Override
    public Object instantiateItem(final ViewGroup view, int position) {
        View itemView = LayoutInflater.from(view.getContext()).inflate(R.layout.item_panel_work, null);
        RecyclerView gridView = (RecyclerView)itemView.findViewById(R.id.nsg_recyclerView);
        gridView.setLayoutManager(new GridLayoutManager(view.getContext(), 4));
        gridView.addItemDecoration(new CommonItemDecoration(0, DensityUtil.dip2px(view.getContext(), 12)));
        // The grid starts without data; setPrimaryItem supplies it when this page becomes current.
        ManagerPanelNewAdapter adapter = new ManagerPanelNewAdapter(null);
        gridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                if(clickListener != null){
                    // Index i is a position within this page's slice, which setPrimaryItem stored
                    // as an ArrayList.
                    PanelItem item  =((ArrayList<PanelItem>)adapter.getData()).get(i);
                    clickListener.onPanelItemClick(item);
                }
            }
        });
        // ViewPager needs the page added to the container here, and the returned view is itself
        // the key that isViewFromObject compares.
        view.addView(itemView);
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final int size = panelItems.size();
        // Page p covers items p*8 up to but excluding (p+1)*8, cut at the list size: with 13
        // items, page 1 gets indices 8 to 12, five items.
        int fromPosition = position*8;
        int toPosition = (position + 1)*8;
        List<PanelItem> subList = panelItems.subList(fromPosition, toPosition <= size ? toPosition : size);
        RecyclerView tmpView = (RecyclerView) ((View)object).findViewById(R.id.nsg_recyclerView);
        ManagerPanelNewAdapter  tmpAdapter = (ManagerPanelNewAdapter) tmpView.getAdapter();
        if(tmpAdapter != null){
            // A copy is handed over because subList is a view backed by panelItems.
            tmpAdapter.setNewData(new ArrayList<>(subList));
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object arg) {
        container.removeView((View) arg);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public interface OnPanelClickListener{
        void onPanelItemClick(PanelItem item);
    }
}
