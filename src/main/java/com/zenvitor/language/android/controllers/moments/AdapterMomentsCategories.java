/*
 * Supplies a list of LanguageTranslation entries as rows that each show the entry's text in one
 * label. Entries arrive through setCategories, or through updateViews from reordered rows, and
 * both paths notify observers. getView reuses a recycled row by reading back the
 * CategoryViewHolder stored in its view tag, and that holder inflates its layout once and rebinds
 * the text on each call.
 */
package com.zenvitor.language.android.controllers.moments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvitor.language.android.R;
import com.zenvitor.language.android.help_classes.AdapterOrdering;
import com.zenvitor.language.android.servers.web.catalog.LanguageTranslation;

import java.util.ArrayList;
import java.util.List;

public class AdapterMomentsCategories extends AdapterOrdering {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so getCount is 0 until setCategories; every update replaces the list instead
     * of editing it.
     */
    private List<LanguageTranslation> categories = new ArrayList<LanguageTranslation>();
    private final boolean compact;

    @Override
    public Object getItem(int position) {
        return getCategoryAt(position);
    }

    public AdapterMomentsCategories(Context context, boolean compact) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.compact = compact;
    }

    public AdapterMomentsCategories(Context context) {
        this(context, false);
    }

    public void setCategories(List<LanguageTranslation> itemList) {
        // The copy keeps later changes to the caller's list from reaching the rows until this
        // method is called again.
        this.categories = new ArrayList<LanguageTranslation>(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * Gives null for any position at or past the end, for example position 5 when there are 5
     * entries.
     */
    public LanguageTranslation getCategoryAt(int position) {
        if (categories.size() > position)
            return categories.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LanguageTranslation dataMoment = getCategoryAt(position);
        View view;
        CategoryViewHolder holder;
        if (convertView == null) {
            holder = new CategoryViewHolder();
            view = holder.createView();
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CategoryViewHolder) convertView.getTag();
        }
        // The entry must be non-null here, because bind reads its text.
        holder.bind(dataMoment);
        return view;
    }

    @Override
    public void updateViews(List<View> views) {
        // Each view must carry a CategoryViewHolder tag, as getView sets it; the order of views
        // becomes the new order of entries.
        List<LanguageTranslation> itemList = new ArrayList<LanguageTranslation>();
        for (View o : views)
            itemList.add(((CategoryViewHolder) o.getTag()).category);
        setCategories(itemList);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class CategoryViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View view;
        private TextView label;
        private LanguageTranslation category;

        public View createView() {
            // The view is cached, so the layout is inflated and the label looked up only once per
            // holder.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_moment_category, null);
                findViews();
            }
            return view;
        }

        public void bind(LanguageTranslation category) {
            this.category = category;
            label.setText(category.getText());
        }

        private void findViews() {
            label = (TextView) view.findViewById(R.id.txtValue);
        }


        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
