/*
 * A rectangle given by its north-east and south-west LatLng corners.
 */
package com.zenvitor.moment.data.address;

public interface LatLngBounds {
	LatLng getNorthEast();

	LatLng getSouthWest();
}
