/*
 * Pairs a head moment with a list of moments; the section counts as empty when that list is null
 * or has no items, whatever the head moment is.
 */
package com.zenvitor.moment.model;

import java.util.List;

public class MomentSection
{
	private Moment moment;
	private List<Moment> moments;
	
	public MomentSection(Moment moment, List<Moment> moments)
	{
		this.moment = moment;
		this.moments = moments;
	}
	
	public List<Moment> getMoments()
	{
		return moments;
	}
	
	public Moment getMoment()
	{
		return moment;
	}
	
	public boolean isEmpty()
	{
		return moments == null || moments.isEmpty();
	}
}
