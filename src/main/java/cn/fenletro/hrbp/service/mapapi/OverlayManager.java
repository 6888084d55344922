/*
 * Keeps a group of Baidu map overlays in step with the options a subclass builds. addOverlays
 * removes what this manager last put on the map, asks buildOverlayOptions for fresh options, adds
 * each one to the map and records the Overlay it gets back. clearOverlays and zoomToFitMarkers
 * work only on those recorded objects. With a null map, all three public methods return without
 * doing anything.
 */
package cn.fenletro.hrbp.service.mapapi;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 该类提供一个能够显示和管理多个Overlay的基类
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
		BaiduMap.OnPolylineClickListener {

	BaiduMap baiduMap = null;
	private List<OverlayOptions> overlayOptions = null;
	/**
	 * Holds the objects returned by BaiduMap.addOverlay, in the same order as overlayOptions;
	 * subclasses in this package check clicked markers against this list.
	 */
	List<Overlay> overlays = null;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
		if(overlayOptions == null){
			overlayOptions = new ArrayList<OverlayOptions>();
		}
		if(overlays == null){
			overlays = new ArrayList<Overlay>();
		}
	}

	/**
	 * 添加overlay
	 */
	public final void addOverlays() {
		if (this.baiduMap == null) {
			return;
		}
		// Clearing first means a second call replaces the earlier markers instead of stacking
		// duplicates on the map.
		clearOverlays();
		if (buildOverlayOptions() != null) {
			this.overlayOptions.addAll(buildOverlayOptions());
		}
		for (OverlayOptions option : this.overlayOptions) {
			overlays.add(baiduMap.addOverlay(option));
		}
	}

	/**
	 * 清除所有Overlay
	 */
	public final void clearOverlays() {
		if (baiduMap == null) {
			return;
		}
		for (Overlay mMarker : overlays) {
			mMarker.remove();
		}
		overlayOptions.clear();
		overlays.clear();
	}

	/**
	 * 缩放地图，使所有Marker都在视野内
	 */
	public void zoomToFitMarkers() {
		if (baiduMap == null) {
			return;
		}
		// With no recorded overlays the map view is left as it is; only Marker positions go into
		// the bounds, and other overlay types are ignored.
		if (overlays.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Overlay overlay : overlays) {
				if(overlay instanceof Marker){
					builder.include(((Marker) overlay).getPosition());
				}
			}
			baiduMap.setMapStatus(MapStatusUpdateFactory
			.newLatLngBounds(builder.build()));
		}
	}

	/**
	 * 覆写此方法以设置覆盖物
	 * 
	 * @return 覆盖物列表
	 */
	public abstract List<OverlayOptions> buildOverlayOptions();

}
