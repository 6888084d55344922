/** Stand-in for the Baidu Map SDK's search.core.PoiInfo: a place found by a search. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public LatLng location;
}
