/*
 * Describes a place: its name, level bounds as nullable Integers, count bounds and two lists of
 * moments.
 */
package com.zenvitor.moment.contract;

import com.zenvitor.moment.model.Moment;

import java.util.List;

public interface PlaceInfo {
    String getName();
    Integer getMinLevel();
    Integer getMaxLevel();
    int getMinCount();
    int getMaxCount();
    List<Moment> getSuitableTypes();
    List<Moment> getExtraTypes();
}
