package com.zenvitor.moment.contract.info;

import com.zenvitor.moment.contract.Keyed;
import com.zenvitor.moment.model.Moment;

import java.util.List;

/**
 * Keyed container whose moments are split across several lists, with addItem adding a single
 * moment.
 */
public interface MomentCollection extends Keyed {
    void addItem(Moment moment);
    List<Moment> getItemsA();
    List<Moment> getItemsB();
    List<Moment> getItemsC();
    List<Moment> getItemsD();
    List<Moment> getItemsE();
    List<Moment> getItemsF();
    List<String> getNamesA();
    List<String> getNamesB();
}
