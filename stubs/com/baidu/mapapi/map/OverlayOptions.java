// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

/**
 * What to add to the map with BaiduMap.addOverlay.
 */
public abstract class OverlayOptions {

	abstract Overlay create();

}
