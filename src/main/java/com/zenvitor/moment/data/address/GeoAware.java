/*
 * Something that has a LatLng location and a LatLngBounds viewport.
 */
package com.zenvitor.moment.data.address;

public interface GeoAware {
	LatLng getLocation();

	LatLngBounds getViewPort();
}
