/*
 * Shows a map of key/value strings as one level of choices in a list, with the selected key
 * marked. On a tap, it records the key, closes the ExpandTabView stored as this view's tag if
 * there is one, and passes the key and its value to the listener. setData must run before refresh,
 * because setData creates the adapter.
 */
package cn.fenletro.hrbp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.common.adapter.MultiLevelMenuAdapter;

import java.util.Map;

public class SingleLevelMenuView extends RelativeLayout implements
        MultiLevelMenuViewBaseAction {
	private MultiLevelMenuAdapter adapter;
	private String lastSelectedItem;
	private String selectedItem;
	private Map<String, String> items;
	private ListView listView;
	private OnSelectListener selectListener;

	public SingleLevelMenuView(Context context) {
		this(context, null);
	}

	public SingleLevelMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleLevelMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot set to true, the layout is added under this view, which is why
		// findViewById on this view finds the list.
		inflater.inflate(R.layout.v_single_level_menu, this, true);

		listView = (ListView) findViewById(R.id.lv_single_level);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.selectListener = onSelectListener;
	}

	public void setData(Map<String, String> items, String selectedItem) {
		this.items = items;
		this.selectedItem = selectedItem;
		this.lastSelectedItem = selectedItem;
		// Each call builds a new adapter, which replaces the old one and its click listener.
		adapter = new MultiLevelMenuAdapter(getContext(), this.items,
				R.drawable.choosebar_select,
				R.drawable.choose_second_level_item_selector, R.color.blue);
		adapter.setSelectedKey(this.selectedItem);
		adapter.setTextSize(14.0F);
		listView.setAdapter(adapter);

		adapter.setOnItemClickListener(new MultiLevelMenuAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, String key) {
				SingleLevelMenuView.this.selectedItem = key;
				// The tag must be an ExpandTabView or null, because any other tag makes this cast
				// throw.
				ExpandTabView expandTabView = (ExpandTabView) getTag();
				if (expandTabView != null) {
					//关闭折叠框父组件
					expandTabView.closePopup();
				}
				if (selectListener != null) {
					// The value comes from the map given to setData, so a key missing from that
					// map yields null.
					selectListener.onSelect(key, items.get(key));
				}
			}

		});
	}

	public void refresh() {
		adapter.restoreSelection();
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	public interface OnSelectListener {
		public void onSelect(String key, String value);
	}
}
