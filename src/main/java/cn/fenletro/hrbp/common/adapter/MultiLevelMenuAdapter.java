/*
 * Shows the values of a string map as selectable rows and tracks one selected key. initData copies
 * the map's keys into a list, so a row position always means "the key at that index"; getView
 * writes that position into each row's tag. The shared click listener reads the tag back, saves
 * the old key, selects the new one, refreshes through notifyDataSetChanged and then tells the
 * optional OnItemClickListener. restoreSelection goes back to the key that was selected before the
 * last click.
 */
package cn.fenletro.hrbp.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiLevelMenuAdapter extends BaseAdapter {
	private Context context;
	private Map<String, String> items;
	private List<String> keys;
	private OnItemClickListener onItemClickListener;
	/**
	 * Starts empty so that no row matches until a key is chosen; getView calls equalsIgnoreCase on
	 * it, so it must never be set to null.
	 */
	private String selectedKey = "";
	/**
	 * Stays null until the first click, so restoreSelection does nothing before then.
	 */
	private String previousKey;
	private View.OnClickListener itemClickListener;
	/**
	 * 文本大小
	 */
	private float textSize;
	/**
	 * 是否启用选中时的颜色效果
	 */
	private int selectedColorEnabled;

	/**
	 * 是否启用普通时的颜色效果
	 */
	private int normalColorEnabled;
	/**
	 * 选中时该按钮的颜色
	 */
	private int selectedColor;

	/**
	 * 自定义的适配器构造函数
	 * 
	 * @param context
	 * @param items
	 * @param selectedColorEnabled
	 *            是否启用选中颜色效果
	 * @param normalColorEnabled
	 *            是否启用普通时的颜色效果
	 * @param selectedColor
	 *            选中时该按钮的颜色
	 */
	public MultiLevelMenuAdapter(Context context, Map<String, String> items,
			int selectedColorEnabled, int normalColorEnabled, int selectedColor) {
		this.context = context;
		this.items = items;
		this.selectedColorEnabled = selectedColorEnabled;
		this.normalColorEnabled = normalColorEnabled;
		this.selectedColor = selectedColor;
		initData();
	}

	public void restoreSelection() {
		if (previousKey != null) {
			selectAndRefresh(previousKey);
		}
	}

	/**
	 * Key order follows the map's keySet iteration. Call this again after the map changes, because
	 * getCount reads the map's size while getView and getValueAt index the keys list, and the two
	 * must stay the same length.
	 */
	public void initData() {
		Set<String> selectErea = items.keySet();
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		keys.clear();
		for (String user : selectErea) {
			keys.add(user);
		}
		itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old key is saved before it is overwritten so that restoreSelection can bring
				// it back.
				previousKey = selectedKey;
				// The tag is the position that getView stored on the row, so a click on row 2
				// selects keys.get(2).
				selectedKey = keys.get((Integer) v.getTag());
				selectAndRefresh(selectedKey);
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, selectedKey);
				}
			}
		};

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getValueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Goes from position to key through the keys list, then from key to value through the map.
	 */
	public String getValueAt(int position) {
		return items.get(keys.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view;
		if (convertView == null) {
			view = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.v_multi_menu_choose_item, parent, false);
		} else {
			view = (RelativeLayout) convertView;
		}
		TextView tv_text = ((TextView) view.findViewById(R.id.tv_text));
		String key = keys.get(position);
		if (items != null && keys != null) {
			tv_text.setText(items.get(key));
		}

		// Matching ignores case, so the selected key "ab" also highlights the row whose key is
		// "AB".
		if (selectedKey.equalsIgnoreCase(keys.get(position))) {
			view.findViewById(R.id.iv_selected).setVisibility(View.GONE);
			// A nonzero flag turns the colour on, and selectedColor is passed to getColor as a
			// resource id.
			if (selectedColorEnabled != 0) {
				tv_text.setTextColor(context.getResources().getColor(selectedColor));
			}
		} else {
			view.findViewById(R.id.iv_selected).setVisibility(View.GONE);
			if (normalColorEnabled != 0) {
				tv_text.setTextColor(context.getResources().getColor(R.color.content_color));
			}
		}
		// textSize stays 0 until setTextSize is called, and it is applied in sp on every bind.
		tv_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		tv_text.setTag(position);
		view.setTag(position);
		tv_text.setPadding(20, 0, 0, 0);
		// All rows share one listener instance, which tells rows apart only by their position tag.
		view.setOnClickListener(itemClickListener);
		if(key.equals("1000")){
			tv_text.setClickable(false);
		}
		return view;
	}

	public interface OnItemClickListener {
		void onItemClick(View v, String key);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 通过key值设定选中值
	 */
	public void setSelectedKey(String key) {
		// Unlike selectAndRefresh, this only changes the selection; rows keep their old colours
		// until the next redraw.
		if (items != null) {
			selectedKey = key;
		}

	}

	public String getSelectedKey() {
		return selectedKey;
	}

	/**
	 * 根据key值刷新界面
	 */
	public void selectAndRefresh(String key) {
		if (items != null) {
			selectedKey = key;
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		textSize = size;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
