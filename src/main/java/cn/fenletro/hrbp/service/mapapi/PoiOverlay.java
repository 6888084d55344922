/*
 * Turns a Baidu POI search result into numbered markers and reports marker taps as POI indices.
 * Call setPoiResult before addOverlays, because the inherited addOverlays pulls its options from
 * buildOverlayOptions. Each marker carries its POI's index in an extras Bundle; onMarkerClick
 * reads it back and passes it to onItemClick, which subclasses override.
 */
package cn.fenletro.hrbp.service.mapapi;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示poi的overlay
 * <p>
 * 1. 初始化PoiOverlay <br>
 * 2. 将PoiOverlay设置为BaiduMap的Marker点击监听者 <br>
 * 3. 调用setPoiResult <br>
 * 4. 调用addOverlays <br>
 * <p>
 */
public class PoiOverlay extends OverlayManager {

	/**
	 * 显示Marker的最大数量
	 */
	private static final int MAX_MARKERS = 10;
	/**
	 * Null until setPoiResult is called; while it is null, buildOverlayOptions returns null and
	 * addOverlays adds nothing.
	 */
	private PoiResult poiResult = null;

	/**
	 * 构造函数
	 * 
	 * @param baiduMap
	 *            该PoiOverlay引用的 BaiduMap 对象
	 */
	public PoiOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	/**
	 * 设置poi数据
	 * 
	 * @param result
	 *            poi数据
	 */
	public void setPoiResult(PoiResult result) {
		poiResult = result;
	}

	/**
	 * 覆写此方法以改变默认点击行为
	 * 
	 * @param i
	 *            被点击的poi在 PoiResult.getAllPoi() 中的索引
	 * @return true 事件被处理且不向下传播; false 否则
	 */
	public boolean onItemClick(int i) {
		// By default a tap is not consumed.
		return false;
	}

	@Override
	public final List<OverlayOptions> buildOverlayOptions() {
		if (poiResult == null || poiResult.getAllPoi() == null) {
			return null;
		}
		List<OverlayOptions> markerList = new ArrayList<OverlayOptions>();
		// i walks every POI while markerNum counts the markers built, so at most MAX_MARKERS
		// markers are made even when more POIs exist; a POI without a location does not use up a
		// number.
		for (int i = 0, markerNum = 0; i < poiResult.getAllPoi().size()
				&& markerNum < MAX_MARKERS; i++) {
			if (poiResult.getAllPoi().get(i).location == null) {
				continue;
			}
			markerNum++;
			Bundle extras = new Bundle();
			// The index stored is i, the position in getAllPoi(), not markerNum. Example: if POI 0
			// has no location, POI 1 gets icon Icon_mark1.png and index 1.
			extras.putInt("index", i);
			markerList.add(new MarkerOptions()
					.icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark"
							+ markerNum + ".png")).extraInfo(extras)
					.position(poiResult.getAllPoi().get(i).location));
		}
		return markerList;
	}

	/**
	 * 返回覆盖物数据
	 * 
	 * @return PoiResult 数据
	 */
	public PoiResult getPoiResult() {
		return poiResult;
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {
		// Markers that this overlay did not add return false, leaving the click unconsumed.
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
