/*
 * Iterates a fixed sequence of five integers: 3, 2, 1, 4, 5. All instances share one static list,
 * filled once when the class loads.
 */
package com.zenvitor.moment.order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PriorityOrder implements Iterable<Integer> {

    private static List<Integer> order = new ArrayList<>();
    static {
        order.add(3);
        order.add(2);
        order.add(1);
        order.add(4);
        order.add(5);
    }

    @Override
    public Iterator<Integer> iterator() {
        return order.iterator();
    }
}
