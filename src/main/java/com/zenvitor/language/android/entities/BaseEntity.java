/*
 * Holds the state every entity shares: a role type code, an id, a level, protection flags, a lock
 * state and a data string. Flags are kept as an int and turned into or out of a ProtectionFlags
 * set on each access, so isSystem always reflects the current int. Factories pass a new instance
 * through initialize, which calls the most derived reset to set defaults before the fields are
 * filled in.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.ChatEnums.ProfileRoles;
import com.zenvitor.language.android.entities.ChatEnums.ProtectionFlags;

import java.util.EnumSet;

public abstract class BaseEntity {
	protected final int maxSize;
	protected int flags;
	private boolean locked;
	private int type;
	private int id;
	private int level;
	private String data = "";

	protected BaseEntity(int type)
	{
		this.maxSize = 1048576;
		this.type = type;
	}

	protected BaseEntity(int type, int id, int level, int flags, String data)
	{
		this.maxSize = 1048576;
		this.type = type;
		this.id = id;
		this.level = level;
		this.data = (data == null ? "" : data);
		applyFlags(flags);
	}

	public int getId()
	{
		return id;
	}

	protected void setId(int newId) {
		this.id = newId;
	}

	public int getLevel()
	{
		return level;
	}

	protected void setLevel(int lvl) {
		this.level = lvl;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = (data == null ? "" : data);
	}
	
	public EnumSet<ProtectionFlags> getFlagSet() {
		return ProtectionFlags.fromFlags(flags);
	}
	
	public int getFlags() {
		return flags;
	}

	public void setFlagSet(EnumSet<ProtectionFlags> pflags) {
		flags = ProtectionFlags.toFlags(pflags);
	}
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isSystem() {
		EnumSet<ProtectionFlags> pflags = getFlagSet();
		return pflags.contains(ProtectionFlags.SYSTEM);
	}

	public EnumSet<ProfileRoles> getTypes() {
		return ProfileRoles.fromFlags(type);
	}

	/**
	 * Type and data are left as they were.
	 */
	protected void reset() {
		setId(-1);
		setLevel(1);
		flags = 0;
		locked = false;
	}
	
	/**
	 * Negative input is treated as no flags. For example, 0x100003 sets locked and stores 3, while
	 * a value without the lock bit leaves locked as it was.
	 */
	public void applyFlags(int flags) {
		if(flags < 0)
			flags = 0;
		// bit 0x100000 carries the locked state and is stripped from the stored flags
		boolean locked = (flags & 0x100000) == 0x100000;
		if(locked) {
			setLocked(true);
			flags &= ~0x100000;
		}
		this.flags = flags;
		
	}
	
	protected static <T extends  BaseEntity> T initialize(T entry) {
		entry.reset();
		return entry;
	}
}
