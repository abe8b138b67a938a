/*
 * Backs a reorderable list of interests, each a LanguageTranslation shown as a row with an
 * optional delete button. The list can be replaced wholesale, merged with a new set while keeping
 * the existing order, or rebuilt by updateViews from row views in their new order, reading each
 * row's InterestHolder from its tag. Each holder keeps its own view and current interest. When the
 * adapter is deletable, a holder removes its interest through the adapter on a delete click. Every
 * change calls notifyDataSetChanged so the list redraws.
 */
package com.zenvitor.language.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AdapterOrdering;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterInterests extends AdapterOrdering {

	private final Context context;
	/**
	 * When true, rows show a delete button and the delete background; it is fixed for the
	 * adapter's life.
	 */
	private final boolean deletable;
	private final LayoutInflater inflater;
	private List<LanguageTranslation> interests = new ArrayList<>();
	
	public AdapterInterests(Context context, boolean deletable) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.deletable = deletable;
	}

	@Override
	public Object getItem(int position) {
		return getInterestAt(position);
	}
	
	public void removeInterest(LanguageTranslation interest)
	{
		interests.remove(interest);
		notifyDataSetChanged();
	}
	
	// Keeps the current order of interests that are still present, then appends the new ones
	public void mergeInterests(List<LanguageTranslation> newInterests)
	{
		List<LanguageTranslation> mergedInterests = new ArrayList<>();
		
		// Matching is by getCode, so a kept entry stays the existing object even if the new list
		// holds a different object with the same code.
		Set<String> newInterestsSet = new HashSet<>();
		Set<String> existingInterestsSet = new HashSet<>();
		for(LanguageTranslation lang : newInterests)
			newInterestsSet.add(lang.getCode());
		
		for(LanguageTranslation lang : interests)
		{
			if (newInterestsSet.contains(lang.getCode()))
			{
				mergedInterests.add(lang);
				existingInterestsSet.add(lang.getCode());
			}
		}
		
		// Example: current [a, b, c] and new [c, d, a] give [a, c] from the first pass, then d
		// from this pass, so the result is [a, c, d] and b is dropped.
		for(LanguageTranslation lang : newInterests)
		{
			if (existingInterestsSet.contains(lang.getCode()))
				continue;
			mergedInterests.add(lang);
		}
		
		interests = mergedInterests;
		notifyDataSetChanged();
	}
	
	public void setInterests(List<LanguageTranslation> items)
	{
		// Copies the list, so later changes to the caller's list don't reach the adapter.
		interests = new ArrayList<>(items);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return interests.size();
	}

	public LanguageTranslation getInterestAt(int position) {
		// A position at or past the end yields null instead of throwing.
		return (interests.size() > position) ? interests.get(position) : null;
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so an id follows the slot, not the interest, after a
		// reorder.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		LanguageTranslation interest = getInterestAt(i);
		
		View viewResult = view;
		InterestHolder holder = null;
		// New rows get a holder stored as the tag; recycled rows reuse the holder from their tag.
		if (viewResult == null)
		{
			holder = new InterestHolder();
			viewResult = holder.createView();
			viewResult.setTag(holder);
		}
		else
			holder = (InterestHolder)viewResult.getTag();
		
		holder.bind(interest);
		return viewResult;
	}

	@Override
	public void updateViews(List<View> views)
	{
		// Every view passed in must carry an InterestHolder tag from getView; the order of the
		// views becomes the adapter's order.
		List<LanguageTranslation> interests = new ArrayList<>();
		for (View row : views)
			interests.add(((InterestHolder)row.getTag()).interest);
		setInterests(interests);
	}

	public List<LanguageTranslation> getInterests()
	{
		// Returns the live list: removeInterest changes it in place, while setInterests,
		// mergeInterests and updateViews swap in a new list.
		return interests;
	}

	public class InterestHolder implements View.OnClickListener, View.OnLongClickListener {

		private View view;
		private TextView textView;
		private View deleteButton;
		private LanguageTranslation interest;

		public View createView() {
			// Inflates only once per holder; later calls return the same view.
			if (view == null) {
				view = inflater.inflate(R.layout.layout_settings_value_interest, null);
				findViews();
			}
			return view;
		}

		public void bind(LanguageTranslation interest) {
			this.interest = interest;
			textView.setText(interest.getText());
			// Set in both modes; onLongClick returns false, so a long press isn't consumed.
			deleteButton.setOnLongClickListener(this);
			// Delete is enabled only for deletable adapters; otherwise the button is hidden and
			// its click listener cleared.
			if (deletable) {
				view.setBackgroundResource(R.drawable.interests_delete);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(this);
			} else {
				view.setBackgroundResource(R.drawable.interests_normal);
				deleteButton.setVisibility(View.GONE);
				deleteButton.setOnClickListener(null);
			}
		}

		private void findViews() {
			textView = (TextView) view.findViewById(R.id.txtValue);
			deleteButton = view.findViewById(R.id.btnDelete);
		}

		@Override
		public void onClick(View view) {
			// Only the delete button removes the interest, and removal goes through the adapter,
			// which redraws the list.
			if (view.getId() == deleteButton.getId())
				removeInterest(interest);
		}

		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	}

}
