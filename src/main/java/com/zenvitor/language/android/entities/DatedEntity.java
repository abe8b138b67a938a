/*
 * Adds order, name, date, stamp, parameter text and an opaque tag to BaseEntity. Dates are kept
 * both as UTC yyyy-MM-dd HH:mm:ss text and as a parsed Date. getTextValue returns the raw
 * parameter text, while getText goes through toParamString, so subclasses that parse the text into
 * a cache can serialize it back. Writes to the text call clearCache so that such a cache does not
 * outlive its text.
 */
package com.zenvitor.language.android.entities;

import com.zenvitor.language.android.entities.ChatEnums.FullMode;
import com.zenvitor.language.android.entities.ChatEnums.ProfileRoles;
import com.zenvitor.language.android.entities.ChatEnums.ProtectionFlags;
import com.zenvitor.language.android.entities.ChatEnums.Source;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.SimpleTimeZone;

public abstract class DatedEntity extends BaseEntity {
	private int format = 1;
	private int order;
	private String name;
	private String dateText;
	private Date date;
	private String stamp;
	private String text;
	private Object tag;
	protected String remark;
	protected Source category;

	protected DatedEntity(int type)
	{
		super(type);
	}

	/**
	 * imageId becomes BaseEntity's level. The tag argument is stored as the parameter text, and
	 * textValue is stored as the date text.
	 */
	protected DatedEntity(int type, int id, int order, int flags, String name, 
			String tag, String stamp, String textValue, int imageId, String data) {
		
		super(type, id, imageId, flags, data);
		this.order = order;
		this.name = name;
		this.text = tag;
		this.stamp = stamp;
		this.dateText = textValue;
		
	}

	protected DatedEntity(DatedEntity entity)
	{
		super(ProfileRoles.toFlags(entity.getTypes()));
		copyBase(entity);
	}
	
	public void setText(String text) {
		setTextFlag(text, false);
	}
	
	/**
	 * On a SYSTEM entity the text changes only when admin is true; clearCache runs either way.
	 */
	public void setTextFlag(String text, boolean admin) {
		EnumSet<ProtectionFlags> pflags = getFlagSet();
		if(admin || !pflags.contains(ProtectionFlags.SYSTEM))
			this.text = text;
		clearCache();
	}

	public String getTitle(){
		return name;
	}
	
	
	public final void setName(String text){
		this.name = text;
	}

	/**
	 * The stored UTC text is parsed once into date. The result is a new Date produced by
	 * formatting and reparsing in the local zone. A missing or unparsable date is replaced by the
	 * current time.
	 */
	public Date getDate()
	{
		SimpleDateFormat f = newLocalFormatter();
		if (date == null && dateText == null)
			return resetDate();
		try
		{
			if (date == null)
				date = newFormatter().parse(dateText);
			return f.parse(f.format(date));
		}
		catch (ParseException e)
		{
		}
		
		return resetDate();
	}

	/**
	 * Reparsing the formatted text drops milliseconds; for example, 12:00:00.750 is kept as
	 * 12:00:00.
	 */
	public void setDate(Date dt)
	{
		SimpleDateFormat f = newFormatter();
		try
		{
			dateText = f.format(dt);
			date = f.parse(dateText);
		}
		catch (ParseException e)
		{
			resetDate();
		}
	}

	private Date resetDate()
	{
		SimpleDateFormat f = newFormatter();
		dateText = f.format(new Date());

		try
		{
			date = f.parse(dateText);
		}
		catch (ParseException e)
		{
			date = new Date();
		}
		return date;
	}
	
	private static SimpleDateFormat newFormatter() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(new SimpleTimeZone(SimpleTimeZone.UTC_TIME, "UTC"));
		return f;
	}
	
	private static SimpleDateFormat newLocalFormatter() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(Calendar.getInstance().getTimeZone());
		return f;
	}	
	
	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}
	
	public int getFormat() {
		return format;
	}

	protected void setFormat(int format) {
		this.format = format;
	}

	/**
	 * The DAOs store here the directory of the database the row was read from.
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	/**
	 * The text becomes an empty parameter map serialized at the current format, and the stamp and
	 * date text both get the current UTC time.
	 */
	@Override
	protected void reset() {
		super.reset();
		setOrder(1);
		setName("");
        HashMap<String, String> params = new HashMap<String, String>();
        this.text = ParamsSerializer.defaultSerializer.serializeDefault(getFormat(), params);
		stamp = dateText = newFormatter().format(new Date());
		remark = "";
		category = Source.OTHER;
	}

	/**
	 * Assigns the fields directly, so the SYSTEM check and clearCache in setTextFlag are bypassed.
	 * Tag, format, remark and category are not copied.
	 */
	protected void copyBase(DatedEntity entity) {
		setId(entity.getId());
		setLevel(entity.getLevel());
		setOrder(entity.getOrder());
		flags = entity.getFlags();
		setData(entity.getData());
		name = entity.getTitle();
        text = entity.text;
		stamp = entity.stamp;
		dateText = entity.dateText;
		setLocked(entity.isLocked());
	}

	/**
	 * Goes through setters. The date is normalized by setDate, and the text comes from getText, so
	 * a source with a loaded cache gives its re-serialized parameters. This entity's SYSTEM flag
	 * can still block the text write.
	 */
	protected void copyFrom(DatedEntity entity) {
		setOrder(entity.getOrder());
		flags = entity.getFlags();
		setName(entity.getTitle());
        setDate(entity.getDate());
		setLevel(entity.getLevel());
		tag = entity.getTag();
		setData(entity.getData());
		setText(entity.getText());
	}

	protected void clearText()
	{
		this.text = "";
	}

	public final String getText() {
		return toParamString(FullMode.NONE);
	}

	protected String toParamString(FullMode mode)
	{
		return text;
	}

	protected String getTextValue()
	{
		return text;
	}

	/**
	 * Called after the stored parameter string (getTextValue) was parsed into a subclass's cache,
	 * whether or not any value was read. Does nothing here.
	 */
	protected void onParamsLoaded() {
	}

	protected void clearCache() {

    }

	public void setEntityId(int id) {
		setId(id);		
	}
}
