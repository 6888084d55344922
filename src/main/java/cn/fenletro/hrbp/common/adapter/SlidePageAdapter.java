/*
 * Abstract ViewPager adapter that shows each element of a collection as one page.
 * RecyclingPagerAdapter calls getPageView with a recycled view or null. getPageView wraps that
 * view in an AdapterHolder for layoutId and passes the holder to the subclass's bindItem. Item
 * lookup depends on the collection type.
 */
package cn.fenletro.hrbp.common.adapter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.widget.AdapterHolder;

/**
 * 基于 RecyclingPagerAdapter 的滚动视图适配器
 */
public abstract class SlidePageAdapter<T> extends RecyclingPagerAdapter {

	protected ViewPager viewPager;

	protected LayoutInflater inflater;

	/** item数据 */
	protected Collection<T> items;

	/** item布局id */
	protected final int layoutId;

	/**
	 * Unlike setItems, this stores items as given, so getCount needs a non-null collection here.
	 */
	public SlidePageAdapter(ViewPager viewPager, Collection<T> items, int layoutId) {
		this.inflater = LayoutInflater.from(viewPager.getContext());
		this.viewPager = viewPager;
		this.items = items;
		this.layoutId = layoutId;
	}

	public void setItems(Collection<T> items) {
		// A null argument becomes an empty list, so getCount returns 0 instead of failing.
		this.items = items == null ? new ArrayList<T>(0) : items;
		this.notifyDataSetChanged();
	}

	@Override
	public View getPageView(int position, View convertView, ViewGroup parent) {
		// 只需要返回item的根布局
		AdapterHolder holder = createHolder(position, convertView, parent);
		this.bindItem(holder, this.getItemAt(position), position);
		return holder.getConvertView();
	}

	/**
	 * A List is indexed directly. A Set is copied into a new ArrayList on every call and indexed
	 * in its iteration order. Any other collection type gives null.
	 */
	public T getItemAt(int index) {
		T item = null;
		if (items instanceof List)
			item = ((List<T>) items).get(index);
		else if (items instanceof Set)
			item = new ArrayList<T>(items).get(index);
		return item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * 绑定数据
	 * 
	 * @param helper 数据holder，可绑定数据到view
	 * @param item 具体的item数据，需要绑定的对象
	 * @param position item在适配器中的位置
	 */
	public abstract void bindItem(AdapterHolder helper, T item, int position);

	private AdapterHolder createHolder(int position, View convertView, ViewGroup parent) {
		// 每次都重新创建holder
		return AdapterHolder.get(convertView, parent, layoutId, position);
	}

	public static interface OnSlidImageItemClickListener<T> {
		void onItemClick(View view, T item);
	}
}
