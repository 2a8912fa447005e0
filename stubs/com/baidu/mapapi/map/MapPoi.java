// Stand-in for the Baidu map SDK (renderer and web services), not the SDK.
package com.baidu.mapapi.map;

/**
 * A place label on the base map. The stand-in draws no base map, so none is ever tapped.
 */
public class MapPoi {
}
