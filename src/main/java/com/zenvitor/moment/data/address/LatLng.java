/*
 * A point given by latitude and longitude, both as doubles.
 */
package com.zenvitor.moment.data.address;

public interface LatLng {
	double getLatitude();

	double getLongitude();
}
