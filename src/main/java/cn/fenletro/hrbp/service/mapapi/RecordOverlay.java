/*
 * Puts one marker per location record on the map and reports taps as indices into the record list.
 * Supply the list with setRecordItems, then call addOverlays. Every marker uses the same icon and
 * stores its list index in an extras Bundle, which onMarkerClick passes to the overridable
 * onItemClick. No cap on the number of markers is applied here.
 */
package cn.fenletro.hrbp.service.mapapi;

import android.os.Bundle;

import cn.fenletro.hrbp.bean.fieldwork.RecordList;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/***
 * 用于显示记录定位<br>
 * 
 */
public class RecordOverlay extends OverlayManager {

	private static final int MAX_MARKERS = 10;

	/**
	 * Null until setRecordItems is called; while it is null, buildOverlayOptions returns null and
	 * no markers are added.
	 */
	private List<RecordList.RecordItem> recordItems = null;

	/***
	 * 构造函数
	 * 
	 * @param baiduMap
	 *            该OverLay引用的 BaiduMap 对象<br>
	 */
	public RecordOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/***
	 * 设置记录数据<br>
	 * 
	 * @param result
	 *            记录数据<br>
	 */
	public void setRecordItems(List<RecordList.RecordItem> result) {
		recordItems = result;
	}

	/**
	 * 覆写此方法以改变默认点击行为
	 * 
	 * @param i
	 *            被点击的记录在记录列表中的索引<br>
	 * @return true 事件被处理且不向下传播; false 否则<br>
	 */
	public boolean onItemClick(int i) {
		return false;
	}

	@Override
	public final List<OverlayOptions> buildOverlayOptions() {
		if (recordItems == null) {
			return null;
		}
		List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
		for (int i = 0; i < recordItems.size(); i++) {
			double recordLatitude = recordItems.get(i).getLatitude();
			double recordLongitude = recordItems.get(i).getLongitude();
			// A latitude or longitude of exactly 0 counts as no location, so the record gets no
			// marker; a record at latitude 31.2 and longitude 0 is skipped as well.
			if (recordLatitude == 0 || recordLongitude == 0) {
				continue;
			}
			Bundle bundle = new Bundle();
			// The index is the record's position in recordItems, counting skipped records, so it
			// can be used directly with getRecordItems().get(i).
			bundle.putInt("index", i);

			markerList.add(new MarkerOptions()
					.icon(BitmapDescriptorFactory
							.fromAssetWithDpi("img_location_all.png"))
					.extraInfo(bundle)
					.position(new LatLng(recordLatitude, recordLongitude)));
		}
		return markerList;
	}

	/**
	 * 返回覆盖物数据<br>
	 * 
	 * @return 记录数据<br>
	 */
	public List<RecordList.RecordItem> getRecordItems() {
		return recordItems;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// Only markers held in this overlay's own list are handled; for any other marker it
		// returns false.
		if (!overlays.contains(marker)) {
			return false;
		}
		if (marker.getExtraInfo() != null) {
			return onItemClick(marker.getExtraInfo().getInt("index"));
		}
		return false;
	}

	@Override
	public boolean onPolylineClick(Polyline polyline) {
		return false;
	}
}
