/*
 * Counts down from a fixed limit held in an AtomicInteger: with limit 3, tick returns true, true,
 * false and then keeps returning false as the count goes below zero. reset restores the limit, and
 * isAtLimit is true only until the next tick.
 */
package com.zenvitor.chat.util;

import java.util.concurrent.atomic.AtomicInteger;

public class Countdown {
    private final AtomicInteger counter;
    private final int limit;

    public Countdown(int upperLimit) {
        limit = upperLimit;
        counter = new AtomicInteger(upperLimit);
    }

    public boolean tick(){
        return counter.decrementAndGet() > 0;
    }

    public void reset(){
        counter.set(limit);
    }

    public boolean isAtLimit(){
        return counter.get() == limit;
    }
}
