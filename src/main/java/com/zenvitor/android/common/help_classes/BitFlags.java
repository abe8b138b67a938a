/*
 * Integer bit set that never changes after construction, for typed subclasses. Queries test a mask
 * against the stored int, either as a raw int or taken from another instance of the same type.
 */
package com.zenvitor.android.common.help_classes;

public abstract class BitFlags <T extends BitFlags> {

	private int flags = 0;
	
	protected BitFlags(int val) {
		flags = val;
	}
	
	public BitFlags(T val) {
		flags = val.getFlags();
	}
	
	public int getFlags() {
		return flags;
	}
	
	public boolean hasFlags(int flag) {
		// True only if every bit of the mask is set, so a zero mask gives true. Example: with
		// flags 0b0110, mask 0b0100 is true and 0b0101 is false.
		return (flags & flag) == flag;
	}
	
	public boolean hasFlagsOf(T flag) {
		return hasFlags(flag.getFlags());
	}
	
	public boolean hasAnyFlag(int flag) {
		// True if at least one bit overlaps, so a zero mask always gives false.
		return (flag & flags) != 0;
	}

	public boolean hasAnyFlagOf(T flag) {
		return hasAnyFlag(flag.getFlags());
	}

	public boolean hasAnyOfThree(T flag1, T flag2, T flag3) {
		return hasAnyFlag(flag1.getFlags() | flag2.getFlags() | flag3.getFlags());
	}
	
	@Override
	public String toString() {
		return String.valueOf(flags);
	}
	
	public boolean isExactly(int flag) {
		return flags == flag;
	}
	
	public boolean isEmpty() {
		return flags == 0;
	}
}
