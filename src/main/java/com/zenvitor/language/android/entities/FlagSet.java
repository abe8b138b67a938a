/*
 * Wraps an int bit mask in shared instances. The single-bit constants and the two combined masks
 * are created first. The static block then copies every public constant into the cache, keyed by
 * its value, so that of() returns the same object for a known mask. Masks are combined as plain
 * ints through combine and combineAll, and equality and hashing go by the mask value alone.
 */
package com.zenvitor.language.android.entities;

import android.util.SparseArray;

import com.zenvitor.language.android.help_classes.AppLogger;

import java.lang.reflect.Field;

public class FlagSet {
	/**
	 * Declared before the constants and the static block, so it exists by the time the block fills
	 * it; its keys are mask values.
	 */
	private final static SparseArray<FlagSet> cache = new SparseArray<FlagSet>();
	public final static FlagSet NONE = new FlagSet(0);
	public final static FlagSet BIT0 = new FlagSet(1);
	public final static FlagSet BIT1 = new FlagSet(2);
	public final static FlagSet BIT2 = new FlagSet(4);
	/**
	 * BIT1.combine(BIT2) is 2 | 4 = 6; BIT1 and BIT2 must already be set, which their earlier
	 * position in the class ensures.
	 */
	public final static FlagSet BIT1_BIT2 = new FlagSet(BIT1.combine(BIT2)); 
	public final static FlagSet BIT3 = new FlagSet(8);
	public final static FlagSet BIT4 = new FlagSet(16);
	public final static FlagSet BIT5 = new FlagSet(32);
	public final static FlagSet BIT6 = new FlagSet(64);
	public final static FlagSet BIT7 = new FlagSet(128);
	public final static FlagSet BIT8 = new FlagSet(256);
	public final static FlagSet BIT9 = new FlagSet(512);
	public final static FlagSet BIT10 = new FlagSet(1024);
	public final static FlagSet BIT11 = new FlagSet(2048);
	public final static FlagSet BIT12 = new FlagSet(4096);
	public final static FlagSet BIT13 = new FlagSet(8192);
	public final static FlagSet BIT14 = new FlagSet(16384);
	public final static FlagSet BIT15 = new FlagSet(32768);
	public final static FlagSet BIT16 = new FlagSet(65536);
	public final static FlagSet BIT17 = new FlagSet(131072);
	public final static FlagSet BIT18 = new FlagSet(262144);
	public final static FlagSet BIT19 = new FlagSet(524288);
	public final static FlagSet BIT20 = new FlagSet(1048576);
	/**
	 * BIT2.combine(BIT0) is 4 | 1 = 5.
	 */
	public final static FlagSet BIT2_BIT0 = new FlagSet(BIT2.combine(BIT0));

	private FlagSet(int value){
		this.value = value;
	}
	
	public final int value;

	public boolean isSame(FlagSet usize){
		return value == usize.value;
	}

	/**
	 * Returns the raw int, not a FlagSet; pass it to of() to get an instance back.
	 */
	public int combine(FlagSet obj){
		return this.value | obj.value;
	}

	/**
	 * Starts from this mask, so with no arguments the result is just this value; for example
	 * BIT0.combineAll(BIT1, BIT3) is 1 | 2 | 8 = 11.
	 */
	public int combineAll(FlagSet ... objs){
		int flag = this.value;
		for(FlagSet usize : objs)
		{
			flag |= usize.value;
		}
		return flag;
	}
	
    @Override
    public boolean equals(Object object)
    {
        if (object != null && getClass() == object.getClass())
        {
        	FlagSet other = (FlagSet)object;
            return value == other.value;
        }
 
        return false;
    }
 
    @Override
    public int hashCode()
    {
        return value;
    }

    // region Methods

	public static FlagSet of(int value){
		FlagSet flag = cache.get(value);
		// A mask that is not among the constants gets a new instance on each call, and that
		// instance is not stored; such instances still compare equal by value through equals.
		if (flag == null) {
			flag = new FlagSet(value);
		}
		return flag;
	}

    // endregion

    // registers the predefined constants so that of() returns the shared instances
    static {
        Field[] flds = FlagSet.class.getDeclaredFields();
        try {
            for (Field fld : flds) {
                // Filtering by type skips the cache field itself; fld.get(null) reads the static
                // value.
                if (fld.getType().equals(FlagSet.class)){
                    FlagSet usize = (FlagSet)fld.get(null);
                    cache.put(usize.value, usize);
                }
            }
        } catch (Exception e) {
            AppLogger.logThrowable(e);
        }
    }
}
