/*
 * Marker for user types that can travel inside an Android Parcel.
 */
package com.zenvitor.android.common.servers.central;

import android.os.Parcelable;

public interface IUser extends Parcelable {

}
